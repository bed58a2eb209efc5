/*
 * Holds one category entry with an id, a category name, an integer amount, an image link and an
 * item string. It is set once in the constructor and only read afterwards. Serializable lets it be
 * put into a Bundle or written to a stream.
 */
package son.music.Serializable;

import java.io.Serializable;

public class MenuSP implements Serializable {
    private int Id;
    private String Category;
    private int Amount;
    private String Imagelink;
    private String Item;

    public MenuSP(int id, String category, int amount, String imagelink, String item) {
        Id = id;
        Category = category;
        Amount = amount;
        Imagelink = imagelink;
        Item = item;
    }

    public int getId() {
        return Id;
    }

    public String getCategory() {
        return Category;
    }

    public int getAmount() {
        return Amount;
    }

    public String getImagelink() {
        return Imagelink;
    }

    public String getItem() {
        return Item;
    }
}
