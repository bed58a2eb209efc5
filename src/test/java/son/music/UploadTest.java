/*
 * Robolectric tests for the add tab's upload screen and the my-music screen while the local server
 * process runs. Upload tests log in, pick a category and supply a file through granted storage
 * permissions and a faked picker result. They then save and check the product row, the stored and
 * renamed file under dataDir, the category Amount and a notification. The link test checks login
 * gating and each warning of the link dialog. My-music tests open MyMusic from the profile tab and
 * its row sheet through openSheet, then check deletion, or the register dialog after logout.
 */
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
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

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
        // The Amount is read before the upload so the later check can expect exactly one more.
        int amount = App.row("menu", "Category", "Nhạc trữ tình").getInt("Amount");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_add).performClick();
        Add_Music add = App.started(main, Add_Music.class);
        Spinner spinner = add.findViewById(R.id.sp1);
        App.waitUntil("categories", () -> spinner.getAdapter() != null);
        // Four categories, and index 1 is the category whose Amount was read.
        assertEquals(4, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        assertEquals("Nhạc trữ tình", spinner.getSelectedItem());

        // the user picks a half-megabyte mp3; the device knows its type and its length (3:25)
        ((EditText) add.findViewById(R.id.ed1)).setText(title);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without this mapping no MIME type is known for .mp3.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        File song = File.createTempFile("song", ".mp3");
        // 524288 bytes is 512 × 1024, stored in the product row as Size 0.5.
        Files.write(song.toPath(), new byte[524288]);
        add.findViewById(R.id.button_upload).performClick();
        // The picker is started for a result, and returning RESULT_OK with the file URI starts the
        // upload.
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        TextView state = add.findViewById(R.id.tv2);
        App.waitUntil("upload", () -> add.getString(R.string.success).equals(App.text(state)));
        // The upload lands in the user's folder under dataDir, and a fresh user has exactly one
        // file there.
        File[] stored = new File(ServerProcess.dataDir(), "files/NgheNhacUngDung/Account/" + user).listFiles();
        assertEquals(1, stored.length);
        // After saving, the file is expected under the same name with a first_ prefix.
        String renamed = App.url("/NgheNhacUngDung/Account/" + user + "/first_" + stored[0].getName());
        // the save measures the uploaded file, which exists until the save renames it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.url("/NgheNhacUngDung/Account/" + user + "/" + stored[0].getName())),
                new MediaInfo(205000, 0));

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
        // Saving finishes the add screen.
        assertTrue(add.isFinishing());

        // A new MainActivity lists the new song first in its category.
        ListView list = App.category(Robolectric.buildActivity(MainActivity.class).setup().get(), "Nhạc trữ tình");
        assertEquals(title, App.titles(list).get(0));
    }

    @Test
    public void addTabNeedsLoginAndTakesALinkInsteadOfAFile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_add).performClick();
        // Without login the tab shows a toast and starts nothing, and Add_Music launched directly
        // finishes itself.
        assertEquals("Bạn chưa đăng nhập. Vui lòng đăng nhập để Upload file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Robolectric.buildActivity(Add_Music.class).setup().get().isFinishing());

        String user = App.loggedIn("link");
        main.findViewById(R.id.navigation_add).performClick();
        Add_Music add = App.started(main, Add_Music.class);
        Spinner spinner = add.findViewById(R.id.sp1);
        App.waitUntil("categories", () -> spinner.getAdapter() != null);
        String title = App.unique("Linked ");
        ((EditText) add.findViewById(R.id.ed1)).setText(title);
        ((EditText) add.findViewById(R.id.ed3)).setText("Từ một link");
        add.findViewById(R.id.button_save).performClick();
        // Saving with neither a file nor a link shows warning11.
        assertEquals(add.getString(R.string.warning11), App.text(add.findViewById(R.id.tv7)));

        add.findViewById(R.id.button_linkproduct).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView warning = dialog.findViewById(R.id.tv4);
        EditText link = dialog.findViewById(R.id.ed1), format = dialog.findViewById(R.id.ed2);
        // Both fields empty give warning15. A malformed link without a format gives warning17, and
        // the same link with a format gives warning16.
        dialog.findViewById(R.id.button_insertlink).performClick();
        assertEquals(add.getString(R.string.warning15), App.text(warning));
        link.setText("http:/");
        dialog.findViewById(R.id.button_insertlink).performClick();
        assertEquals(add.getString(R.string.warning17), App.text(warning));
        format.setText("OGG");
        dialog.findViewById(R.id.button_insertlink).performClick();
        assertEquals(add.getString(R.string.warning16), App.text(warning));
        link.setText("https://example.com/" + user + ".ogg");
        dialog.findViewById(R.id.button_insertlink).performClick();
        assertFalse(dialog.isShowing());

        // 61000 ms is 1 min 1 s, stored without padding as 1:1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.com/" + user + ".ogg"), new MediaInfo(61000, 0));
        add.findViewById(R.id.button_save).performClick();
        App.waitUntil("product", () -> App.row("product", "Title", title) != null);
        JSONObject product = App.row("product", "Title", title);
        assertEquals("https://example.com/" + user + ".ogg", product.getString("Productlink"));
        assertEquals("OGG", product.getString("Format"));
        assertEquals("1:1", product.getString("Musictime"));
        // The category comes from the spinner's default selection.
        assertEquals(spinner.getSelectedItem(), product.getString("Category"));
    }

    @Test
    public void addTabPicksAudioAndUploadsAFileOfNoKnownType() throws Exception {
        String user = App.loggedIn("raw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_add).performClick();
        Add_Music add = App.started(main, Add_Music.class);
        ((EditText) add.findViewById(R.id.ed1)).setText("Thu âm");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File song = File.createTempFile("thuam", "");    // no extension: the device knows no type for it
        Files.write(song.toPath(), new byte[1024]);
        add.findViewById(R.id.button_upload).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        // The picker is a chooser whose wrapped intent asks for any audio type.
        assertEquals("audio/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        App.waitUntil("upload", () -> add.getString(R.string.success).equals(App.text(add.findViewById(R.id.tv2))));
        // All 1024 bytes arrive even though no MIME type is known.
        assertEquals(1024, new File(ServerProcess.dataDir(), "files/NgheNhacUngDung/Account/" + user).listFiles()[0].length());
    }

    @Test
    public void myMusicSheetDeletesProductAndListComesBackWithoutIt() throws Exception {
        String user = App.loggedIn("my");
        // The product's file is stored as its Code plus .mp3 in the seller's folder.
        String code = App.product(user, "Nhạc không lời", App.unique("Mine ")).optString("Code");
        File stored = new File(ServerProcess.dataDir(), "files/NgheNhacUngDung/Account/" + user + "/" + code + ".mp3");
        int amount = App.row("menu", "Category", "Nhạc không lời").getInt("Amount");

        MyMusic mine = openMyMusic();
        ListView list = mine.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gian hàng của bạn có 1 sản phẩm", App.text(mine.findViewById(R.id.tv1)));
        App.waitUntil("row laid out", () -> list.getChildCount() == 1);
        // In a laid-out row the star image has a width above zero.
        assertTrue(list.getChildAt(0).findViewById(R.id.imagestar).getWidth() > 0);
        // Delete lowers the category Amount, removes the product row, renames the file with a
        // delete_ prefix and restarts MyMusic.
        openSheet(mine, list).findViewById(R.id.button_delete).performClick();

        App.waitUntil("amount", () -> App.row("menu", "Category", "Nhạc không lời").optInt("Amount") == amount - 1);
        App.waitUntil("product deleted", () -> App.row("product", "Code", code) == null);
        App.waitUntil("renamed file", () -> new File(stored.getParentFile(), "delete_" + code + ".mp3").exists());
        assertTrue(mine.isFinishing());
        // MyMusic finishes and starts itself again, this time with no products.
        MyMusic again = App.started(mine, MyMusic.class);
        ListView listAgain = again.findViewById(R.id.list);
        App.waitUntil("my music again", () -> listAgain.getAdapter() != null);
        assertEquals(0, listAgain.getAdapter().getCount());
        assertEquals("Gian hàng của bạn chưa có sản phẩm nào", App.text(again.findViewById(R.id.tv1)));
    }

    @Test
    public void sheetRegisterDialogFindsTakenEmailAndName() {
        String user = App.loggedIn("reg");
        String taken = App.account(App.unique("taken"));
        App.product(user, "Nhạc trẻ", "Mine");
        // A product with Star 0, which recycledStar below is expected to show without a star.
        App.product(user, "Nhạc trẻ", "Chưa chấm", "Star", "0");
        MyMusic mine = openMyMusic();
        assertNull("an unrated song shows no star", App.recycledStar(mine.findViewById(R.id.list), 0, 1));
        View sheet = openSheet(mine, mine.findViewById(R.id.list));
        // The sheet is already open when the user logs out, so the download button leads through
        // two dialogs to the register form.
        App.logOut();    // meanwhile

        sheet.findViewById(R.id.button_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_exit).performClick();
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        // App.submit fills the given fields and clicks button_login, returning tv3's text. A taken
        // email gives warning3, and a free email with a taken name gives warning7.
        assertEquals(mine.getString(R.string.warning3),
                App.submit(register, R.id.tv3, R.id.button_login, R.id.ed0, taken + "@mail.vn", R.id.ed2, App.PASS));
        assertEquals(mine.getString(R.string.warning7),
                App.submit(register, R.id.tv3, R.id.button_login, R.id.ed0, App.unique("free") + "@mail.vn", R.id.ed1, taken));
    }

    /** Profile tab, my music button: MyMusic with the user's products loaded. */
    private static MyMusic openMyMusic() {
        MainActivity main = App.profile(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.button_myshop).performClick();
        MyMusic mine = App.started(main, MyMusic.class);
        ListView list = mine.findViewById(R.id.list);
        App.waitUntil("my music", () -> list.getAdapter() != null);
        return mine;
    }

    /** The first row's menu icon opens BottomSheetmyMS; gives its view once it has read the accounts. */
    private static View openSheet(MyMusic mine, ListView list) {
        // getView builds row 0 on its own, so its menu icon can be clicked before the list has
        // laid out any children.
        list.getAdapter().getView(0, null, list).findViewById(R.id.menu).performClick();
        View sheet = App.sheet(mine);
        App.accountsRead(mine.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet"));
        return sheet;
    }
}
