package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkDispatcher;
import com.squareup.picasso.PicassoProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import son.music.Database.Database_hobby_music;
import son.music.Database.Database_save;
import son.music.Database.Database_user;
import son.music.fragment.Fragment_person;

/**
 * Test helpers: run the main looper, where Volley delivers its answers, until a condition holds;
 * read and write the stand-in server's tables directly; log a new user in as the app does; find
 * and work the screens' lists, sheets and dialogs.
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

    /** waitUntil with the device's clock running too: Picasso hands its images over in batches 200 ms apart. */
    static void waitWithClock(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** A rule giving each test Picasso's provider: Android creates the manifest's providers when the app starts; Robolectric does not. */
    static TestRule picasso() {
        return new ExternalResource() {
            @Override
            protected void before() {
                Robolectric.setupContentProvider(PicassoProvider.class, "son.music.com.squareup.picasso");
            }
        };
    }

    /**
     * FileProvider keeps each authority's roots for the life of the process, while Robolectric
     * gives each test new storage: forget them before a test shares a file.
     */
    static void forgetFileProviderRoots() {
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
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

    /** A song file stored in user's folder on the server by the app's multipart upload; gives its URL. */
    static String upload(String user, String fileName) {
        try {
            String b = unique("----b"), body = "--" + b + "\r\nContent-Disposition: form-data; name=\"fordername\"\r\n\r\n" + user
                    + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: audio/mpeg\r\n\r\nID3 bài hát " + fileName + "\r\n--" + b + "--\r\n";
            HttpURLConnection c = (HttpURLConnection) new URL(url("/NgheNhacUngDung/uploadfile.php")).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("url");
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A product of seller in category as the upload screen saves it, its song uploaded as <Code>.mp3; key, value... replace fields; gives its row. */
    static JSONObject product(String seller, String category, String title, String... fields) {
        String[] defaults = {"Code", unique("c"), "Title", title, "Icon", row("menu", "Category", category).optString("Imagelink") + ".png",
                "Musictime", "0:3", "Click", "0", "Download", "0", "Star", "5.0", "Updatecontent", "", "Item", "Nghe nhạc theo nhu cầu",
                "Category", category, "Updatetime", "", "Productlink", "", "Usefor", seller, "Content", "mô tả",
                "Date", "1h1, ngày 1/1/2026", "Size", "0.01", "Format", "mp3", "Status", "1"};
        Map<String, String> p = new LinkedHashMap<>();
        for (String[] keysAndValues : List.of(defaults, fields)) {
            for (int i = 0; i < keysAndValues.length; i += 2) p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        if (p.get("Productlink").isEmpty()) p.put("Productlink", upload(seller, p.get("Code") + ".mp3"));
        List<String> form = new ArrayList<>();
        p.forEach((key, value) -> form.addAll(List.of(key, value)));
        assertEquals("success", post("insert_product", form.toArray(new String[0])).trim());
        return row("product", "Code", p.get("Code"));
    }

    /** Deletes every product of category, or every product when it is null, as their sellers would. */
    static void deleteProducts(String category) {
        JSONArray rows = table("product");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.optJSONObject(i);
            if (category == null || category.equals(p.optString("Category"))) post("delete_product", "CodeSp", p.optString("Code"));
        }
    }

    /** What the server has pushed: sent_notify.log, a line token, title, body (tab-separated) a push; "" before the first. */
    static String sent() {
        try {
            return new String(Files.readAllBytes(ServerProcess.dataDir().toPath().resolve("sent_notify.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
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
        return logIn(account(unique(prefix)));
    }

    /** user logged in on this device, as the login dialog stores it. */
    static String logIn(String user) {
        logOut();
        Database_user db = new Database_user(RuntimeEnvironment.getApplication());
        db.open();
        db.createData(user, PASS, "1/1/2026");
        db.close();
        return user;
    }

    /** Nobody logged in on this device, as the profile's log-out button leaves it. */
    static void logOut() {
        Database_user db = new Database_user(RuntimeEnvironment.getApplication());
        db.open();
        db.DeleteAll();
        db.close();
    }

    /** A favourite on this device, as the favourite buttons store it. */
    static void favourite(String title, String code) {
        Database_hobby_music db = new Database_hobby_music(RuntimeEnvironment.getApplication());
        db.open();
        db.createData(title, code);
        db.close();
    }

    /** A song as a download leaves it: the file offmp/name and its Database_save row (icon nhactre). */
    static File offline(String title, String name, String usefor) {
        File file = new File(Environment.getExternalStorageDirectory(), "offmp/" + name);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), ("ID3 " + title).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Database_save db = new Database_save(RuntimeEnvironment.getApplication());
        db.open();
        db.createData(title, "nhactre", name, usefor);
        db.close();
        return file;
    }

    /** An 8 x 8 image file, png or jpg by its name, such as a gallery or a camera makes. */
    static File image(File file) {
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), file.getName().endsWith(".png") ? "png" : "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The activity of type that from has just started, created and shown. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** main with its profile tab chosen in the bottom navigation and shown. */
    static MainActivity profile(MainActivity main) {
        main.findViewById(R.id.navigation_profile).performClick();
        waitUntil("profile tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Fragment_person
                && main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView() != null);
        return main;
    }

    /** main's home grid of categories, once loaded. */
    static GridView grid(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridView);
        waitUntil("category grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** The product list of category, opened by a tap on its cell of main's home grid and laid out. */
    static ListView category(MainActivity main, String category) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (category.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("tieude"))) grid.performItemClick(null, i, i);
        }
        ListView list = main.findViewById(R.id.list);
        waitUntil("product list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** The text a TextView shows. */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The titles of list's rows as its adapter makes them; none before it has an adapter. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.tvtieude)));
        }
        return titles;
    }

    /** The position of the row of title in list, which must be listed. */
    static int position(ListView list, String title) {
        int i = titles(list).indexOf(title);
        assertTrue(title + " listed", i >= 0);
        return i;
    }

    /** The star image the adapter gives the row at to when it binds it into the row it made for from. */
    static Drawable recycledStar(ListView list, int from, int to) {
        View row = list.getAdapter().getView(from, null, list);
        return ((ImageView) list.getAdapter().getView(to, row, list).findViewById(R.id.imagestar)).getDrawable();
    }

    /** The live network threads of Volley: each request queue starts four and keeps them until it is stopped. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** The row of title in list, as its adapter makes it. */
    static View rowView(ListView list, String title) {
        return list.getAdapter().getView(position(list, title), null, list);
    }

    /** The view of the bottom sheet just shown by activity. */
    static View sheet(FragmentActivity activity) {
        waitUntil("bottom sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") != null
                && activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView();
    }

    /** Waits until screen (a fragment) has its answer of getdata_useraccount, as a user waits for it to settle. */
    static void accountsRead(Object screen) {
        waitUntil("accounts read", () -> {
            try {
                Field f = screen.getClass().getDeclaredField("arrayUserAccount");
                f.setAccessible(true);
                List<?> accounts = (List<?>) f.get(screen);
                return accounts != null && !accounts.isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Clears the dialog's message line, fills its fields (id, text, ...), clicks button; gives the message shown. */
    static String submit(Dialog dialog, int message, int button, Object... fields) {
        TextView line = dialog.findViewById(message);
        line.setText("");
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        dialog.findViewById(button).performClick();
        return text(line);
    }

    /** Types text into the search field of the activity's options menu. */
    static void search(FragmentActivity activity, String text) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    /** A left swipe over the row at position, then its menu's delete item and the dialog's delete button. */
    static void swipeDelete(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y, 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(1);
        menu.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
    }
}
