/*
 * Pairs a token string, TokenID, with a Username and an Id in a serializable value that only the
 * constructor sets.
 */
package son.music.Serializable;

import java.io.Serializable;

public class Token implements Serializable {
    private int Id;
    private String TokenID;
    private String Username;

    public Token(int id, String tokenID, String username) {
        Id = id;
        TokenID = tokenID;
        Username = username;
    }

    public String getTokenID() {
        return TokenID;
    }

    public String getUsername() {
        return Username;
    }
}
