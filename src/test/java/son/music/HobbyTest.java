package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import son.music.Database.Database_hobby_music;

@RunWith(RobolectricTestRunner.class)
public class HobbyTest {
    static final String CATEGORY = "Nhạc trẻ";

    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void favouritesFromSheetAndDetailAreListedSearchedAndOpened() {
        String seller = App.account(App.unique("seller"));
        JSONObject a = product(seller, App.unique("Mưa A "));
        JSONObject b = product(seller, App.unique("Nắng B "));
        JSONObject gone = product(seller, App.unique("Gió C "));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView products = category(main);
        rowView(products, gone.optString("Title")).findViewById(R.id.ln2).performClick();
        sheet(main).findViewById(R.id.button_favorite).performClick();
        rowView(products, a.optString("Title")).findViewById(R.id.ln2).performClick();
        sheet(main).findViewById(R.id.button_favorite).performClick();
        products.performItemClick(null, row(products, b.optString("Title")), 0);
        Themed_music_player_Detail detail = Robolectric.buildActivity(Themed_music_player_Detail.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.fab).performClick();
        assertEquals(3, hobbyRows());
        App.post("delete_product", "CodeSp", gone.optString("Code"));

        shadowOf(detail).clickMenuItem(R.id.hobby);
        Hobby hobby = Robolectric.buildActivity(Hobby.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = hobby.findViewById(R.id.list);
        App.waitUntil("favourites", () -> titles(list).size() == 2);
        assertEquals(List.of(a.optString("Title"), b.optString("Title")), titles(list));
        assertEquals("Bạn có 2 sản phẩm yêu thích", ((TextView) hobby.findViewById(R.id.tv1)).getText().toString());

        search(hobby, "NẮNG");
        App.waitUntil("search result", () -> titles(list).equals(List.of(b.optString("Title"))));
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(hobby).getNextStartedActivity();
        assertEquals(Themed_music_player_Detail.class.getName(), opened.getComponent().getClassName());
        assertEquals(b.optString("Code"), opened.getStringExtra("code"));
    }

    @Test
    public void favouritesDeletedBySwipeSheetAndAll() {
        String seller = App.account(App.unique("seller"));
        JSONObject a = product(seller, App.unique("Một "));
        JSONObject b = product(seller, App.unique("Hai "));
        JSONObject c = product(seller, App.unique("Ba "));
        Database_hobby_music db = new Database_hobby_music(RuntimeEnvironment.getApplication());
        db.open();
        for (JSONObject p : List.of(a, b, c)) db.createData(p.optString("Title"), p.optString("Code"));
        db.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        category(main);
        shadowOf(main).clickMenuItem(R.id.hobby);
        Hobby hobby = Robolectric.buildActivity(Hobby.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = hobby.findViewById(R.id.list);
        App.waitUntil("favourites", () -> titles(list).size() == 3);

        swipeDelete(list, 0);
        App.waitUntil("swipe delete", () -> titles(list).equals(List.of(b.optString("Title"), c.optString("Title"))));

        rowView(list, c.optString("Title")).findViewById(R.id.menu).performClick();
        sheet(hobby).findViewById(R.id.button_delete).performClick();
        assertTrue(hobby.isFinishing());
        hobby = Robolectric.buildActivity(Hobby.class, shadowOf(hobby).getNextStartedActivity()).setup().get();
        ListView again = hobby.findViewById(R.id.list);
        App.waitUntil("sheet delete", () -> titles(again).equals(List.of(b.optString("Title"))));

        shadowOf(hobby).clickMenuItem(R.id.delete_all);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        App.waitUntil("all deleted", () -> titles(again).isEmpty());
        assertEquals("Bạn không có sản phẩm yêu thích nào", ((TextView) hobby.findViewById(R.id.tv1)).getText().toString());
        assertEquals(0, hobbyRows());
    }

    /**
     * A new server answers no products: the favourites screen still opens, empty. The products of
     * the server are removed for this (every other test makes its own when it starts).
     */
    @Test
    public void hobbyOpensWhenServerHasNoProducts() {
        Database_hobby_music db = new Database_hobby_music(RuntimeEnvironment.getApplication());
        db.open();
        db.createData("Bài cũ", App.unique("code"));
        db.close();
        org.json.JSONArray all = App.table("product");
        for (int i = 0; i < all.length(); i++) App.post("delete_product", "CodeSp", all.optJSONObject(i).optString("Code"));

        Hobby hobby = Robolectric.buildActivity(Hobby.class, new Intent().putExtra("type", 1)).setup().get();
        TextView tv = hobby.findViewById(R.id.tv1);
        App.waitUntil("empty favourites", () -> tv.getText().length() > 0);
        assertEquals("Bạn không có sản phẩm yêu thích nào", tv.getText().toString());
        assertEquals(0, ((ListView) hobby.findViewById(R.id.list)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    private static int hobbyRows() {
        Database_hobby_music db = new Database_hobby_music(RuntimeEnvironment.getApplication());
        db.open();
        int n = db.getData().equals("") ? 0 : db.getidmax();
        db.close();
        return n;
    }

    /** The home tab's product list of CATEGORY, opened by a tap on its grid cell. */
    static ListView category(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (CATEGORY.equals(((TextView) cell.findViewById(R.id.textView)).getText().toString())) {
                grid.performItemClick(cell, i, i);
            }
        }
        ListView list = main.findViewById(R.id.list);
        App.waitUntil("product list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvtieude)).getText().toString());
        }
        return titles;
    }

    static int row(ListView list, String title) {
        int i = titles(list).indexOf(title);
        assertTrue(title + " listed", i >= 0);
        return i;
    }

    static View rowView(ListView list, String title) {
        return list.getAdapter().getView(row(list, title), null, list);
    }

    /** The view of the bottom sheet just shown by activity. */
    static View sheet(FragmentActivity activity) {
        App.waitUntil("bottom sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") != null
                && activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView();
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

    /** A song file stored on the server by the app's multipart upload; gives its URL. */
    static String upload(String user, String name) {
        try {
            String boundary = "b" + System.nanoTime();
            HttpURLConnection c = (HttpURLConnection) new URL(App.url("/NgheNhacUngDung/uploadfile.php")).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fordername\"\r\n\r\n" + user + "\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: audio/mpeg\r\n\r\nID3 bài hát " + name + "\r\n--" + boundary + "--\r\n";
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(answer);
            }
            return new JSONObject(answer.toString("UTF-8")).getString("url");
        } catch (IOException | org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A product of seller in CATEGORY, saved on the server as the upload screen saves it. */
    static JSONObject product(String seller, String title) {
        String code = App.unique("c");
        App.post("insert_product", "Code", code, "Title", title, "Icon", "nhactre.png", "Musictime", "0:3",
                "Click", "0", "Download", "0", "Star", "5.0", "Updatecontent", "", "Item", "Nghe nhạc theo nhu cầu",
                "Category", CATEGORY, "Updatetime", "", "Productlink", upload(seller, code + ".mp3"), "Usefor", seller,
                "Content", "mô tả", "Date", "1h1, ngày 1/1/2026", "Size", "0.01", "Format", "mp3", "Status", "1");
        return App.row("product", "Code", code);
    }
}
