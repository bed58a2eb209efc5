/*
 * Shows one catalogue product and plays its audio: onCreate builds the endpoint URLs, reads the
 * launching extras and requests the full product list, and the response keeps only products with
 * the same item and category. That response fixes `position`, looks for a saved offline copy and
 * restores the play state kept in Database_playing. showimageview then fills the detail views and
 * wires the download, seller, review and report buttons, and DownloadTask writes the file under
 * "/offmp" and records the purchase on success. The player buttons and the notification receiver
 * share the Playable handlers. Previous and next relaunch this activity for the neighbouring
 * product, and update_playing saves the position and state on the way out.
 */
package son.music;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.Database.Database_color;
import son.music.Database.Database_hobby_music;
import son.music.Database.Database_playing;
import son.music.Database.Database_save;
import son.music.Database.Database_user;
import son.music.Help.CreateNotification;
import son.music.Help.OnClearFromRecentService;
import son.music.Serializable.Playable;
import son.music.Serializable.Product;
import son.music.Serializable.Token;
import son.music.Serializable.Track;
import son.music.Serializable.UserAccount;

/**
 * Implements Playable so the on-screen buttons and the notification broadcasts both go through
 * onTrackPlay, onTrackNext, onTrackPrevious and onTrackReplay. Many fields below are written by
 * asynchronous Volley callbacks and read later by click handlers, so their values depend on which
 * response has already arrived.
 */
