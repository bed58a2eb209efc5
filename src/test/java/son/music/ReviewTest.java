package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import son.music.Database.Database_user;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    /** Android creates the manifest's providers when the app starts; Robolectric does not. */
    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "son.music.com.squareup.picasso");
    }

    @Test
    public void reviewWrittenEditedAndRepliedFromDetailScreen() throws Exception {
        String seller = App.account(App.unique("seller"));
        String code = product(seller);
        App.post("insert_review", "Code", code, "Username", App.unique("other"), "Avatarlink", "", "Star", "3",
                "Comment", "Nghe được", "Date", "1/1/2026 - 8:00", "Reply", "", "Datereply", "");
        String user = App.loggedIn("reviewer");
        avatar(user, "mat.png");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView);
        App.waitUntil("category grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        ListView products = main.findViewById(R.id.list);
        App.waitUntil("product list", () -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        products.performItemClick(products.getChildAt(0), 0, 0);
        Themed_music_player_Detail detail = Robolectric.buildActivity(Themed_music_player_Detail.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btreview).performClick();
        Review_Music review = Robolectric.buildActivity(Review_Music.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView count = review.findViewById(R.id.tv1);
        ListView list = review.findViewById(R.id.list);
        App.waitUntil("review list", () -> list.getAdapter() != null && review.arrayUserAccount.size() > 0);
        assertEquals("Sản phẩm này có 1 đánh giá", count.getText().toString());

        review.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.imagestar4).performClick();
        ((EditText) dialog.findViewById(R.id.ed0)).setText("Hay quá");
        assertEquals("7/200", ((TextView) dialog.findViewById(R.id.tv1)).getText().toString());
        dialog.findViewById(R.id.bt_sent_review).performClick();
        App.waitUntil("new review listed", () -> count.getText().toString().equals("Sản phẩm này có 2 đánh giá"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(user, text(row, R.id.tvusername));
        assertEquals("Hay quá", text(row, R.id.tvcomment));
        assertEquals(R.drawable.star_rating4, shadowOf(((ImageView) row.findViewById(R.id.image_star)).getDrawable()).getCreatedFromResId());
        assertEquals("Nghe được", text(list.getAdapter().getView(1, null, list), R.id.tvcomment));
        ImageView avatar = row.findViewById(R.id.image_avatar);
        waitWithClock("avatar shown", () -> avatar.getDrawable() != null);
        JSONObject stored = App.row("review", "Username", user);
        assertEquals(code, stored.getString("Code"));
        assertEquals(4, stored.getInt("Star"));
        assertEquals("mat.png", stored.getString("Avatarlink"));
        App.waitUntil("star average and score", () -> App.row("product", "Code", code).optDouble("Star") == 3.5
                && App.row("useraccount", "User", user).optString("Score").equals("105"));

        review.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hay quá", ((EditText) dialog.findViewById(R.id.ed0)).getText().toString());
        dialog.findViewById(R.id.imagestar2).performClick();
        ((EditText) dialog.findViewById(R.id.ed0)).setText("Tạm được");
        dialog.findViewById(R.id.bt_sent_review).performClick();
        App.waitUntil("edit listed", () -> text(list.getAdapter().getView(0, null, list), R.id.tvcomment).equals("Tạm được"));
        assertEquals(2, App.row("review", "Username", user).getInt("Star"));
        assertEquals(2.5, App.row("product", "Code", code).getDouble("Star"), 0);

        logIn(seller);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edreply)).setText("Cảm ơn bạn");
        dialog.findViewById(R.id.bt_reply).performClick();
        App.waitUntil("reply listed", () -> text(list.getAdapter().getView(0, null, list), R.id.tvreply).equals("Cảm ơn bạn"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ln2).getVisibility());
        assertEquals("Cảm ơn bạn", App.row("review", "Username", user).getString("Reply"));
    }

    @Test
    public void onlyLoggedInOthersReviewAndOnlyTheSellerReplies() {
        String seller = App.account(App.unique("seller"));
        String code = product(seller);
        App.post("insert_review", "Code", code, "Username", App.unique("other"), "Avatarlink", "", "Star", "5",
                "Comment", "Rất hay", "Date", "1/1/2026 - 8:00", "Reply", "", "Datereply", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Review_Music.class)
                .putExtra("code", code).putExtra("usefor", seller).putExtra("type", 1);
        Review_Music review = Robolectric.buildActivity(Review_Music.class, intent).setup().get();
        ListView list = review.findViewById(R.id.list);
        App.waitUntil("review list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        review.findViewById(R.id.fab).performClick();
        assertEquals("Trước khi đánh giá sản phẩm bạn cần đăng nhập và tải sản phẩm về", ShadowToast.getTextOfLatestToast());
        App.loggedIn("reviewer");
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        logIn(seller);
        review.findViewById(R.id.fab).performClick();
        assertEquals("Bạn không thể đánh giá sản phẩm của chính bạn", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** user logged in on this device, as the login dialog stores it. */
    private static void logIn(String user) {
        Database_user db = new Database_user(RuntimeEnvironment.getApplication());
        db.open();
        db.DeleteAll();
        db.createData(user, App.PASS, "1/1/2026");
        db.close();
    }

    /** App.waitUntil with the device's clock running too: Picasso hands its images over in batches 200 ms apart. */
    private static void waitWithClock(String what, BooleanSupplier condition) {
        App.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A product of seller in the last seeded category, as the upload screen stores it; gives its Code. */
    private static String product(String seller) {
        String code = App.unique("code");
        App.post("insert_product", "Code", code, "Title", App.unique("Bài "), "Icon", "", "Musictime", "03:00",
                "Click", "0", "Download", "0", "Star", "0", "Updatecontent", "", "Item", "Nghe nhạc theo nhu cầu",
                "Category", "Nhạc thiếu nhi", "Updatetime", "1/1/2026", "Productlink", App.url("/NgheNhacUngDung/Account/" + seller + "/a.mp3"),
                "Usefor", seller, "Content", "", "Date", "1/1/2026", "Size", "1", "Format", "MP3", "Status", "1");
        return code;
    }

    /** An avatar image of user, stored where the avatar upload puts it. */
    private static void avatar(String user, String name) throws IOException {
        File file = new File(ServerProcess.dataDir(), "files/ListenAndLearnMusic/Account/" + user + "/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        App.post("update_accountavatar", "Id", App.row("useraccount", "User", user).optString("Id"), "Avatarlink", name);
    }
}
