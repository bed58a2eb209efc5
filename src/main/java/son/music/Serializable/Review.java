/*
 * Carries one review row as a serializable value. Id, Code, Username, Avatarlink, Star, Comment,
 * Date, Reply and Datereply are set once by the constructor and read through getters. There are no
 * setters, so an instance never changes after it is built.
 */
package son.music.Serializable;

import java.io.Serializable;

public class Review implements Serializable {
    private int Id;
    private String Code;
    private String Username;
    private String Avatarlink;
    private int Star;
    private String Comment;
    private String Date;
    private String Reply;
    private String Datereply;

    /**
     * Arguments are stored as given, with no checks, so nulls and any star value pass through
     * unchanged.
     */
    public Review(int id, String code, String username, String avatarlink, int star, String comment, String date, String reply, String datereply) {
        Id = id;
        Code = code;
        Username = username;
        Avatarlink = avatarlink;
        Star = star;
        Comment = comment;
        Date = date;
        Reply = reply;
        Datereply = datereply;
    }

    public int getId() {
        return Id;
    }

    public String getCode() {
        return Code;
    }

    public String getUsername() {
        return Username;
    }

    public String getAvatarlink() {
        return Avatarlink;
    }

    public int getStar() {
        return Star;
    }

    public String getComment() {
        return Comment;
    }

    public String getDate() {
        return Date;
    }

    public String getReply() {
        return Reply;
    }

    public String getDatereply() {
        return Datereply;
    }
}