public class Themed_music_player_Detail extends AppCompatActivity implements Playable {
    /**
     * These strings match the extra keys that resetmediaplay writes and showimageview reads,
     * though those methods spell the keys out literally.
     */
    static final String KEY_CATEGORY = "category";
    static final String KEY_CLICK = "click";
    static final String KEY_CODE = "code";
    static final String KEY_CONTENT = "content";
    static final String KEY_DATE = "date";
    static final String KEY_DOWLOAD = "download";
    static final String KEY_FORMAT = "format";
    static final String KEY_ICON = "icon";
    static final String KEY_ID = "id";
    static final String KEY_ITEM = "item";
    static final String KEY_MUSICTIME = "musictime";
    static final String KEY_PRODULINK = "productlink";
    static final String KEY_SIZE = "size";
    static final String KEY_STAR = "star";
    static final String KEY_STATUS = "status";
    static final String KEY_TIEUDE = "tieude";
    static final String KEY_UPDATECONTENT = "updatecontent";
    static final String KEY_UPDATETIME = "updatetime";
    static final String KEY_USEFOR = "usefor";
    /**
     * Stays null until a track is prepared, either in the product-list response when a saved state
     * is restored or on the first onTrackPlay. Several methods branch on null, and enableSeekBar
     * and UpdateSeekBarThread dereference it directly.
     */
    MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds. It is refreshed by the seek-bar runnable and by user
     * seeks, and it is what update_playing and onTrackReplay save.
     */
    int startTime=0;
    int finalTime = 0;
    /**
     * Built with the activity as context at field initialisation. It is opened and closed only
     * inside the favourite button's click handler.
     */
    Database_hobby_music database_hobbyMusic = new Database_hobby_music(this);
    Database_color dbcolor;
    Database_save database_save;
    Database_user database_user;
    SeekBar seekBar;
    Handler threadHandler = new Handler();
    Timer timer;
    /**
     * `url` is the stream address taken from the "productlink" extra. `productlink` holds the same
     * extra but is set in showimageview and is what DownloadTask downloads. `code` identifies the
     * current product and is compared with saved rows. `username` is the last row of
     * Database_user, when there is one.
     */
    String tieude,category,icon,url,item,productlink,code = "", usefor, urlGetData_product,urlUpdate_clickofproduct,urlUpdate_downloadproduct, username;
    /**
     * Each method opens and closes this around its reads. The current replay flag, play state,
     * code and position are read from index getidmax()-1.
     */
    Database_playing database_pl = new Database_playing(this);
    NotificationManager notificationManager;
    public static final int progress_bar_type = 0;
    /**
     * Shared by every place that starts a DownloadTask and by the task's own callbacks. It must be
     * assigned before execute(), because onPreExecute shows it.
     */
    ProgressDialog mProgressDialog;
    TextView tv3,tv4,textview2;
    ImageButton ibreplay,btprevious,btplay,btnext,btbackground;
    /**
     * Holds only the products whose item and category match the launching extras, in reverse
     * response order. Its indices line up with `tracks`, and `position` indexes both.
     */
    ArrayList<Product> arrayProduct;
    List<Track> tracks;
    /**
     * `position` starts at -1 and stays there when the current code is not in the filtered list.
     * `reDownload` becomes 1 when a broken local file is fetched again, which makes onPostExecute
     * skip the wallet and purchase bookkeeping. The id, score and wallet fields are filled from
     * the account list.
     */
    int position=-1,reDownload=0,idusername,score_usefor,score_username,iduserfor,wallet=0;
    boolean isPlaying = false;
    ArrayList<Token> arrayToken;
    ArrayList<UserAccount> arrayUserAccount;
    //mạng
    String urlGetData_useraccount,urlGetData_token,urlSentNotify,urlGetData_buy,urlInsertAcc,urlUpdate_accountscore, urlUpdate_accountwallet,urlInsertNotifi,urlInsertBuy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, and the views found here are
        // reused by the asynchronous callbacks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themed_music_player);
        // Every endpoint shares the host from R.string.mainlink and the same path prefix, so
        // changing that string resource moves all the requests at once.
        urlUpdate_clickofproduct="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/update_clickofproduct.php";
        urlUpdate_downloadproduct="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/update_downloadproduct.php";
        urlGetData_useraccount="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_useraccount.php";
        urlGetData_token="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_token.php";
        urlGetData_product="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_product.php";
        urlUpdate_accountwallet="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/update_accountwallet.php";
        urlUpdate_accountscore="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/update_accountscore.php";
        urlGetData_buy="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_buy.php";
        urlSentNotify="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/sent_notify.php";
        urlInsertAcc="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/insert_account.php";
        urlInsertNotifi="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/insert_notifi.php";
        urlInsertBuy="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/insert_buy.php";
        // The activity expects to be launched with extras. getExtras() returning null would throw
        // here, and a missing key gives a null string that later equals() calls would dereference.
        final Bundle extras = getIntent().getExtras();
        tieude = extras.getString("tieude");
        category=extras.getString("category");
        item=extras.getString("item");
        code=extras.getString("code");
        url = extras.getString("productlink");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        textview2=(TextView) findViewById(R.id.textView2);
        ibreplay = (ImageButton) findViewById(R.id.btreplay);
        btprevious = (ImageButton) findViewById(R.id.btprevious);
        btplay = (ImageButton) findViewById(R.id.btplay);
        btnext = (ImageButton) findViewById(R.id.btnext);
        btbackground = (ImageButton) findViewById(R.id.btbackground);
        //////////change size
        ibreplay.getLayoutParams().width = displayMetrics.widthPixels / 7;
        ibreplay.getLayoutParams().height = displayMetrics.widthPixels / 7;
        btprevious.getLayoutParams().width = displayMetrics.widthPixels / 7;
        btprevious.getLayoutParams().height = displayMetrics.widthPixels / 7;
        btplay.getLayoutParams().width = displayMetrics.widthPixels / 7;
        btplay.getLayoutParams().height = displayMetrics.widthPixels / 7;
        btnext.getLayoutParams().width = displayMetrics.widthPixels / 7;
        btnext.getLayoutParams().height = displayMetrics.widthPixels / 7;
        // The background button is 3/14 of the width, which is 231 pixels on a 1080-pixel screen,
        // so it is one and a half times as wide as the others while keeping the same height.
        btbackground.getLayoutParams().width = displayMetrics.widthPixels * 3 / 14;
        btbackground.getLayoutParams().height = displayMetrics.widthPixels / 7;
        //////////////
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel must exist before CreateNotification posts anything.
        // The receiver registered here under "TRACKS_TRACKS" is unregistered in onDestroy behind
        // the same version check, so both sides stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
            registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
            startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
        }
        // Starts the cycling status text. The success branch of the product request removes the
        // handler's callbacks and hides textview2.
        loading(textview2);
        arrayProduct = new ArrayList<>();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Volley delivers this listener on the main thread after onCreate has returned, so
        // showimageview has already set productlink, code, icon and usefor by the time it runs.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,urlGetData_product, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayProduct.clear();
                // Walks the response from last to first, so a response [A, B, C] leaves
                // arrayProduct as [C, B, A]. A malformed entry throws JSONException, which is
                // caught per entry: that product is skipped with a toast and the loop goes on.
                for (int i=response.length()-1;i>=0 ;i--) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String item_download = jsonObject.getString("Item");
                        String category_download = jsonObject.getString("Category");
                        // Only products whose "Item" and "Category" equal the extras that opened
                        // this screen are kept, so previous and next move only within that list.
                        if(item_download.equals(item) && category_download.equals(category)) {
                            arrayProduct.add(new Product(jsonObject.getInt("Id"), jsonObject.getString("Code"),
                                    jsonObject.getString("Title"), jsonObject.getString("Icon"), jsonObject.getString("Musictime"),
                                    jsonObject.getInt("Click"), jsonObject.getInt("Download"), jsonObject.getDouble("Star"), jsonObject.getString("Updatecontent"),
                                    jsonObject.getString("Item"),jsonObject.getString("Category"), jsonObject.getString("Updatetime"),
                                    jsonObject.getString("Productlink"), jsonObject.getString("Usefor"), jsonObject.getString("Content"), jsonObject.getString("Date"),
                                    jsonObject.getDouble("Size"), jsonObject.getString("Format"),jsonObject.getInt("Status")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Themed_music_player_Detail.this,"Lỗi: "+e.toString() ,Toast.LENGTH_LONG).show();
                    }
                }
                ////////////////////////////////////////
                tracks = new ArrayList<>();
                // Finds the current product by code. If the match is the last entry the next
                // button is hidden, and if it is the first the previous button is hidden. If the
                // code appears more than once, the last match sets `position`. Every product also
                // gets a Track with the same index and the fixed image R.drawable.anh3.
                if(arrayProduct.size()!=0) {
                    for (int i = 0; i < arrayProduct.size(); i++) {
                        if (arrayProduct.get(i).getCode().equals(code)) {
                            position = i;
                            if(i==arrayProduct.size()-1){
                                btnext.setVisibility(View.INVISIBLE);
                            }
                            if(position==0){
                                btprevious.setVisibility(View.INVISIBLE);
                            }
                        }
                        tracks.add(new Track(arrayProduct.get(i).getTitle(), arrayProduct.get(i).getUsefor(),
                                R.drawable.anh3, arrayProduct.get(i).getProductlink()));
                    }
                }
                else{
                    // With no matching products `tracks` stays empty and `position` stays -1,
                    // which is why the notification's play action checks for -1.
                    tracks.clear();
                }
                //offline file
                database_save = new Database_save(getApplicationContext());
                database_save.open();
                if (!database_save.getData().equals("")) {
                    for (int i = 0; i < database_save.getidmax(); i++) {
                        if (database_save.getTd(i).equals(tieude)) {
                            File folder = new File(Environment.getExternalStorageDirectory() + "/offmp");
                            file_offline = new File(folder + File.separator + database_save.getMusiclink(i));
                            break;
                        }
                    }
                }
                database_save.close();
                ///play
                database_pl.open();
                // When the playing table has data, its row at getidmax()-1 sets the replay icon
                // and may restore playback. Otherwise a first row is created with this code, flags
                // 0 and startTime, which is still 0 here.
                if(database_pl.getData()!="") {
                    // A replay value of 0 shows "replay_off" and 1 shows "replay". Any other value
                    // leaves the layout's icon unchanged.
                    int result = database_pl.getreplay(database_pl.getidmax()-1);
                    switch (result){
                        case 0:
                            setImageButon_replay("replay_off");
                            break;
                        case 1:
                            setImageButon_replay("replay");
                            break;
                    }
                    // Playback is restored only when the saved code is this product's code and the
                    // saved play state is non-zero. That state is the value update_playing wrote:
                    // 1 if it was playing, 2 if paused.
                    if (database_pl.getcode(database_pl.getidmax() - 1).equals(code)) {
                        int kt = database_pl.getpl(database_pl.getidmax() - 1);
                        if (kt != 0) {
                            tv3 = findViewById(R.id.textView3);
                            tv4 = findViewById(R.id.textView4);
                            database_pl.open();
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // A null file_offline means streaming from `url`; otherwise the saved
                            // local file is played through a file Uri. prepare() below is the
                            // synchronous MediaPlayer call, so the main thread waits while the
                            // stream buffers.
                            if (file_offline == null) {
                                try {
                                    mediaPlayer.setDataSource(url);
                                } //try catch cho nay
                                catch (IllegalArgumentException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 1!", Toast.LENGTH_LONG).show();
                                } catch (SecurityException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 2!", Toast.LENGTH_LONG).show();
                                } catch (IllegalStateException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 3!", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Uri uri = Uri.fromFile(file_offline);
                                try {
                                    mediaPlayer.setDataSource(Themed_music_player_Detail.this, uri);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                mediaPlayer.prepare();
                            } catch (IllegalStateException e) {
                                Toast.makeText(getApplicationContext(), "You might not set the URI correctly 4!", Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                Toast.makeText(getApplicationContext(), "You might not set the URI correctly 5!", Toast.LENGTH_LONG).show();
                            }
                            //Hỏng file
                            if(mediaPlayer.getDuration()==5832704||mediaPlayer.getDuration()<0) {
                                reDownload = 1;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(Themed_music_player_Detail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(Themed_music_player_Detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    }
                                }
                                // The dialog has to be built before execute(), because
                                // onPreExecute calls mProgressDialog.show() on it.
                                mProgressDialog = new ProgressDialog(Themed_music_player_Detail.this);
                                mProgressDialog.setMessage("Đang tải file");
                                mProgressDialog.setIndeterminate(true);
                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mProgressDialog.setCancelable(true);
                                final DownloadTask downloadTask = new DownloadTask(Themed_music_player_Detail.this);
                                downloadTask.execute(productlink);

                                // Cancelling the dialog cancels the task with interruption.
                                // doInBackground checks isCancelled() between 4096-byte reads and
                                // stops writing.
                                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        downloadTask.cancel(true);
                                    }
                                });
                                //lấy file online
                                mediaPlayer.reset();
                                try {
                                    mediaPlayer.setDataSource(url);
                                } //try catch cho nay
                                catch (IllegalArgumentException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 6!", Toast.LENGTH_LONG).show();
                                } catch (SecurityException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 7!", Toast.LENGTH_LONG).show();
                                } catch (IllegalStateException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 8!", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    mediaPlayer.prepare();
                                } catch (IllegalStateException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 9!", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 10!", Toast.LENGTH_LONG).show();
                                }
                            }

                            // The saved position becomes startTime and is applied with seekTo
                            // before any start(), so playback resumes where update_playing last
                            // recorded it. For example, 125000 ms shows as "2:5".
                            finalTime = mediaPlayer.getDuration();
                            startTime = database_pl.getcurrentime(database_pl.getidmax()-1);
                            tv3.setText(millisecondsToString(startTime));
                            tv4.setText(millisecondsToString(finalTime));
                            mediaPlayer.seekTo(startTime);
                            int replay = database_pl.getreplay(database_pl.getidmax()-1);
                            // Play state 1 restarts playback and posts a notification with the
                            // pause icon. State 2 only shows the play button. Other non-zero
                            // values leave the player prepared but neither started nor reflected
                            // on the button.
                            switch (kt) {
                                case 1:
                                    setImageButon("pausebt");
                                    mediaPlayer.start();
                                    isPlaying =true;
                                    // tracks.get(position) needs a valid position, which holds
                                    // here because the saved code matched a product found in the
                                    // list above.
                                    CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1,replay);
                                    break;
                                case 2:
                                    setImageButon("playbt");
                                    isPlaying = false;
                                    break;
                            }
                            // The seek-bar runnable polls every 50 ms and reposts itself.
                            // enableSeekBar then sets the bar's maximum and starts the 10 ms
                            // timer.
                            UpdateSeekBarThread updateSeekBarThread = new UpdateSeekBarThread();
                            threadHandler.postDelayed(updateSeekBarThread, 50);
                            enableSeekBar();
                        }
                    }

                }
                else{
                    // This first row gives later getidmax()-1 reads something to read. Its code is
                    // this product, replay and play state are 0, and the position is 0.
                    database_pl.createData(code,0,0,startTime);
                }
                database_pl.close();
                ///play
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                textview2.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only a toast is shown. `tracks` is never created, and the
                // loading text keeps cycling.
                Toast.makeText(Themed_music_player_Detail.this,"Không tải được dữ liệu, kiểm tra kết nối internet",Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
        // Each request gets its own new queue, and the cache is cleared right after enqueueing so
        // later fetches of the same endpoint go to the server.
        requestQueue.getCache().clear();
        ////////////
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ////////////
        if (getIntent() != null) {
            mType = getIntent().getIntExtra("type", 0);
        }
        // abar must be set before showimageview runs, because gettoolbar styles it.
        abar = getSupportActionBar();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the title and code from the launching extras in the favourites database.
                // This handler does not check whether the pair is already stored. The snackbar
                // text is found by the resource name "toastfavor".
                database_hobbyMusic.open();
                Bundle bundle = getIntent().getExtras();
                String txt = bundle.getString("tieude");
                String ct = bundle.getString("code");
                database_hobbyMusic.createData(txt,ct);
                Snackbar.make(view, getString(getResources().getIdentifier("toastfavor", "string", getPackageName())), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                database_hobbyMusic.close();
            }
        });

        //
        btplay.setOnClickListener(view -> onTrackPlay());
        ibreplay.setOnClickListener(view -> onTrackReplay());
        btprevious.setOnClickListener(view -> onTrackPrevious());
        btnext.setOnClickListener(view -> onTrackNext());
        // Sends the home screen to the front without finishing this activity, so the player keeps
        // running in the background.
        btbackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });
        //
        showimageview();
    }
    /**
     * Replaced on every loading() call. The code that stops the animation calls
     * removeCallbacksAndMessages(null) on whichever handler is stored here at the time.
     */
    Handler handler;
    /**
     * Shows three loading strings in turn. The first appears after 1 s and each next one 2 s
     * later, so uploading1, uploading2 and uploading3 appear at 1, 3 and 5 s and uploading1 again
     * at 7 s. The count resets to 0 after the third string.
     */
    public void loading(TextView tv) {
        final TextView documentValue = tv;
        handler = new Handler();
        final Runnable r = new Runnable() {
            int count = 0;
            public void run() {
                count++;
                if(count==1) {
                    documentValue.setText(R.string.uploading1);
                } else if(count==2) {
                    documentValue.setText(R.string.uploading2);
                }else if(count==3) {
                    documentValue.setText(R.string.uploading3);
                }
                if(count==3)
                    count=0;
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(r, 1000);
    }
    /////////////////////
    private void createChannel() {
        // The channel uses CreateNotification's id with low importance, so its notifications
        // appear without sound. The null check guards the getSystemService result before the
        // channel is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CreateNotification.CHANNEL_ID, "Music Kson", NotificationManager.IMPORTANCE_LOW);
            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
    /**
     * Reads the "actionname" extra, so the broadcast must carry extras. Action strings that match
     * none of the cases are ignored. Play is forwarded only when position is not -1, because
     * onTrackPlay indexes tracks with it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getExtras().getString("actionname");
            switch (action) {
                case CreateNotification.ACTION_PREVIOUS:
                    onTrackPrevious();
                    break;
                case CreateNotification.ACTION_PLAY:
                    if(position!=-1){
                        onTrackPlay();
                    }
                    break;
                case CreateNotification.ACTION_NEXT:
                    onTrackNext();
                    break;
                case CreateNotification.ACTION_REPLAY:
                    onTrackReplay();
                    break;
            }
        }
    };
    @Override
    public void onTrackReplay() {
        database_pl.open();
        int replay = database_pl.getreplay(database_pl.getidmax() - 1);
        int kt=0;
        switch (replay) {
            case 0:
                kt = 1;
                database_pl.createData(code,kt,database_pl.getpl(database_pl.getidmax()-1),startTime);
                setImageButon_replay("replay");
                Toast.makeText(Themed_music_player_Detail.this, "Nghe lại khi kết thúc", Toast.LENGTH_LONG).show();
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1,kt);
                    } else {
                        CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1,kt);
                    }
                }
                else {
                    CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1,kt);
                }
                break;
            case 1:
                kt = 0;
                database_pl.createData(code,kt,database_pl.getpl(database_pl.getidmax()-1),startTime);
                setImageButon_replay("replay_off");
                Toast.makeText(Themed_music_player_Detail.this, "Không nghe lại khi kết thúc", Toast.LENGTH_LONG).show();
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1, kt);
                    } else {
                        CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1, kt);
                    }
                }
                else {
                    CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1, kt);
                }
                break;
        }
        database_pl.close();
    }
    @Override
    public void onTrackPrevious() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        position--;
        resetmediaplay();
        database_pl.open();
        CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1,database_pl.getreplay(database_pl.getidmax()-1));
        database_pl.close();
    }

    @Override
    public void onTrackPlay() {
        textview2 = findViewById(R.id.textView2);
        textview2.setVisibility(View.VISIBLE);
        loading(textview2);
        Bundle extra = getIntent().getExtras();
        url = extra.getString("productlink");
        tv3 = findViewById(R.id.textView3);
        tv4 = findViewById(R.id.textView4);
        database_pl.open();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                setImageButon("playbt");
                isPlaying = false;
                CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1,database_pl.getreplay(database_pl.getidmax()-1));
            } else {
                mediaPlayer.start();
                setImageButon("pausebt");
                isPlaying = true;
                CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1,database_pl.getreplay(database_pl.getidmax()-1));
            }
        } else {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (file_offline == null) {
                try {
                    mediaPlayer.setDataSource(url);
                } //try catch cho nay
                catch (IllegalArgumentException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 6!", Toast.LENGTH_LONG).show();
                } catch (SecurityException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 7!", Toast.LENGTH_LONG).show();
                } catch (IllegalStateException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 8!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Uri uri = Uri.fromFile(file_offline);
                try {
                    mediaPlayer.setDataSource(this, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                Toast.makeText(getApplicationContext(), "File nhạc offline không còn tồn tại trên máy không!", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "You might not set the URI correctly 10!", Toast.LENGTH_LONG).show();
            }
            //Hỏng file
            if(mediaPlayer.getDuration()==5832704||mediaPlayer.getDuration()<0) {
                reDownload = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(Themed_music_player_Detail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Themed_music_player_Detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                mProgressDialog = new ProgressDialog(Themed_music_player_Detail.this);
                mProgressDialog.setMessage("Đang tải file");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);
                final DownloadTask downloadTask = new DownloadTask(this);
                downloadTask.execute(productlink);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadTask.cancel(true);
                    }
                });
                //lấy file online
                mediaPlayer.stop();
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(url);
                } //try catch cho nay
                catch (IllegalArgumentException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 6!", Toast.LENGTH_LONG).show();
                } catch (SecurityException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 7!", Toast.LENGTH_LONG).show();
                } catch (IllegalStateException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 8!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    mediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 9!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 10!", Toast.LENGTH_LONG).show();
                }
            }
            // Starting right after the fallback prepare means playback begins from the stream
            // while the replacement download runs.
            mediaPlayer.start();
            setImageButon("pausebt");
            isPlaying = true;
            CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_pause_black24, position, tracks.size() - 1,database_pl.getreplay(database_pl.getidmax()-1));
            finalTime = mediaPlayer.getDuration();
            // On a freshly started player this is normally 0, so tv3 shows "0:0" and tv4 shows the
            // full duration.
            startTime = mediaPlayer.getCurrentPosition();
            tv3.setText(millisecondsToString(startTime));
            tv4.setText(millisecondsToString(finalTime));
            UpdateSeekBarThread updateSeekBarThread = new UpdateSeekBarThread();
            threadHandler.postDelayed(updateSeekBarThread, 50);
        }
        // Stops the loading text started at the top of this method, whichever branch ran.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        textview2.setVisibility(View.GONE);
        database_pl.close();
        // Saves the new play state right away, so reopening this product resumes it. This runs
        // after database_pl.close() because update_playing opens the database itself.
        update_playing();
        enableSeekBar();
    }
    @Override
    public void onTrackNext() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        position++;
        resetmediaplay();
        database_pl.open();
        CreateNotification.CreateNotification(Themed_music_player_Detail.this, tracks.get(position), R.drawable.ic_play_arrow_black, position, tracks.size() - 1,database_pl.getreplay(database_pl.getidmax()-1));
        database_pl.close();
    }
    /**
     * Rebuilds every extra that onCreate and showimageview read from arrayProduct at the new
     * position, including the "type" flag. Numbers are passed as strings through String.valueOf so
     * showimageview can parse click, download and star back. finish() removes this instance,
     * leaving only the new one on the stack.
     */
    private void resetmediaplay() {
        Intent intent = new Intent();
        intent.setClass(this,Themed_music_player_Detail.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", String.valueOf(arrayProduct.get(position).getId()));
        bundle.putString("code", arrayProduct.get(position).getCode());
        bundle.putString("tieude", arrayProduct.get(position).getTitle());
        bundle.putString("icon", arrayProduct.get(position).getIcon());
        bundle.putString("musictime", arrayProduct.get(position).getMusictime());
        bundle.putString("click", String.valueOf(arrayProduct.get(position).getClick()));
        bundle.putString("download", String.valueOf(arrayProduct.get(position).getDownload()));
        bundle.putString("star", String.valueOf(arrayProduct.get(position).getStar()));
        bundle.putString("updatecontent", arrayProduct.get(position).getUpdatecontent());
        bundle.putString("updatetime", arrayProduct.get(position).getUpdatetime());
        bundle.putString("item", arrayProduct.get(position).getItem());
        bundle.putString("category", arrayProduct.get(position).getCategory());
        bundle.putString("productlink", arrayProduct.get(position).getProductlink());
        bundle.putString("usefor", arrayProduct.get(position).getUsefor());
        bundle.putString("content", arrayProduct.get(position).getContent());
        bundle.putString("date", arrayProduct.get(position).getDate());
        bundle.putString("size", String.valueOf(arrayProduct.get(position).getSize()));
        bundle.putString("format", arrayProduct.get(position).getFormat());
        bundle.putString("status", String.valueOf(arrayProduct.get(position).getStatus()));
        intent.putExtras(bundle);
        intent.putExtra("type", 1);
        startActivity(intent);
        finish();
    }
    /////////////////////
    private String millisecondsToString(int time) {
        // Splits the milliseconds into whole minutes and the remaining seconds. For 125000 ms,
        // minutes is 2 and seconds is 125 − 120 = 5, giving "2:5". Seconds are not zero-padded.
        String elapsedTime = "";
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(minutes);
        elapsedTime = minutes + ":" + seconds;
        return elapsedTime;
    }

    /**
     * Runs every 50 ms on the main thread. It updates the elapsed time and the bar from the player
     * in the `mediaPlayer` field, so a replacement player is picked up on the next tick.
     */
    class UpdateSeekBarThread implements Runnable {
        public void run() {
            startTime = mediaPlayer.getCurrentPosition();
            String res = millisecondsToString(startTime);
            tv3.setText(res);
            seekBar.setProgress(startTime);
            finalTime = mediaPlayer.getDuration();
            String d = millisecondsToString(finalTime);
            // The end of a track is detected when the formatted position equals the formatted
            // duration, to the second. For example, 184300 ms and 184900 ms both format as "3:4".
            // The player is then rebuilt on the same source and prepared; it starts only when the
            // saved replay flag is 1, and otherwise the play button is shown. The new player sits
            // at 0, so this branch does not fire again on the next tick.
            if (res.equals(d)) {
                mediaPlayer.reset();
                mediaPlayer = new MediaPlayer();
                try {
                    if (file_offline == null) {
                        mediaPlayer.setDataSource(url);
                    } else {
                        Uri uri = Uri.fromFile(file_offline);
                        Toast.makeText(Themed_music_player_Detail.this, "Uri:"+uri.toString(), Toast.LENGTH_LONG).show();
                        mediaPlayer.setDataSource(getApplicationContext(), uri);
                    }
                } catch (IllegalArgumentException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 11!", Toast.LENGTH_LONG).show();
                } catch (SecurityException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 12!", Toast.LENGTH_LONG).show();
                } catch (IllegalStateException e) {
                    Toast.makeText(getApplicationContext(), "You might not set the URI correctly 13!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {mediaPlayer.prepare();}
                catch (IllegalStateException e) { Toast.makeText(getApplicationContext(), "You might not set the URI correctly 14!", Toast.LENGTH_LONG).show();
                } catch (IOException e) { Toast.makeText(getApplicationContext(), "You might not set the URI correctly 15!", Toast.LENGTH_LONG).show(); }
                database_pl.open();
                int replay = database_pl.getreplay(database_pl.getidmax()-1);
                switch (replay) {
                    default:
                        setImageButon("playbt");
                        break;
                    case 1:
                        mediaPlayer.start();
                        break;
                }
            }
            // Always reposts itself, so only onDestroy's removeCallbacksAndMessages stops the
            // loop.
            threadHandler.postDelayed(this, 50);
        }
    }
    /**
     * Needs a non-null mediaPlayer. The bar's maximum is the duration in milliseconds, so progress
     * values are positions. Any earlier timer is cancelled so only one 10 ms updater runs, and it
     * moves the bar only while the player is playing.
     */
    public void enableSeekBar() {
        seekBar = findViewById(R.id.seekBar);
        tv3 = findViewById(R.id.textView3);
        startTime = mediaPlayer.getCurrentPosition();
        seekBar.setMax(mediaPlayer.getDuration());
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(mediaPlayer!=null) {
                    if (mediaPlayer.isPlaying()) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            }
        }, 0, 10);
        // fromUser is true only for drags and taps on the bar, so the timer's and the runnable's
        // setProgress calls do not cause seeks.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    startTime = mediaPlayer.getCurrentPosition();
                    tv3 = findViewById(R.id.textView3);
                    tv3.setText(millisecondsToString(startTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

//------------------------------------------------
private void setImageButon(String drawablename) {
    btplay = (ImageButton) findViewById(R.id.btplay);
    String setbt = "drawable/" + drawablename;
    Toast.makeText(Themed_music_player_Detail.this, "image:" + drawablename, Toast.LENGTH_LONG).show();
    int imageResource = btplay.getContext().getApplicationContext().getResources().getIdentifier(setbt, null, btplay.getContext().getApplicationContext().getPackageName());
    Drawable imageplay = ResourcesCompat.getDrawable(getResources(), imageResource, null);
    btplay.setImageDrawable(imageplay);
}
    /**
     * The same lookup for the replay button, used with "replay" and "replay_off".
     */
    private void setImageButon_replay(String drawablename) {
        ibreplay = (ImageButton) findViewById(R.id.btreplay);
        String setbt = "drawable/" + drawablename;
        int imageResource = ibreplay.getContext().getApplicationContext().getResources().getIdentifier(setbt, null, ibreplay.getContext().getApplicationContext().getPackageName());
        Drawable imageplay = ibreplay.getContext().getResources().getDrawable(imageResource);
        ibreplay.setImageDrawable(imageplay);
    }

    //-----------------------------------
    //download
    class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                //
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                // The name keeps the leading slash: ".../b.mp3" gives "/b.mp3", so the output path
                // is /offmp + separator + "/b.mp3". onPostExecute stores "b.mp3", and the offline
                // lookup joins that with one separator, which reaches the same file.
                int lastIndex = (url.toString().lastIndexOf("/"));
                String name = url.toString().substring(lastIndex);
                File folder = new File(Environment.getExternalStorageDirectory() + "/offmp");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                output = new FileOutputStream(folder + File.separator + name);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // getContentLength() is -1 when the server sends no length, so no progress is
                    // published and the dialog stays indeterminate. With 2048000 bytes in all and
                    // 512000 read, the progress published is 512000*100/2048000 = 25.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();

        }

        @Override
        protected void onCancelled() {
            mWakeLock.release();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Vui lòng tải file lại.", Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "File nhạc đã được tải về để phát offline.", Toast.LENGTH_SHORT).show();
                if (reDownload == 0) {
                    Update_accoutwallet(urlUpdate_accountwallet, idusername, String.valueOf(wallet+1));
                    database_save = new Database_save(getApplicationContext());
                    database_save.open();
                    // For example, icon "cover.jpg" is saved as "cover" and productlink
                    // ".../a/b.mp3" as "b.mp3". An icon without a dot makes lastIndexOf return -1,
                    // and substring(0, -1) then throws.
                    int lastIndex = (productlink.lastIndexOf("/"));
                    int lastIndex2 = (icon.lastIndexOf("."));
                    database_save.createData(tieude,icon.substring(0,lastIndex2),productlink.substring(lastIndex+1),usefor);
                    database_save.close();
                    // Downloading your own upload stops here. Otherwise a purchase row,
                    // notifications for buyer and seller, and a push to the seller follow. The
                    // time text is day/month/year - hour:minute, with Calendar's 0-based month
                    // shifted by one and minutes unpadded, so 7:05 prints as "7:5".
                    if (!usefor.equals(username)) {
                        Calendar c = Calendar.getInstance();
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);
                        String s = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " - " + hour + ":" + minute;
                        //buying
                        InsertBuy(urlInsertBuy, code, username, tieude, s);
                        // Refreshes the seller and buyer ids and scores from the account list that
                        // showimageview or LoginAccount loaded. An empty list leaves the earlier
                        // values.
                        for (int i = 0; i < arrayUserAccount.toArray().length; i++) {
                            String user = arrayUserAccount.get(i).getUser();
                            if (usefor.equals(user)) {
                                score_usefor = Integer.parseInt(arrayUserAccount.get(i).getScore());
                                iduserfor = arrayUserAccount.get(i).getId();
                            }
                            if (username.equals(user)) {
                                score_username = Integer.parseInt(arrayUserAccount.get(i).getScore());
                                idusername = arrayUserAccount.get(i).getId();
                            }
                        }
                        String notifi_buyer = "Bạn đã tải bản nhạc \"" + tieude;
                        String notifi_seller = username + " đã tải bản nhạc \"" + tieude + "\" của bạn.";
                        InsertNotifi(urlInsertNotifi, notifi_buyer, s, "", username);
                        InsertNotifi(urlInsertNotifi, notifi_seller, s, "", usefor);
                        arrayToken = new ArrayList<>();
                        RequestQueue requestQueue = Volley.newRequestQueue(Themed_music_player_Detail.this);
                        // Fetches all device tokens and sends the seller's message to each token
                        // registered under the seller's user name. A user with several tokens gets
                        // one push per token.
                        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_token, null, new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                arrayToken.clear();
                                for (int i = response.length() - 1; i >= 0; i--) {
                                    try {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        arrayToken.add(new Token(jsonObject.getInt("Id"), jsonObject.getString("TokenID"), jsonObject.getString("Username")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(Themed_music_player_Detail.this, "Lỗi 1", Toast.LENGTH_SHORT);
                                    }
                                }
                                if (arrayToken.size() != 0) {
                                    for (int i = 0; i < arrayToken.size(); i++) {
                                        String tokenid = arrayToken.get(i).getTokenID();
                                        String tokenusername=arrayToken.get(i).getUsername();
                                        if(tokenusername.equals(usefor)) {
                                            SentNotify(urlSentNotify, tokenid, "Thông tin tải file", notifi_seller);
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(Themed_music_player_Detail.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                            }
                        });
                        requestQueue.add(jsonArrayRequest);
                        requestQueue.getCache().clear();
                    }
                }
            }
        }
    }
    /**
     * Updates the row keyed by String.valueOf(getidmax()), while the reads elsewhere use index
     * getidmax()-1. It saves the position, the code and a play state of 1 playing, 2 paused, or 0
     * when no player exists. onCreate reads that state to decide whether to resume.
     */
    private void update_playing() {
        database_pl.open();
        database_pl.updatecurrentime(String.valueOf(database_pl.getidmax()),startTime);
        database_pl.updatecode(String.valueOf(database_pl.getidmax()),code);
        if(mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                database_pl.updatepl(String.valueOf(database_pl.getidmax()), 1);
            } else {
                database_pl.updatepl(String.valueOf(database_pl.getidmax()), 2);
            }
        }
        else{
            database_pl.updatepl(String.valueOf(database_pl.getidmax()), 0);
        }
        database_pl.close();
    }

    /**
     * The colour is the one in Database_color's last row, falling back to R.color.text_blue. It is
     * applied to the status bar on Lollipop and later and to the action bar background. The title
     * is a custom view with the passed text in upper case in a serif face. showimageview passes
     * the category here, not the track title.
     */
    private void gettoolbar(String tieude) {
        dbcolor = new Database_color(this);
        dbcolor.open();
        if (dbcolor.getData() != "") {
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        } else {
            colortoolbar = R.color.text_blue;
        }
        dbcolor.close();
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
        }
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView title = (TextView) v.findViewById(R.id.actionbar_textview);
        title.setText(Html.fromHtml("<font face=\"serif\">" + tieude.toUpperCase() + "</font>"));
        abar.setCustomView(v, params);
        abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(false);
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }

    /**
     * abar is assigned in onCreate before showimageview calls gettoolbar, and colortoolbar holds
     * the colour resource id chosen there.
     */
    ActionBar abar;
    int colortoolbar;
    private int mType;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.hobby) {
            Intent intent = new Intent();
            intent.setClass(this, Hobby.class);
            intent.putExtra("type", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            update_playing();
            notificationManager.cancelAll();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return (true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ch", "2");
        bundle.putString("category", category);
        bundle.putString("item", item);
        intent.setClass(this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        update_playing();
        notificationManager.cancelAll();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterReceiver(broadcastReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
        threadHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
    /**
     * Set only by the offline lookup in the product response. When non-null, playback uses the
     * local file and the download button reports that the file is already saved.
     */
    File file_offline=null;

    /**
     * Reads the rest of the launching extras into fields, so the click handlers and DownloadTask
     * see this product's values. It also styles the action bar.
     */
    public void showimageview() {
        final Bundle extras_detail = getIntent().getExtras();
        final String id = extras_detail.getString("id");
        code = extras_detail.getString("code");
        icon = extras_detail.getString("icon");
        String click = extras_detail.getString("click");
        final String download = extras_detail.getString("download");
        String star = extras_detail.getString("star");
        String updatecontent = extras_detail.getString("updatecontent");
        usefor = extras_detail.getString("usefor");
        category = extras_detail.getString("category");
        productlink = extras_detail.getString("productlink");
        String content = extras_detail.getString("content");
        String date = extras_detail.getString("date");
        String size = extras_detail.getString("size");
        String musictime = extras_detail.getString("musictime");
        String format = extras_detail.getString("format");
        gettoolbar(category);
        ////////////
        //getdoc
        database_user = new Database_user(this);
        database_user.open();
        // When someone is logged in, fetches all accounts, finds the seller (usefor) and the
        // current user, and adds 1 to the seller's score on every opening of this screen. If no
        // account matches usefor, iduserfor keeps its earlier value, 0 on a first opening.
        // Integer.parseInt throws on a non-numeric score or wallet.
        if (!database_user.getData().equals("")) {
            username = database_user.gettd(database_user.getidmax()-1);
            arrayUserAccount = new ArrayList<>();
            RequestQueue requestQueue = Volley.newRequestQueue(Themed_music_player_Detail.this);
            JsonArrayRequest jsonArrayRequest_account = new JsonArrayRequest(Request.Method.GET, urlGetData_useraccount, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    arrayUserAccount.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            arrayUserAccount.add(new UserAccount(jsonObject.getInt("Id"), jsonObject.getString("User"),
                                    jsonObject.getString("Pass"), jsonObject.getString("Wallet"), jsonObject.getString("Score"),
                                    jsonObject.getString("Hoten"),
                                    jsonObject.getString("Gioitinh"), jsonObject.getString("Email"),
                                    jsonObject.getString("Diachi"),jsonObject.getString("Dienthoai"),
                                    jsonObject.getString("Avatarlink")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Themed_music_player_Detail.this, "Lỗi 1", Toast.LENGTH_SHORT);
                        }
                    }
                    for (int i = 0; i < arrayUserAccount.toArray().length; i++) {
                        String user = arrayUserAccount.get(i).getUser();
                        if (usefor.equals(user)) {
                            score_usefor = Integer.parseInt(arrayUserAccount.get(i).getScore());
                            iduserfor = arrayUserAccount.get(i).getId();
                        }
                        if (username.equals(user)) {
                            score_username = Integer.parseInt(arrayUserAccount.get(i).getScore());
                            idusername = arrayUserAccount.get(i).getId();
                            wallet = Integer.parseInt(arrayUserAccount.get(i).getWallet());
                        }
                    }
                    Update_accoutscore(urlUpdate_accountscore, iduserfor, String.valueOf(score_usefor + 1));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Themed_music_player_Detail.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                }
            });
            requestQueue.add(jsonArrayRequest_account);
            requestQueue.getCache().clear();
        }
        database_user.close();
        // Every opening sends the incremented view count. A "click" extra of "41" sends "42". A
        // null or non-numeric extra makes Integer.valueOf throw.
        Update_clickofproduct(urlUpdate_clickofproduct,id,String.valueOf(Integer.valueOf(click)+1));
        //
        TextView tv1 = (TextView) findViewById(R.id.tv1);
        TextView tv2 = (TextView) findViewById(R.id.tv2);
        TextView tv3 = (TextView) findViewById(R.id.tv3);
        TextView tv3_1 = (TextView) findViewById(R.id.tv3_1);
        TextView tv3_2 = (TextView) findViewById(R.id.tv3_2);
        TextView tv4 = (TextView) findViewById(R.id.tv4);
        TextView tv5 = (TextView) findViewById(R.id.tv5);
        TextView tv7 = (TextView) findViewById(R.id.tv7);
        TextView tv9 = (TextView) findViewById(R.id.tv9);
        TextView tv10 = (TextView) findViewById(R.id.tv10);
        TextView tv11 = (TextView) findViewById(R.id.tv11);
        TextView tv12 = (TextView) findViewById(R.id.tv12);
        //show
        tv1.setText(tieude);
        tv2.setText("- Người đăng: " + usefor);
        tv3.setText("- Đăng lúc: " + date);
        productlink = extras_detail.getString("productlink");
        tv3_1.setText("- Định dạng file: " + format);
        tv3_2.setText("- Dung lượng file: " + size + " MB");
        tv4.setText("- Thời lượng bài hát: " + musictime);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        tv7.setText(content);
        // An empty update text shows a placeholder instead of leaving the view blank.
        if (updatecontent.equals("")) {
            tv9.setText("Chưa Cập nhật");
        } else {
            tv9.setText(updatecontent);
        }
        ImageView rating = (ImageView) findViewById(R.id.imagestar);
        rating.getLayoutParams().width = displayMetrics.widthPixels / 4;
        // Maps the rating to half-star images, stepping up at each .25 or .75. For example, 4.3
        // gives the 4.5 image and 4.2 the 4 image. A rating below 1.0 sets no image, so the
        // layout's own image stays.
        double star_double = Double.parseDouble(star);
        if (star_double >= 4.75) {
            rating.setImageResource(R.drawable.star_rating5);
        } else if (star_double >= 4.25) {
            rating.setImageResource(R.drawable.star_rating4_5);
        } else if (star_double >= 3.75) {
            rating.setImageResource(R.drawable.star_rating4);
        } else if (star_double >= 3.25) {
            rating.setImageResource(R.drawable.star_rating3_5);
        } else if (star_double >= 2.75) {
            rating.setImageResource(R.drawable.star_rating3);
        } else if (star_double >= 2.25) {
            rating.setImageResource(R.drawable.star_rating2_5);
        } else if (star_double >= 1.75) {
            rating.setImageResource(R.drawable.star_rating2);
        } else if (star_double >= 1.25) {
            rating.setImageResource(R.drawable.star_rating1_5);
        } else if (star_double >= 1.0) {
            rating.setImageResource(R.drawable.star_rating1);
        }
        tv10.setText(star + "/5");
        tv11.setText(click);
        tv12.setText(download);
        Button btdownload = findViewById(R.id.btdownload);
        btdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in: a dialog offers login. Logged in with an offline copy: a toast
                // only. Otherwise, on Android M and later, a missing write permission is requested
                // and the click ends, so the user must tap again after granting it.
                database_user.open();
                if (database_user.getData().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Themed_music_player_Detail.this);
                    builder.setTitle(R.string.notlogin);
                    builder.setIcon(R.drawable.login1);
                    builder.setCancelable(true);
                    LayoutInflater inflater = LayoutInflater.from(Themed_music_player_Detail.this);
                    View v3 = inflater.inflate(R.layout.input_user_name, null);
                    builder.setView(v3);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Button buttonlogin = (Button) v3.findViewById(R.id.button_deleteall);
                    buttonlogin.setText(R.string.login);
                    buttonlogin.setAllCaps(true);
                    buttonlogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            Dialog_login();
                        }
                    });
                    Button buttonexit = (Button) v3.findViewById(R.id.button_exit);
                    buttonexit.setText(R.string.exit);
                    buttonexit.setAllCaps(true);
                    buttonexit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
                } else {
                    username = database_user.gettd(database_user.getidmax()-1);
                    if (file_offline!=null) {
                        Toast.makeText(Themed_music_player_Detail.this, "File nhạc đã được tải về để phát offline", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(Themed_music_player_Detail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(Themed_music_player_Detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                database_user.close();
                                return;
                            }
                        }
                        // The download counter is raised before the task starts, so it also counts
                        // downloads that later fail or are cancelled. The value sent is the
                        // extra's count plus one, not a server-side increment.
                        Update_downloadproduct(urlUpdate_downloadproduct,id,String.valueOf(Integer.valueOf(download)+1));
                        mProgressDialog = new ProgressDialog(Themed_music_player_Detail.this);
                        mProgressDialog.setMessage("Đang tải file");
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setCancelable(true);
                        // reDownload is 0 here unless a damaged file was found earlier on this
                        // screen, so a first download from this button goes through
                        // onPostExecute's wallet and purchase branch.
                        final DownloadTask downloadTask = new DownloadTask(Themed_music_player_Detail.this);
                        downloadTask.execute(productlink);
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTask.cancel(true);
                            }
                        });
                    }
                }
                database_user.close();
            }
        });
        // Opens the seller's shop screen for the uploader named by usefor.
        Button btshopseller = findViewById(R.id.btshopseller);
        btshopseller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                intent.setClass(Themed_music_player_Detail.this, SellerShop_ThemedMusic.class);
                Bundle bundle = new Bundle();
                bundle.putString("username", usefor);
                intent.putExtras(bundle);
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        // Opens the review screen for this product's code and uploader.
        Button btreview = findViewById(R.id.btreview);
        btreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                intent.setClass(Themed_music_player_Detail.this, Review_Music.class);
                Bundle bundle = new Bundle();
                bundle.putString("code", code);
                bundle.putString("usefor", usefor);
                intent.putExtras(bundle);
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        // Shows the report dialog with four fixed reasons and a free-text detail. The counter
        // below the text box shows the current length over 200.
        Button btviolate = findViewById(R.id.btviolate);
        btviolate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Themed_music_player_Detail.this);
                builder.setTitle(R.string.violate);
                builder.setIcon(R.drawable.violate);
                builder.setCancelable(true);
                LayoutInflater inflater = LayoutInflater.from(Themed_music_player_Detail.this);
                View v3 = inflater.inflate(R.layout.violate, null);
                builder.setView(v3);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                final Spinner sp1=(Spinner)v3.findViewById(R.id.sp1);
                String s[] = {"Đăng sản phẩm trùng lặp","Sản phẩm đăng không đúng chuyên mục","File nhạc bị lỗi","Vi phạm khác"};
                ArrayAdapter arrayAdapter2 = new ArrayAdapter(Themed_music_player_Detail.this,android.R.layout.simple_spinner_item,s);
                arrayAdapter2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                sp1.setAdapter(arrayAdapter2);
                final EditText edittext1 = (EditText) v3.findViewById(R.id.ed1);
                final TextView tv3=(TextView)v3.findViewById(R.id.tv3);
                edittext1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        tv3.setText(s.length()+"/200");
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                Button buttonSentReport = (Button) v3.findViewById(R.id.bt_sent_report);
                buttonSentReport.setAllCaps(true);
                buttonSentReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reporter's name is the last Database_user row, or a guest label when
                        // nobody is logged in. The report is stored as a notification for the user
                        // "Moderator" and pushed to every token registered under that name. The
                        // thank-you toast and the dialog close happen at once, without waiting for
                        // either request.
                        String category_sp1=sp1.getSelectedItem().toString();
                        String detail=edittext1.getText().toString();
                        Calendar c = Calendar.getInstance();
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);
                        String timedate=c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR)+" - "+hour+":"+minute;
                        database_user = new Database_user(Themed_music_player_Detail.this);
                        database_user.open();
                        if(database_user.getData().equals("")){
                            username="Khách";
                        }
                        else{
                            username=database_user.gettd(database_user.getidmax()-1);
                        }
                        database_user.close();
                        String notifi=username+" báo vi phạm của sản phẩm "+tieude+" của "+usefor+": "+category_sp1+", cụ thể: "+detail;
                        InsertNotifi(urlInsertNotifi,notifi,timedate,"","Moderator");
                        arrayToken = new ArrayList<>();
                        RequestQueue requestQueue = Volley.newRequestQueue(Themed_music_player_Detail.this);
                        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_token, null, new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                arrayToken.clear();
                                for (int i = response.length() - 1; i >= 0; i--) {
                                    try {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        arrayToken.add(new Token(jsonObject.getInt("Id"), jsonObject.getString("TokenID"), jsonObject.getString("Username")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(Themed_music_player_Detail.this, "Lỗi 1", Toast.LENGTH_SHORT);
                                    }
                                }
                                if (arrayToken.size() != 0) {
                                    for (int i = 0; i < arrayToken.size(); i++) {
                                        String tokenid = arrayToken.get(i).getTokenID();
                                        String tokenusername=arrayToken.get(i).getUsername();
                                        if(tokenusername.equals("Moderator")) {
                                            SentNotify(urlSentNotify, tokenid, "Báo cáo vi phạm", notifi);
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(Themed_music_player_Detail.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                            }
                        });
                        requestQueue.add(jsonArrayRequest);
                        requestQueue.getCache().clear();
                        Toast.makeText(Themed_music_player_Detail.this,"Cảm ơn bạn đã báo cáo vi phạm!",Toast.LENGTH_SHORT).show();
                        alertDialog.cancel();
                    }
                });
                Button buttonlogin = (Button) v3.findViewById(R.id.button_exit);
                buttonlogin.setText(R.string.exit);
                buttonlogin.setAllCaps(true);
                buttonlogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
            }
        });
        // Scrolls the details layout back to its top after the views are filled.
        LinearLayout ln=(LinearLayout)findViewById(R.id.ln1);
        ln.scrollTo(0,0);
    }
    /**
     * Reuses the input_user_name layout: its button_deleteall becomes the login button and
     * button_exit becomes register, and each closes this dialog before opening the next one.
     */
    private void Dialog_login() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.loginorsignup);
        builder.setIcon(R.drawable.login1);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v3 = inflater.inflate(R.layout.input_user_name, null);
        builder.setView(v3);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final Button buttonlogin = (Button) v3.findViewById(R.id.button_deleteall);
        buttonlogin.setText(R.string.login);
        buttonlogin.setAllCaps(true);
        buttonlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAccount();
                alertDialog.cancel();
            }
        });
        Button buttonreg = (Button) v3.findViewById(R.id.button_exit);
        buttonreg.setText(R.string.regis);
        buttonreg.setAllCaps(true);
        buttonreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dangkytaikhoan();
                alertDialog.cancel();
            }
        });
    }

    /**
     * Starts the account fetch and shows the login form at once. arrayUserAccount is empty until
     * the response arrives, so a tap before then finds no account.
     */
    private void LoginAccount() {
        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        builder.setTitle(R.string.login);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v3 = inflater.inflate(R.layout.input_login, null);
        builder.setView(v3);
        final AlertDialog alert = builder.create();
        alert.show();
        final TextView alert_tv3 = v3.findViewById(R.id.tv3);
        final EditText ed1 = v3.findViewById(R.id.ed1);
        final EditText ed2 = v3.findViewById(R.id.ed2);

        Button btlogin = v3.findViewById(R.id.button_login);
        btlogin.setAllCaps(true);
        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tendangnhap = ed1.getText().toString();
                String matkhau = ed2.getText().toString();
                // The user name must have at least 2 characters and the password at least 6.
                // Either the user name or the email may match an account.
                if(tendangnhap.length()<2){
                    alert_tv3.setText(R.string.warning4);
                }
                else if (matkhau.length() < 6) {
                    alert_tv3.setText(R.string.warning5);
                } else {
                    alert_tv3.setText("");
                    int i;
                    for (i = 0; i < arrayUserAccount.toArray().length; i++) {
                        String email = arrayUserAccount.get(i).getEmail();
                        String u = arrayUserAccount.get(i).getUser();
                        String p = arrayUserAccount.get(i).getPass();
                        if (tendangnhap.equals(u) || tendangnhap.equals(email)) {
                            // On a match the login is saved in Database_user with an hour/minute
                            // and day/month/year text, and the user id and wallet are kept for
                            // onPostExecute. A wrong password breaks out of the loop with
                            // warning2.
                            if (p.equals(matkhau)) {
                                alert.cancel();
                                database_user = new Database_user(Themed_music_player_Detail.this);
                                database_user.open();
                                Calendar c = Calendar.getInstance();
                                String timedate = c.get(c.HOUR_OF_DAY) + "h" + c.get(c.MINUTE) + "', ngày " + c.get(c.DAY_OF_MONTH) + "/" + (c.get(c.MONTH) + 1) + "/" + c.get(c.YEAR);
                                database_user.createData(u,matkhau,timedate);
                                database_user.close();
                                idusername = arrayUserAccount.get(i).getId();
                                wallet = Integer.parseInt(arrayUserAccount.get(i).getWallet());
                                Toast.makeText(Themed_music_player_Detail.this, getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();

                            } else {
                                alert_tv3.setText(R.string.warning2);
                                break;
                            }
                        }
                    }
                    // Reaching the end of the list without a break shows warning1.
                    if (i == arrayUserAccount.size()) {
                        alert_tv3.setText(R.string.warning1);
                    }
                }
            }
        });
        Button btn_exit_login = (Button) v3.findViewById(R.id.button_exit);
        btn_exit_login.setText(R.string.exit);
        btn_exit_login.setAllCaps(true);
        btn_exit_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        Button btn_registry = (Button) v3.findViewById(R.id.button_registry);
        btn_registry.setAllCaps(true);
        btn_registry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                Dangkytaikhoan();
            }
        });
    }
    /**
     * The full-screen registration form hides its own register shortcut and tv4, and reuses
     * button_login as the submit button.
     */
    private void Dangkytaikhoan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        builder.setTitle(R.string.registry);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v3 = inflater.inflate(R.layout.input_registry, null);
        builder.setView(v3);
        final AlertDialog alert = builder.create();
        alert.show();
        TextView tv1 = v3.findViewById(R.id.tv1);
        TextView tv4 = v3.findViewById(R.id.tv4);
        final TextView alert_tv3 = v3.findViewById(R.id.tv3);
        final EditText ed0 = v3.findViewById(R.id.ed0);
        final EditText ed1 = v3.findViewById(R.id.ed1);
        final EditText ed2 = v3.findViewById(R.id.ed2);
        Button btregistry = v3.findViewById(R.id.button_registry);
        btregistry.setVisibility(View.GONE);
        tv4.setVisibility(View.GONE);
        // the user name follows the part of the email before '@'
        ed0.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().contains("@")) {
                    int idx = s.toString().indexOf("@");
                    ed1.setText(s.toString().substring(0,idx));
                }
                else
                    ed1.setText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);
        Button btlogin = v3.findViewById(R.id.button_login);
        btlogin.setAllCaps(true);
        btlogin.setText(R.string.regis);
        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ed0.getText().toString();
                String tendangnhap = ed1.getText().toString();
                String matkhau = ed2.getText().toString();
                // The email must contain "@" and have at least 7 characters, the user name at
                // least 2 characters and the password at least 6, checked in that order so only
                // the first failing rule is shown.
                if(!email.contains("@")){
                    alert_tv3.setText(R.string.warning6);
                }
                else if(email.length()<7){
                    alert_tv3.setText(R.string.warning6);
                }
                else if(tendangnhap.length()<2){
                    alert_tv3.setText(R.string.warning4);
                }
                else if (matkhau.length() < 6) {
                    alert_tv3.setText(R.string.warning5);
                } else {
                    int i;
                    // An existing email is checked before an existing user name within each
                    // account. The first clash breaks the loop, so reaching the list's size means
                    // no clash was found.
                    for (i = 0; i < arrayUserAccount.size(); i++) {
                        String email0 = arrayUserAccount.get(i).getEmail();
                        String username = arrayUserAccount.get(i).getUser();
                        if (email.equals(email0)) {
                            alert_tv3.setText(R.string.warning3);
                            break;
                        }
                        else if(tendangnhap.equals(username)){
                            alert_tv3.setText(R.string.warning7);
                            break;
                        }
                    }
                    if (i == arrayUserAccount.size()) {
                        // New accounts start with wallet "0", score "0" and empty profile fields.
                        // The login is saved locally at once, without waiting for the server's
                        // "success" reply.
                        InsertAccount(urlInsertAcc,tendangnhap, matkhau, "0", "0", "", "", email, "", "");
                        String string = "Tên đăng nhập: "+tendangnhap+"\n"+"Email: "+email+"\n"+"Mật khẩu: "+matkhau;
                        Toast.makeText(Themed_music_player_Detail.this,string,Toast.LENGTH_LONG).show();
                        database_user = new Database_user(Themed_music_player_Detail.this);
                        database_user.open();
                        Calendar c = Calendar.getInstance();
                        String timedate = c.get(c.DAY_OF_MONTH) + "/" + (c.get(c.MONTH) + 1) + "/" + c.get(c.YEAR);
                        database_user.createData(tendangnhap, matkhau, timedate);
                        database_user.close();
                    }
                }
            }
        });
        Button btn_exit_login = (Button) v3.findViewById(R.id.button_exit);
        btn_exit_login.setText(R.string.exit);
        btn_exit_login.setAllCaps(true);
        btn_exit_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
    }
    /**
     * Posts the fields as form parameters with the capitalised names the server reads. Success is
     * a body equal to "success" once trimmed.
     */
    private void InsertAccount(String urlInsertAcc, final String user, final String pass, final String wallet, final String score
            , final String hoten, final String gioitinh, final String email, final String diachi, final String dienthoai) {
        RequestQueue requestQueue = Volley.newRequestQueue(Themed_music_player_Detail.this);
        StringRequest request = new StringRequest(Request.Method.POST, urlInsertAcc, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Themed_music_player_Detail.this, "Đăng ký tài khoản thành công", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(Themed_music_player_Detail.this, "Lỗi đăng ký tài khoản!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("User", user);
                map.put("Pass", pass);
                map.put("Wallet", wallet);
                map.put("Score", score);
                map.put("Hoten", hoten);
                map.put("Gioitinh", gioitinh);
                map.put("Email", email);
                map.put("Diachi", diachi);
                map.put("Dienthoai", dienthoai);
                return map;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }
    /**
     * Fills the list the caller has already created, clearing it first, so a repeated response
     * does not duplicate accounts. The listener's JSON keys must match the server's column names
     * exactly.
     */
    private void GetData_useraccount(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayUserAccount.clear();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        arrayUserAccount.add(new UserAccount(jsonObject.getInt("Id"), jsonObject.getString("User"),
                                jsonObject.getString("Pass"), jsonObject.getString("Wallet"), jsonObject.getString("Score"),
                                jsonObject.getString("Hoten"),
                                jsonObject.getString("Gioitinh"), jsonObject.getString("Email"),
                                jsonObject.getString("Diachi"),jsonObject.getString("Dienthoai"),
                                jsonObject.getString("Avatarlink")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Themed_music_player_Detail.this, "Lỗi 1", Toast.LENGTH_SHORT);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();
    }
    //mạng
    private void InsertBuy(String urlInsertBuy, final String productcode, final String user, final String method, final String date) {
        RequestQueue requestQueue = Volley.newRequestQueue(Themed_music_player_Detail.this);
        StringRequest request = new StringRequest(Request.Method.POST, urlInsertBuy, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Themed_music_player_Detail.this, "Lưu thông tin mua hàng thành công", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Themed_music_player_Detail.this, "Lỗi lưu thông tin mua hàng!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Code", productcode);
                map.put("User", user);
                map.put("Method", method);
                map.put("Date", date);
                return map;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }
    /**
     * Posts a device token with a title and body to the notify endpoint, once for each matching
     * token that the callers loop over.
     */
    private void SentNotify(String urlSentNotify, final String tokenid, final String title, final String body) {
        RequestQueue requestQueue = Volley.newRequestQueue(Themed_music_player_Detail.this);
        StringRequest request = new StringRequest(Request.Method.POST, urlSentNotify, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Themed_music_player_Detail.this, "Lưu thông tin mua hàng thành công", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Themed_music_player_Detail.this, "Lỗi lưu thông tin mua hàng!", Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("TokenID", tokenid);
                map.put("Title", title);
                map.put("Body", body);
                return map;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }
    /**
     * Sends the new absolute download count computed on the client from the value this screen was
     * opened with, not an increment done by the server.
     */
    private void Update_downloadproduct(String urlUpdate_downloadproduct, final String id,final String newdownload) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, urlUpdate_downloadproduct, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Themed_music_player_Detail.this, "Cập nhật download thành công!", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Themed_music_player_Detail.this, "Lỗi cập nhật download!", Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Id", id);
                map.put("Download", newdownload);
                return map;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }
    /**
     * Like the download update, this sends an absolute view count, the opening value plus one.
     */
    private void Update_clickofproduct(String urlUpdate_clickofproduct, final String id,final String newclick) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, urlUpdate_clickofproduct, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Themed_music_player_Detail.this, "Cập nhật view thành công!", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Themed_music_player_Detail.this, "Lỗi cập nhật view!", Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Id", id);
                map.put("Click", newclick);
                return map;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }
    /**
     * The id is converted with String.valueOf for the form. onPostExecute passes wallet+1, where
     * wallet was read from the account list.
     */
    private void Update_accoutwallet(String urlUpdate_accountwallet, final int id, final String newwallet) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, urlUpdate_accountwallet, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("success")) {
                    Toast.makeText(Themed_music_player_Detail.this, "Lỗi cập nhật lượt tải!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Id", String.valueOf(id));
                map.put("Wallet", newwallet);
                return map;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }
    /**
     * Posts the seller's new score. showimageview sends the score it read plus one.
     */
    private void Update_accoutscore( String urlUpdate_accountscore, final int id, final String newscore) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, urlUpdate_accountscore, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Themed_music_player_Detail.this, "Cập nhật lượt xem thành công!", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Themed_music_player_Detail.this, "Lỗi cập nhật lượt xem!", Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Id", String.valueOf(id));
                map.put("Score", newscore);
                return map;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }
    /**
     * Stores one notification for a user name. The callers in this class pass an empty link.
     */
    private void InsertNotifi(String urlInsertNotifi, final String title, final String dates, final String linknotifi,final String user) {
        RequestQueue requestQueue = Volley.newRequestQueue(Themed_music_player_Detail.this);
        StringRequest request = new StringRequest(Request.Method.POST, urlInsertNotifi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Themed_music_player_Detail.this, "Lưu thông báo thành công", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Themed_music_player_Detail.this, "Lỗi lưu thông báo!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Title", title);
                map.put("Dates", dates);
                map.put("Linknotifi", linknotifi);
                map.put("User", user);
                return map;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }
    /**
     * Unlike GetData_useraccount, this creates a new arrayUserAccount itself before fetching into
     * it.
     */
    private void GetData_Useraccount(){
        arrayUserAccount = new ArrayList<>();
        RequestQueue requestQueue1=Volley.newRequestQueue(this);
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, urlGetData_useraccount, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayUserAccount.clear();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject=response.getJSONObject(i);
                        arrayUserAccount.add(new UserAccount(jsonObject.getInt("Id"), jsonObject.getString("User"),
                                jsonObject.getString("Pass"), jsonObject.getString("Wallet"), jsonObject.getString("Score"),
                                jsonObject.getString("Hoten"),
                                jsonObject.getString("Gioitinh"), jsonObject.getString("Email"),
                                jsonObject.getString("Diachi"),jsonObject.getString("Dienthoai"),
                                jsonObject.getString("Avatarlink")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Themed_music_player_Detail.this, "Lỗi 1", Toast.LENGTH_SHORT);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Themed_music_player_Detail.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue1.add(jsonArrayRequest);
        requestQueue1.getCache().clear();
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MainActivity Lifecycle", "===== onStop =====");
    }


}
