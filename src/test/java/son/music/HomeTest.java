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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import son.music.Database.Database_nen;
import son.music.Database.Database_playing;
import son.music.Database.Database_save;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void startShowsBarNavigationAndCategoryGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        TextView title = main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview);
        assertEquals("NGHE NHẠC THEO NHU CẦU", title.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.text_blue), main.getWindow().getStatusBarColor());
        assertEquals(5, ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu().size());
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void categoryListsItsProductsNewestFirstAndOpensThem() {
        String seller = App.account(App.unique("ban"));
        String older = product(seller, "Nhạc trẻ", App.unique("Cu "), 3, 2, 4.3);
        String newer = product(seller, "Nhạc trẻ", App.unique("Moi "), 0, 0, 5.0);
        String other = product(seller, "Nhạc trữ tình", App.unique("Khac "), 0, 0, 5.0);
        Database_playing playing = new Database_playing(RuntimeEnvironment.getApplication());
        playing.open();
        playing.createData(App.row("product", "Title", newer).optString("Code"), 0, 1, 0);
        playing.close();
        Database_nen nen = new Database_nen(RuntimeEnvironment.getApplication());
        nen.open();
        nen.createData("anhnen2");
        nen.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.a2, shadowOf(main.findViewById(R.id.ctl1).getBackground()).getCreatedFromResId());
        ListView list = category(main, "Nhạc trẻ");
        assertEquals("NHẠC TRẺ", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview)).getText().toString());
        assertEquals(newer, text(list, 0, R.id.tvtieude));
        assertEquals(older, text(list, 1, R.id.tvtieude));
        assertEquals("3", text(list, 1, R.id.tvclick));
        assertEquals("2", text(list, 1, R.id.tvdownload));
        assertEquals("4.3", text(list, 1, R.id.tvstar));
        assertEquals(R.drawable.star_rating4_5, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.imagestar)).getDrawable()).getCreatedFromResId());
        assertFalse(titles(list).contains(other));
        App.waitUntil("playing mark", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.imageplay)).getDrawable() != null);
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.imageplay)).getDrawable());

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Themed_music_player_Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(older, detail.getStringExtra("tieude"));
        assertEquals(seller, detail.getStringExtra("usefor"));

        list.getChildAt(0).findViewById(R.id.ln2).performClick();
        App.waitUntil("product sheet", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(newer, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button_td)).getText().toString());
    }

    @Test
    public void searchListsMatchingProductsOfEveryCategory() {
        String seller = App.account(App.unique("ban"));
        String word = App.unique("tim");
        String young = product(seller, "Nhạc trẻ", "Bai " + word, 0, 0, 5.0);
        String kids = product(seller, "Nhạc thiếu nhi", word.toUpperCase() + " ca", 0, 0, 5.0);
        product(seller, "Nhạc trẻ", App.unique("Khac "), 0, 0, 5.0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        ListView list = main.findViewById(R.id.list);
        find(main.getWindow().getDecorView(), SearchView.class).setQuery(word, false);
        App.waitUntil("search results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals(List.of(young, kids), titles(list));
        assertEquals("Tìm kiếm được 2 sản phẩm", ((TextView) main.findViewById(R.id.tv1)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Themed_music_player_Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(kids, detail.getStringExtra("tieude"));
    }

    @Test
    public void offlineListPlaysSharesAndDeletesSavedSongs() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        File offmp = new File(Environment.getExternalStorageDirectory(), "offmp");
        offmp.mkdirs();
        Database_save save = new Database_save(app);
        save.open();
        for (String name : new String[] {"alpha", "beta", "gamma", "delta"}) {
            Files.write(new File(offmp, name + ".mp3").toPath(), new byte[] {1});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song(name)), new ShadowMediaPlayer.MediaInfo(1000, 0));
            save.createData("Song " + name, "nhactre", name + ".mp3", "ban");
        }
        save.close();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        App.waitUntil("offline list", () -> list.getChildCount() == 4);
        assertEquals(List.of("Song alpha", "Song beta", "Song gamma", "Song delta"), titles(list));

        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("beta plays", DataSource.toDataSource(app, song("beta")), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());

        list.getChildAt(2).findViewById(R.id.ln2).performClick();
        App.waitUntil("offline sheet", () -> ShadowDialog.getLatestDialog() != null);
        App.forgetFileProviderRoots();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.simplemusicplayer.fileprovider/offmp/gamma.mp3", shared.toString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        App.waitUntil("list without the deleted song", () -> list.getChildCount() == 3);
        assertEquals(List.of("Song beta", "Song gamma", "Song delta"), titles(list));

        find(main.getWindow().getDecorView(), SearchView.class).setQuery("TA", false);
        App.waitUntil("offline search", () -> list.getChildCount() == 2);
        assertEquals(List.of("Song beta", "Song delta"), titles(list));
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("delta plays", DataSource.toDataSource(app, song("delta")), shadowOf(players.get(1)).getDataSource());
    }

    private static Uri song(String name) {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/offmp", name + ".mp3"));
    }

    /** A product on the server as the upload screen stores it; gives its title. */
    private static String product(String seller, String category, String title, int click, int download, double star) {
        assertEquals("success", App.post("insert_product", "Code", App.unique("c"), "Title", title, "Icon", "nhactre",
                "Musictime", "03:00", "Click", "" + click, "Download", "" + download, "Star", "" + star,
                "Updatecontent", "", "Item", "Nghe nhạc theo nhu cầu", "Category", category, "Updatetime", "",
                "Productlink", App.url("/NgheNhacUngDung/Account/" + seller + "/" + title + ".mp3"), "Usefor", seller,
                "Content", "", "Date", "1/1/2026", "Size", "1.0", "Format", "mp3", "Status", "1").trim());
        return title;
    }

    private static ListView category(MainActivity main, String category) {
        GridView grid = main.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (category.equals(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
            }
        }
        ListView list = main.findViewById(R.id.list);
        App.waitUntil("product list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvtieude)).getText().toString());
        }
        return titles;
    }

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
