/*
 * Robolectric tests for the favourites screen (Hobby) against the shared test server. Favourites
 * are added from the bottom sheet and from the detail's fab into the local Database_hobby_music
 * table. Hobby lists only those whose products the server still returns, searches them and opens
 * the detail. Deletion by swipe, sheet and delete-all is checked against both the list and the
 * table, including a favourite the server no longer knows.
 */
package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
    private static final String CATEGORY = "Nhạc trẻ";

    @BeforeClass
    public static void server() {
        // One server for the class; each test makes its own accounts and products under App.unique
        // names.
        ServerProcess.ensureStarted();
    }

    @Test
    public void favouritesFromSheetAndDetailAreListedSearchedAndOpened() {
        String seller = App.account(App.unique("seller"));
        JSONObject a = App.product(seller, CATEGORY, App.unique("Mưa A "));
        // b is created with Star "0", so its row shows no rating star.
        JSONObject b = App.product(seller, CATEGORY, App.unique("Nắng B "), "Star", "0");
        JSONObject gone = App.product(seller, CATEGORY, App.unique("Gió C "));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView products = App.category(main, CATEGORY);
        App.rowView(products, gone.optString("Title")).findViewById(R.id.ln2).performClick();
        // gone is favourited, and later deleted on the server to check that Hobby hides it.
        App.sheet(main).findViewById(R.id.button_favorite).performClick();
        App.rowView(products, a.optString("Title")).findViewById(R.id.ln2).performClick();
        App.sheet(main).findViewById(R.id.button_favorite).performClick();
        products.performItemClick(null, App.position(products, b.optString("Title")), 0);
        Themed_music_player_Detail detail = App.started(main, Themed_music_player_Detail.class);
        // The detail's fab adds the third favourite, so the local table holds three rows.
        detail.findViewById(R.id.fab).performClick();
        assertEquals(3, hobbyRows());
        App.post("delete_product", "CodeSp", gone.optString("Code"));

        shadowOf(detail).clickMenuItem(R.id.hobby);
        Hobby hobby = App.started(detail, Hobby.class);
        ListView list = hobby.findViewById(R.id.list);
        App.waitUntil("favourites", () -> App.titles(list).size() == 2);
        assertEquals(List.of(a.optString("Title"), b.optString("Title")), App.titles(list));
        // The header counts only the two favourites the server still returns.
        assertEquals("Bạn có 2 sản phẩm yêu thích", App.text(hobby.findViewById(R.id.tv1)));
        // recycledStar on row 0 finds no star for b, whose Star is "0".
        assertNull("b is not rated yet", App.recycledStar(list, 0, 1));

        // The search must filter the list already loaded, without starting new Volley threads.
        long threads = App.volleyThreads();
        App.search(hobby, "NẮNG");
        assertTrue("the search starts no threads", App.volleyThreads() <= threads);
        App.waitUntil("search result", () -> App.titles(list).equals(List.of(b.optString("Title"))));
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(hobby).getNextStartedActivity();
        assertEquals(Themed_music_player_Detail.class.getName(), opened.getComponent().getClassName());
        // The opened detail receives the product code in the extra "code".
        assertEquals(b.optString("Code"), opened.getStringExtra("code"));
    }

    /** The player's favourites menu, tapped before the player's list has come, opens the favourites. */
    @Test
    public void playerMenuOpensFavouritesBeforeItsListComes() {
        JSONObject a = App.product(App.account(App.unique("seller")), CATEGORY, App.unique("Sớm "));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView products = App.category(main, CATEGORY);
        products.performItemClick(null, App.position(products, a.optString("Title")), 0);
        // Only create() runs, not setup(), so the player's list has not arrived when its menu is
        // tapped.
        Themed_music_player_Detail detail = Robolectric.buildActivity(Themed_music_player_Detail.class,
                shadowOf(main).getNextStartedActivity()).create().get();
        shadowOf(detail).clickMenuItem(R.id.hobby);
        assertEquals(Hobby.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesDeletedBySwipeSheetAndAll() {
        String seller = App.account(App.unique("seller"));
        JSONObject a = App.product(seller, CATEGORY, App.unique("Một "));
        JSONObject b = App.product(seller, CATEGORY, App.unique("Hai "));
        JSONObject c = App.product(seller, CATEGORY, App.unique("Ba "));
        // A favourite with a code unknown to the server: Hobby never lists it, but it stays in the
        // table until delete-all.
        App.favourite("Không còn trên máy chủ", App.unique("gone"));
        for (JSONObject p : List.of(a, b, c)) App.favourite(p.optString("Title"), p.optString("Code"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.category(main, CATEGORY);
        shadowOf(main).clickMenuItem(R.id.hobby);
        Hobby hobby = App.started(main, Hobby.class);
        ListView list = hobby.findViewById(R.id.list);
        App.waitUntil("favourites", () -> App.titles(list).size() == 3);

        // Swiping row 0 removes a, leaving b and c.
        App.swipeDelete(list, 0);
        App.waitUntil("swipe delete", () -> App.titles(list).equals(List.of(b.optString("Title"), c.optString("Title"))));

        App.rowView(list, c.optString("Title")).findViewById(R.id.menu).performClick();
        // Deleting from the sheet finishes Hobby; the restarted screen is followed to read the new
        // list.
        App.sheet(hobby).findViewById(R.id.button_delete).performClick();
        assertTrue(hobby.isFinishing());
        hobby = App.started(hobby, Hobby.class);
        ListView again = hobby.findViewById(R.id.list);
        App.waitUntil("sheet delete", () -> App.titles(again).equals(List.of(b.optString("Title"))));
        // Two rows remain: b and the hidden favourite.
        assertEquals("the hidden favourite stays", 2, hobbyRows());

        // Delete-all also removes the hidden favourite, leaving zero rows and the empty message.
        shadowOf(hobby).clickMenuItem(R.id.delete_all);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        App.waitUntil("all deleted", () -> App.titles(again).isEmpty());
        assertEquals("Bạn không có sản phẩm yêu thích nào", App.text(hobby.findViewById(R.id.tv1)));
        assertEquals(0, hobbyRows());
    }

    /**
     * A new server answers no products: the favourites screen still opens, empty. The products of
     * the server are removed for this (every other test makes its own when it starts).
     */
    @Test
    public void hobbyOpensWhenServerHasNoProducts() {
        App.favourite("Bài cũ", App.unique("code"));
        // With every product removed from the server, the favourite matches nothing and the screen
        // must still open.
        App.deleteProducts(null);

        // Started directly with the extra type 1 instead of from the main menu.
        Hobby hobby = Robolectric.buildActivity(Hobby.class, new Intent().putExtra("type", 1)).setup().get();
        TextView tv = hobby.findViewById(R.id.tv1);
        App.waitUntil("empty favourites", () -> tv.getText().length() > 0);
        assertEquals("Bạn không có sản phẩm yêu thích nào", tv.getText().toString());
        assertEquals(0, ((ListView) hobby.findViewById(R.id.list)).getAdapter().getCount());
    }

    private static int hobbyRows() {
        Database_hobby_music db = new Database_hobby_music(RuntimeEnvironment.getApplication());
        db.open();
        // getidmax counts rows only when getData is not the empty string; otherwise the count is
        // 0.
        int n = db.getData().equals("") ? 0 : db.getidmax();
        db.close();
        return n;
    }
}
