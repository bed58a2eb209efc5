/*
 * Holds the PayPal client identifier as one shared static constant.
 */
package son.music.Help;

public class Config {

    public static final String PAYPAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
}
