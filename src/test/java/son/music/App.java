package son.music;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import son.music.Database.Database_user;

/**
 * Test helpers: run the main looper, where Volley delivers its answers, until a condition holds;
 * read and write the stand-in server's tables directly; log a new user in as the app does.
 */
final class App {
    static final String PASS = "matkhau1";

    private App() { }

    static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * FileProvider keeps each authority's roots for the life of the process, while Robolectric
     * gives each test new storage: forget them before a test shares a file.
     */
    static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A name no other test uses: the tests of one run share the server. */
    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    static String url(String path) {
        return "https://" + RuntimeEnvironment.getApplication().getString(R.string.mainlink) + path;
    }

    /** All rows of getdata_<name>.php. */
    static JSONArray table(String name) {
        try {
            return new JSONArray(new String(read(url("/NgheNhacUngDung/getdata_" + name + ".php")), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The row of getdata_<name>.php whose key holds value, or null. */
    static JSONObject row(String name, String key, String value) {
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.optJSONObject(i).optString(key))) return rows.optJSONObject(i);
        }
        return null;
    }

    static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A form POST to /NgheNhacUngDung/<endpoint>.php with key, value, key, value...; gives the answer. */
    static String post(String endpoint, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url("/NgheNhacUngDung/" + endpoint + ".php")).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An account on the server, as the register dialog makes it (wallet 0, score 100). */
    static String account(String user) {
        post("insert_account", "User", user, "Pass", PASS, "Wallet", "0", "Score", "100", "Hoten", "",
                "Gioitinh", "", "Email", user + "@mail.vn", "Diachi", "", "Dienthoai", "");
        return user;
    }

    /** A new account, logged in on this device the way the login dialog stores it. */
    static String loggedIn(String prefix) {
        String user = account(unique(prefix));
        Database_user db = new Database_user(RuntimeEnvironment.getApplication());
        db.open();
        db.createData(user, PASS, "1/1/2026");
        db.close();
        return user;
    }
}
