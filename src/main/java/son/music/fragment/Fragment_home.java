/*
 * Shows a music catalogue in one of three screens: a list of saved tracks played from external
 * storage when there is no network, a grid of categories loaded as JSON from the server (mode
 * "1"), and the products of one category (mode "2"). onCreateView reads the arguments, applies the
 * stored toolbar colour and background, checks connectivity and calls one show method. A grid
 * click leads to Showdetaillist2, and the floating button leads back to Showdetaillist1. The field
 * ch holds the current mode and tieude holds the screen title that searchlistview switches on.
 * Product rows open Themed_music_player_Detail with their fields as string extras, and each screen
 * title is sent to the host activity through OnFragmentInteractionListener.
 */
package son.music.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.BinderData.BinderData_offlinemusic;
import son.music.BinderData.BinderData_product;
import son.music.BinderData.CustomGridAdapter;
import son.music.Database.Database_color;
import son.music.Database.Database_nen;
import son.music.Database.Database_playing;
import son.music.Database.Database_save;
import son.music.Hobby;
import son.music.R;
import son.music.Serializable.MenuSP;
import son.music.Serializable.Product;
import son.music.Themed_music_player_Detail;

/**
 * Most of the state is kept in fields that the network callbacks, item listeners and search
 * overwrite. Each show method resets the views and adapters that the screen it opens depends on.
 */
