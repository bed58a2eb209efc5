/*
 * Shows the reviews of one product fetched from a server, lets the signed-in user add or edit
 * their own star rating and comment, and lets the product's owner reply to any review. onCreate
 * builds the endpoint URLs and starts two independent Volley GETs: GetData_Useraccount fills
 * arrayUserAccount, and Showlist_review fills arrayReview, data_review and sum_star for the
 * product named by the "code" intent extra. The floating button checks the local user store and
 * both downloads, then opens Show_DialogReview for a new review or EditReview for an existing one.
 * Those dialogs set the shared field nowstar through star taps and send POST requests. Their
 * success handlers push a recomputed average to the server and reload the list, so fields such as
 * username, oldstar, sum_star, average_star, code and usefor carry state between callbacks.
 */
package son.music;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.BinderData.BinderData_review;
import son.music.Database.Database_color;
import son.music.Database.Database_user;
import son.music.Serializable.Review;
import son.music.Serializable.UserAccount;

public class Review_Music extends AppCompatActivity {
    /**
     * username is the signed-in user's name, taken from Database_user when the floating button is
     * pressed; comment and avatarlink hold the text and avatar file name shown in the open dialog.
     */
    String username, comment, avatarlink;
    private ActionBar abar;
    int colortoolbar;
    /**
     * oldstar is the stored rating of the user's existing review. nowstar is the rating currently
     * chosen in a dialog; it starts at 5, so a new review sent without tapping a star is sent as
     * five stars. Dialogs do not reset it when they open, so it keeps the last value set by a tap
     * or by the edit flow.
     */
    int oldstar, nowstar = 5;
    private int mType;
    /**
     * code identifies the product whose reviews are shown and whose average is updated; usefor is
     * compared with the signed-in user's name to tell whether that user owns the product. Both are
     * read from intent extras inside Showlist_review's response, so they stay null until the first
     * review download arrives.
     */
    String code, usefor;
    Database_color dbcolor;
    /**
     * Server endpoints, each built in onCreate from the host in R.string.mainlink plus a script
     * path.
     */
    String urlGetData_review, urlInsert_Review, urlUpdate_Review, urlUpdate_accountscore, urlGetData_useraccount, urlUpdate_starofproduct, urlUpdate_replyofreview;
    /**
     * Total of the star values of the loaded reviews for this product, rebuilt on each list load;
     * the new and edit formulas add to it or replace one rating in it to get the next average.
     */
    int sum_star = 0;
    /**
     * The last average computed by a Send button, rounded to two decimals; InsertReview's success
     * handler reads it later, so it must be set before the insert is sent.
     */
    Double average_star;

    //định nghĩa
    ListView lv;
    /**
     * Header text showing how many reviews the product has.
     */
    TextView tv;

    BinderData_review adapter_review;
    /**
     * Reviews for this product in reverse server order, rebuilt by each Showlist_review response.
     */
    ArrayList<Review> arrayReview;
    /**
     * All accounts from the server; Show_DialogReview searches it by user name.
     */
    ArrayList<UserAccount> arrayUserAccount;
    /**
     * Account id and score of the reviewing user, filled by Show_DialogReview and used by
     * InsertReview's success handler to add the reward points.
     */
    int id_username, score_username;

    /**
     * Keys of the per-review maps in data_review; the reply dialog reads the same keys back by
     * list position.
     */
    static final String KEY_ID = "id";
    static final String KEY_CODE = "code";
    static final String KEY_USERNAME = "username";
    static final String KEY_AVATARLINK = "avatarlink";
    static final String KEY_STAR = "star";
    static final String KEY_COMMENT = "comment";
    static final String KEY_DATE = "date";
    static final String KEY_REPLY = "reply";
    static final String KEY_DATEREPLY = "datereply";

