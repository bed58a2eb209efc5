package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import son.music.Database.Database_user;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void addTabUploadsSongThatShowsInItsCategory() throws Exception {
        String user = App.loggedIn("up");
        String title = App.unique("Song ");
        int amount = App.row("menu", "Category", "Nhạc trữ tình").getInt("Amount");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_add).performClick();
        Add_Music add = Robolectric.buildActivity(Add_Music.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner spinner = add.findViewById(R.id.sp1);
        App.waitUntil("categories", () -> spinner.getAdapter() != null);
        assertEquals(4, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        assertEquals("Nhạc trữ tình", spinner.getSelectedItem());

        // the user picks a half-megabyte mp3; the device knows its type and its length (3:25)
        ((EditText) add.findViewById(R.id.ed1)).setText(title);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[524288]);
        add.findViewById(R.id.button_upload).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        TextView state = add.findViewById(R.id.tv2);
        App.waitUntil("upload", () -> add.getString(R.string.success).equals(state.getText().toString()));
        File[] stored = new File(ServerProcess.dataDir(), "files/NgheNhacUngDung/Account/" + user).listFiles();
        assertEquals(1, stored.length);
        String renamed = App.url("/NgheNhacUngDung/Account/" + user + "/first_" + stored[0].getName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(renamed), new MediaInfo(205000, 0));

        ((EditText) add.findViewById(R.id.ed3)).setText("Bài hát mới");
        add.findViewById(R.id.button_save).performClick();
        App.waitUntil("product", () -> App.row("product", "Title", title) != null);
        JSONObject product = App.row("product", "Title", title);
        assertEquals(renamed, product.getString("Productlink"));
        assertEquals("3:25", product.getString("Musictime"));
        assertEquals(0.5, product.getDouble("Size"), 0);
        assertEquals("MP3", product.getString("Format"));
        assertEquals(user, product.getString("Usefor"));
        App.waitUntil("renamed file", () -> new File(stored[0].getParentFile(), "first_" + stored[0].getName()).exists());
        App.waitUntil("amount", () -> App.row("menu", "Category", "Nhạc trữ tình").optInt("Amount") == amount + 1);
        App.waitUntil("notification", () -> App.row("notifi", "User", user) != null);
        assertEquals("Bạn vừa đăng sản phẩm \"" + title + "\"", App.row("notifi", "User", user).getString("Title"));
        assertTrue(add.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 0);
        ListView list = home.findViewById(R.id.list);
        App.waitUntil("category list", () -> list.getAdapter() != null);
        assertEquals(title, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvtieude)).getText().toString());
    }

    @Test
    public void addTabNeedsLoginAndTakesALinkInsteadOfAFile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_add).performClick();
        assertEquals("Bạn chưa đăng nhập. Vui lòng đăng nhập để Upload file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        String user = App.loggedIn("link");
        main.findViewById(R.id.navigation_add).performClick();
        Add_Music add = Robolectric.buildActivity(Add_Music.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner spinner = add.findViewById(R.id.sp1);
        App.waitUntil("categories", () -> spinner.getAdapter() != null);
        String title = App.unique("Linked ");
        ((EditText) add.findViewById(R.id.ed1)).setText(title);
        ((EditText) add.findViewById(R.id.ed3)).setText("Từ một link");
        add.findViewById(R.id.button_save).performClick();
        assertEquals(add.getString(R.string.warning11), ((TextView) add.findViewById(R.id.tv7)).getText().toString());

        add.findViewById(R.id.button_linkproduct).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView warning = dialog.findViewById(R.id.tv4);
        EditText link = dialog.findViewById(R.id.ed1), format = dialog.findViewById(R.id.ed2);
        dialog.findViewById(R.id.button_insertlink).performClick();
        assertEquals(add.getString(R.string.warning15), warning.getText().toString());
        link.setText("http:/");
        dialog.findViewById(R.id.button_insertlink).performClick();
        assertEquals(add.getString(R.string.warning17), warning.getText().toString());
        format.setText("OGG");
        dialog.findViewById(R.id.button_insertlink).performClick();
        assertEquals(add.getString(R.string.warning16), warning.getText().toString());
        link.setText("https://example.com/" + user + ".ogg");
        dialog.findViewById(R.id.button_insertlink).performClick();
        assertFalse(dialog.isShowing());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.com/" + user + ".ogg"), new MediaInfo(61000, 0));
        add.findViewById(R.id.button_save).performClick();
        App.waitUntil("product", () -> App.row("product", "Title", title) != null);
        JSONObject product = App.row("product", "Title", title);
        assertEquals("https://example.com/" + user + ".ogg", product.getString("Productlink"));
        assertEquals("OGG", product.getString("Format"));
        assertEquals("1:1", product.getString("Musictime"));
        assertEquals(spinner.getSelectedItem(), product.getString("Category"));
    }

    @Test
    public void myMusicSheetDeletesProductAndListComesBackWithoutIt() throws Exception {
        String user = App.loggedIn("my");
        String code = App.unique("c");
        File stored = new File(ServerProcess.dataDir(), "files/NgheNhacUngDung/Account/" + user + "/" + code + ".mp3");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[100]);
        App.post("insert_product", "Code", code, "Title", "Mine " + code, "Icon", "nhackhongloi", "Musictime", "1:00",
                "Click", "0", "Download", "0", "Star", "5", "Updatecontent", "", "Item", "Nghe nhạc theo nhu cầu",
                "Category", "Nhạc không lời", "Updatetime", "", "Productlink", App.url("/NgheNhacUngDung/Account/" + user + "/" + code + ".mp3"),
                "Usefor", user, "Content", "", "Date", "", "Size", "0", "Format", "MP3", "Status", "1");
        int amount = App.row("menu", "Category", "Nhạc không lời").getInt("Amount");

        MyMusic mine = openMyMusic();
        ListView list = mine.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gian hàng của bạn có 1 sản phẩm", ((TextView) mine.findViewById(R.id.tv1)).getText().toString());
        BottomSheetDialogFragment sheet = openSheet(mine, list);
        sheet.getView().findViewById(R.id.button_delete).performClick();

        App.waitUntil("amount", () -> App.row("menu", "Category", "Nhạc không lời").optInt("Amount") == amount - 1);
        App.waitUntil("product deleted", () -> App.row("product", "Code", code) == null);
        App.waitUntil("renamed file", () -> new File(stored.getParentFile(), "delete_" + code + ".mp3").exists());
        assertTrue(mine.isFinishing());
        MyMusic again = Robolectric.buildActivity(MyMusic.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView listAgain = again.findViewById(R.id.list);
        App.waitUntil("my music again", () -> listAgain.getAdapter() != null);
        assertEquals(0, listAgain.getAdapter().getCount());
        assertEquals("Gian hàng của bạn chưa có sản phẩm nào", ((TextView) again.findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void sheetRegisterDialogFindsTakenEmailAndName() throws Exception {
        String user = App.loggedIn("reg");
        String taken = App.account(App.unique("taken"));
        App.post("insert_product", "Code", App.unique("c"), "Title", "Mine", "Icon", "nhactre", "Musictime", "1:00",
                "Click", "0", "Download", "0", "Star", "5", "Updatecontent", "", "Item", "Nghe nhạc theo nhu cầu",
                "Category", "Nhạc trẻ", "Updatetime", "", "Productlink", "https://example.com/a.mp3",
                "Usefor", user, "Content", "", "Date", "", "Size", "0", "Format", "MP3", "Status", "1");
        MyMusic mine = openMyMusic();
        BottomSheetDialogFragment sheet = openSheet(mine, mine.findViewById(R.id.list));
        // logged out meanwhile, as the profile's log-out button does it
        Database_user db = new Database_user(mine);
        db.open();
        db.DeleteAll();
        db.close();

        sheet.getView().findViewById(R.id.button_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_exit).performClick();
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        TextView warning = register.findViewById(R.id.tv3);
        ((EditText) register.findViewById(R.id.ed0)).setText(taken + "@mail.vn");
        ((EditText) register.findViewById(R.id.ed2)).setText(App.PASS);
        register.findViewById(R.id.button_login).performClick();
        assertEquals(mine.getString(R.string.warning3), warning.getText().toString());
        ((EditText) register.findViewById(R.id.ed0)).setText(App.unique("free") + "@mail.vn");
        ((EditText) register.findViewById(R.id.ed1)).setText(taken);
        register.findViewById(R.id.button_login).performClick();
        assertEquals(mine.getString(R.string.warning7), warning.getText().toString());
    }

    /** Profile tab, my music button: MyMusic with the user's products loaded. */
    private static MyMusic openMyMusic() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_profile).performClick();
        App.waitUntil("profile", () -> main.findViewById(R.id.button_myshop) != null);
        main.findViewById(R.id.button_myshop).performClick();
        MyMusic mine = Robolectric.buildActivity(MyMusic.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(R.id.list);
        App.waitUntil("my music", () -> list.getAdapter() != null);
        return mine;
    }

    /** The row's menu icon opens BottomSheetmyMS; waits until it has read the accounts. */
    private static BottomSheetDialogFragment openSheet(MyMusic mine, ListView list) throws Exception {
        list.getAdapter().getView(0, null, list).findViewById(R.id.menu).performClick();
        App.waitUntil("sheet", () -> mine.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") != null);
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) mine.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        Field accounts = sheet.getClass().getDeclaredField("arrayUserAccount");
        accounts.setAccessible(true);
        App.waitUntil("sheet's accounts", () -> {
            try {
                return !((List<?>) accounts.get(sheet)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return sheet;
    }
}