public class Fragment_home extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach. Every show method checks it for null before it
     * sends a title.
     */
    private OnFragmentInteractionListener mListener;
    private static final String TAG = "Fragment_home";
    /**
     * Built in onCreateView from the mainlink string resource. Every request uses them, so no show
     * method can run before onCreateView.
     */
    String urlGetData_product, urlGetData_menu;

    private GridView gridView;
    private ListView lv;
    ArrayList<Product> arrayProduct;
    ArrayList<MenuSP> arrayMenu;
    /**
     * Rows of the category grid. KEY_ID holds the row index, not the server Id.
     */
    List<HashMap<String, String>> data_menu;
    /**
     * data_product holds the product rows and data_mainmenu holds the offline rows. Click
     * listeners read them by position, so each must match the adapter that is currently on the
     * list.
     */
    List<HashMap<String, String>> data_product, data_mainmenu;
    BinderData_offlinemusic adapter_offlinemusic;
    BinderData_product adapter_product;
    /**
     * Starts as the "category" argument. Each grid click replaces it, and closing the search uses
     * it to rebuild mode "2".
     */
    String Category;
    Database_save database_save;
    Database_color dbcolor;
    Database_nen dbnen;
    /**
     * Holds a colour resource id, which is passed to getDrawable for the action bar.
     */
    int colortoolbar;
    /**
     * hideIcon is true in mode "1" and false in mode "2". isConnected is computed once, in
     * onCreateView.
     */
    boolean hideIcon, isConnected;

    TextView tv;
    ConstraintLayout ctl;

    /**
     * searchlistview switches on tieude. Only Showdetaillist1 and Showlist_playmusicOff change it,
     * so in mode "2" it keeps the value from the last of those calls. The initial value matches no
     * case, so only the menu request runs.
     */
    String tieude = "Sản phẩm", ch;
    String category;
    /**
     * Keys shared by the row maps, the adapters and the Bundle extras sent to the detail activity.
     * KEY_PRICE ("condition") holds a category's Amount, and KEY_PL holds the playing state of a
     * product row.
     */
    static final String KEY_ID = "id", KEY_CODE = "code", KEY_ITEM = "item", KEY_TIEUDE = "tieude", KEY_USEFOR = "usefor", KEY_PRODULINK = "productlink",
            KEY_FORMAT = "format", KEY_UPDATETIME = "updatetime", KEY_UPDATECONTENT = "updatecontent", KEY_CLICK = "click", KEY_DOWLOAD = "download", KEY_STAR = "star",
            KEY_CATEGORY = "category", KEY_PRICE = "condition", KEY_DATE = "date", KEY_SIZE = "size", KEY_ICON = "icon", KEY_MUSICTIME = "musictime",
            KEY_CONTENT = "content", KEY_STATUS = "status", KEY_PL = "playing", KEY_MUSICLINK = "musiclink";
    /**
     * Created anew and opened in each product response, then closed before that response ends.
     */
    Database_playing database_pl;
    /**
     * Points at the offline file chosen most recently, under the offmp folder.
     */
    File file_offline = null;
    /**
     * The one player used for offline tracks. It is released before a new one replaces it.
     */
    MediaPlayer mediaPlayer;
    /**
     * List position of the last offline row played. It starts at 0, so the first tap resets the
     * arrow on row 0 if that row is shown.
     */
    int backpo;
    /**
     * Created by loading(). Showdetaillist2 clears its callbacks once the products arrive.
     */
    Handler handler = null;

    public Fragment_home() {

    }

    /**
     * Both parameters are unused and the bundle has no keys, so in onCreateView getString returns
     * null for "ch" and "category".
     */
    public static Fragment_home newInstance(String param1, String param2) {
        Fragment_home fragment_home = new Fragment_home();
        Bundle args = new Bundle();
        fragment_home.setArguments(args);
        return fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search and hobby items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store, container, false);
        // Both endpoints share the host from R.string.mainlink and differ only in the script name.
        urlGetData_product = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_product.php";
        urlGetData_menu = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_menu.php";
        try {
            // getArguments returns null for a fragment built with no bundle. ve.getString then
            // throws, and the catch falls back to mode "1".
            Bundle ve = getArguments();
            ch = ve.getString("ch");
            // Mode "0" is treated as the grid mode "1".
            if ("0".equals(ch)) {
                ch = "1";
            }
            category = ve.getString("category");
            Category = category;
        } catch (Exception ab) {
            Log.e("Lỗi1", "Đang tải ngoại lệ");
            Toast.makeText(getContext(), "Lỗi 1:", Toast.LENGTH_LONG);
            ch = "1";
        }

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        lv = (ListView) rootView.findViewById(R.id.list);
        tv = rootView.findViewById(R.id.tv1);
        ctl = rootView.findViewById(R.id.ctl1);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        database_save = new Database_save(getContext());
        dbcolor = new Database_color(getContext());
        dbcolor.open();
        // When the colour table has records, the record at index getidmax() - 1 (the last one)
        // gives the toolbar colour. An empty table gives the default text_blue.
        if (dbcolor.getData() != "") {
            colortoolbar = dbcolor.getcd(dbcolor.getidmax() - 1);
        } else {
            colortoolbar = R.color.text_blue;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        dbcolor.close();
        dbnen = new Database_nen(getContext());
        dbnen.open();
        if (dbnen.getData() != "") {
            // The stored value becomes part of a drawable name. A stored 3 gives "drawable/a3",
            // which getIdentifier resolves in the app's package.
            String name = "drawable/a" + dbnen.getcd(dbnen.getidmax() - 1);
            int imageResId = getContext().getApplicationContext().getResources().getIdentifier(name, null, getContext().getApplicationContext().getPackageName());
            Drawable image = ResourcesCompat.getDrawable(getResources(), imageResId, null);
            ctl.setBackground(image);
        }
        dbnen.close();

        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as online, so the server screens are tried.
        isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (isConnected == false) {
            Showlist_playmusicOff(rootView);
        } else {
            try {
                // Any other mode string shows nothing. A null ch makes the switch throw, and the
                // catch below logs it.
                switch (ch) {
                    case "1":
                        Showdetaillist1(rootView);
                        break;

                    case "2":
                        Showdetaillist2(rootView, category);
                        break;
                }
            } catch (Exception abc) {
                Log.e("Lỗi2", "Đang tải ngoại lệ");
                Toast.makeText(getContext(), "Lỗi 2:", Toast.LENGTH_LONG);
            }

            // This returns to the grid in online mode. Showdetaillist2 replaces the listener with
            // its own, which first clears data_product.
            fab.setOnClickListener(v -> Showdetaillist1(rootView));
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Because every show method calls invalidateOptionsMenu, this method runs again after each
        // screen change and rebuilds the SearchView and its listeners.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem search = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) search.getActionView();
        // Each rebuild starts with the search field collapsed.
        searchView.onActionViewCollapsed();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView. Search runs on every
                // text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The query is lowercased because the titles are lowercased before the contains
                // test. Each keystroke sends new network requests.
                searchlistview(s.toLowerCase());
                return false;
            }
        });
        // Closing the search restores the screen for the current mode. Mode "2" uses the Category
        // field, set from the arguments and then by each grid click.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                switch (ch) {
                    case "1":
                        // getView returns the root inflated in onCreateView, because rootView is
                        // out of scope here.
                        Showdetaillist1(getView());
                        break;

                    case "2":
                        Showdetaillist2(getView(), Category);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The hobby item opens Hobby with type 1 and a right-to-left slide. Other items go only to
        // super.
        if (item.getItemId() == R.id.hobby) {
            Intent intent = new Intent();
            intent.setClass(getContext(), Hobby.class);
            intent.putExtra("type", 1);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows tv and, after one second, cycles through three uploading strings every two seconds. It
     * keeps running until handler's callbacks are removed.
     */
    public void loading(TextView tv) {
        tv.setVisibility(View.VISIBLE);
        handler = new Handler();
        Runnable ticker = new Runnable() {
            int count = 0;

            @Override
            public void run() {
                // count runs 1, 2, 3 and is then reset to 0, so the fourth tick shows the first
                // string again.
                count++;
                if (count == 1) {
                    tv.setText(R.string.uploading1);
                } else if (count == 2) {
                    tv.setText(R.string.uploading2);
                } else if (count == 3) {
                    tv.setText(R.string.uploading3);
                }
                if (count == 3) count = 0;
                // The runnable posts itself again, which keeps the cycle going.
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(ticker, 1000);
    }

    /**
     * Lists the tracks stored in database_save. A tap plays the file from external storage, and a
     * long press offers to delete the record. It also sets tieude so that search filters only
     * these tracks.
     */
    public void Showlist_playmusicOff(final View view) {
        tieude = "Nghe nhạc offline";
        Toast.makeText(getContext(), "Hiện không có internet.", Toast.LENGTH_LONG).show();
        if (mListener != null) {
            mListener.onFragmentInteraction(tieude);
        }
        lv = (ListView) view.findViewById(R.id.list);
        tv = view.findViewById(R.id.tv1);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // A resource id of 0 clears the floating button's icon, and no click listener is set in
        // this mode.
        fab.setImageResource(0);

        database_save.open();
        data_mainmenu = new ArrayList<>();
        // Records are read by index from 0 to getidmax() - 1, and each one becomes a row map.
        if (database_save.getData().equals("") == false) {
            for (int j = 0; j < database_save.getidmax(); j++) {
                HashMap<String, String> map = new HashMap<>();
                map.put(KEY_ID, database_save.getid(j));
                map.put(KEY_TIEUDE, database_save.getTd(j));
                map.put(KEY_ICON, database_save.getIcon(j));
                map.put(KEY_MUSICLINK, database_save.getMusiclink(j));
                map.put(KEY_USEFOR, database_save.getUser(j));
                data_mainmenu.add(map);
            }
            // The database is closed before the adapter is built. The click listener reopens it
            // for each tap.
            database_save.close();
            adapter_offlinemusic = new BinderData_offlinemusic(getActivity(), data_mainmenu);
            lv.setAdapter(adapter_offlinemusic);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int po, long id) {
                    // The previous track is stopped and released before a new player is created.
                    // Otherwise both would play at once.
                    if (mediaPlayer != null) mediaPlayer.release();
                    // backpo holds the list position of the last track played, starting at 0. Its
                    // arrow is reset, when that row is still shown, before the new row gets the
                    // playing animation.
                    View back = parent.getChildAt(backpo - parent.getFirstVisiblePosition());
                    if (back != null) ((ImageView) back.findViewById(R.id.arrow)).setImageResource(R.drawable.arrow1);
                    backpo = po;
                    ImageView playing = view.findViewById(R.id.arrow);
                    Glide.with(view).load(R.drawable.playing2).into(playing);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // The file name is read again from the database by position, which assumes
                    // list positions still equal database indexes. A stored name of song.mp3 gives
                    // the offmp folder on external storage plus /song.mp3.
                    File sd = new File(Environment.getExternalStorageDirectory() + "/offmp");
                    database_save.open();
                    file_offline = new File(sd + File.separator + database_save.getMusiclink(po));
                    database_save.close();
                    Uri file = Uri.fromFile(file_offline);
                    // A failed setDataSource is only printed. The prepare call below then fails
                    // too, so the toast shows and start is skipped.
                    try {
                        mediaPlayer.setDataSource(getContext(), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IllegalStateException e) {
                        Toast.makeText(getContext(), "You might not set the URI correctly 4!", Toast.LENGTH_LONG).show();
                        return;
                    } catch (IOException e) {
                        Toast.makeText(getContext(), "You might not set the URI correctly 5!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // start is reached only when prepare succeeded.
                    mediaPlayer.start();
                    Toast.makeText(getContext(), "Nhạc đang được phát offline", Toast.LENGTH_LONG).show();
                }
            });

            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int po, long id) {
                    // The dialog is not cancelable, so only its two buttons close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.delete_question);
                    builder.setIcon(R.drawable.erase1);
                    builder.setCancelable(false);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view1 = inflater.inflate(R.layout.input_user_name, null);
                    builder.setView(view1);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    Button btn1 = view1.findViewById(R.id.button_deleteall);
                    btn1.setText(R.string.delete);
                    btn1.setAllCaps(true);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            database_save.open();
                            // The delete uses the row's KEY_ID. The list is then rebuilt on the
                            // fragment's root view, which the enclosing view parameter refers to
                            // here.
                            database_save.DeleteDb(data_mainmenu.get(po).get(KEY_ID));
                            database_save.close();
                            alertDialog.cancel();
                            Showlist_playmusicOff(view);
                        }
                    });

                    Button btn2 = view1.findViewById(R.id.button_exit);
                    btn2.setText(R.string.exit);
                    btn2.setAllCaps(true);
                    btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
                    // Returning true consumes the long press, so the short-click playback does not
                    // also run.
                    return true;
                }
            });
        } else {
            database_save.close();
            // When nothing is saved, the list is left as it was and only a toast shows.
            Toast.makeText(getContext(), "Bạn chưa tải nhạc về để phát offline", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches to mode "1" and shows the grid. It loads the category menu from the server and
     * fills data_menu from it, and a tap on a cell opens that category through Showdetaillist2.
     */
    public void Showdetaillist1(final View view) {
        gridView.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        ch = "1";
        // This triggers onCreateOptionsMenu again, so search starts collapsed on the new screen.
        getActivity().invalidateOptionsMenu();
        tieude = "Nghe nhạc theo nhu cầu";
        if (mListener != null) {
            mListener.onFragmentInteraction("Nghe nhạc theo nhu cầu");
        }
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setImageResource(0);
        hideIcon = true;
        arrayMenu = new ArrayList<>();
        // A new request queue is created on each call.
        final RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_menu, null,
                response -> {
                    arrayMenu.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            // Each element needs Id, Category, Amount, Imagelink and Item. An
                            // element that lacks one is skipped with a toast, and the other
                            // elements are still added.
                            arrayMenu.add(new MenuSP(jsonObject.getInt("Id"), jsonObject.getString("Category"), jsonObject.getInt("Amount"), jsonObject.getString("Imagelink"), jsonObject.getString("Item")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT).show();
                        }
                    }

                    data_menu = new ArrayList<>();
                    if (arrayMenu.size() != 0) {
                        for (int i = 0; i < arrayMenu.size(); ++i) {
                            HashMap<String, String> map = new HashMap<>();
                            // The index is used instead of the server Id, so a row's KEY_ID equals
                            // its grid position.
                            map.put(KEY_ID, String.valueOf(i));
                            map.put(KEY_TIEUDE, arrayMenu.get(i).getCategory());
                            map.put(KEY_PRICE, String.valueOf(arrayMenu.get(i).getAmount()));
                            map.put(KEY_ICON, arrayMenu.get(i).getImagelink());
                            map.put(KEY_ITEM, arrayMenu.get(i).getItem());
                            data_menu.add(map);
                        }
                    }
                    lv.setVisibility(View.GONE);
                    CustomGridAdapter adapter = new CustomGridAdapter(getContext(), data_menu);
                    gridView.setAdapter(adapter);
                    // The tap starts the loading ticker and then hands over to mode "2". That
                    // screen's response stops the ticker.
                    gridView.setOnItemClickListener((parent, view1, position, id) -> {
                        loading(tv);
                        Category = data_menu.get(position).get(KEY_TIEUDE);
                        Showdetaillist2(view, Category);
                    });
                },
                error -> Toast.makeText(getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show());
        queue.add(jsArrayRequest);
        // Empties the queue's disk cache so that later calls do not reuse stored responses.
        queue.getCache().clear();
    }

    /**
     * Switches to mode "2". It downloads every product, keeps only those whose Category equals the
     * given one, and marks the row that matches the last playing record.
     */
    public void Showdetaillist2(final View view, final String category) {
        lv.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        hideIcon = false;
        getActivity().invalidateOptionsMenu();
        ch = "2";
        if (mListener != null) {
            mListener.onFragmentInteraction(category);
        }
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.show();
        fab.setImageResource(R.drawable.home);
        // While this screen is shown, the home button clears the product rows and goes back to the
        // grid.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product list may not have loaded yet
                if (data_product != null) data_product.clear();
                Showdetaillist1(view);
            }
        });
        arrayProduct = new ArrayList<>();
        final RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_product, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayProduct.clear();
                // The response is read from its last element to its first, so rows appear in
                // reverse server order. Products with ids 1, 2, 3 are listed as 3, 2, 1.
                for (int i = response.length() - 1; i >= 0; --i) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        arrayProduct.add(new Product(jsonObject.getInt("Id"), jsonObject.getString("Code"), jsonObject.getString("Title"), jsonObject.getString("Icon"), jsonObject.getString("Musictime"),
                                jsonObject.getInt("Click"), jsonObject.getInt("Download"), jsonObject.getDouble("Star"), jsonObject.getString("Updatecontent"), jsonObject.getString("Item"),
                                jsonObject.getString("Category"), jsonObject.getString("Updatetime"), jsonObject.getString("Productlink"), jsonObject.getString("Usefor"),
                                jsonObject.getString("Content"), jsonObject.getString("Date"), jsonObject.getDouble("Size"), jsonObject.getString("Format"), jsonObject.getInt("Status")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Lỗi: " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                database_pl = new Database_playing(getContext());
                database_pl.open();
                String code = "";
                // The code of the last playing record (index getidmax() - 1) is used. An empty
                // table leaves code empty.
                if (database_pl.getData().equals("") == false) code = database_pl.getcode(database_pl.getidmax() - 1);
                data_product = new ArrayList<>();
                if (arrayProduct.size() != 0) {
                    for (int i = 0; i < arrayProduct.size(); ++i) {
                        if (arrayProduct.get(i).getCategory().equals(category)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(KEY_ID, String.valueOf(arrayProduct.get(i).getId()));
                            map.put(KEY_CODE, arrayProduct.get(i).getCode());
                            map.put(KEY_TIEUDE, arrayProduct.get(i).getTitle());
                            map.put(KEY_ICON, arrayProduct.get(i).getIcon());
                            map.put(KEY_MUSICTIME, arrayProduct.get(i).getMusictime());
                            map.put(KEY_CLICK, String.valueOf(arrayProduct.get(i).getClick()));
                            map.put(KEY_DOWLOAD, String.valueOf(arrayProduct.get(i).getDownload()));
                            map.put(KEY_STAR, String.valueOf(arrayProduct.get(i).getStar()));
                            map.put(KEY_UPDATECONTENT, arrayProduct.get(i).getUpdatecontent());
                            map.put(KEY_UPDATETIME, arrayProduct.get(i).getUpdatetime());
                            map.put(KEY_ITEM, arrayProduct.get(i).getItem());
                            map.put(KEY_CATEGORY, arrayProduct.get(i).getCategory());
                            map.put(KEY_PRODULINK, arrayProduct.get(i).getProductlink());
                            map.put(KEY_USEFOR, arrayProduct.get(i).getUsefor());
                            map.put(KEY_CONTENT, arrayProduct.get(i).getContent());
                            map.put(KEY_DATE, arrayProduct.get(i).getDate());
                            map.put(KEY_SIZE, String.valueOf(arrayProduct.get(i).getSize()));
                            map.put(KEY_FORMAT, arrayProduct.get(i).getFormat());
                            map.put(KEY_STATUS, String.valueOf(arrayProduct.get(i).getStatus()));
                            // KEY_PL is "0" when there is no playing record. It is the stored
                            // playing value for the product whose code matches, and "3" for every
                            // other product.
                            if (code.equals("")) map.put(KEY_PL, String.valueOf("0"));
                            else if (arrayProduct.get(i).getCode().equals(code)) {
                                map.put(KEY_PL, String.valueOf(database_pl.getpl(database_pl.getidmax() - 1)));
                            } else map.put(KEY_PL, String.valueOf("3"));
                            data_product.add(map);
                        }
                    }
                } else {
                    // data_product was just created empty, so an empty response gives an empty
                    // list.
                    data_product.clear();
                }
                database_pl.close();
                // This stops the ticker started by a grid tap and hides its text. When the screen
                // was opened without a tap, handler may still be null.
                if (handler != null) handler.removeCallbacksAndMessages(null);
                tv.setVisibility(View.GONE);
                adapter_product = new BinderData_product(getActivity(), data_product);
                lv.setAdapter(adapter_product);
                // The row's fields travel as string extras, along with type 1 and the same slide
                // animation used for the hobby screen.
                lv.setOnItemClickListener((parent, view1, position, id) -> {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Themed_music_player_Detail.class);
                    Bundle extras = new Bundle();
                    extras.putString(KEY_ID, data_product.get(position).get(KEY_ID));
                    extras.putString(KEY_CODE, data_product.get(position).get(KEY_CODE));
                    extras.putString(KEY_TIEUDE, data_product.get(position).get(KEY_TIEUDE));
                    extras.putString(KEY_ICON, data_product.get(position).get(KEY_ICON));
                    extras.putString(KEY_MUSICTIME, data_product.get(position).get(KEY_MUSICTIME));
                    extras.putString(KEY_CLICK, data_product.get(position).get(KEY_CLICK));
                    extras.putString(KEY_DOWLOAD, data_product.get(position).get(KEY_DOWLOAD));
                    extras.putString(KEY_STAR, data_product.get(position).get(KEY_STAR));
                    extras.putString(KEY_UPDATECONTENT, data_product.get(position).get(KEY_UPDATECONTENT));
                    extras.putString(KEY_UPDATETIME, data_product.get(position).get(KEY_UPDATETIME));
                    extras.putString(KEY_ITEM, data_product.get(position).get(KEY_ITEM));
                    extras.putString(KEY_CATEGORY, data_product.get(position).get(KEY_CATEGORY));
                    extras.putString(KEY_PRODULINK, data_product.get(position).get(KEY_PRODULINK));
                    extras.putString(KEY_USEFOR, data_product.get(position).get(KEY_USEFOR));
                    extras.putString(KEY_CONTENT, data_product.get(position).get(KEY_CONTENT));
                    extras.putString(KEY_DATE, data_product.get(position).get(KEY_DATE));
                    extras.putString(KEY_SIZE, data_product.get(position).get(KEY_SIZE));
                    extras.putString(KEY_FORMAT, data_product.get(position).get(KEY_FORMAT));
                    extras.putString(KEY_STATUS, data_product.get(position).get(KEY_STATUS));
                    intent.putExtras(extras);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                });
            }
        }, error -> Toast.makeText(getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show());
        queue.add(jsArrayRequest);
        queue.getCache().clear();
    }

    /**
     * Runs on each search text change. It shows the list, requests the category menu into
     * arrayMenu and, depending on tieude, filters server products and/or saved tracks by title.
     */
    public void searchlistview(final String query) {
        lv.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        // The views are looked up again from getView(), so the fragment's view must already exist
        // when the SearchView fires.
        tv = getView().findViewById(R.id.tv1);
        lv = (ListView) getView().findViewById(R.id.list);
        arrayMenu = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_menu, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // each keystroke's queue stops once its request is answered
                        queue.stop();
                        arrayMenu.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                arrayMenu.add(new MenuSP(jsonObject.getInt("Id"), jsonObject.getString("Category"), jsonObject.getInt("Amount"), jsonObject.getString("Imagelink"), jsonObject.getString("Item")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Toast.makeText(getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(jsArrayRequest);

        // The case labels are the two titles set by Showdetaillist1 and Showlist_playmusicOff.
        switch (tieude) {
            case "Nghe nhạc theo nhu cầu":
                arrayProduct = new ArrayList<>();
                RequestQueue queue1 = Volley.newRequestQueue(getContext());
                JsonArrayRequest jsArrayRequest1 = new JsonArrayRequest(Request.Method.GET, urlGetData_product, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // Each keystroke has its own queue, and it stops once the reply
                                // arrives.
                                queue1.stop();
                                arrayProduct.clear();
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // A title matches when its lowercased text contains the
                                        // query. An empty query matches every title, and no
                                        // category filter is applied.
                                        if (jsonObject.getString("Title").toLowerCase().contains(query)) {
                                            arrayProduct.add(new Product(jsonObject.getInt("Id"), jsonObject.getString("Code"), jsonObject.getString("Title"), jsonObject.getString("Icon"), jsonObject.getString("Musictime"),
                                                    jsonObject.getInt("Click"), jsonObject.getInt("Download"), jsonObject.getDouble("Star"), jsonObject.getString("Updatecontent"), jsonObject.getString("Item"),
                                                    jsonObject.getString("Category"), jsonObject.getString("Updatetime"), jsonObject.getString("Productlink"), jsonObject.getString("Usefor"),
                                                    jsonObject.getString("Content"), jsonObject.getString("Date"), jsonObject.getDouble("Size"), jsonObject.getString("Format"), jsonObject.getInt("Status")));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // The playing record is read the same way as in Showdetaillist2.
                                database_pl = new Database_playing(getContext());
                                database_pl.open();
                                String code = "";
                                if (database_pl.getData().equals("") == false) {
                                    code = database_pl.getcode(database_pl.getidmax() - 1);
                                }
                                data_product = new ArrayList<>();
                                if (arrayProduct.size() != 0) {
                                    for (int i = 0; i < arrayProduct.size(); ++i) {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put(KEY_ID, String.valueOf(arrayProduct.get(i).getId()));
                                        map.put(KEY_CODE, arrayProduct.get(i).getCode());
                                        map.put(KEY_TIEUDE, arrayProduct.get(i).getTitle());
                                        map.put(KEY_ICON, arrayProduct.get(i).getIcon());
                                        map.put(KEY_MUSICTIME, arrayProduct.get(i).getMusictime());
                                        map.put(KEY_CLICK, String.valueOf(arrayProduct.get(i).getClick()));
                                        map.put(KEY_DOWLOAD, String.valueOf(arrayProduct.get(i).getDownload()));
                                        map.put(KEY_STAR, String.valueOf(arrayProduct.get(i).getStar()));
                                        map.put(KEY_UPDATECONTENT, arrayProduct.get(i).getUpdatecontent());
                                        map.put(KEY_UPDATETIME, arrayProduct.get(i).getUpdatetime());
                                        map.put(KEY_CATEGORY, arrayProduct.get(i).getCategory());
                                        map.put(KEY_PRODULINK, arrayProduct.get(i).getProductlink());
                                        map.put(KEY_USEFOR, arrayProduct.get(i).getUsefor());
                                        map.put(KEY_CONTENT, arrayProduct.get(i).getContent());
                                        map.put(KEY_DATE, arrayProduct.get(i).getDate());
                                        map.put(KEY_SIZE, String.valueOf(arrayProduct.get(i).getSize()));
                                        map.put(KEY_FORMAT, arrayProduct.get(i).getFormat());
                                        map.put(KEY_STATUS, String.valueOf(arrayProduct.get(i).getStatus()));
                                        map.put(KEY_ITEM, arrayProduct.get(i).getItem());
                                        // Here KEY_PL is left empty unless the product matches the
                                        // last playing code, where Showdetaillist2 would put "0"
                                        // or "3".
                                        if (code.equals("")) {
                                            map.put(KEY_PL, "");
                                        } else if (arrayProduct.get(i).getCode().equals(code)) {
                                            map.put(KEY_PL, String.valueOf(database_pl.getpl(database_pl.getidmax() - 1)));
                                        } else {
                                            map.put(KEY_PL, "");
                                        }
                                        data_product.add(map);
                                    }
                                } else {
                                    data_product.clear();
                                }
                                database_pl.close();
                                // The count of matches is placed before the lowercased product
                                // string, and an empty result shows the not-found text instead.
                                if (data_product.size() != 0) {
                                    tv.setText("Tìm kiếm được " + data_product.size() + " " + getString(R.string.product).toLowerCase());
                                } else {
                                    tv.setText("Không tìm thấy " + getString(R.string.product).toLowerCase());
                                }
                                // This response arrives after the offline block below has already
                                // run, so in mode "1" the product rows replace any offline rows on
                                // the list.
                                adapter_product = new BinderData_product(getActivity(), data_product);
                                lv.setAdapter(adapter_product);
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent();
                                        intent.setClass(getContext(), Themed_music_player_Detail.class);
                                        Bundle extras = new Bundle();
                                        extras.putString(KEY_ID, data_product.get(position).get(KEY_ID));
                                        extras.putString(KEY_CODE, data_product.get(position).get(KEY_CODE));
                                        extras.putString(KEY_TIEUDE, data_product.get(position).get(KEY_TIEUDE));
                                        extras.putString(KEY_ICON, data_product.get(position).get(KEY_ICON));
                                        extras.putString(KEY_MUSICTIME, data_product.get(position).get(KEY_MUSICTIME));
                                        extras.putString(KEY_CLICK, data_product.get(position).get(KEY_CLICK));
                                        extras.putString(KEY_DOWLOAD, data_product.get(position).get(KEY_DOWLOAD));
                                        extras.putString(KEY_STAR, data_product.get(position).get(KEY_STAR));
                                        extras.putString(KEY_UPDATECONTENT, data_product.get(position).get(KEY_UPDATECONTENT));
                                        extras.putString(KEY_UPDATETIME, data_product.get(position).get(KEY_UPDATETIME));
                                        extras.putString(KEY_ITEM, data_product.get(position).get(KEY_ITEM));
                                        extras.putString(KEY_CATEGORY, data_product.get(position).get(KEY_CATEGORY));
                                        extras.putString(KEY_PRODULINK, data_product.get(position).get(KEY_PRODULINK));
                                        extras.putString(KEY_USEFOR, data_product.get(position).get(KEY_USEFOR));
                                        extras.putString(KEY_CONTENT, data_product.get(position).get(KEY_CONTENT));
                                        extras.putString(KEY_DATE, data_product.get(position).get(KEY_DATE));
                                        extras.putString(KEY_SIZE, data_product.get(position).get(KEY_SIZE));
                                        extras.putString(KEY_FORMAT, data_product.get(position).get(KEY_FORMAT));
                                        extras.putString(KEY_STATUS, data_product.get(position).get(KEY_STATUS));
                                        intent.putExtras(extras);
                                        startActivity(intent);
                                    }
                                });
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                queue1.stop();
                                Toast.makeText(getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                            }
                        });
                queue1.add(jsArrayRequest1);
                // no break: the saved offline tracks are searched as well

            case "Nghe nhạc offline":
                // Saved tracks are filtered by the same lowercased contains test on their titles.
                database_save.open();
                data_mainmenu = new ArrayList<>();
                if (database_save.getData().equals("") == false) {
                    for (int j = 0; j < database_save.getidmax(); j++) {
                        if (database_save.getTd(j).toLowerCase().contains(query)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(KEY_ID, database_save.getid(j));
                            map.put(KEY_TIEUDE, database_save.getTd(j));
                            map.put(KEY_ICON, database_save.getIcon(j));
                            map.put(KEY_MUSICLINK, database_save.getMusiclink(j));
                            map.put(KEY_USEFOR, database_save.getUser(j));
                            data_mainmenu.add(map);
                        }
                    }
                    // The database is closed here, in both branches, before any adapter work.
                    database_save.close();
                    adapter_offlinemusic = new BinderData_offlinemusic(getActivity(), data_mainmenu);
                    lv.setAdapter(adapter_offlinemusic);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int po, long id) {
                            // Playback follows the same steps as in Showlist_playmusicOff, with
                            // the same backpo arrow reset and the same failure handling.
                            if (mediaPlayer != null) mediaPlayer.release();
                            View back = parent.getChildAt(backpo - parent.getFirstVisiblePosition());
                            if (back != null) ((ImageView) back.findViewById(R.id.arrow)).setImageResource(R.drawable.arrow1);
                            backpo = po;
                            ImageView playing = view.findViewById(R.id.arrow);
                            Glide.with(view).load(R.drawable.playing2).into(playing);
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            File sd = new File(Environment.getExternalStorageDirectory() + "/offmp");
                            // The file name comes from the filtered row map rather than the
                            // database, because after filtering a list position no longer equals a
                            // database index.
                            file_offline = new File(sd + File.separator + data_mainmenu.get(po).get(KEY_MUSICLINK));
                            Uri file = Uri.fromFile(file_offline);
                            try {
                                mediaPlayer.setDataSource(getContext(), file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                mediaPlayer.prepare();
                            } catch (IllegalStateException e) {
                                Toast.makeText(getContext(), "You might not set the URI correctly 4!", Toast.LENGTH_LONG).show();
                                return;
                            } catch (IOException e) {
                                Toast.makeText(getContext(), "You might not set the URI correctly 5!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            mediaPlayer.start();
                            Toast.makeText(getContext(), "Nhạc đang được phát offline", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // With no saved tracks, the list keeps whatever adapter it had.
                    database_save.close();
                }
                break;
        }
    }

    /**
     * The host activity receives the title of each screen as it opens. In mode "2" that title is
     * the category name.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the null checks in the show methods skip title updates after
        // detach.
        mListener = null;
    }
}
