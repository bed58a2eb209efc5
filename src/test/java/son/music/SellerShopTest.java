package son.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Test
    public void shopListsTheSellersProductsSearchesThemAndGoesHome() {
        String seller = App.account(App.unique("shop"));
        String first = product(seller, "Nhạc trẻ", App.unique("Dau "));
        String second = product(seller, "Nhạc trữ tình", App.unique("Sau "));
        product(App.account(App.unique("khac")), "Nhạc trẻ", App.unique("Khac "));

        Themed_music_player_Detail detail = detail(second);
        detail.findViewById(R.id.btshopseller).performClick();
        SellerShop_ThemedMusic shop = Robolectric.buildActivity(SellerShop_ThemedMusic.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = shop.findViewById(R.id.list);
        App.waitUntil("seller's products", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(List.of(first, second), titles(list));
        assertEquals("Gian hàng của " + seller + " có 2 sản phẩm", ((TextView) shop.findViewById(R.id.tv1)).getText().toString());

        MenuBuilder menu = new MenuBuilder(shop);
        shop.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("SAU", false);
        App.waitUntil("search result", () -> list.getChildCount() == 1);
        assertEquals(List.of(second), titles(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(second, shadowOf(shop).getNextStartedActivity().getStringExtra("tieude"));

        list.getChildAt(0).findViewById(R.id.menu).performClick();
        App.waitUntil("row sheet", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(second, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button_td)).getText().toString());

        shop.findViewById(R.id.fab).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, delivered(shadowOf(shop).getNextStartedActivity())).setup().get();
        GridView grid = home.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
    }

    @Test
    public void violationReportNotifiesTheModerator() throws IOException {
        String token = App.unique("tok");
        App.post("insert_token", "TokenID", token, "Username", "Moderator");
        String seller = App.account(App.unique("shop"));
        String title = product(seller, "Nhạc trẻ", App.unique("Vi "));
        String details = App.unique("trung ");

        Themed_music_player_Detail detail = detail(title);
        detail.findViewById(R.id.btviolate).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.sp1)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.ed1)).setText(details);
        assertEquals(details.length() + "/200", ((TextView) dialog.findViewById(R.id.tv3)).getText().toString());
        dialog.findViewById(R.id.bt_sent_report).performClick();
        assertEquals("Cảm ơn bạn đã báo cáo vi phạm!", ShadowToast.getTextOfLatestToast());

        String text = "Khách báo vi phạm của sản phẩm " + title + " của " + seller + ": File nhạc bị lỗi, cụ thể: " + details;
        App.waitUntil("notification for Moderator", () -> App.row("notifi", "Title", text) != null);
        assertEquals("Moderator", App.row("notifi", "Title", text).optString("User"));
        App.waitUntil("push to Moderator", () -> sent().contains(token + "\tBáo cáo vi phạm\t" + text));

        String user = App.loggedIn("bao");
        detail.findViewById(R.id.btviolate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sent_report).performClick();
        String byUser = user + " báo vi phạm của sản phẩm " + title + " của " + seller + ": Đăng sản phẩm trùng lặp, cụ thể: ";
        App.waitUntil("report by the logged-in user", () -> App.row("notifi", "Title", byUser) != null);
    }

    private static String sent() {
        try {
            return new String(Files.readAllBytes(ServerProcess.dataDir().toPath().resolve("sent_notify.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The detail screen of a product, opened from its row in the home tab's category list. */
    private static Themed_music_player_Detail detail(String title) {
        JSONObject product = App.row("product", "Title", title);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (product.optString("Category").equals(((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
            }
        }
        ListView list = main.findViewById(R.id.list);
        App.waitUntil("product list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(Themed_music_player_Detail.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The intent as another activity receives it on a device: marshalled to bytes and back. */
    private static Intent delivered(Intent sent) {
        Parcel out = Parcel.obtain();
        sent.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        in.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(in);
    }

    private static String product(String seller, String category, String title) {
        assertEquals("success", App.post("insert_product", "Code", App.unique("c"), "Title", title, "Icon", "nhactre",
                "Musictime", "03:00", "Click", "0", "Download", "0", "Star", "5.0", "Updatecontent", "",
                "Item", "Nghe nhạc theo nhu cầu", "Category", category, "Updatetime", "",
                "Productlink", App.url("/NgheNhacUngDung/Account/" + seller + "/" + title + ".mp3"), "Usefor", seller,
                "Content", "", "Date", "1/1/2026", "Size", "1.0", "Format", "mp3", "Status", "1").trim());
        return title;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvtieude)).getText().toString());
        }
        return titles;
    }
}
