/*
 * Holds one notification entry with an id, title, dates text, link and user string. The values are
 * set once in the constructor and only read afterwards. Serializable lets it be stored in a Bundle
 * or written to a stream.
 */
package son.music.Serializable;

import java.io.Serializable;

public class Notifi implements Serializable {
    private int Id;
    private String Title;
    private String Dates;
    private String Linknotifi;
    private String User;

    public Notifi(int id, String title, String dates, String linknotifi, String user) {
        Id = id;
        Title = title;
        Dates = dates;
        Linknotifi = linknotifi;
        User = user;
    }

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDates() {
        return Dates;
    }

    public String getLinknotifi() {
        return Linknotifi;
    }

    public String getUser() {
        return User;
    }
}
