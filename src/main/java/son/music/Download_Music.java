/*
 * Lists the music files saved for offline play, plays the tapped one from the offmp folder on
 * external storage, and lets the user delete one entry or all of them. onCreate applies the
 * toolbar color stored in Database_color and styles the action bar through gettoolbar, then calls
 * Showlist_playmusicOff. That method copies every Database_save row into data_mainmenu, binds it
 * to the swipe list, and installs the play, long-press and swipe-delete handlers. Each keystroke
 * in the search view calls searchlist_music, which rebuilds data_mainmenu with only the matching
 * titles and replaces the adapter and play handler. Both play handlers share mediaPlayer and
 * backpo; single-item deletes read the stored id from data_mainmenu and then reload the full list.
 */
package son.music;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import son.music.BinderData.BinderData_offlinemusic;
import son.music.Database.Database_color;
import son.music.Database.Database_save;

public class Download_Music extends AppCompatActivity {

    Database_save database_save;
    /**
     * Menu type read from the launching intent's "type" extra, 0 when the extra is absent.
     */
    private int mType;
    /**
     * Rows currently shown, one map per row keyed by the KEY_ constants. Both list builders
     * replace this list rather than clear it, so a click position always indexes the list built
     * last.
     */
    List<HashMap<String,String>> data_mainmenu;
    BinderData_offlinemusic adapter_offlinemusic;
    private ActionBar abar;
    Database_color dbcolor;
    /**
     * colortoolbar holds a color resource id. backpo is the position of the row whose arrow shows
     * the playing animation, and it starts at 0.
     */
    int colortoolbar,backpo;
    SwipeMenuListView lv;
    TextView tv;
    /**
     * At most one player is kept: each play handler releases the old one before creating a new
     * one, and back navigation releases it too.
     */
    MediaPlayer mediaPlayer;
    /**
     * Map keys filled from the Database_save columns by both list builders and read back by the
     * delete and play handlers.
     */
    static final String KEY_ID = "id";
    static final String KEY_TIEUDE = "tieude";
    static final String KEY_ICON = "icon";
    static final String KEY_MUSICLINK = "musiclink";
    static final String KEY_USEFOR = "usefor";
    // khai bao hien thi loading text
    Handler handler = null;

    ProgressDialog mProgressDialog;


    /**
     * File most recently chosen for playback, rebuilt on every item click.
     */
    File file_offline = null ;

