/*
 * Robolectric tests for MainActivity's notifications and settings tabs while the local server
 * process runs. The notifications test adds notifi rows for a fresh logged-in user and for another
 * user. It then checks listing, opening a link, local title search, swipe delete and delete all,
 * counting rows straight from the server table. One test leaves the tab while its request is
 * pending, then checks that a later MainActivity still builds its grid. The settings test walks
 * the six settings rows, then checks that the chosen colour and background show on other tabs and
 * screens.
 */
package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.content.ContextCompat;

import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import son.music.BinderData.BinderData_setting;

@RunWith(RobolectricTestRunner.class)
public class SettingsNotifiTest {
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void notificationsTabListsOpensSearchesAndDeletes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_notifi).performClick();
        App.waitUntil("notifications tab", () -> main.findViewById(R.id.ctl1) != null);
        // Before login the tab sets no adapter on its list.
        assertNull(((ListView) main.findViewById(R.id.list)).getAdapter());

        String user = App.loggedIn("no");
        String other = App.unique("other");
        App.post("insert_notifi", "Title", "Bài một", "Dates", "1/1/2026", "Linknotifi", "", "User", user);
        App.post("insert_notifi", "Title", "Bài hai", "Dates", "2/1/2026", "Linknotifi", "https://example.com/n", "User", user);
        App.post("insert_notifi", "Title", "Bài ba", "Dates", "3/1/2026", "Linknotifi", "", "User", user);
        App.post("insert_notifi", "Title", "Bài khác", "Dates", "3/1/2026", "Linknotifi", "", "User", other);
        // The tab is clicked again after the rows are added, so it loads them.
        main.findViewById(R.id.navigation_notifi).performClick();
        ListView rows = waitForRows(main);
        assertEquals("Bạn có 3 thông báo", App.text(main.findViewById(R.id.tv1)));
        // Rows are ordered newest date first, and the other user's row is left out.
        assertEquals(List.of("Bài ba", "Bài hai", "Bài một"), App.titles(rows));
        // Row 0 has an empty link, so clicking it starts nothing. Row 1 has a URL and opens it
        // with ACTION_VIEW.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/n"), open.getData());

        // search asks nothing, it filters by title
        shadowOf(main).clickMenuItem(R.id.search);
        // Opening search shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        long threads = App.volleyThreads();
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("HAI", false);
        assertTrue("the search starts no threads", App.volleyThreads() <= threads);
        App.waitUntil("search", () -> "Tìm kiếm được 1 thông báo".equals(App.text(main.findViewById(R.id.tv1))));
        ListView found = main.findViewById(R.id.list);
        assertEquals(List.of("Bài hai"), App.titles(found));

        // a left swipe on the row shows its delete item
        View row = found.getChildAt(0);
        // The swipe runs right to left, from 10 px inside the list's right edge to x = 10, over
        // 100 ms at the row's vertical centre.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        found.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, found.getWidth() - 10, y, 0));
        found.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // Once the swipe menu shows, the row has two children, and the first child of the second
        // is the delete item.
        App.waitUntil("swipe menu", () -> ((ViewGroup) found.getChildAt(0)).getChildCount() == 2);
        ((ViewGroup) ((ViewGroup) found.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.button_deleteall).performClick();
        // count reads the server table, so this waits for the deletion on the server rather than
        // in the UI.
        App.waitUntil("deleted", () -> count(user) == 2);
        // the tab is built again and loads its list again
        ListView reloaded = main.findViewById(R.id.list);
        // A different ListView instance shows that the tab was rebuilt after the delete.
        assertNotSame(found, reloaded);
        App.waitUntil("the list reloaded without it", () -> App.titles(reloaded).equals(List.of("Bài ba", "Bài một")));

        shadowOf(main).clickMenuItem(R.id.delete_all);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        App.waitUntil("all deleted", () -> count(user) == 0);
        // Delete all removes only the logged-in user's rows and leaves the other user's one row.
        assertEquals(1, count(other));
        App.waitUntil("the list reloaded empty", () -> "Chưa có thông báo".equals(App.text(main.findViewById(R.id.tv1))));
    }

    @Test
    public void leavingTheNotificationsTabBeforeItsListComes() {
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        App.grid(shown.get());
        App.loggedIn("di");
        shown.get().findViewById(R.id.navigation_notifi).performClick();
        // the tab asks for its list and is gone before the answer can come
        shown.get().getSupportFragmentManager().executePendingTransactions();
        shown.pause().stop().destroy();
        // A new MainActivity must still build its home grid after the destroyed tab's answer can
        // arrive.
        App.grid(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void settingsTabInfoColourBackgroundShareMailApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        ListView settings = settingsList(main);
        // Six rows, used below by position: 0 info, 1 colour, 2 background, 3 share, 4 mail and 5
        // an external link.
        assertEquals(6, settings.getAdapter().getCount());

        // Rows are clicked by position with a null view.
        settings.performItemClick(null, 0, 0);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.Infomation), shadowOf(info).getMessage().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work goes through the main looper, so the looper is idled before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(main.getString(R.string.applink)), shadowOf(main).getNextStartedActivity().getData());

        // Row 1 turns the list into colour choices, and row 3 of those is the pink one checked
        // below.
        settings.performItemClick(null, 1, 0);
        assertEquals("Hồng dễ thương", App.titles(settings).get(3));
        settings.performItemClick(null, 3, 0);
        int pink = ContextCompat.getColor(main, R.color.text_pink);
        assertEquals(pink, main.getWindow().getStatusBarColor());
        // Picking a colour rebuilds the settings list, so the list is looked up again.
        settings = settingsList(main);
        // Row 2 turns the list into background choices, and row 2 of those is the third
        // background, drawable a3, checked below.
        settings.performItemClick(null, 2, 0);
        assertEquals("Ảnh nền 3", App.titles(settings).get(2));
        settings.performItemClick(null, 2, 0);
        settings = settingsList(main);
        assertEquals("Chia sẻ ứng dụng", App.titles(settings).get(3));

        // Share and mail start choosers, so the real intents are read from EXTRA_INTENT.
        settings.performItemClick(null, 3, 0);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.applink), share.getStringExtra(Intent.EXTRA_TEXT));
        settings.performItemClick(null, 4, 0);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(main.getString(R.string.devgmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.performItemClick(null, 5, 0);
        assertEquals(Uri.parse(main.getString(R.string.omachi_link)), shadowOf(main).getNextStartedActivity().getData());

        // every tab and screen now takes the colour, and the home, notifications and profile tabs the background
        main.findViewById(R.id.navigation_shop).performClick();
        App.waitUntil("home", () -> main.findViewById(R.id.gridView) != null);
        // getCreatedFromResId tells which drawable resource the background was built from.
        assertEquals(R.drawable.a3, shadowOf(main.findViewById(R.id.ctl1).getBackground()).getCreatedFromResId());
        assertEquals(pink, ((ColorDrawable) main.findViewById(R.id.navigation).getBackground()).getColor());
        main.findViewById(R.id.navigation_notifi).performClick();
        // The notifications tab also has ctl1, so the absence of the grid is what tells it apart
        // from home.
        App.waitUntil("notifications", () -> main.findViewById(R.id.ctl1) != null && main.findViewById(R.id.gridView) == null);
        assertEquals(R.drawable.a3, shadowOf(main.findViewById(R.id.ctl1).getBackground()).getCreatedFromResId());
        App.profile(main);
        assertEquals(R.drawable.a3, shadowOf(main.findViewById(R.id.scrollView1).getBackground()).getCreatedFromResId());
        main.findViewById(R.id.button_musicoffline).performClick();
        Download_Music offline = App.started(main, Download_Music.class);
        assertEquals(pink, offline.getWindow().getStatusBarColor());
    }

    private static ListView settingsList(MainActivity main) {
        // The adapter type is checked as well, because other tabs also have a view with the id
        // list.
        App.waitUntil("settings", () -> main.findViewById(R.id.list) != null
                && ((ListView) main.findViewById(R.id.list)).getAdapter() instanceof BinderData_setting);
        return main.findViewById(R.id.list);
    }

    private static ListView waitForRows(MainActivity main) {
        App.waitUntil("notifications", () -> {
            ListView l = main.findViewById(R.id.list);
            // Every row is laid out when the child count equals the adapter count. Only then does
            // App.titles see each row, which works only while all rows fit on screen.
            return l.getAdapter() != null && l.getChildCount() == l.getAdapter().getCount();
        });
        return main.findViewById(R.id.list);
    }

    /**
     * Counts notifi rows whose User field equals user, read directly from the server table.
     */
    private static int count(String user) {
        JSONArray rows = App.table("notifi");
        int n = 0;
        for (int i = 0; i < rows.length(); i++) {
            if (user.equals(rows.optJSONObject(i).optString("User"))) n++;
        }
        return n;
    }
}
