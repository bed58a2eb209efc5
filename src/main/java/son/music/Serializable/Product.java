/*
 * Holds one product as parsed from a JSON object in MyMusic, with nineteen values covering
 * identity, display, counters, rating, links, owner and file details. Every value is fixed by the
 * constructor and exposed only through getters, with no setters. Usefor is the owner string that
 * MyMusic compares with the user name to pick the user's own products. Serializable lets a whole
 * product be put into a Bundle or written to a stream.
 */
package son.music.Serializable;

import java.io.Serializable;

public class Product implements Serializable {
    private int Id;
    private String Code;
    private String Title;
    private String Icon;
    private String Musictime;
    private int Click;
    private int Download;
    /**
     * A double, so a fractional rating such as 4.5 is kept as is.
     */
    private double Star;
    private String Updatecontent;
    private String Item;
    private String Category;
    private String Updatetime;
    private String Productlink;
    private String Usefor;
    private String Content;
    private String Date;
    /**
     * Stored as a double as read from the JSON. This class attaches no unit to it.
     */
    private double Size;
    private String Format;
    private int Status;

    /**
     * The parameter order must match the caller's argument order. Most neighbouring parameters
     * share a type, so swapped values still compile but land in the wrong fields.
     */
    public Product(int id, String code, String title, String icon, String musictime, int click, int download, double star, String updatecontent, String item, String category, String updatetime, String productlink, String usefor, String content, String date, double size, String format, int status) {
        Id = id;
        Code = code;
        Title = title;
        Icon = icon;
        Musictime = musictime;
        Click = click;
        Download = download;
        Star = star;
        Updatecontent = updatecontent;
        Item = item;
        Category = category;
        Updatetime = updatetime;
        Productlink = productlink;
        Usefor = usefor;
        Content = content;
        Date = date;
        Size = size;
        Format = format;
        Status = status;
    }

    public int getId() {
        return Id;
    }

    public String getCode() {
        return Code;
    }

    public String getTitle() {
        return Title;
    }

    public String getIcon() {
        return Icon;
    }

    public String getMusictime() {
        return Musictime;
    }

    public int getClick() {
        return Click;
    }

    public int getDownload() {
        return Download;
    }

    public double getStar() {
        return Star;
    }

    public String getUpdatecontent() {
        return Updatecontent;
    }

    public String getItem() {
        return Item;
    }

    public String getCategory() {
        return Category;
    }

    public String getUpdatetime() {
        return Updatetime;
    }

    public String getProductlink() {
        return Productlink;
    }

    /**
     * Compared exactly and case-sensitively with the user name when MyMusic filters products.
     */
    public String getUsefor() {
        return Usefor;
    }

    public String getContent() {
        return Content;
    }

    public String getDate() {
        return Date;
    }

    public double getSize() {
        return Size;
    }

    public String getFormat() {
        return Format;
    }

    public int getStatus() {
        return Status;
    }
}
