/*
 * Carries one account row as a serializable value: Id, User, Pass, Wallet, Score and the fields
 * Hoten, Gioitinh, Email, Diachi, Dienthoai and Avatarlink. All are set by the constructor and
 * read through getters, with no setters. Wallet and Score are strings, so a caller doing
 * arithmetic on them must parse them first.
 */
package son.music.Serializable;

import java.io.Serializable;

public class UserAccount implements Serializable {
    private int Id;
    private String User;
    private String Pass;
    private String Wallet;
    private String Score;
    private String Hoten;
    private String Gioitinh;
    private String Email;
    private String Diachi;
    private String Dienthoai;
    private String Avatarlink;

    /**
     * Eleven arguments in the same order as the fields; swapping two String arguments still
     * compiles, so callers must keep this order.
     */
    public UserAccount(int id, String user, String pass, String wallet, String score, String hoten, String gioitinh, String email, String diachi, String dienthoai, String avatarlink) {
        Id = id;
        User = user;
        Pass = pass;
        Wallet = wallet;
        Score = score;
        Hoten = hoten;
        Gioitinh = gioitinh;
        Email = email;
        Diachi = diachi;
        Dienthoai = dienthoai;
        Avatarlink = avatarlink;
    }

    public int getId() {
        return Id;
    }

    public String getUser() {
        return User;
    }

    public String getPass() {
        return Pass;
    }

    public String getWallet() {
        return Wallet;
    }

    public String getScore() {
        return Score;
    }

    public String getHoten() {
        return Hoten;
    }

    public String getGioitinh() {
        return Gioitinh;
    }

    public String getEmail() {
        return Email;
    }

    public String getDiachi() {
        return Diachi;
    }

    public String getDienthoai() {
        return Dienthoai;
    }

    public String getAvatarlink() {
        return Avatarlink;
    }
}