    //ham tạo
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_music);

        lv = findViewById(R.id.list);

        tv = findViewById(R.id.tv1);

        database_save = new Database_save(this);

        dbcolor = new Database_color(this);
        dbcolor.open();
        if (dbcolor.getData() != ""){
            // When color data exists, the resource id stored at index getidmax() minus one is
            // used; otherwise the default blue is used.
            colortoolbar= dbcolor.getcd(dbcolor.getidmax()-1);
        }else {
            colortoolbar = R.color.text_blue;
        }
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        dbcolor.close();

        // get type menu chinh
        if (getIntent() != null) {
            // Defaults to 0 when no "type" extra was passed.
            mType = getIntent().getIntExtra("type", 0);
        }


        //set tieu de
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // abar must be assigned before gettoolbar runs, because gettoolbar uses the field
        // directly.
        abar=getSupportActionBar();
        // The argument is looked up as a string resource name, so it must match an existing
        // resource name exactly.
        gettoolbar("downoadmusic");

        Showlist_playmusicOff();

    }
     //ham hien thi nhac khi an de phat offline

    public  void Showlist_playmusicOff(){
        // thiet lap button
        final FloatingActionButton fab = findViewById(R.id.fab);

        // Passing 0 clears the floating button's icon.
        fab.setImageResource(0);

       //lay thong tin ve bat

        database_save.open();
        // A fresh list on each call, so an adapter built earlier keeps the list it was given.
        data_mainmenu = new ArrayList<>();
        if (!database_save.getData().equals("")) {
            // Each column is read by index i; for example, getidmax() of 3 builds rows 0, 1 and 2
            // in database order.
            for (int i = 0; i < database_save.getidmax(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put(KEY_ID, database_save.getid(i));
                map.put(KEY_TIEUDE, database_save.getTd(i));
                map.put(KEY_ICON, database_save.getIcon(i));
                map.put(KEY_MUSICLINK, database_save.getMusiclink(i));
                map.put(KEY_USEFOR, database_save.getUser(i));
                data_mainmenu.add(map);
            }
            // Closed before the listeners are set; each listener reopens the database only for the
            // moment it needs it.
            database_save.close();

            //adapter view list
            adapter_offlinemusic = new BinderData_offlinemusic(this, data_mainmenu);
            lv.setAdapter(adapter_offlinemusic);
            //click vao music
            lv.setOnItemClickListener((adapterView, view, pos, l) -> {
                // Releasing first frees the previous player's resources before the field is
                // overwritten below.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // child views are indexed by visible position
                View previous = adapterView.getChildAt(backpo - adapterView.getFirstVisiblePosition());
                // If the previously playing row has scrolled out of view, getChildAt returns null
                // and nothing is reset. For example, backpo 7 with first visible position 5 gives
                // child 2.
                if (previous != null) {
                    ImageView previousImg = previous.findViewById(R.id.arrow);
                    // In the full list the old row's icon is cleared to none, while the search
                    // list restores arrow1 instead.
                    previousImg.setImageResource(0);
                }
                backpo = pos;
                ImageView img = view.findViewById(R.id.arrow);
                // Glide shows the playing2 drawable in the tapped row's arrow view.
                Glide.with(view).load(R.drawable.playing2).into(img);

                // Each click creates a new player. The old one is released before the field is
                // overwritten.
                mediaPlayer = new MediaPlayer();
                // The stream type is set before the data source and prepare, while the player is
                // still idle.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Files live in the offmp folder under the external storage root; each file name
                // is the row's stored musiclink.
                File fd = new File(Environment.getExternalStorageDirectory() + "/offmp");

                database_save.open();
                // Here pos indexes the database directly. This matches data_mainmenu because the
                // full list copies the rows in database order.
                file_offline = new File(fd + File.separator + database_save.getMusiclink(pos));
                database_save.close();
                Uri myUri = Uri.fromFile(file_offline);

                try {
                    // A failed setDataSource is only logged; prepare then fails, and that failure
                    // is reported by a toast below.
                    mediaPlayer.setDataSource(this, myUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // prepare() is synchronous, so the local file is opened and parsed on the UI
                    // thread before playback.
                    mediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    Toast.makeText(this, "You might not set the URI correctly 4!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(this, "You might not set the URI correctly 5!", Toast.LENGTH_LONG).show();
                }

                // A duration equal to this fixed value, or a negative one, is treated as a missing
                // file. The player is stopped, the row is deleted by its stored id, and the list
                // is rebuilt, which also reinstalls these listeners.
                if (mediaPlayer.getDuration() == 5832704 || mediaPlayer.getDuration() < 0) {
                    mediaPlayer.stop();
                    Toast.makeText(Download_Music.this, "File nhạc offline không còn tồn tại trên máy!", Toast.LENGTH_LONG).show();
                    database_save.open();
                    database_save.DeleteDb(database_save.getid(pos));
                    database_save.close();
                    Showlist_playmusicOff();
                } else {
                    // Only reached when the duration check passed.
                    mediaPlayer.start();
                }
            });
            // A long press opens a confirm dialog that deletes only the pressed row.
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int po, long l) {

                    // setCancelable(false) below means only the dialog's own two buttons can close
                    // it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Download_Music.this);

                    // thêt lập tiêu đề dialog

                    builder.setTitle(R.string.delete_question);

                    //set icon
                    builder.setIcon(R.drawable.erase1);

                    //cho dialog không bị thoát ngang

                    builder.setCancelable(false);
                    final View v = LayoutInflater.from(Download_Music.this).inflate(R.layout.input_user_name, null);

                    //set view
                    builder.setView(v);

                    //create show
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();


                    // The buttons come from the inflated input_user_name layout and are given new
                    // texts here.
                    final Button delete = v.findViewById(R.id.button_deleteall);
                    delete.setText(R.string.delete);
                    delete.setAllCaps(true);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            database_save.open();
                            // the row's stored id, also on a search result list
                            database_save.DeleteDb(data_mainmenu.get(po).get(KEY_ID));
                            database_save.close();

                            alertDialog.cancel();
                            // Reloads the full list from the database, so any active search filter
                            // is dropped after a delete.
                            Showlist_playmusicOff();
                        }

                    });
                    final Button exit = v.findViewById(R.id.button_exit);
                    exit.setText(R.string.exit);
                    exit.setAllCaps(true);
                    exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                        }
                    });

                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
        } else {
            // With no saved rows, an empty adapter replaces the old one so deleted rows disappear,
            // and a toast tells the user nothing is downloaded.
            database_save.close();
            lv.setAdapter(new BinderData_offlinemusic(this, data_mainmenu));
            Toast.makeText(this, "Bạn chưa tải nhạc về để phát offline", Toast.LENGTH_LONG).show();
        }
        // Runs on both branches, so swipe-to-delete is always attached to the list.
        setSwipeListView();
    }

    /**
     * Shows tv and cycles its text through three strings: the first after 1 s, then a new one
     * every 2 s. The counter resets after 3, giving the order 1, 2, 3, 1 and so on.
     */
    public void loading(final TextView tv) {
        tv.setVisibility(View.VISIBLE);
        // The Handler binds to the calling thread's looper, so this must be called from the UI
        // thread; each call replaces the handler field.
        handler = new Handler();
        Runnable r = new Runnable() {
            int count = 0;

            public void run() {
                count++;
                if (count == 1) {
                    tv.setText(R.string.uploading1);

                } else if (count == 2) {
                    tv.setText(R.string.uploading2);
                } else if (count == 3) {
                    tv.setText(R.string.uploading3);
                }
                if (count == 3) {
                    count = 0;
                }
                // The runnable reposts itself with no end condition here, so it runs until its
                // callbacks are removed from handler.
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(r, 1000);
    }


    /**
     * Expects a lowercased query, since it is compared with lowercased titles. An empty query
     * matches every title.
     */
    public void searchlist_music(final String querry){
        database_save.open();
        data_mainmenu = new ArrayList<>();
        if (!database_save.getData().equals("")) {

                for (int i = 0; i < database_save.getidmax(); i++) {
                    // toLowerCase uses the default locale, which is the same conversion the caller
                    // applies to the query.
                    if (database_save.getTd(i).toLowerCase().contains(querry)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(KEY_ID, database_save.getid(i));
                        map.put(KEY_TIEUDE, database_save.getTd(i));
                        map.put(KEY_ICON, database_save.getIcon(i));
                        map.put(KEY_MUSICLINK, database_save.getMusiclink(i));
                        map.put(KEY_USEFOR, database_save.getUser(i));
                        data_mainmenu.add(map);
                    }
                }
                database_save.close();
                //adapter view list
                adapter_offlinemusic = new BinderData_offlinemusic(this, data_mainmenu);
                // Only the adapter and the item-click listener are replaced. The long-press and
                // swipe listeners from Showlist_playmusicOff stay in place and read the new
                // filtered data_mainmenu.
                lv.setAdapter(adapter_offlinemusic);
                //click vao music
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int po, long l) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        // child views are indexed by visible position
                        View previous = adapterView.getChildAt(backpo - adapterView.getFirstVisiblePosition());
                        if (previous != null) {
                            ImageView previousImg = previous.findViewById(R.id.arrow);
                            previousImg.setImageResource(R.drawable.arrow1);
                        }
                        // backpo now refers to a position in the filtered list.
                        backpo = po;
                        ImageView img = view.findViewById(R.id.arrow);
                        Glide.with(view).load(R.drawable.playing2).into(img);

                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        File fd = new File(Environment.getExternalStorageDirectory() + "/offmp");

                        database_save.open();
                        // po indexes the filtered list, not the database
                        file_offline = new File(fd + File.separator + data_mainmenu.get(po).get(KEY_MUSICLINK));
                        database_save.close();

                        Uri myUri = Uri.fromFile(file_offline);

                        try {
                            mediaPlayer.setDataSource(Download_Music.this, myUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        try {
                            mediaPlayer.prepare();
                        } catch (IllegalStateException e) {
                            Toast.makeText(Download_Music.this, "You might not set the URI correctly 4!", Toast.LENGTH_LONG).show();
                            // Returning here keeps start from being called on a player whose
                            // prepare failed.
                            return;
                        } catch (IOException e) {
                            Toast.makeText(Download_Music.this, "You might not set the URI correctly 5!", Toast.LENGTH_LONG).show();
                            return;
                        }


                        // Unlike the full list, this path starts playback, once prepared, without
                        // the duration check.
                        mediaPlayer.start();
                        Toast.makeText(Download_Music.this, "Nhạc đang được phát offline", Toast.LENGTH_LONG).show();

                    }

                });
            } else {
                // With no saved rows, only the database is closed, and the adapter already on
                // screen is left unchanged.
                database_save.close();
            }
    }

    //ham dung lay va cap nhat toolbar
    private void gettoolbar(String tieude){

        // Reads the stored toolbar color again, using the same rule as onCreate.
        dbcolor = new Database_color(this);
        dbcolor.open();
        if (dbcolor.getData() != ""){
            colortoolbar= dbcolor.getcd(dbcolor.getidmax()-1);
        }else {
            colortoolbar = R.color.text_blue;
        }
        dbcolor.close();

        Window w = getWindow();
        // Clearing translucency and enabling system bar backgrounds lets setStatusBarColor take
        // effect. That call exists only from Lollipop on, hence the version check.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(ContextCompat.getColor(this,colortoolbar));
        }
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));

        // tạo titlle theo kiểu chữ
        View viewActionBar = getLayoutInflater().inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(//Center the textview in the ActionBar !
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        TextView titlle = viewActionBar.findViewById(R.id.actionbar_textview);
        // tieude is resolved as a string resource name, uppercased and wrapped in a serif font
        // tag. If the name is missing, getIdentifier returns 0 and getString throws.
        titlle.setText(Html.fromHtml("<font face=\"serif\">"+getString(getResources().getIdentifier(tieude,"string", getPackageName())).toUpperCase()+"</font>"));

        // The params center the custom title view in the action bar.
        abar.setCustomView(viewActionBar, params);
        abar.setDisplayShowCustomEnabled(true); //show custom title
        abar.setDisplayShowTitleEnabled(false); //hide the default title
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }

    //ham khoi tao menu cho search
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sothich, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view must be a SearchView for this cast to succeed.
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(getResources().getIdentifier("search","string", getPackageName())));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is filtered on every keystroke, with the query lowercased to match the
                // lowercased titles.
                newText=newText.toLowerCase();
                searchlist_music(newText);
                return true;
            }
        });
        return true;
    }

    //ham lang nghe khi click mui ten back cua toolbar

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // This case has no break or return, so it falls into default and then reaches the
            // superclass handler.
            case R.id.delete_all:
                showDialog_delete();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // su ly khi back
    @Override
    public void onBackPressed(){
        // The superclass runs first, then the player is released, the activity finishes, and the
        // slide animation is applied.
        super.onBackPressed();
        //destroy music

        if (mediaPlayer != null){
            mediaPlayer.release();
        }

        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    //ham hien thi delete all
    private void showDialog_delete(){
        // Titles and button texts are looked up by resource name with getIdentifier, and the
        // resulting ids go to the int overloads.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // thêt lập tiêu đề dialog

        builder.setTitle(getResources().getIdentifier("deleteall","string", getPackageName()));

        //set icon
        builder.setIcon(R.drawable.remove);

        //cho dialog không bị thoát ngang

        builder.setCancelable(false);
        final View v = LayoutInflater.from(this).inflate(R.layout.input_user_name,null);

        //set view
        builder.setView(v);

        //create show
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //get text view

        TextView noidung = v.findViewById(R.id.tv1);
        noidung.setText(getResources().getIdentifier("delete_guide","string", getPackageName()));


        final Button delete = v.findViewById(R.id.button_deleteall);
        delete.setText(getResources().getIdentifier("deleteall","string", getPackageName()));
        delete.setAllCaps(true);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                database_save.open();
                // Removes every saved row. The reload that follows then takes the empty branch and
                // shows its toast.
                database_save.DeleteAll();
                database_save.close();
                alertDialog.cancel();
                Showlist_playmusicOff();
            }

        });
        final Button exit = v.findViewById(R.id.button_exit);
        exit.setText(getResources().getIdentifier("exit","string", getPackageName()));
        exit.setAllCaps(true);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    //ham chuyen menu khi vuot



    private void setSwipeListView(){
        // Gives each row's swipe menu a single red delete item, 200 pixels wide, with a bin icon.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        Download_Music.this);
                // set item background
                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.text_red)));
                // set item width
                openItem.setWidth(200);
                // set item icon
                openItem.setIcon(R.drawable.ic_bin);
                openItem.setTitle(getResources().getIdentifier("delete","string", getPackageName()));
                //set size chu
                openItem.setTitleSize(14);
                //set mau chu
                openItem.setTitleColor(getResources().getColor(R.color.text_grey));

                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        // This adapter is assigned to the field but is not set on the list here.
        adapter_offlinemusic = new BinderData_offlinemusic(this, data_mainmenu);

        // set creator
        lv.setMenuCreator(creator);

        // listener item click event
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int po, SwipeMenu menu, int index) {
                // The swipe delete uses the same dialog layout and the same two-button flow as the
                // long-press delete.
                AlertDialog.Builder builder = new AlertDialog.Builder(Download_Music.this);

                // thêt lập tiêu đề dialog

                builder.setTitle(getResources().getIdentifier("deleteornot","string", getPackageName()));

                //set icon
                builder.setIcon(R.drawable.erase1);

                //cho dialog không bị thoát ngang

                builder.setCancelable(false);
                final View v = LayoutInflater.from(Download_Music.this).inflate(R.layout.input_user_name,null);

                //set view
                builder.setView(v);

                //create show
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();


                final Button delete = v.findViewById(R.id.button_deleteall);
                delete.setText(getResources().getIdentifier("delete","string", getPackageName()));
                delete.setAllCaps(true);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        database_save.open();
                        // po is the position in whichever list is currently shown; its row
                        // holds the stored id.
                        database_save.DeleteDb(data_mainmenu.get(po).get(KEY_ID));

                        database_save.close();
                        alertDialog.cancel();
                        // Rebuilds the full list after the delete, as the other delete paths do.
                        Showlist_playmusicOff();
                    }

                });
                final Button exit = v.findViewById(R.id.button_exit);
                exit.setText(getResources().getIdentifier("exit","string", getPackageName()));
                exit.setAllCaps(true);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                    }
                });

                return true;
            }
        });
    }

}
