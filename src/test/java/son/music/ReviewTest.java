/*
 * Robolectric tests of product reviews on Review_Music against a server started once per class:
 * writing, editing and replying to a review reached from the detail screen, and who may review or
 * reply. Each test seeds a seller's product with Star 0 and one prior review by another user
 * through App, then logs users in or out and checks the screen, toasts, dialogs and the rows
 * stored on the server. The star averages expected on the server follow from that prior review and
 * the new one.
 */
package son.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
    }

    @Rule
    public final TestRule picasso = App.picasso();

    @Test
    public void reviewWrittenEditedAndRepliedFromDetailScreen() throws Exception {
        String seller = App.account(App.unique("seller"));
        // The product starts at Star 0 with one 3-star review from another user, so one new review
        // makes an average over two.
        String code = App.product(seller, "Nhạc thiếu nhi", App.unique("Bài "), "Star", "0").optString("Code");
        App.post("insert_review", "Code", code, "Username", App.unique("other"), "Avatarlink", "", "Star", "3",
                "Comment", "Nghe được", "Date", "1/1/2026 - 8:00", "Reply", "", "Datereply", "");
        String user = App.loggedIn("reviewer");
        // Gives the reviewer an avatar so the new review's stored Avatarlink can be checked as
        // mat.png.
        avatar(user, "mat.png");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView products = App.category(main, "Nhạc thiếu nhi");
        products.performItemClick(products.getChildAt(0), 0, 0);
        Themed_music_player_Detail detail = App.started(main, Themed_music_player_Detail.class);
        detail.findViewById(R.id.btreview).performClick();
        Review_Music review = App.started(detail, Review_Music.class);
        TextView count = review.findViewById(R.id.tv1);
        ListView list = review.findViewById(R.id.list);
        // Waits for the adapter and the loaded accounts before the count text is read.
        App.waitUntil("review list", () -> list.getAdapter() != null && review.arrayUserAccount.size() > 0);
        assertEquals("Sản phẩm này có 1 đánh giá", count.getText().toString());

        review.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The fourth star sets a rating of 4.
        dialog.findViewById(R.id.imagestar4).performClick();
        ((EditText) dialog.findViewById(R.id.ed0)).setText("Hay quá");
        // The comment typed has 7 characters, counted against a limit of 200.
        assertEquals("7/200", App.text(dialog.findViewById(R.id.tv1)));
        dialog.findViewById(R.id.bt_sent_review).performClick();
        App.waitUntil("new review listed", () -> count.getText().toString().equals("Sản phẩm này có 2 đánh giá"));
        // getView is called directly rather than reading children; position 0 holds the new
        // review, above the older one at 1.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(user, App.text(row.findViewById(R.id.tvusername)));
        assertEquals("Hay quá", App.text(row.findViewById(R.id.tvcomment)));
        assertEquals(R.drawable.star_rating4, shadowOf(((ImageView) row.findViewById(R.id.image_star)).getDrawable()).getCreatedFromResId());
        assertEquals("Nghe được", App.text(list.getAdapter().getView(1, null, list).findViewById(R.id.tvcomment)));
        ImageView avatar = row.findViewById(R.id.image_avatar);
        App.waitWithClock("avatar shown", () -> avatar.getDrawable() != null);
        JSONObject stored = App.row("review", "Username", user);
        assertEquals(code, stored.getString("Code"));
        assertEquals(4, stored.getInt("Star"));
        assertEquals("mat.png", stored.getString("Avatarlink"));
        // (3 + 4) / 2 = 3.5 for the product, and the reviewer's Score is expected at 105.
        App.waitUntil("star average and score", () -> App.row("product", "Code", code).optDouble("Star") == 3.5
                && App.row("useraccount", "User", user).optString("Score").equals("105"));
        // arrayReview must hold both reviews before the edit starts.
        App.waitUntil("last re-read listed", () -> review.arrayReview.size() == 2);

        review.findViewById(R.id.fab).performClick();
        // With a review of one's own, fab opens a choice dialog; this button leads to the edit
        // dialog filled with the earlier comment.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hay quá", App.text(dialog.findViewById(R.id.ed0)));
        dialog.findViewById(R.id.imagestar2).performClick();
        ((EditText) dialog.findViewById(R.id.ed0)).setText("Tạm được");
        dialog.findViewById(R.id.bt_sent_review).performClick();
        App.waitUntil("edit listed", () -> App.text(list.getAdapter().getView(0, null, list).findViewById(R.id.tvcomment)).equals("Tạm được"));
        assertEquals(2, App.row("review", "Username", user).getInt("Star"));
        // After the edit to 2 stars, (3 + 2) / 2 = 2.5.
        assertEquals(2.5, App.row("product", "Code", code).getDouble("Star"), 0);

        // As the seller, tapping a review opens the reply dialog.
        App.logIn(seller);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edreply)).setText("Cảm ơn bạn");
        dialog.findViewById(R.id.bt_reply).performClick();
        App.waitUntil("reply listed", () -> App.text(list.getAdapter().getView(0, null, list).findViewById(R.id.tvreply)).equals("Cảm ơn bạn"));
        // ln2 holds the reply and is shown once a reply exists.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ln2).getVisibility());
        assertEquals("Cảm ơn bạn", App.row("review", "Username", user).getString("Reply"));
    }

    @Test
    public void onlyLoggedInOthersReviewAndOnlyTheSellerReplies() {
        String seller = App.account(App.unique("seller"));
        String code = App.product(seller, "Nhạc thiếu nhi", App.unique("Bài "), "Star", "0").optString("Code");
        App.post("insert_review", "Code", code, "Username", App.unique("other"), "Avatarlink", "", "Star", "5",
                "Comment", "Rất hay", "Date", "1/1/2026 - 8:00", "Reply", "", "Datereply", "");
        // Opened straight from an intent with the product code, the seller and type 1, skipping
        // the detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Review_Music.class)
                .putExtra("code", code).putExtra("usefor", seller).putExtra("type", 1);
        Review_Music review = Robolectric.buildActivity(Review_Music.class, intent).setup().get();
        ListView list = review.findViewById(R.id.list);
        App.waitUntil("review list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Nobody is logged in yet, so fab only shows a toast.
        review.findViewById(R.id.fab).performClick();
        assertEquals("Trước khi đánh giá sản phẩm bạn cần đăng nhập và tải sản phẩm về", ShadowToast.getTextOfLatestToast());
        App.loggedIn("reviewer");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A logged-in user who is not the seller gets no reply dialog from tapping a review.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        App.logIn(seller);
        // The seller is refused a review of the own product; no dialog has been shown at any point
        // in this test.
        review.findViewById(R.id.fab).performClick();
        assertEquals("Bạn không thể đánh giá sản phẩm của chính bạn", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** An avatar image of user, stored where the avatar upload puts it. */
    private static void avatar(String user, String name) {
        // Writes an image file where the server keeps account avatars, then sets the account's
        // Avatarlink to that name by its Id.
        App.image(new File(ServerProcess.dataDir(), "files/ListenAndLearnMusic/Account/" + user + "/" + name));
        App.post("update_accountavatar", "Id", App.row("useraccount", "User", user).optString("Id"), "Avatarlink", name);
    }
}
