/*
 * Describes one track as a serializable value of a title, an artist, an int image and a link, all
 * set by the constructor. Getters read back the title, the artist and the image.
 */
package son.music.Serializable;

import java.io.Serializable;

public class Track implements Serializable {
    private String title;
    private String artist;
    private int image;
    private String link;

    public Track(String title, String artist, int image, String link) {
        this.title = title;
        this.artist = artist;
        this.image = image;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getImage() {
        return image;
    }
}
