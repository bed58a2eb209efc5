/*
 * Robolectric tests of MainActivity's home screen, run against a server that ServerProcess starts
 * once per class and seeded through App with fresh accounts and products whose unique titles keep
 * tests apart. They cover the category grid, a category's product list and what its taps open,
 * search across every category, the category coming back when search closes, and the list of saved
 * songs shown when no network is active. Local databases are written before the activity is built,
 * because its first screen already reflects them. The offline test records every MediaPlayer the
 * app creates, so each tap can be matched to the player it made.
 */
package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileNotFoundException;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import son.music.Database.Database_nen;
import son.music.Database.Database_playing;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Runs once before the class's tests, since each test posts accounts and products to the
     * server and then reads them back through the activity.
     */
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void startShowsBarNavigationAndCategoryGrid() {
        // setup() drives create, start and resume, so the screen is laid out before its views are
        // read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = App.grid(main);

        TextView title = main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview);
        assertEquals("NGHE NHẠC THEO NHU CẦU", title.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.text_blue), main.getWindow().getStatusBarColor());
        // Five bottom navigation entries and four grid cells, one per category.
        assertEquals(5, ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu().size());
        assertEquals(4, grid.getAdapter().getCount());

        // Back on the grid has no earlier screen to return to, so the activity must finish.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("Back on the first screen leaves the app", main.isFinishing());
    }

    @Test
    public void categoryListsItsProductsNewestFirstAndOpensThem() {
        // Unique names keep these rows apart from those of other tests sharing the same server.
        String seller = App.account(App.unique("ban"));
        // Created first and with its counters set, so it must be listed second under newest-first
        // order; its Click, Download and Star values are checked on its row.
        String older = App.product(seller, "Nhạc trẻ", App.unique("Cu "), "Click", "3", "Download", "2", "Star", "4.3").optString("Title");
        JSONObject newest = App.product(seller, "Nhạc trẻ", App.unique("Moi "));
        String newer = newest.optString("Title");
        // Same seller but another category, so it must not appear in this category's list.
        String other = App.product(seller, "Nhạc trữ tình", App.unique("Khac ")).optString("Title");
        // A playing row for the newest product's code is stored before the activity starts; the
        // play mark must then show on that row only.
        Database_playing playing = new Database_playing(RuntimeEnvironment.getApplication());
        playing.open();
        playing.createData(newest.optString("Code"), 0, 1, 0);
        playing.close();
        // The stored background name ends in 2, so the header background is expected to be
        // drawable a2.
        Database_nen nen = new Database_nen(RuntimeEnvironment.getApplication());
        nen.open();
        nen.createData("anhnen2");
        nen.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.a2, shadowOf(main.findViewById(R.id.ctl1).getBackground()).getCreatedFromResId());
        ListView list = App.category(main, "Nhạc trẻ");
        assertEquals("NHẠC TRẺ", App.text(main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview)));
        assertEquals(newer, App.text(list.getChildAt(0).findViewById(R.id.tvtieude)));
        assertEquals(older, App.text(list.getChildAt(1).findViewById(R.id.tvtieude)));
        assertEquals("3", App.text(list.getChildAt(1).findViewById(R.id.tvclick)));
        assertEquals("2", App.text(list.getChildAt(1).findViewById(R.id.tvdownload)));
        assertEquals("4.3", App.text(list.getChildAt(1).findViewById(R.id.tvstar)));
        // A 4.3 rating shows the four-and-a-half star image, not a rounded four or five.
        assertEquals(R.drawable.star_rating4_5, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.imagestar)).getDrawable()).getCreatedFromResId());
        assertFalse(App.titles(list).contains(other));
        // The play mark appears later than the row itself, so it is awaited before the older row
        // is checked for having none.
        App.waitUntil("playing mark", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.imageplay)).getDrawable() != null);
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.imageplay)).getDrawable());

        // Row 1 is the older product; the detail screen must get its title and the seller's
        // account as extras.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Themed_music_player_Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(older, detail.getStringExtra("tieude"));
        assertEquals(seller, detail.getStringExtra("usefor"));

        // ln2 inside a row opens a sheet for that product instead of the detail screen, and its
        // button_td shows the product title.
        list.getChildAt(0).findViewById(R.id.ln2).performClick();
        App.waitUntil("product sheet", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(newer, App.text(ShadowDialog.getLatestDialog().findViewById(R.id.button_td)));
    }

    @Test
    public void searchListsMatchingProductsOfEveryCategory() {
        String seller = App.account(App.unique("ban"));
        String word = App.unique("tim");
        // One title holds the word in lower case and the next in upper case in another category,
        // so finding both shows the search ignores case and category.
        String young = App.product(seller, "Nhạc trẻ", "Bai " + word).optString("Title");
        String kids = App.product(seller, "Nhạc thiếu nhi", word.toUpperCase() + " ca").optString("Title");
        // Its title lacks the word, so it must stay out of the results.
        App.product(seller, "Nhạc trẻ", App.unique("Khac "));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called so the search starts from a loaded home screen.
        App.grid(main);
        ListView list = main.findViewById(R.id.list);
        // Thread count before searching; the later wait requires the search's request queues to
        // have stopped, so no stray threads carry into the next test.
        long queues = App.volleyThreads();
        find(main.getWindow().getDecorView(), SearchView.class).setQuery(word, false);
        // Both the adapter count and the laid-out child count are awaited, since titles are read
        // from the children.
        App.waitUntil("search results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals(List.of(young, kids), App.titles(list));
        // The summary text carries the count, here 2, matching the two hits.
        assertEquals("Tìm kiếm được 2 sản phẩm", App.text(main.findViewById(R.id.tv1)));
        App.waitUntil("the search's queues stopped", () -> App.volleyThreads() <= queues);

        // Row 1 is the kids' song, so the detail extras must carry its title.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Themed_music_player_Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(kids, detail.getStringExtra("tieude"));
    }

    /** A category opened from the arguments, as the detail's Back opens it, is shown again when the search closes. */
    @Test
    public void categoryFromArgumentsComesBackWhenSearchCloses() {
        String seller = App.account(App.unique("ban"));
        String title = App.product(seller, "Nhạc trẻ", App.unique("Lai ")).optString("Title");
        // ch set to "2" together with a category name opens that category's list straight from the
        // intent, without a grid tap.
        Intent back = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ch", "2").putExtra("category", "Nhạc trẻ");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ListView list = main.findViewById(R.id.list);
        App.waitUntil("product list", () -> App.titles(list).contains(title));

        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // Opening search and then clearing the adapter means the title can only reappear if
        // closing the search reloads the category.
        search.setIconified(false);
        list.setAdapter(null);
        search.setIconified(true);
        App.waitUntil("product list again", () -> App.titles(list).contains(title));
        assertEquals("NHẠC TRẺ", App.text(main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview)));
    }

    @Test
    public void offlineListPlaysSharesAndDeletesSavedSongs() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen lists the songs saved on the device instead of the
        // server's categories.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Each name gets a saved row and a file under offmp; the 1000 ms media info lets the
        // shadow player prepare that data source.
        for (String name : new String[] {"alpha", "beta", "gamma", "delta"}) {
            App.offline("Song " + name, name + ".mp3", "ban");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song(name)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Players are appended in creation order, so players.get(n) is the player made by the n-th
        // tap that tries to play.
        List<MediaPlayer> players = new ArrayList<>();
        // a device's player: a call in the wrong state fails as there
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        App.waitUntil("offline list", () -> list.getChildCount() == 4);
        // Saved songs are listed in the order they were stored.
        assertEquals(List.of("Song alpha", "Song beta", "Song gamma", "Song delta"), App.titles(list));

        // Tapping row 3, delta, creates the first player, which must hold delta's file and be
        // playing.
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertEquals("delta plays", DataSource.toDataSource(app, song("delta")), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());

        // ln2 of row 2 opens gamma's sheet, whose share button starts a chooser.
        list.getChildAt(2).findViewById(R.id.ln2).performClick();
        App.waitUntil("offline sheet", () -> ShadowDialog.getLatestDialog() != null);
        App.forgetFileProviderRoots();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and the file goes as its
        // EXTRA_STREAM, a content Uri ending in the offmp folder and file name.
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.simplemusicplayer.fileprovider/offmp/gamma.mp3", shared.toString());

        // A true return means the long press is consumed, so the item click that would start
        // playback does not fire as well.
        assertTrue("long press consumed, no playback behind its dialog", list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
        // The delete button in the long-press dialog removes alpha, the pressed row, leaving three
        // rows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        App.waitUntil("list without the deleted song", () -> list.getChildCount() == 3);
        assertEquals(List.of("Song beta", "Song gamma", "Song delta"), App.titles(list));
        // After the delete, delta sits at index 2; the second player plays it, and the first must
        // have been released to END.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("delta plays after a delete", DataSource.toDataSource(app, song("delta")), shadowOf(players.get(1)).getDataSource());
        assertEquals("the previous player is released", ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // gamma's file is removed and its data source set to throw FileNotFoundException, so the
        // third player stays IDLE and a toast reports the failure.
        new File(song("gamma").getPath()).delete();
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, song("gamma")), new FileNotFoundException());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("a missing file does not play", ShadowMediaPlayer.State.IDLE, shadowOf(players.get(2)).getState());
        assertEquals("You might not set the URI correctly 4!", ShadowToast.getTextOfLatestToast());

        // Upper-case TA matches beta and delta, showing the offline search ignores case.
        find(main.getWindow().getDecorView(), SearchView.class).setQuery("TA", false);
        App.waitUntil("offline search", () -> list.getChildCount() == 2);
        assertEquals(List.of("Song beta", "Song delta"), App.titles(list));
        // beta is now row 0 and gets the fourth player, and the failed third player is released
        // too.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("beta plays", DataSource.toDataSource(app, song("beta")), shadowOf(players.get(3)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());

        // gam still finds gamma, since its row outlives its file, and playing it fails again on
        // the fifth player.
        find(main.getWindow().getDecorView(), SearchView.class).setQuery("gam", false);
        App.waitUntil("offline search", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("a missing file does not play", ShadowMediaPlayer.State.IDLE, shadowOf(players.get(4)).getState());
        assertEquals("You might not set the URI correctly 4!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The same path the shared Uri ends with: external storage, then offmp, then the name with
     * .mp3.
     */
    private static Uri song(String name) {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/offmp", name + ".mp3"));
    }

    /**
     * Depth-first, pre-order walk of the view tree; returns the first view of the type, the root
     * included, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
