/*
 * Drives the profile tab of MainActivity under Robolectric against a shared server: registering,
 * logging in and out by e-mail or user name, changing the password, editing the profile and
 * uploading an avatar. Each test builds a fresh activity through profile(), works the fragment's
 * dialogs with App.submit, then checks the server's tables with App.row. It polls with
 * App.waitUntil, because answers arrive on the main looper. Before filling a dialog that checks
 * input against known accounts, a test waits with App.accountsRead until the fragment holds its
 * account list.
 */
package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import son.music.fragment.Fragment_person;

/**
 * Robolectric gives each test new storage, so no device login carries over between tests; only the
 * server's rows do.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Runs once before any test of the class, since every test posts to and reads from that
     * server.
     */
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    /**
     * Robolectric does not create the manifest's providers, so Picasso's is set up by hand before
     * each test for the avatar image loads.
     */
    @Rule
    public final TestRule picasso = App.picasso();

    @Test
    public void registerLogOutAndLogInFromProfileTab() throws Exception {
        // An existing account whose e-mail and user name the registration checks below must
        // reject.
        String other = App.account(App.unique("other"));
        String user = App.unique("user");
        MainActivity main = profile();
        // With empty device storage nobody is logged in, so the greeting shows the logged-out
        // line.
        assertEquals("Bạn chưa đăng nhập", text(main, R.id.tv1));

        click(main, R.id.button_registry);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's duplicate checks compare against the fragment's account list, which arrives
        // later; submitting before it is read would miss the duplicates.
        App.accountsRead(person(main));
        // Here ed0 is the e-mail, ed2 the password and tv3 the message line; "abc" fails the
        // e-mail check first.
        assertEquals("Email không hợp lệ", App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed0, "abc", R.id.ed2, App.PASS));
        assertEquals("Email đã được sử dụng", App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed0, other + "@mail.vn", R.id.ed2, App.PASS));
        assertEquals("Tên đăng nhập đã tồn tại", App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed0, other + "@khac.vn", R.id.ed2, App.PASS));
        // Five characters, one short of the six required.
        assertEquals("Mật khẩu phải có ít nhất 6 ký tự", App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed0, user + "@mail.vn", R.id.ed2, "12345"));
        assertEquals(user, App.text(dialog.findViewById(R.id.ed1)));
        App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed2, App.PASS);
        // The score line reflects the new account's starting score of 100, the same value
        // App.account uses.
        App.waitUntil("score line", () -> text(main, R.id.tv3).equals("Bạn đã xem 100 bản nhạc và tải về 0 file nhạc."));
        assertEquals("Xin chào " + user + "!", text(main, R.id.tv1));
        // The server row shows the dialog stored the e-mail and the password exactly as typed.
        JSONObject account = App.row("useraccount", "User", user);
        assertEquals(user + "@mail.vn", account.getString("Email"));
        assertEquals(App.PASS, account.getString("Pass"));
        // The token row may be written after login completes, so it is polled before being
        // compared with this device's Firebase token.
        App.waitUntil("device token", () -> App.row("token", "Username", user) != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), App.row("token", "Username", user).getString("TokenID"));

        // The greeting is polled rather than read at once, since the screen may update after the
        // click returns.
        click(main, R.id.button_logout);
        App.waitUntil("logged out", () -> text(main, R.id.tv1).equals("Bạn chưa đăng nhập"));
        click(main, R.id.button_login);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog needs the account list read again before its checks.
        App.accountsRead(person(main));
        // In the login dialog ed1 takes either an e-mail or a user name; a known e-mail with a
        // wrong password and an unknown name give different messages.
        assertEquals("Sai mật khẩu", App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed1, user + "@mail.vn", R.id.ed2, "matkhau9"));
        assertEquals("Tài khoản không tồn tại", App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed1, App.unique("none"), R.id.ed2, App.PASS));
        App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed1, user + "@mail.vn", R.id.ed2, App.PASS);
        App.waitUntil("logged in by e-mail", () -> text(main, R.id.tv1).equals("Xin chào " + user + "!"));
        // A login through the dialog also fills the last-login line.
        assertTrue(text(main, R.id.tv2).startsWith("Lần đăng nhập cuối: "));

        // The options menu's logout item is a second log-out path and must leave the same
        // logged-out greeting as the button.
        person(main).onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.logout));
        App.waitUntil("logged out by menu", () -> text(main, R.id.tv1).equals("Bạn chưa đăng nhập"));
        click(main, R.id.button_login);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        App.accountsRead(person(main));
        // Logging in by bare user name rather than e-mail must work too.
        App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed1, user, R.id.ed2, App.PASS);
        App.waitUntil("logged in by user name", () -> text(main, R.id.tv1).equals("Xin chào " + user + "!"));
    }

    /**
     * A device login whose user has no server row: the score line stays empty rather than showing
     * another account's score.
     */
    @Test
    public void profileOfALoginTheAccountListLacksShowsNoScore() {
        App.logIn(App.unique("ghost"));
        // Another account keeps the server's account list non-empty; accountsRead waits for a
        // non-empty list and would otherwise time out.
        App.account(App.unique("other"));
        MainActivity main = profile();
        App.accountsRead(person(main));
        assertEquals("", text(main, R.id.tv3));
    }

    @Test
    public void changePasswordAfterLogOutAndNewLogIn() {
        // Creates the account on the server and stores it as logged in on the device.
        String user = App.loggedIn("pass");
        MainActivity main = profile();
        // Logs out and back in through the dialog, so the password change runs after a dialog
        // login.
        click(main, R.id.button_logout);
        click(main, R.id.button_login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        App.accountsRead(person(main));
        App.submit(dialog, R.id.tv3, R.id.button_login, R.id.ed1, user, R.id.ed2, App.PASS);

        click(main, R.id.button_changepass);
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        App.accountsRead(person(main));
        // Here ed0 is the old password, ed1 and ed2 the new one twice, and tv4 the message line;
        // with a correct old password, matkhau2 against matkhau3 is a mismatch.
        assertEquals("Mật khẩu mới nhập lại không khớp", App.submit(change, R.id.tv4, R.id.button_setpass, R.id.ed0, App.PASS, R.id.ed1, "matkhau2", R.id.ed2, "matkhau3"));
        // ed1 still holds matkhau2 from the last attempt, so the new entries match and only the
        // wrong old password is reported.
        assertEquals("Mật khẩu cũ không đúng", App.submit(change, R.id.tv4, R.id.button_setpass, R.id.ed0, "matkhau9", R.id.ed2, "matkhau2"));
        // Five characters, one short of six, even though both entries match.
        assertEquals("Mật khẩu mới phải có ít nhất 6 ký tự", App.submit(change, R.id.tv4, R.id.button_setpass, R.id.ed0, App.PASS, R.id.ed1, "12345", R.id.ed2, "12345"));
        // ed0 keeps App.PASS from the previous attempt, so only the new password fields are set.
        App.submit(change, R.id.tv4, R.id.button_setpass, R.id.ed1, "matkhau2", R.id.ed2, "matkhau2");
        App.waitUntil("new password stored", () -> App.row("useraccount", "User", user).optString("Pass").equals("matkhau2"));

        click(main, R.id.button_changepass);
        change = ShadowAlertDialog.getLatestAlertDialog();
        App.accountsRead(person(main));
        // Success leaves the message line empty; the old password accepted here is the one set by
        // the first change.
        assertEquals("", App.submit(change, R.id.tv4, R.id.button_setpass, R.id.ed0, "matkhau2", R.id.ed1, "matkhau3", R.id.ed2, "matkhau3"));
        App.waitUntil("second password stored", () -> App.row("useraccount", "User", user).optString("Pass").equals("matkhau3"));
    }

    @Test
    public void editProfileKeepsGenderAndDeviceTokenMovesToUser() throws Exception {
        String user = App.loggedIn("info");
        // The server's Id for the account, which update_accountinfo is given to pick the row.
        String id = App.row("useraccount", "User", user).getString("Id");
        // Sets the name Lan and gender Nữ on the server directly, so the dialog must show stored
        // values.
        App.post("update_accountinfo", "Id", id, "Hoten", "Lan", "Gioitinh", "Nữ", "Email", user + "@mail.vn",
                "Diachi", "", "Dienthoai", "", "Avatarlink", "");
        // A token row for the same user with another token; opening the profile must rewrite it to
        // this device's token.
        App.post("insert_token", "TokenID", "may-cu", "Username", user);
        MainActivity main = profile();
        App.waitUntil("score line", () -> text(main, R.id.tv3).startsWith("Bạn đã xem 100"));
        App.waitUntil("token of this device", () -> App.row("token", "Username", user).optString("TokenID")
                .equals(FirebaseInstanceId.getInstance().getToken()));

        click(main, R.id.button_update_accountinfo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is prefilled from the server: ed1 with the name, and rb2 checked for Nữ.
        assertEquals("Lan", App.text(dialog.findViewById(R.id.ed1)));
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb2)).isChecked());
        // ed1 stands as submit's message view only because submit needs a TextView; it is cleared,
        // then refilled, and the returned text is not used. ed2 takes the e-mail, ed3 Diachi and
        // ed4 Dienthoai.
        App.submit(dialog, R.id.ed1, R.id.button_save, R.id.ed1, "Lan Anh", R.id.ed2, "lan@mail.vn", R.id.ed3, "Huế", R.id.ed4, "0905123456");
        App.waitUntil("profile stored", () -> App.row("useraccount", "User", user).optString("Hoten").equals("Lan Anh"));
        JSONObject account = App.row("useraccount", "User", user);
        // Saving without touching the radio buttons must keep the stored gender.
        assertEquals("Nữ", account.getString("Gioitinh"));
        assertEquals("lan@mail.vn", account.getString("Email"));
        assertEquals("Huế", account.getString("Diachi"));
        assertEquals("0905123456", account.getString("Dienthoai"));

        click(main, R.id.button_update_accountinfo);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking rb1 and saving stores Nam.
        dialog.findViewById(R.id.rb1).performClick();
        dialog.findViewById(R.id.button_save).performClick();
        App.waitUntil("gender changed", () -> App.row("useraccount", "User", user).optString("Gioitinh").equals("Nam"));
    }

    @Test
    public void avatarFromPickerAndCameraUploadedStoredAndShown() throws Exception {
        // Granted before the avatar flow starts, since it reads and writes files in external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String user = App.loggedIn("avatar");
        MainActivity main = profile();
        App.waitUntil("score line", () -> text(main, R.id.tv3).startsWith("Bạn đã xem 100"));

        // Tapping the avatar opens a choice dialog; its button_deleteall starts the document
        // picker.
        click(main, R.id.imageView);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // An 8 x 8 PNG written where a gallery would keep it; its length is compared after the
        // upload.
        File picked = App.image(new File(Environment.getExternalStorageDirectory(), "Pictures/anh.png"));
        // Answers the picker as the system would, with the file's URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        App.waitUntil("avatar stored", () -> App.row("useraccount", "User", user).optString("Avatarlink").endsWith(".png"));
        String name = App.row("useraccount", "User", user).getString("Avatarlink");
        // The server stores the upload under a name starting with avatar_ and the user name.
        assertTrue(name.startsWith("avatar_" + user));
        // The copy in the user's Account folder on the server has the same length as the picked
        // file.
        assertTrue(new File(ServerProcess.dataDir(), "files/ListenAndLearnMusic/Account/" + user + "/" + name).length() == picked.length());
        // waitWithClock also advances the device clock, since Picasso hands images over in batches
        // 200 ms apart and idling alone would not reach them.
        App.waitWithClock("avatar shown", () -> ((ImageView) person(main).getView().findViewById(R.id.imageView)).getDrawable() != null);

        // As on a device: DCIM/ lies in external storage, and the camera's folder exists.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The camera's folder under DCIM, where the photo file is placed.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // FileProvider caches its roots for the process while this test has new storage; clearing
        // them makes the content URI point into this test's storage.
        App.forgetFileProviderRoots();
        click(main, R.id.imageView);
        // button_exit in the same dialog starts the camera.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_exit).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes to a content URI from the app's FileProvider authority.
        assertEquals("son.music.provider", output.getAuthority());
        // Plays the camera's part: writes the photo under DCIM/Camera with the name the URI's last
        // segment gives.
        App.image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + output.getLastPathSegment()));
        // The result carries no data, as a camera writing to EXTRA_OUTPUT may return, so the app
        // must read the output file itself.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        App.waitUntil("photo stored", () -> App.row("useraccount", "User", user).optString("Avatarlink").endsWith(".jpg"));
    }

    /** MainActivity with its profile tab chosen in the bottom navigation. */
    private static MainActivity profile() {
        // setup() takes the activity through create, start and resume before the tab is chosen.
        return App.profile(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Gives null when another fragment fills the container, so text and click throw a
     * NullPointerException rather than reading the wrong screen.
     */
    private static Fragment person(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return f instanceof Fragment_person ? f : null;
    }

    private static String text(MainActivity main, int id) {
        return App.text(person(main).getView().findViewById(id));
    }

    private static void click(MainActivity main, int id) {
        person(main).getView().findViewById(id).performClick();
    }
}
