/*
 * Robolectric tests of Themed_music_player_Detail, the player screen, reached as a user reaches
 * it: the launcher's category grid, then a product row. Products are posted to a server started
 * once per class with a song link whose duration the shadow MediaPlayer is told in advance, so the
 * times on screen follow from those millisecond values. Helpers build the home screen, tap a row,
 * build whatever intent a screen started, and drive the ongoing notification with id 1, whose
 * actions the player must follow. The tests cover play, seek, replay, background play, state kept
 * after leaving, saved copies, and Previous and Next at the ends of the list.
 */
package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import son.music.Help.OnClearFromRecentService;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static final String CATEGORY = "Nhạc thiếu nhi";

    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void productRowOpensThePlayerThatPlaysSeeksRepeatsAndKeepsItsState() {
        String seller = App.account(App.unique("ban"));
        App.loggedIn("nghe");
        String link = App.upload(seller, App.unique("bai") + ".mp3");
        // 200000 ms of media for the link, shown later as 3:20.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new MediaInfo(200000, 0));
        // older is created first, so newest-first listing puts newer above it; newer's screen
        // therefore hides Previous and shows Next.
        String older = product(seller, CATEGORY, link), newer = product(seller, CATEGORY, link);

        ActivityController<Themed_music_player_Detail> c = fromHome(home(CATEGORY), newer);
        Themed_music_player_Detail detail = c.get();
        assertEquals(newer, text(detail, R.id.tv1));
        assertEquals("0", text(detail, R.id.tv11));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btprevious).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnext).getVisibility());
        // Opening the product adds one click and lifts the seller's Score to 101; both are server
        // writes, hence the wait.
        App.waitUntil("click +1 and the seller's score +1", () -> App.row("product", "Title", newer).optInt("Click") == 1
                && App.row("useraccount", "User", seller).optString("Score").equals("101"));
        assertEquals(OnClearFromRecentService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        detail.findViewById(R.id.btplay).performClick();
        // 200000 ms is 200 s, shown as minutes and seconds: 3:20.
        assertEquals("3:20", text(detail, R.id.textView4));
        assertEquals(R.drawable.pausebt, playImage(detail));
        // While playing, notification action 2 shows the pause icon.
        Notification n = notification();
        assertEquals("channel1", n.getChannelId());
        assertEquals(newer, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_pause_black24, n.actions[2].getIcon().getResId());

        SeekBar seekBar = detail.findViewById(R.id.seekBar);
        assertEquals(200000, seekBar.getMax());
        // A user drag to 60000 ms; after 100 ms the time reads 1:0, seconds without a leading
        // zero.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));    // the seek ends, the time line ticks
        assertEquals("1:0", text(detail, R.id.textView3));

        detail.findViewById(R.id.btreplay).performClick();
        assertEquals("Nghe lại khi kết thúc", ShadowToast.getTextOfLatestToast());
        // The replay state is mirrored in notification action 0.
        assertEquals(R.drawable.ic_replay_on, notification().actions[0].getIcon().getResId());

        send(notification().actions[2].actionIntent);    // the notification's Play pauses
        assertEquals(R.drawable.playbt, playImage(detail));
        send(notification().actions[2].actionIntent);    // and plays again
        assertEquals(R.drawable.ic_pause_black24, notification().actions[2].getIcon().getResId());

        // btbackground sends the home intent instead of finishing, so the player keeps running.
        detail.findViewById(R.id.btbackground).performClick();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        c.pause().stop();
        // One second passes on the main looper while the screen is stopped, which moves 1:0 to 1:1
        // only if playback goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the music goes on in the background", "1:1", text(detail, R.id.textView3));

        c.start().resume();
        // Back starts MainActivity with ch "2", and the list below is built from that same intent.
        detail.onBackPressed();
        Intent back = started();
        c.pause().stop().destroy();
        assertEquals("the left screen lets its player go", ShadowMediaPlayer.State.END, shadowOf(detail.mediaPlayer).getState());
        assertEquals("2", back.getStringExtra("ch"));
        MainActivity list = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ListView lv = list.findViewById(R.id.list);
        // The list must mark newer, the song left playing, and leave older unmarked.
        App.waitUntil("the list marks the playing song", () -> App.titles(lv).contains(older)
                && mark(lv, newer) != null);
        assertNull(mark(lv, older));

        // Opening newer again finds 1:1 and the pause image, so the playing state outlives the
        // destroyed screen.
        detail = fromHome(list, newer).get();
        assertEquals("1:1", text(detail, R.id.textView3));
        assertEquals(R.drawable.pausebt, playImage(detail));
        seekBar = detail.findViewById(R.id.seekBar);
        // 199900 ms is 100 ms before the 200000 ms end; after 1300 ms replay has restarted the
        // song and about a second has passed, so 0:1.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 199900, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("with replay on the song starts again", "0:1", text(detail, R.id.textView3));
        // Next finishes this screen and starts the one for the row below it, older.
        detail.findViewById(R.id.btnext).performClick();
        assertTrue(detail.isFinishing());
        Themed_music_player_Detail next = open(started()).get();
        assertEquals(older, text(next, R.id.tv1));
        // Previous from older leads back to newer.
        next.findViewById(R.id.btprevious).performClick();
        assertEquals(newer, started().getStringExtra("tieude"));
    }

    @Test
    public void aDownloadedCopyPlaysInsteadOfTheStream() {
        String seller = App.account(App.unique("ban")), link = App.upload(seller, App.unique("bai") + ".mp3");
        String title = product(seller, CATEGORY, link);
        // downloaded before, as btdownload keeps it
        File copy = App.offline(title, link.substring(link.lastIndexOf('/') + 1), seller);
        // Only the copy is given media info, 125000 ms, so 2:5 on play proves the copy was used
        // rather than the stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(copy)), new MediaInfo(125000, 0));

        Themed_music_player_Detail detail = fromHome(home(CATEGORY), title).get();
        detail.findViewById(R.id.btplay).performClick();
        assertEquals("2:5", text(detail, R.id.textView4));

        // a broken copy gives way to the stream
        String other = App.upload(seller, App.unique("bai") + ".mp3"), second = product(seller, CATEGORY, other);
        File broken = App.offline(second, other.substring(other.lastIndexOf('/') + 1), seller);
        // The broken copy and the stream get different durations, so 3:20 shows the stream's
        // 200000 ms was used.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(broken)), new MediaInfo(5832704, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new MediaInfo(200000, 0));
        Themed_music_player_Detail streamed = fromHome(home(CATEGORY), second).get();
        streamed.findViewById(R.id.btplay).performClick();
        assertEquals("3:20", text(streamed, R.id.textView4));
        // the copy is downloaded again meanwhile; its end must not reach the next test
        App.waitUntil("copy downloaded again", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theOnlyProductOfItsCategoryHasNeitherPreviousNorNext() {
        String category = "Nhạc không lời";    // made to hold one product: the others are deleted as their sellers would
        // Clearing the category first makes the new product its only row.
        App.deleteProducts(category);
        String seller = App.account(App.unique("ban")), only = App.product(seller, category, App.unique("Bài hát ")).optString("Title");

        Themed_music_player_Detail detail = fromHome(home(category), only).get();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btprevious).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnext).getVisibility());
    }

    @Test
    public void aPlayerLeftByNextNoLongerTakesTheNotificationsActions() {
        String seller = App.account(App.unique("ban")), link = App.upload(seller, App.unique("bai") + ".mp3");
        // Created third, second, first, so the list shows first, second, third from the top.
        String third = product(seller, CATEGORY, link), second = product(seller, CATEGORY, link), first = product(seller, CATEGORY, link);
        ActivityController<Themed_music_player_Detail> c = fromHome(home(CATEGORY), first);
        c.get().findViewById(R.id.btnext).performClick();
        Intent toSecond = started();
        c.pause().stop().destroy();    // the system ends the finished screen
        assertEquals(second, text(open(toSecond).get(), R.id.tv1));

        // Had the destroyed first screen still taken the action, a second intent would be queued.
        send(notification().actions[3].actionIntent);    // the notification's Next
        assertEquals(third, started().getStringExtra("tieude"));
        assertNull("one Next opens one screen", started());
    }

    /** MainActivity from the launcher, its grid cell of category tapped. */
    private static MainActivity home(String category) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.category(main, category);
        return main;
    }

    /** Taps the product row of title in main's category list and opens the screen it starts. */
    private static ActivityController<Themed_music_player_Detail> fromHome(MainActivity main, String title) {
        ListView lv = main.findViewById(R.id.list);
        // The row is tapped by the position App.position gives, with no view passed.
        App.waitUntil("row " + title, () -> App.titles(lv).contains(title));
        lv.performItemClick(null, App.position(lv, title), 0);
        // The started intent is built into a real activity, since Robolectric only records it.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static ActivityController<Themed_music_player_Detail> open(Intent intent) {
        ActivityController<Themed_music_player_Detail> c = Robolectric.buildActivity(Themed_music_player_Detail.class, intent).setup();
        // The screen counts as loaded once textView2 is GONE; callers read its views after that.
        App.waitUntil("player loaded", () -> c.get().findViewById(R.id.textView2).getVisibility() == View.GONE);
        return c;
    }

    /**
     * Null when the row has no play mark.
     */
    private static Object mark(ListView lv, String title) {
        return ((ImageView) App.rowView(lv, title).findViewById(R.id.imageplay)).getDrawable();
    }

    /**
     * Takes the next activity started from the application off Robolectric's queue; null once none
     * is left, which the one-Next check relies on.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int playImage(Themed_music_player_Detail detail) {
        return shadowOf(((ImageButton) detail.findViewById(R.id.btplay)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return App.text(a.findViewById(id));
    }

    private static Notification notification() {
        // Notification id 1 is the one the player posts and updates.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static void send(PendingIntent action) {
        try {
            // A canceled intent fails the test; idling the main looper lets the action be handled
            // before the caller asserts.
            action.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A product of seller in category with the song at link; gives its title. */
    private static String product(String seller, String category, String link) {
        // Productlink sets the song link, so every product made here plays the given upload.
        return App.product(seller, category, App.unique("Bài hát "), "Productlink", link).optString("Title");
    }
}
