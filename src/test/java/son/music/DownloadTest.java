/*
 * Robolectric tests that drive the app's download paths against a server started once per class,
 * then check what each path leaves behind. The paths covered are the product detail, the home and
 * favourites bottom sheets, the logged-out login and register dialogs, an uploaded song in My
 * Music, and the offline list. Each check reads server rows (product, useraccount, buy, notifi),
 * pushed messages, the bytes of the stored file and the local Database_save rows. The private
 * helpers build on each other: download opens a sheet, waits for its accounts and taps.
 * assertBought adds a wallet check to assertDownloaded, and downloadOnceStorageAllowed wraps
 * download with a permission denial and re-grant.
 */
package son.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import son.music.Database.Database_save;
import son.music.Database.Database_user;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Category used both to create products and to find their list; the saved rows expect the icon
     * name nhactre for it.
     */
    private static final String CATEGORY = "Nhạc trẻ";

    @BeforeClass
    public static void server() {
        // One server serves the whole class, so every test creates its own accounts and products
        // through App.unique names instead of relying on shared data.
        ServerProcess.ensureStarted();
    }

    @Before
    public void storage() {
        // Granted before each test so a download tap goes straight through;
        // downloadOnceStorageAllowed denies it on purpose to exercise the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void detailDownloadsAnotherSellersSong() throws IOException {
        String seller = seller();
        String buyer = App.loggedIn("buyer");
        // The product belongs to seller, so buyer's download is a purchase from another account.
        JSONObject p = App.product(seller, CATEGORY, App.unique("Tải về "));
        String title = p.optString("Title"), code = p.optString("Code");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView products = App.category(main, CATEGORY);
        // A null view is enough for the click; the detail's intent is then captured so the same
        // song can be opened twice below.
        products.performItemClick(null, App.position(products, title), 0);
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        Themed_music_player_Detail detail = Robolectric.buildActivity(Themed_music_player_Detail.class, toDetail).setup().get();
        // opening the detail raises the seller's score once the accounts are read
        App.waitUntil("detail loaded", () -> "101".equals(App.row("useraccount", "User", seller).optString("Score")));
        // Tapped only after the score wait, so the accounts are already read when the download
        // decides who is buying.
        detail.findViewById(R.id.btdownload).performClick();

        // A first purchase from this seller leaves buyer's wallet at 1.
        assertBought(seller, buyer, p, 1);
        // Exactly one local row: the title, the category's icon name, the file named after the
        // product code, and the seller as poster.
        assertEquals(List.of(title + "|nhactre|" + code + ".mp3|" + seller), saved());

        // Rebuilt from the same intent to check a second tap on an already downloaded song.
        Themed_music_player_Detail again = Robolectric.buildActivity(Themed_music_player_Detail.class, toDetail).setup().get();
        // The detail is treated as loaded once textView2 is hidden.
        App.waitUntil("detail loaded", () -> again.findViewById(R.id.textView2).getVisibility() == View.GONE);
        again.findViewById(R.id.btdownload).performClick();
        // The repeat tap only shows this toast, and the server count stays at 1, so the song is
        // not bought twice.
        assertEquals("File nhạc đã được tải về để phát offline", ShadowToast.getTextOfLatestToast());
        assertEquals(1, App.row("product", "Code", code).optInt("Download"));
    }

    /**
     * The home and favourites sheets dismiss themselves while the download runs; its end still reaches the server.
     * A download waits for the storage permission; a cancelled one lets its wake lock go.
     */
    @Test
    public void sheetsDownloadAnotherSellersSong() throws IOException {
        String seller = seller();
        String buyer = App.loggedIn("buyer");
        JSONObject home = App.product(seller, CATEGORY, App.unique("Trang chủ "));
        JSONObject liked = App.product(seller, CATEGORY, App.unique("Yêu thích "));
        // Product whose downloads are started and then cancelled, on the home sheet and again on
        // the favourites sheet.
        JSONObject dropped = App.product(seller, CATEGORY, App.unique("Bỏ dở "));
        // Stored only in the local favourites table, so the Hobby screen lists liked and dropped.
        App.favourite(liked.optString("Title"), liked.optString("Code"));
        App.favourite(dropped.optString("Title"), dropped.optString("Code"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView products = App.category(main, CATEGORY);
        // The row's ln2 area opens the bottom sheet for that product.
        App.rowView(products, dropped.optString("Title")).findViewById(R.id.ln2).performClick();
        download(main);
        // The cancelled download must free its wake lock before the next one starts, otherwise the
        // wait in cancelDownload never ends.
        cancelDownload();
        App.rowView(products, home.optString("Title")).findViewById(R.id.ln2).performClick();
        downloadOnceStorageAllowed(main);
        // The home download is the buyer's first completed purchase, hence wallet 1.
        assertBought(seller, buyer, home, 1);

        Hobby hobby = favouriteSheet(main, dropped);
        download(hobby);
        cancelDownload();
        App.rowView(hobby.findViewById(R.id.list), liked.optString("Title")).findViewById(R.id.menu).performClick();
        downloadOnceStorageAllowed(hobby);
        // The second completed purchase raises the wallet to 2.
        assertBought(seller, buyer, liked, 2);
        // Two rows only: the two cancelled downloads of dropped leave nothing in Database_save.
        assertEquals(2, saved().size());
    }

    @Test
    public void loggedOutDownloadAsksToLogInOrRegister() throws IOException {
        String seller = seller();
        // Four products, one per path tried while logged out: home sheet, detail, a sheet reused
        // after login, and favourites.
        JSONObject p = App.product(seller, CATEGORY, App.unique("Khách "));
        JSONObject q = App.product(seller, CATEGORY, App.unique("Khách sau "));
        JSONObject d = App.product(seller, CATEGORY, App.unique("Khách chi tiết "));
        JSONObject liked = App.product(seller, CATEGORY, App.unique("Khách yêu thích "));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView products = App.category(main, CATEGORY);
        App.rowView(products, p.optString("Title")).findViewById(R.id.ln2).performClick();
        // No user is stored locally, so the download tap opens the not-logged-in dialog instead of
        // downloading.
        App.sheet(main).findViewById(R.id.button_download).performClick();
        assertEquals(main.getString(R.string.notlogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // button_deleteall leads from the not-logged-in dialog to the login-or-signup choice;
        // button_exit there opens the register dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        assertEquals(main.getString(R.string.loginorsignup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_exit).performClick();
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.warning6), fill(register, R.id.ed0, "khach.vn", "matkhau1"));
        assertEquals(main.getString(R.string.warning6), fill(register, R.id.ed0, "k@a.vn", "matkhau1"));
        assertEquals(main.getString(R.string.warning4), fill(register, R.id.ed0, "k@mail.vn", "matkhau1"));
        assertEquals(main.getString(R.string.warning5), fill(register, R.id.ed0, "khach@mail.vn", "12345"));
        // The duplicate-account check needs the server's accounts, so the sheet must have read
        // them before seller's name can be rejected.
        accountsRead(main);
        // An existing user name at @mail.vn gives warning3; the same name at another domain gives
        // warning7.
        assertEquals(main.getString(R.string.warning3), fill(register, R.id.ed0, seller + "@mail.vn", "matkhau1"));
        assertEquals(main.getString(R.string.warning7), fill(register, R.id.ed0, seller + "@khac.vn", "matkhau1"));
        String guest = App.unique("guest");
        // A valid registration stores the account on the server with its password and logs the
        // guest in locally.
        fill(register, R.id.ed0, guest + "@mail.vn", "matkhau1");
        App.waitUntil("account stored", () -> App.row("useraccount", "User", guest) != null);
        assertEquals("matkhau1", App.row("useraccount", "User", guest).optString("Pass"));
        assertEquals(guest, loggedInUser());
        register.findViewById(R.id.button_exit).performClick();
        // The same sheet now downloads. This first purchase is checked without the wallet, whose
        // value the later checks set at 1 and 2.
        App.sheet(main).findViewById(R.id.button_download).performClick();
        assertDownloaded(seller, guest, p);

        App.logOut();
        // After logging out, the detail path asks again; two button_deleteall taps reach the login
        // dialog.
        products.performItemClick(null, App.position(products, d.optString("Title")), 0);
        Themed_music_player_Detail detail = App.started(main, Themed_music_player_Detail.class);
        detail.findViewById(R.id.btdownload).performClick();
        assertEquals(detail.getString(R.string.notlogin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // In the login dialog the name goes into ed1. A name of one letter gives warning4 and a
        // five-character password gives warning5.
        assertEquals(main.getString(R.string.warning4), fill(login, R.id.ed1, "k", "matkhau1"));
        assertEquals(main.getString(R.string.warning5), fill(login, R.id.ed1, guest, "12345"));
        // A wrong password only gives warning2 once the accounts are read, so the fill is repeated
        // until it does.
        App.waitUntil("accounts read", () -> main.getString(R.string.warning2).equals(fill(login, R.id.ed1, guest, "sai12345")));
        assertEquals(main.getString(R.string.warning1), fill(login, R.id.ed1, App.unique("nobody"), "matkhau1"));
        // Login accepts the e-mail form of the name as well as the plain name used later.
        fill(login, R.id.ed1, guest + "@mail.vn", "matkhau1");
        assertEquals(detail.getString(R.string.loginsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(guest, loggedInUser());
        detail.findViewById(R.id.btdownload).performClick();
        // The detail purchase leaves guest's wallet at 1.
        assertBought(seller, guest, d, 1);

        App.logOut();
        App.rowView(products, q.optString("Title")).findViewById(R.id.ln2).performClick();
        View sheet = App.sheet(main);
        // Waited for before the tap, as in download, so the login dialog it opens can check the
        // name.
        accountsRead(main);
        sheet.findViewById(R.id.button_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        // Logging in with the plain name, then tapping the still-open sheet again, buys q and
        // takes the wallet to 2.
        fill(ShadowAlertDialog.getLatestAlertDialog(), R.id.ed1, guest, "matkhau1");
        sheet.findViewById(R.id.button_download).performClick();
        assertBought(seller, guest, q, 2);

        App.logOut();
        // liked is favourited only now, after logout, so the favourites sheet is the logged-out
        // entry point.
        App.favourite(liked.optString("Title"), liked.optString("Code"));
        Hobby hobby = favouriteSheet(main, liked);
        download(hobby);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        // From the favourites path a new fan account registers; button_exit then closes the
        // register dialog before the sheet is fetched again.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_exit).performClick();
        String fan = App.unique("fan");
        fill(ShadowAlertDialog.getLatestAlertDialog(), R.id.ed0, fan + "@mail.vn", "matkhau1");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_exit).performClick();
        App.sheet(hobby).findViewById(R.id.button_download).performClick();
        assertDownloaded(seller, fan, liked);
    }

    /** A song saved by the upload screen takes its category's drawable into the offline list. */
    @Test
    public void uploadedSongDownloadsFromMyMusicWithItsCategoryIcon() {
        // The uploader's own song: downloading it records the uploader as poster and credits the
        // uploader's wallet.
        String user = App.loggedIn("uploader");
        String name = App.unique("up") + ".mp3";
        String link = App.upload(user, name);
        String title = App.unique("Bài tải lên ");
        // Registers a 3000 ms length for the uploaded link so the media player can measure it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(3000, 0));    // measured before the save renames it

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_add);
        Add_Music add = App.started(main, Add_Music.class);
        Spinner categories = add.findViewById(R.id.sp1);
        // The category spinner fills asynchronously; selection runs only after it has items,
        // matching by the category's text.
        App.waitUntil("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (CATEGORY.equals(categories.getAdapter().getItem(i))) categories.setSelection(i);
        }
        // The link dialog takes the uploaded link in ed1 and the extension mp3 in ed2 before
        // inserting it.
        add.findViewById(R.id.button_linkproduct).performClick();
        AlertDialog linkDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) linkDialog.findViewById(R.id.ed1)).setText(link);
        ((EditText) linkDialog.findViewById(R.id.ed2)).setText("mp3");
        linkDialog.findViewById(R.id.button_insertlink).performClick();
        ((EditText) add.findViewById(R.id.ed1)).setText(title);
        ((EditText) add.findViewById(R.id.ed3)).setText("mô tả");
        add.findViewById(R.id.button_save).performClick();
        // The product row on the server is the only sign that the save finished; its Code is
        // needed for the count check.
        App.waitUntil("product saved", () -> App.row("product", "Title", title) != null);
        JSONObject p = App.row("product", "Title", title);

        App.profile(main).findViewById(R.id.button_myshop).performClick();
        MyMusic mine = App.started(main, MyMusic.class);
        ListView list = mine.findViewById(R.id.list);
        App.waitUntil("my music", () -> App.titles(list).contains(title));
        App.rowView(list, title).findViewById(R.id.menu).performClick();
        download(mine);
        App.waitUntil("download", () -> saved().size() == 1);
        // The stored file name is the uploaded name with the prefix first_, as saved by the upload
        // screen.
        assertEquals(List.of(title + "|nhactre|first_" + name + "|" + user), saved());
        // One download of the uploader's song gives a Download count of 1 and the uploader's
        // Wallet "1".
        App.waitUntil("count and wallet", () -> App.row("product", "Code", p.optString("Code")).optInt("Download") == 1
                && "1".equals(App.row("useraccount", "User", user).optString("Wallet")));

        main.findViewById(R.id.button_musicoffline).performClick();
        Download_Music offline = App.started(main, Download_Music.class);
        ListView rows = offline.findViewById(R.id.list);
        // Row 0 is the only offline song; its icon must come from the drawable named after the
        // category icon.
        ImageView icon = rows.getAdapter().getView(0, null, rows).findViewById(R.id.list_image);
        assertEquals(R.drawable.nhactre, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineMusicIsListedPlayedSearchedAndShared() {
        // Two offline files; only b gets media info, so only b can start playing.
        File a = App.offline("Mưa rơi", "mua.mp3", "ca sĩ");
        File b = App.offline("Nắng sớm", "nang.mp3", "ca sĩ");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // a device's player: a call in the wrong state fails as there
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(b)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        Download_Music offline = openOffline();
        ListView list = offline.findViewById(R.id.list);
        assertEquals(List.of("Mưa rơi", "Nắng sớm"), App.titles(list));
        assertEquals("Người đăng: ca sĩ", App.text(list.getAdapter().getView(0, null, list).findViewById(R.id.tvprice)));
        // Clicking row 1 plays b; its player reaches STARTED.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

        // The search ignores case: "MƯA" matches "Mưa rơi".
        App.search(offline, "MƯA");
        assertEquals(List.of("Mưa rơi"), App.titles(list));

        list.getAdapter().getView(0, null, list).findViewById(R.id.ln2).performClick();
        // Clears the FileProvider roots cached earlier in this process, so the share builds its
        // content URI with this app instance's provider configuration.
        App.forgetFileProviderRoots();
        App.sheet(offline).findViewById(R.id.button_share).performClick();
        // The share is a chooser wrapping an ACTION_SEND whose stream is a content URI of the file
        // provider, under the path offmp and the file name.
        Intent chooser = shadowOf(offline).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.simplemusicplayer.fileprovider/offmp/mua.mp3", shared.toString());

        a.delete();
        // With a's file gone and its data source set to throw FileNotFoundException, a click must
        // leave the new player IDLE and show the toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(a)), new FileNotFoundException());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("a removed file does not play", ShadowMediaPlayer.State.IDLE, players.get(players.size() - 1).getState());
        assertEquals("You might not set the URI correctly 4!", ShadowToast.getTextOfLatestToast());

        // the sheet comes back with its song when the screen is re-created, as on a rotation
        ActivityController<Download_Music> rotated = Robolectric.buildActivity(Download_Music.class).setup();
        ListView rows = rotated.get().findViewById(R.id.list);
        // Opens the sheet of row 1 on a fresh screen; App.sheet makes sure it is shown before the
        // recreate.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.ln2).performClick();
        App.sheet(rotated.get());
        rotated.recreate();
        assertEquals("Nắng sớm", App.text(App.sheet(rotated.get()).findViewById(R.id.button_td)));
    }

    @Test
    public void offlineMusicIsDeletedByLongPressSwipeSheetAndAll() {
        // Four offline songs, removed one way each: long press, swipe, sheet and delete-all.
        App.offline("Một", "1.mp3", "ca sĩ");
        App.offline("Hai", "2.mp3", "ca sĩ");
        App.offline("Ba", "3.mp3", "ca sĩ");
        App.offline("Bốn", "4.mp3", "ca sĩ");
        Download_Music offline = openOffline();
        ListView list = offline.findViewById(R.id.list);

        // The long-press listener is called directly for row 0; confirming with button_deleteall
        // removes "Một".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        assertEquals(List.of("Hai", "Ba", "Bốn"), App.titles(list));

        // "b" matches both Ba and Bốn, ignoring case.
        App.search(offline, "b");
        assertEquals(List.of("Ba", "Bốn"), App.titles(list));
        // The swipe removes Bốn from the filtered list; the list then shows the remaining songs
        // without the filter.
        App.swipeDelete(list, 1);
        assertEquals(List.of("Hai", "Ba"), App.titles(list));

        App.search(offline, "ba");
        list.getAdapter().getView(0, null, list).findViewById(R.id.ln2).performClick();
        // Deleting from the sheet finishes the screen; the test follows its restart to see the new
        // list.
        App.sheet(offline).findViewById(R.id.button_delete).performClick();
        assertTrue(offline.isFinishing());
        offline = App.started(offline, Download_Music.class);
        ListView again = offline.findViewById(R.id.list);
        assertEquals(List.of("Hai"), App.titles(again));

        // The menu's delete-all, once confirmed, empties both the list and the local table.
        shadowOf(offline).clickMenuItem(R.id.delete_all);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        assertEquals(List.of(), App.titles(again));
        assertEquals(List.of(), saved());
    }

    // ------------------------------------------------------------------ helpers

    /** A seller account with a device token. */
    private static String seller() {
        // Creates the account, then registers a device token token-<name>, which assertDownloaded
        // looks for in the pushed messages.
        String seller = App.account(App.unique("seller"));
        App.post("insert_token", "TokenID", "token-" + seller, "Username", seller);
        return seller;
    }

    /** Opens the favourites, which hold p alone, from main and the sheet of p's row. */
    private static Hobby favouriteSheet(MainActivity main, JSONObject p) {
        // Hobby is started from main's menu; the row's sheet opens only after p's title has
        // arrived in the list.
        shadowOf(main).clickMenuItem(R.id.hobby);
        Hobby hobby = App.started(main, Hobby.class);
        ListView list = hobby.findViewById(R.id.list);
        App.waitUntil("favourites", () -> App.titles(list).contains(p.optString("Title")));
        App.rowView(list, p.optString("Title")).findViewById(R.id.menu).performClick();
        return hobby;
    }

    /** Taps the download button of the bottom sheet just shown, once it has read the accounts. */
    private static void download(FragmentActivity activity) {
        View sheet = App.sheet(activity);
        accountsRead(activity);
        sheet.findViewById(R.id.button_download).performClick();
    }

    /** Without the storage permission a tap on download asks for it and the sheet stays; once it is granted, a tap downloads. */
    private static void downloadOnceStorageAllowed(FragmentActivity activity) {
        // Denied first so the tap must request the permission; idling the main looper lets the
        // request be recorded before it is checked.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant the same sheet, which stayed open, downloads on a second tap.
        download(activity);
    }

    /** Cancels the download just started, as its progress dialog's cancel does before the download's end is handed over; it lets its wake lock go. */
    private static void cancelDownload() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Calls the progress dialog's cancel listener directly, then waits until the latest wake
        // lock is released.
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        App.waitUntil("wake lock released", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Waits until the bottom sheet just shown has read the accounts, as a user waits for the sheet to settle. */
    private static void accountsRead(FragmentActivity activity) {
        // Finds the sheet by its fragment tag ModalBottomSheet and waits for it to read the
        // accounts.
        App.accountsRead(activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet"));
    }

    /** A download of another seller's song p by buyer, which leaves buyer's wallet at the given count. */
    private static void assertBought(String seller, String buyer, JSONObject p, int wallet) throws IOException {
        assertDownloaded(seller, buyer, p);
        // The wallet is compared as a string, so wallet 2 expects "2".
        App.waitUntil("wallet", () -> String.valueOf(wallet).equals(App.row("useraccount", "User", buyer).optString("Wallet")));
    }

    /** What a download of another seller's song p by buyer leaves on the device and the server. */
    private static void assertDownloaded(String seller, String buyer, JSONObject p) throws IOException {
        String title = p.optString("Title"), code = p.optString("Code");
        // The seller's notification text, built with the buyer's name and the title; it must be
        // both pushed to the seller's token and stored as a notifi row.
        String forSeller = buyer + " đã tải bản nhạc \"" + title + "\" của bạn.";
        App.waitUntil("download of " + title, () -> App.sent().contains("token-" + seller + "\tThông tin tải file\t" + forSeller)
                && App.row("notifi", "Title", forSeller) != null);
        // The file is stored under offmp in external storage, named by the product code, and must
        // equal the product link's bytes.
        File file = new File(Environment.getExternalStorageDirectory(), "offmp/" + code + ".mp3");
        assertArrayEquals(App.read(p.optString("Productlink")), Files.readAllBytes(file.toPath()));
        assertEquals(seller, App.row("notifi", "Title", forSeller).optString("User"));
        // The buyer gets a notifi row of their own, looked up by its title text.
        assertEquals(buyer, App.row("notifi", "Title", "Bạn đã tải bản nhạc \"" + title).optString("User"));
        // The buy row, found by the product code, records the buyer and stores the title in
        // Method.
        JSONObject buy = App.row("buy", "Code", code);
        assertNotNull(buy);
        assertEquals(buyer, buy.optString("User"));
        assertEquals(title, buy.optString("Method"));
        App.waitUntil("count", () -> App.row("product", "Code", code).optInt("Download") == 1);
        // contains rather than equals, because other downloads in the same test may have added
        // rows.
        assertTrue(saved().contains(title + "|nhactre|" + code + ".mp3|" + seller));
    }

    /** The rows of Database_save as title|icon|musiclink|usefor. */
    private static List<String> saved() {
        Database_save db = new Database_save(RuntimeEnvironment.getApplication());
        db.open();
        List<String> rows = new ArrayList<>();
        // When getData gives the empty string no row is read; otherwise rows 0 to getidmax minus
        // one are read in order.
        for (int i = 0; !db.getData().equals("") && i < db.getidmax(); i++) {
            rows.add(db.getTd(i) + "|" + db.getIcon(i) + "|" + db.getMusiclink(i) + "|" + db.getUser(i));
        }
        db.close();
        return rows;
    }

    /**
     * The user stored last in Database_user, or null when its getData is the empty string.
     */
    private static String loggedInUser() {
        Database_user db = new Database_user(RuntimeEnvironment.getApplication());
        db.open();
        String user = db.getData().equals("") ? null : db.gettd(db.getidmax() - 1);
        db.close();
        return user;
    }

    /** Download_Music opened from the profile tab's offline-music button. */
    private static Download_Music openOffline() {
        // Builds a fresh MainActivity and switches it to the profile tab, which holds the
        // offline-music button.
        MainActivity main = App.profile(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.button_musicoffline).performClick();
        return App.started(main, Download_Music.class);
    }

    /** Fills a login or register dialog's name (or e-mail) and password, taps its button; gives the warning shown. */
    private static String fill(AlertDialog dialog, int nameField, String name, String pass) {
        // tv3 holds the warning, button_login submits, and ed2 takes the password. The name field
        // is ed0 in the register dialog and ed1 in the login dialog.
        return App.submit(dialog, R.id.tv3, R.id.button_login, nameField, name, R.id.ed2, pass);
    }
}