    Database_user database_user;
    /**
     * Row maps handed to the list adapter. It stays null until the first review response, which
     * the floating button uses as its "reviews loaded" test, and its size is the review count in
     * both average formulas.
     */
    List<HashMap<String, String>> data_review;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_review);
        // All URLs share the https scheme and the host string resource, so changing the host
        // touches only that resource.
        urlUpdate_starofproduct = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_starofproduct.php";
        urlUpdate_replyofreview= "https://" + getString(R.string.mainlink) +"/NgheNhacUngDung/update_replyofreview.php";
        urlGetData_review = "https://" + getString(R.string.mainlink) +"/NgheNhacUngDung/getdata_review.php";
        urlInsert_Review = "https://" + getString(R.string.mainlink) +"/NgheNhacUngDung/insert_review.php";
        urlUpdate_Review = "https://" + getString(R.string.mainlink) +"/NgheNhacUngDung/update_reviewinfo.php";
        urlUpdate_accountscore = "https://" + getString(R.string.mainlink) +"/NgheNhacUngDung/update_accountscore.php";
        urlGetData_useraccount = "https://" + getString(R.string.mainlink) +"/NgheNhacUngDung/getdata_useraccount.php";

        if (getIntent() != null) {
            // Read with a default of 0 when the "type" extra is missing.
            mType = getIntent().getIntExtra("type", 0);
        }
        abar= getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both downloads start here and finish later on the main thread in either order, which is
        // why the floating button checks both results before opening any dialog.
        GetData_Useraccount();
        Showlist_review();
        //sự kiện cho nút float button
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local store is reopened on each press so the check sees the current sign-in
                // state.
                database_user= new Database_user( Review_Music.this);
                database_user.open();
                // An empty getData result means no user is stored locally, so a review cannot be
                // written.
                if(database_user.getData().equals("")==true){
                    Toast.makeText( Review_Music.this, "Trước khi đánh giá sản phẩm bạn cần đăng nhập và tải sản phẩm về", Toast.LENGTH_LONG).show();
                }else if(database_user.gettd(database_user.getidmax()-1).equals(usefor)==true){
                    Toast.makeText( Review_Music.this, "Bạn không thể đánh giá sản phẩm của chính bạn", Toast.LENGTH_LONG).show();
                }else if(data_review==null || arrayUserAccount.isEmpty()){
                    Toast.makeText( Review_Music.this, "Đang tải dữ liệu, vui lòng thử lại", Toast.LENGTH_SHORT).show();
                }else {
                    username=database_user.gettd(database_user.getidmax()-1);
                    // When the product has reviews, look for one already written by this user
                    // before choosing between the new and edit dialogs.
                    if(arrayReview.size()!=0){
                        // a holds the matching index plus one, so 0 means no match; a match at
                        // index 2 gives a=3, and the code below reads arrayReview.get(2).
                        int a=0;
                        for(int i=0;i<arrayReview.size();i++){
                            if(arrayReview.get(i).getUsername().equals(username)==true){
                                a=i+1;
                                break;
                            }
                        }
                        if(a==0){
                            Show_DialogReview();
                        }else {
                            // Copy the existing review into the shared fields: EditReview paints
                            // nowstar and pre-fills comment, and oldstar lets the edit average
                            // take out the old rating.
                            nowstar=arrayReview.get(a-1).getStar();
                            oldstar=nowstar;
                            comment=arrayReview.get(a-1).getComment();
                            avatarlink=arrayReview.get(a-1).getAvatarlink();
                            // final so the edit button's listener can capture the review id.
                            final int idreview=arrayReview.get(a-1).getId();
                            //đã đánh giá rồi: hiện dialog cho sửa hoặc thoát
                            AlertDialog.Builder builder = new AlertDialog.Builder( Review_Music.this);
                            builder.setTitle(R.string.rated);
                            builder.setIcon(R.drawable.review);
                            builder.setCancelable(true);
                            LayoutInflater inflater = LayoutInflater.from( Review_Music.this);
                            // The input_user_name layout is reused only for its two buttons, which
                            // are relabelled below as edit and exit.
                            View dialogView=inflater.inflate(R.layout.input_user_name,null);
                            builder.setView(dialogView);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            Button editButton = dialogView.findViewById(R.id.button_deleteall);
                            editButton.setText(R.string.edit);
                            editButton.setAllCaps(true);
                            editButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                    // Closes the choice dialog before opening the edit dialog so
                                    // only one is on screen.
                                    EditReview(idreview);
                                }
                            });
                            Button endButton = dialogView.findViewById(R.id.button_exit);
                            endButton.setText(R.string.exit);
                            endButton.setAllCaps(true);
                            endButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                        }
                    }else {
                        // With no reviews loaded for the product, the user cannot have one yet, so
                        // the new-review dialog opens directly.
                        Show_DialogReview();
                    }
                }
            }
        });
    }

    /**
     * Opens the edit dialog for the review with id idreview. It paints the stars from nowstar,
     * pre-fills the comment, and on Send posts the new star, text and an "updated" timestamp. Only
     * when the rating changed does it also recompute and post the product average.
     */
    private void EditReview(final int idreview){
        //alertdialog đánh giá
        AlertDialog.Builder builder = new AlertDialog.Builder( Review_Music.this);
        builder.setTitle(R.string.review);
        builder.setIcon(R.drawable.review);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from( Review_Music.this);
        View view=inflater.inflate(R.layout.review,null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        final ImageView imagestar1=view.findViewById(R.id.imagestar1);
        final ImageView imagestar2=view.findViewById(R.id.imagestar2);
        final ImageView imagestar3=view.findViewById(R.id.imagestar3);
        final ImageView imagestar4=view.findViewById(R.id.imagestar4);
        final ImageView imagestar5=view.findViewById(R.id.imagestar5);
        final ImageView  imageView2=view.findViewById(R.id.imageView2);
        final TextView starstatus=view.findViewById(R.id.tv0);
        final TextView tvlength=view.findViewById(R.id.tv1);
        final EditText ed=view.findViewById(R.id.ed0);

        //xử lý hiện sao lên
        switch(nowstar) {
            case 1:
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.whitestar);
                imagestar3.setImageResource(R.drawable.whitestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                imagestar5.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.onestar);
                break;
            case 2:
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.whitestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                imagestar5.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.twostar);
                break;
            case 3:
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                imagestar5.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.threestar);
                break;
            case 4:
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.onestar);
                imagestar5.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.fourstar);
                break;
            case 5:
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.onestar);
                imagestar5.setImageResource(R.drawable.onestar);
                starstatus.setText(R.string.fivestar);
                break;
        }
        // The avatar URL is the host, the account folder named by username, then the avatar file
        // name; here avatarlink comes from the review record, not from the account list.
        Picasso.get().load("https://" + getString(R.string.mainlink) + "/ListenAndLearnMusic/Account/" + username+ "/" +avatarlink).into(imageView2);
        //khi nhấn vào hình ảnh sao
        final ImageView  lastimgstar= imagestar5;
        // Each star listener fills its own star and every star to its left, whitens the rest, sets
        // the label and stores the choice in nowstar, which Send submits.
        imagestar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.onestar);
                imagestar5.setImageResource(R.drawable.onestar);
                starstatus.setText(R.string.fivestar);
                nowstar=5;
            }
        });
        imagestar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.onestar);
                lastimgstar.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.fourstar);
                nowstar=4;
            }
        });
        imagestar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                lastimgstar.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.threestar);
                nowstar=3;
            }
        });
        imagestar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.whitestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                lastimgstar.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.twostar);
                nowstar=2;
            }
        });
        imagestar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.whitestar);
                imagestar3.setImageResource(R.drawable.whitestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                lastimgstar.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.onestar);
                nowstar=1;
            }
        });
        // The text is set before the watcher is added, so the length counter keeps its layout text
        // until the first edit.
        ed.setText(comment);
        //hiện số ký tự đã nhập
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Shows the current length against 200.
                tvlength.setText(charSequence.length() + "/200");
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        Button Send = view.findViewById(R.id.bt_sent_review);
        Send.setText(R.string.editreview);
        Send.setAllCaps(true);
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The average is recomputed only if the rating changed, by swapping the old rating
                // for the new one in the sum: sum_star 11 over 3 reviews, changed from 3 to 5,
                // gives 13/3 = 4.333…, times 100 is 433.3, rounded to 433, divided by 100 gives
                // 4.33.
                if(nowstar!=oldstar){
                    average_star=(double)Math.round((sum_star-oldstar+nowstar)/(double)data_review.size()*100)/100;
                    // The average update and the review update below are separate requests;
                    // neither waits for the other.
                    Update_starofproduct(urlUpdate_starofproduct,code,String.valueOf(average_star));
                }
                comment=ed.getText().toString();
                //lấy ngày tháng
                Calendar calendar = Calendar.getInstance();
                int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // Built as day/month/year - hour:minute with no zero padding; month gets +1
                // because Calendar months start at 0, and the prefix marks the review as edited.
                String date1= "Cập nhật: " +calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " - " + hourofday + ":" + minute;
                // The list reload happens in Update_reviewinfo's success handler, so the edited
                // review appears only after the server answers.
                Update_reviewinfo(urlUpdate_Review,String.valueOf(idreview),String.valueOf(nowstar),comment,date1);
                dialog.cancel();
            }
        });
        Button exitButton = view.findViewById(R.id.button_exit);
        exitButton.setText(R.string.exit);
        exitButton.setAllCaps(true);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }
    /**
     * Posts the edited review as form fields Id, Star, Comment and Date. A trimmed body equal to
     * "success" counts as success and reloads the list; any other body or a network error only
     * shows a message.
     */
    private void Update_reviewinfo(String url, final String Id, final String Star, final String Comment, final String Date) {
        // Each call builds its own request queue.
        RequestQueue queue= Volley.newRequestQueue( Review_Music.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String kq=response.trim();
                if(kq.equals("success")){
                    Toast.makeText( Review_Music.this, "Sửa đánh giá thành công!", Toast.LENGTH_SHORT).show();
                    Showlist_review();
                }else {
                    Toast.makeText( Review_Music.this, "Lỗi sửa đánh giá!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText( Review_Music.this, "Xảy ra lỗi:" +error.toString(), Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" +error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("Id",Id);
                params.put("Star",Star);
                params.put("Comment",Comment);
                params.put("Date",Date);
                return params;
            }
        };
        queue.add(stringRequest);
        // Empties the queue's response cache after the request is queued.
        queue.getCache().clear();
    }

    /**
     * Opens the dialog for a new review. It first looks up the signed-in user's account to get the
     * avatar, score and id that the insert and the reward use. On Send it computes the average
     * including the new rating, posts the review, and closes the dialog.
     */
    public void Show_DialogReview() {
        //đọc userac
        for(int i=0;i<arrayUserAccount.toArray().length;i++){
            String user =arrayUserAccount.get(i).getUser();
            if(username.equals(user)==true){
                avatarlink=arrayUserAccount.get(i).getAvatarlink();
                // The score arrives as a string; parseInt throws NumberFormatException if it is
                // not a whole number.
                score_username=Integer.parseInt(arrayUserAccount.get(i).getScore());
                id_username=arrayUserAccount.get(i).getId();
                break;
            }
        }

        //alertdialog đánh giá
        AlertDialog.Builder builder = new AlertDialog.Builder( Review_Music.this);
        builder.setTitle(R.string.review);
        builder.setIcon(R.drawable.review);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from( Review_Music.this);
        View view=inflater.inflate(R.layout.review,null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        final ImageView imagestar1=view.findViewById(R.id.imagestar1);
        final ImageView imagestar2=view.findViewById(R.id.imagestar2);
        final ImageView imagestar3=view.findViewById(R.id.imagestar3);
        final ImageView imagestar4=view.findViewById(R.id.imagestar4);
        final ImageView imagestar5=view.findViewById(R.id.imagestar5);
        final ImageView  imageView2=view.findViewById(R.id.imageView2);
        final TextView starstatus=view.findViewById(R.id.tv0);
        final TextView tvlength=view.findViewById(R.id.tv1);
        final EditText ed=view.findViewById(R.id.ed0);
        // Same avatar URL scheme as the edit dialog, here with the avatar from the account list.
        Picasso.get().load("https://" + getString(R.string.mainlink) + "/ListenAndLearnMusic/Account/" + username+ "/" +avatarlink).into(imageView2);
        //khi nhấn vào hình ảnh sao
        final ImageView  lastimgstar= imagestar5;
        // The star listeners work the same way as in EditReview: fill up to the tapped star, set
        // the label and nowstar.
        imagestar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.onestar);
                imagestar5.setImageResource(R.drawable.onestar);
                starstatus.setText(R.string.fivestar);
                nowstar=5;
            }
        });
        imagestar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.onestar);
                lastimgstar.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.fourstar);
                nowstar=4;
            }
        });
        imagestar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.onestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                lastimgstar.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.threestar);
                nowstar=3;
            }
        });
        imagestar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.onestar);
                imagestar3.setImageResource(R.drawable.whitestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                lastimgstar.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.twostar);
                nowstar=2;
            }
        });
        imagestar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagestar1.setImageResource(R.drawable.onestar);
                imagestar2.setImageResource(R.drawable.whitestar);
                imagestar3.setImageResource(R.drawable.whitestar);
                imagestar4.setImageResource(R.drawable.whitestar);
                lastimgstar.setImageResource(R.drawable.whitestar);
                starstatus.setText(R.string.onestar);
                nowstar=1;
            }
        });
        //hiện số ký tự đã nhập
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                tvlength.setText(charSequence.length() + "/200");
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        Button Send = view.findViewById(R.id.bt_sent_review);
        Send.setAllCaps(true);
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new rating counts as one more review: sum_star 11 over 3 reviews plus a 4
                // gives 15/4 = 3.75, times 100 is 375, so 3.75. It is stored in the field because
                // InsertReview's success handler sends it later.
                average_star=(double) Math.round((sum_star+nowstar)/(double)(data_review.size()+1)*100)/100;
                String comment=ed.getText().toString();
                //lấy ngày tháng
                Calendar calendar = Calendar.getInstance();
                int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // Same unpadded date format as the edit flow, without the "updated" prefix.
                String date1= calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " - " + hourofday + ":" + minute;
                // A new review starts with empty reply and reply-date fields.
                InsertReview(urlInsert_Review,code,username,avatarlink,String.valueOf(nowstar),comment,date1,"","");
                dialog.cancel();
                // This reload may run before the insert finishes; InsertReview's success handler
                // reloads again after the server confirms the insert.
                Showlist_review();
            }
        });
        Button exitButton = view.findViewById(R.id.button_exit);
        exitButton.setText(R.string.exit);
        exitButton.setAllCaps(true);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }


    /**
     * Posts form fields Id and Score to the account-score endpoint; Score is the new total, not an
     * increment. The response is only checked for the text "success".
     */
    private void Update_accoutscore(String url, final int Id, final String Score) {
            RequestQueue queue= Volley.newRequestQueue( Review_Music.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String kq=response.trim();
                if(kq.equals("success")){
                    Toast.makeText( Review_Music.this, "Cập nhật điểm thành công!", Toast.LENGTH_SHORT);
                }else {
                    Toast.makeText( Review_Music.this, "Lỗi cập nhật điểm!", Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText( Review_Music.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" +error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("Id",String.valueOf(Id));
                params.put("Score",Score);
                return params;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    /**
     * Sets the title bar, downloads every review, keeps those whose Code equals the intent's
     * "code" extra, and rebuilds arrayReview, data_review, sum_star, the header text and the list
     * adapter. It also installs the item listener that lets the product owner reply. Each reply,
     * edit or insert success calls it again to refresh.
     */
    public void Showlist_review() {
        gettoolbar("review");
        tv=findViewById(R.id.tv1);
        lv = findViewById(R.id.list);
        // A fresh list each call; the response clears it again before filling.
        arrayReview = new ArrayList<Review>();
        RequestQueue requestQueue = Volley.newRequestQueue( Review_Music.this);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_review, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayReview.clear();
                JSONObject jsonObject = null;
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                // code and usefor are set here, so every later use of them depends on a review
                // response having arrived.
                code = extras.getString("code");
                usefor=extras.getString("usefor");
                // Walks the array from last to first, so the last server element becomes the first
                // row.
                for (int i = response.length()-1; i >=0; i--) {
                    // An element with a missing or mistyped field is skipped and logged; the
                    // remaining elements are still read.
                    try {
                        jsonObject = response.getJSONObject(i);
                        if(jsonObject.getString("Code").equals(code)==true){
                            arrayReview.add(new Review(jsonObject.getInt("Id"), jsonObject.getString("Code"), jsonObject.getString("Username"), jsonObject.getString("Avatarlink"),
                                    jsonObject.getInt("Star"), jsonObject.getString("Comment"), jsonObject.getString("Date"),jsonObject.getString("Reply"), jsonObject.getString("Datereply")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText( Review_Music.this, "Lỗi 1", Toast.LENGTH_SHORT);
                    }
                }
                //setlistview
                data_review = new ArrayList<HashMap<String, String>>();
                // Reset before summing so repeated reloads do not add the same stars twice; e.g.
                // stars 5, 4 and 2 give 11.
                sum_star = 0;
                if(arrayReview.size()!=0){
                    for (int j = 0; j < arrayReview.size(); j++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Every value goes into the map as a string, so the star is compared as
                        // text in the reply dialog.
                        map.put(KEY_ID, String.valueOf(arrayReview.get(j).getId()));
                        map.put(KEY_CODE, arrayReview.get(j).getCode());
                        map.put(KEY_USERNAME, arrayReview.get(j).getUsername());
                        map.put(KEY_AVATARLINK, arrayReview.get(j).getAvatarlink());
                        map.put(KEY_STAR, String.valueOf(arrayReview.get(j).getStar()));
                        map.put(KEY_COMMENT, arrayReview.get(j).getComment());
                        map.put(KEY_DATE, arrayReview.get(j).getDate());
                        map.put(KEY_REPLY, arrayReview.get(j).getReply());
                        map.put(KEY_DATEREPLY, arrayReview.get(j).getDatereply());
                        data_review.add(map);
                        sum_star=sum_star+arrayReview.get(j).getStar();
                    }
                }else {
                    data_review.clear();
                }
                if(data_review.size()!=0){
                    // With 3 rows the header reads the product's count as 3 followed by the
                    // lower-cased "review" string.
                    tv.setText("Sản phẩm này có "+data_review.size()+" "+getString(R.string.review).toLowerCase());
                }else {
                    tv.setText("Sản phẩm này không có đánh giá nào");
                }
                // A new adapter is attached on each load, replacing the previous one.
                adapter_review = new BinderData_review( Review_Music.this, Review_Music.this, data_review);
                lv.setAdapter(adapter_review);
                //Xử lý sự kiện khi nhấn vào item
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        //chỉ chủ sản phẩm đã đăng nhập mới trả lời được đánh giá
                        database_user= new Database_user( Review_Music.this);
                        database_user.open();
                        // Owner test: a user is stored locally and the newest stored user name
                        // equals usefor.
                        if(database_user.getData().equals("")==false && database_user.gettd(database_user.getidmax()-1).equals(usefor)==true){
                            //alertdialog reply review
                            AlertDialog.Builder builder = new AlertDialog.Builder( Review_Music.this);
                            builder.setCancelable(true);
                            LayoutInflater inflater = LayoutInflater.from( Review_Music.this);
                            View view2=inflater.inflate(R.layout.reply_review,null);
                            builder.setView(view2);
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                            final TextView tvusername=view2.findViewById(R.id.tvusername);
                            TextView tvdate1=view2.findViewById(R.id.tvdate1);
                            TextView tvcomment=view2.findViewById(R.id.tvcomment);
                            final ImageView  imgavatar=view2.findViewById(R.id.image_avatar);
                            final ImageView  imgstar=view2.findViewById(R.id.image_star);
                            final EditText edreply=view2.findViewById(R.id.edreply);
                            // The values are read from data_review at the tapped position, which
                            // matches the adapter's row order.
                            final String linkavatar=data_review.get(i).get(KEY_AVATARLINK);
                            final String username_review=data_review.get(i).get(KEY_USERNAME);
                            final String star=data_review.get(i).get(KEY_STAR);
                            final String date=data_review.get(i).get(KEY_DATE);
                            final String comment=data_review.get(i).get(KEY_COMMENT);
                            final String reply=data_review.get(i).get(KEY_REPLY);
                            final String id=data_review.get(i).get(KEY_ID);
                            tvusername.setText(username_review);
                            tvdate1.setText(date);
                            tvcomment.setText(comment);
                            Picasso.get().load("https://" + getString(R.string.mainlink) + "/ListenAndLearnMusic/Account/" + username_review+ "/" +linkavatar).into(imgavatar);
                            // Any existing reply is pre-filled so the owner edits it instead of
                            // starting over.
                            edreply.setText(reply);
                            //sao
                            switch(star) {
                                case "1":
                                    imgstar.setImageResource(R.drawable.star_rating1);
                                    break;
                                case "2":
                                    imgstar.setImageResource(R.drawable.star_rating2);
                                    break;
                                case "3":
                                    imgstar.setImageResource(R.drawable.star_rating3);
                                    break;
                                case "4":
                                    imgstar.setImageResource(R.drawable.star_rating4);
                                    break;
                                case "5":
                                    imgstar.setImageResource(R.drawable.star_rating5);
                                    break;
                            }
                            //sent
                            Button Send = view2.findViewById(R.id.bt_reply);
                            Send.setAllCaps(true);
                            Send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String reply=edreply.getText().toString();
                                    // Only an exactly empty reply is refused; text made only of
                                    // spaces is sent.
                                    if(reply.equals("")==true){
                                        Toast.makeText( Review_Music.this, "Bạn chưa nhập phản hồi!", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Calendar calendar = Calendar.getInstance();
                                        int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
                                        int minute = calendar.get(Calendar.MINUTE);
                                        // The prefix marks this timestamp as the reply time, in
                                        // the same unpadded format as the review dates.
                                        String date1= "Trả lời: " +calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " - " + hourofday + ":" + minute ;
                                        // The id sent is the review's server id from the row map,
                                        // so the reply is stored on that review.
                                        Update_replyofreview(urlUpdate_replyofreview,id,reply,date1);
                                        dialog.cancel();
                                    }
                                }
                            });
                            Button exitButton = view2.findViewById(R.id.button_exit);
                            exitButton.setText(R.string.exit);
                            exitButton.setAllCaps(true);
                            exitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText( Review_Music.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();
    }
    /**
     * Applies the saved theme colour and a centred title. The colour comes from the newest
     * Database_color row, or R.color.text_blue when none is stored, and is used as a resource id
     * for both the status bar and the action bar. The title is the string resource whose name is
     * tieude1, upper-cased and wrapped in a serif font tag.
     */
    private void gettoolbar(String tieude1){
        dbcolor = new Database_color( Review_Music.this);
        dbcolor.open();
        if(dbcolor.getData() != ""){
            int a = dbcolor.getidmax();
            // The stored value is passed to ContextCompat.getColor and getDrawable below, so it
            // must be a colour resource id, not a raw colour.
            colortoolbar = dbcolor.getcd(a - 1);
        } else{
            colortoolbar = R.color.text_blue;
        }
        // The colour database is closed as soon as the value is read.
        dbcolor.close();
        //Lấy màu để set màu lên
        Window window = getWindow();
        // Clearing translucency and asking the window to draw system bar backgrounds is what lets
        // the status bar colour below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//chỉ làm cho statuss bar đổi màu
        // setStatusBarColor exists only from API 21, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor( Review_Music.this, colortoolbar));
        }
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams layoutparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER );
        TextView textviewTitle = v.findViewById(R.id.actionbar_textview);
        // getIdentifier finds the string resource by name; if none exists it returns 0 and
        // getString throws Resources.NotFoundException.
        String idtenbaihat = getString(getResources().getIdentifier(tieude1,"string", getPackageName() ));
        String style = "<font face=\"serif\">";
        String header = style + idtenbaihat.toUpperCase() + "</font>";
        textviewTitle.setText(Html.fromHtml(header) );
        // The inflated view replaces the default title, which is hidden just below.
        abar.setCustomView(v, layoutparams);
        abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(false);
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed so it closes the screen with the same slide
            // animation as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the slide applies to the closing transition.
        overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
    }


    /**
     * Posts the product code and its new average star (for example "4.33") as form fields Code and
     * Star; a trimmed "success" body shows a confirmation, anything else an error message.
     */
    private void Update_starofproduct(String url, final String Code, final String Star) {
            RequestQueue queue= Volley.newRequestQueue( Review_Music.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String kq=response.trim();
                if(kq.equals("success")){
                    Toast.makeText( Review_Music.this, "Cập nhật star thành công!", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText( Review_Music.this, "Lỗi cập nhật star!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText( Review_Music.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" +error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("Code",Code);
                params.put("Star",Star);
                return params;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }


    //update replyofreview
    private void Update_replyofreview(String url, final String Id, final String Reply, final String Datereply) {
           RequestQueue queue= Volley.newRequestQueue( Review_Music.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String kq=response.trim();
                if(kq.equals("success")){
                    Toast.makeText( Review_Music.this, "Cập nhật reply thành công!", Toast.LENGTH_SHORT).show();
                    Showlist_review();
                }else {
                    Toast.makeText( Review_Music.this, "Lỗi cập nhật reply!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText( Review_Music.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" +error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("Id",Id);
                params.put("Reply",Reply);
                params.put("Datereply",Datereply);
                return params;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Posts a new review as form fields Code, Username, Avatarlink, Star, Comment, Date, Reply and
     * Datereply. On a trimmed "success" body it sends the product average and the reward score as
     * two more requests, then reloads the list; otherwise it only shows an error.
     */
    private void InsertReview(String url, final String Code, final String Username, final String Avatarlink,
                              final String Star, final String Comment, final String Date, final String Reply, final String Datereply) {
        RequestQueue queue= Volley.newRequestQueue( Review_Music.this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String kq=response.trim();
                if(kq.equals("success")){
                    Toast.makeText( Review_Music.this, "Lưu thông tin đánh giá thành công", Toast.LENGTH_SHORT);
                    // Sends the average computed by the new-review Send button, so that value must
                    // be stored in average_star before this request is queued.
                    Update_starofproduct(urlUpdate_starofproduct,Code,String.valueOf(average_star));
                    Toast.makeText( Review_Music.this, "Cảm ơn bạn đã đánh giá! Bạn được thưởng 5 điểm.", Toast.LENGTH_SHORT).show();
                    // Reward of 5 points sent as the new total: a score of 20 is posted as "25"
                    // for the account found in Show_DialogReview.
                    Update_accoutscore(urlUpdate_accountscore,id_username,String.valueOf(score_username+5));
                    Showlist_review();
                }else {
                    Toast.makeText( Review_Music.this, "Lỗi lưu thông tin đánh giá!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText( Review_Music.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" +error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("Code",Code);
                params.put("Username",Username);
                params.put("Avatarlink",Avatarlink);
                params.put("Star",Star);
                params.put("Comment",Comment);
                params.put("Date",Date);
                params.put("Reply",Reply);
                params.put("Datereply",Datereply);
                return params;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Downloads every account into arrayUserAccount, clearing the list first so a repeated call
     * does not add duplicates; a malformed element is skipped and logged while the rest are still
     * read.
     */
    private void GetData_Useraccount() {
        arrayUserAccount = new ArrayList<UserAccount>();
        RequestQueue requestQueue = Volley.newRequestQueue( Review_Music.this);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_useraccount, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayUserAccount.clear();
                JSONObject jsonObject = null;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        jsonObject = response.getJSONObject(i);
                        // Each account keeps its fields as strings except the id, so the score is
                        // parsed later in Show_DialogReview.
                        arrayUserAccount.add(new UserAccount(jsonObject.getInt("Id"),jsonObject.getString("User"),jsonObject.getString("Pass"),
                                jsonObject.getString("Wallet"),jsonObject.getString("Score"),jsonObject.getString("Hoten"), jsonObject.getString("Gioitinh"), jsonObject.getString("Email"), jsonObject.getString("Diachi"), jsonObject.getString("Dienthoai"),jsonObject.getString("Avatarlink")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText( Review_Music.this, "Lỗi 1", Toast.LENGTH_SHORT);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText( Review_Music.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();
    }
}
