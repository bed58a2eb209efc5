/*
 * Robolectric tests for a seller's shop screen and the violation report, both reached from a
 * product's detail screen while the local server process runs. Each test makes its own accounts
 * and products through App with unique names, opens the detail screen through the home tab's
 * category list, then clicks through the screen and checks list rows, dialogs, started intents and
 * server table rows. The shop test ends by building MainActivity from the home intent after a
 * parcel round trip. The report test checks both the notifi row and the push log line for the
 * Moderator token.
 */
package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellerShopTest {
    /**
     * Runs once before any test in the class, so every test can reach the server port.
     */
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void shopListsTheSellersProductsSearchesThemAndGoesHome() {
        String seller = App.account(App.unique("shop"));
        String first = App.product(seller, "Nhạc trẻ", App.unique("Dau ")).optString("Title");
        String second = App.product(seller, "Nhạc trữ tình", App.unique("Sau ")).optString("Title");
        // A product of a different seller in the same category, so the two-row result below shows
        // the shop lists only this seller's products.
        App.product(App.account(App.unique("khac")), "Nhạc trẻ", App.unique("Khac "));

        // The shop is opened from the second product, yet it must still list both of the seller's
        // products.
        Themed_music_player_Detail detail = detail(second);
        detail.findViewById(R.id.btshopseller).performClick();
        SellerShop_ThemedMusic shop = App.started(detail, SellerShop_ThemedMusic.class);
        ListView list = shop.findViewById(R.id.list);
        // The test waits for laid-out rows, not just an adapter, because App.titles reads the
        // visible children.
        App.waitUntil("seller's products", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(List.of(first, second), App.titles(list));
        assertEquals("Gian hàng của " + seller + " có 2 sản phẩm", App.text(shop.findViewById(R.id.tv1)));

        // The thread count is taken before the search so the assertion can show that the search
        // filters the loaded rows without starting network work.
        long threads = App.volleyThreads();
        App.search(shop, "SAU");
        assertTrue("the search starts no threads", App.volleyThreads() <= threads);
        App.waitUntil("search result", () -> list.getChildCount() == 1);
        assertEquals(List.of(second), App.titles(list));
        // The started intent carries the clicked product's title under the extra key tieude.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(second, shadowOf(shop).getNextStartedActivity().getStringExtra("tieude"));

        list.getChildAt(0).findViewById(R.id.menu).performClick();
        App.waitUntil("row sheet", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(second, App.text(ShadowDialog.getLatestDialog().findViewById(R.id.button_td)));

        shop.findViewById(R.id.fab).performClick();
        // The home intent goes through delivered, so MainActivity sees only what survives
        // parcelling; its grid must then show 4 categories.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, delivered(shadowOf(shop).getNextStartedActivity())).setup().get();
        assertEquals(4, App.grid(home).getAdapter().getCount());
    }

    @Test
    public void violationReportNotifiesTheModerator() {
        String token = App.unique("tok");
        App.post("insert_token", "TokenID", token, "Username", "Moderator");
        String seller = App.account(App.unique("shop"));
        String title = App.product(seller, "Nhạc trẻ", App.unique("Vi ")).optString("Title");
        String details = App.unique("trung ");

        Themed_music_player_Detail detail = detail(title);
        detail.findViewById(R.id.btviolate).performClick();
        // The report form is the latest alert dialog. Spinner position 2 is the reason that
        // appears in the expected text below, and tv3 counts the typed characters out of 200.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.sp1)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.ed1)).setText(details);
        assertEquals(details.length() + "/200", App.text(dialog.findViewById(R.id.tv3)));
        dialog.findViewById(R.id.bt_sent_report).performClick();
        assertEquals("Cảm ơn bạn đã báo cáo vi phạm!", ShadowToast.getTextOfLatestToast());

        // No one is logged in yet, so the text starts with a fixed word in place of a username.
        String text = "Khách báo vi phạm của sản phẩm " + title + " của " + seller + ": File nhạc bị lỗi, cụ thể: " + details;
        App.waitUntil("notification for Moderator", () -> App.row("notifi", "Title", text) != null);
        assertEquals("Moderator", App.row("notifi", "Title", text).optString("User"));
        // The sent log line holds the token, the title and the text, separated by tabs.
        App.waitUntil("push to Moderator", () -> App.sent().contains(token + "\tBáo cáo vi phạm\t" + text));

        // After login the same screen reports again with the spinner's default reason and no
        // details. The text therefore starts with the user's name and ends right after the colon.
        String user = App.loggedIn("bao");
        detail.findViewById(R.id.btviolate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sent_report).performClick();
        String byUser = user + " báo vi phạm của sản phẩm " + title + " của " + seller + ": Đăng sản phẩm trùng lặp, cụ thể: ";
        App.waitUntil("report by the logged-in user", () -> App.row("notifi", "Title", byUser) != null);
    }

    /** The detail screen of a product, opened from its row in the home tab's category list. */
    private static Themed_music_player_Detail detail(String title) {
        // The product row gives the category to open. The first row of that list is clicked, so
        // the product must come first in its category.
        JSONObject product = App.row("product", "Title", title);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = App.category(main, product.optString("Category"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        return App.started(main, Themed_music_player_Detail.class);
    }

    /** The intent as another activity receives it on a device: marshalled to bytes and back. */
    private static Intent delivered(Intent sent) {
        // Writing, marshalling to bytes and unmarshalling copies the intent the way it crosses
        // processes. setDataPosition(0) rewinds so that createFromParcel reads from the start.
        Parcel out = Parcel.obtain();
        sent.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        in.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(in);
    }
}
