/*
 * Shows the user's favourite products. It downloads the full product list as JSON with Volley,
 * keeps only the entries whose code is stored in the local favourites database, and binds them to
 * a swipeable list with a count message. Typing in the toolbar search repeats the download and
 * filters the favourites by title. The floating button, the delete-all menu entry and each swipe
 * delete rebuild the full list through showlist_music. Each load replaces the shared data_product
 * list, which the adapter, the row click handler and the swipe delete all index by position.
 * onCreate must create the request queue and build the URL before the first load, and must take
 * the action bar before gettoolbar styles it.
 */
package son.music;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.BinderData.BinderData_hobby;
import son.music.Database.Database_color;
import son.music.Database.Database_hobby_music;
import son.music.Serializable.Product;

/**
 * Activity for the favourites screen; its state lives in fields shared by the network callbacks,
 * the list listeners and the dialogs, and Volley delivers its callbacks on the main thread like
 * the view events.
 */
public class Hobby extends AppCompatActivity
{
    /**
     * Set only by loading(); it stays null until then, which is why showlist_music checks it
     * before removing its pending callbacks.
     */
    Handler handler = null;
    TextView tv;
    /**
     * Holds the products parsed from the latest server response; each load or search assigns a new
     * list before queuing its request, so a callback fills whatever list the field holds when it
     * runs.
     */
    ArrayList<Product>  arrayProduct;
    /**
     * Holds one map per visible row, with every value stored as a string under the KEY_ constants;
     * positions from clicks and swipes index straight into it, so it must be the same list the
     * current adapter was built from.
     */
    List<HashMap<String, String>> data_product;
    BinderData_hobby adapter_hobby;
    /**
     * These are the keys of the row maps; their values equal the literal bundle keys passed to the
     * detail screen, so changing a value here does not change what the detail screen receives.
     */
    static final String KEY_ID="id";
    static final String KEY_CODE="code";
    static final String KEY_TIEUDE="tieude";
    static final String KEY_ICON="icon";
    static final String KEY_MUSICTIME="musictime";
    static final String KEY_CLICK="click";
    static final String KEY_DOWLOAD="download";
    static final String KEY_STAR="star";
    static final String KEY_UPDATECONTENT="updatecontent";
    static final String KEY_UPDATETIME="updatetime";
    static final String KEY_CATEGORY="category";
    static final String KEY_PRODULINK="productlink";
    static final String KEY_USEFOR="usefor";
    static final String KEY_CONTENT="content";
    static final String KEY_DATE="date";
    static final String KEY_SIZE="size";
    static final String KEY_FORMAT="format";
    static final String KEY_STATUS="status";
    static final String KEY_ITEM="item";
    /**
     * Built at field initialisation with the activity as its context; every use below opens it and
     * closes it again within the same callback or click.
     */
    Database_hobby_music database_hobbyMusic = new Database_hobby_music(this);
    /**
     * Assigned in onCreate from the mainlink string resource; the full load and the search both
     * fetch this same URL and filter the result on the device.
     */
    String urlGetData_product;
    private ActionBar abar;
    Database_color dbcolor;
    /**
     * Holds a colour resource id, not a colour value: gettoolbar passes it both to
     * ContextCompat.getColor and to getDrawable.
     */
    int colortoolbar;
    SwipeMenuListView lv;
    private int mType;
    // One queue serves every load and search of the screen; it stops when the screen is destroyed.
    RequestQueue queue;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hobby);

        // dinh nghia file php lay du lieu san pham
        urlGetData_product = "https://"+this.getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_product.php";
        // Must be created before the showlist_music call at the end of onCreate, which adds its
        // first request to this queue.
        queue = Volley.newRequestQueue(this);
        if(getIntent() != null)
        {
            Intent intent = getIntent();
            // getIntExtra returns the default 0 when the launching intent carries no "type" value.
            mType = intent.getIntExtra("type",0);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // abar must be assigned here, before gettoolbar runs, since gettoolbar styles the bar and
        // sets its custom view through this field.
        abar=  getSupportActionBar();

        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button reloads the whole favourites list, replacing any search result
        // currently shown.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showlist_music();
            }
        });
        // The argument is the name of a string resource, resolved by gettoolbar through
        // getIdentifier, not the title text itself.
        gettoolbar("favorite");
        showlist_music();
    }


    @Override
    protected void onDestroy()
    {
        // Stopping the queue halts its cache and network dispatchers, so requests still waiting
        // are not processed after the screen is gone.
        queue.stop();
        super.onDestroy();
    }

    //su kien bam nut back tren thanh toolbar
    public  void onBackPressed()
    {
        super.onBackPressed();
        finish();
        // Called after finish so the closing screen slides out to the right while the previous one
        // slides in from the left.
        overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
    }
    /**
     * Loads the full favourites list. It queues a GET for every product; when the answer arrives,
     * it matches the products against the stored favourite codes and rebinds the list. The
     * swipe-to-delete menu is installed right away, before the answer arrives.
     */
    public void showlist_music()
    {
        if(handler!= null)
        {
            // Passing null removes every pending runnable and message of that handler, which stops
            // the text cycle started by loading().
            handler.removeCallbacksAndMessages(null);
        }
        //connect listview
        lv = findViewById(R.id.list);
        tv = findViewById(R.id.tv1);
        // The response below still writes the count message into tv, but this call leaves it
        // hidden.
        tv.setVisibility(View.GONE);
        ((FloatingActionButton)findViewById(R.id.fab)).setImageResource(0);
        //mang de dua data vao select a
        arrayProduct = new ArrayList<Product>();
        // Volley delivers both listeners on the main thread, so they can touch views and fields
        // directly.
        JsonArrayRequest arrrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_product, null,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        // clear arrayProduct
                        arrayProduct.clear();
                        //get data By json
                        for (int i = 0; i < response.length(); i++)
                        {
                            // Each array element is parsed on its own: a missing key or wrong type
                            // throws for that element only, which is skipped with a toast while
                            // the rest are still added; three elements with the second lacking
                            // "Star" give two products and one toast.
                            try
                            {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Arguments follow the Product constructor's order, in which Item
                                // comes between Updatecontent and Category, not the order of the
                                // map keys below.
                                arrayProduct.add(new Product(
                                        jsonObject.getInt("Id"),
                                        jsonObject.getString("Code"),
                                        jsonObject.getString("Title"),
                                        jsonObject.getString("Icon"),
                                        jsonObject.getString("Musictime"),
                                        jsonObject.getInt("Click"),
                                        jsonObject.getInt("Download"),
                                        jsonObject.getDouble("Star"),
                                        jsonObject.getString("Updatecontent"),
                                        jsonObject.getString("Item"),
                                        jsonObject.getString("Category"),
                                        jsonObject.getString("Updatetime"),
                                        jsonObject.getString("Productlink"),
                                        jsonObject.getString("Usefor"),
                                        jsonObject.getString("Content"),
                                        jsonObject.getString("Date"),
                                        jsonObject.getDouble("Size"),
                                        jsonObject.getString("Format"),
                                        jsonObject.getInt("Status")));
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                Toast.makeText(Hobby.this, "Lỗi 1", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // binder data
                        data_product = new ArrayList<HashMap<String, String>>();
                        // The database is only opened when the server returned at least one
                        // product; otherwise the empty list and the no-favourites message are
                        // shown.
                        if(arrayProduct.size()!=0)
                        {
                            //goi database
                            database_hobbyMusic.open();
                            if(database_hobbyMusic.getData() !="")
                            {
                                // The outer loop runs over favourite indices and the inner one
                                // finds the first server product with that code. Rows therefore
                                // follow the stored favourite order, and a stored code absent from
                                // the server adds no row. For example, favourites [B, X, A]
                                // against server [A, B] give rows B then A.
                                for (int k = 0; k < database_hobbyMusic.getidmax(); k++)
                                {
                                    for(int q=0; q<arrayProduct.size(); q++)
                                    {
                                        if(arrayProduct.get(q).getCode().equals(database_hobbyMusic.getcode(k)))
                                        {
                                            HashMap<String, String> product = new HashMap<String, String>();
                                            product.put(KEY_ID, String.valueOf(arrayProduct.get(q).getId()));
                                            product.put(KEY_CODE, arrayProduct.get(q).getCode());
                                            product.put(KEY_TIEUDE, arrayProduct.get(q).getTitle());
                                            product.put(KEY_ICON, arrayProduct.get(q).getIcon());
                                            product.put(KEY_MUSICTIME, arrayProduct.get(q).getMusictime());
                                            product.put(KEY_CLICK, String.valueOf(arrayProduct.get(q).getClick()));
                                            product.put(KEY_DOWLOAD, String.valueOf(arrayProduct.get(q).getDownload()));
                                            product.put(KEY_STAR, String.valueOf(arrayProduct.get(q).getStar()));
                                            product.put(KEY_UPDATECONTENT, arrayProduct.get(q).getUpdatecontent());
                                            product.put(KEY_UPDATETIME, arrayProduct.get(q).getUpdatetime());
                                            product.put(KEY_CATEGORY, arrayProduct.get(q).getCategory());
                                            product.put(KEY_PRODULINK, arrayProduct.get(q).getProductlink());
                                            product.put(KEY_USEFOR, arrayProduct.get(q).getUsefor());
                                            product.put(KEY_CONTENT, arrayProduct.get(q).getContent());
                                            product.put(KEY_DATE, arrayProduct.get(q).getDate());
                                            product.put(KEY_SIZE, String.valueOf(arrayProduct.get(q).getSize()));
                                            product.put(KEY_FORMAT, arrayProduct.get(q).getFormat());
                                            product.put(KEY_STATUS, String.valueOf(arrayProduct.get(q).getStatus()));
                                            product.put(KEY_ITEM, arrayProduct.get(q).getItem());
                                            data_product.add(product);
                                            // Stops at the first server product with the code, so
                                            // one stored code yields at most one row even if the
                                            // server lists that code twice.
                                            break;
                                        }
                                    }
                                }
                            }
                            // Closed inside the same branch that opened it, so close is never
                            // reached without a matching open.
                            database_hobbyMusic.close();
                        }
                        else
                        {//xoá giữ liệu hobby
                            // data_product was just created empty, so this leaves it empty.
                            data_product.clear();
                        }
                        if(data_product.size()!=0)
                        {
                            // The count is the number of rows actually built; for example, 3
                            // stored codes of which 2 exist on the server give 2.
                            tv.setText("Bạn có "+data_product.size()+" "+ getString(R.string.product).toLowerCase()+" yêu thích");
                        }
                        else
                        {
                            tv.setText("Bạn không có sản phẩm yêu thích nào");
                        }
                        //truyen du lieu tu bai hat vao class
                        adapter_hobby = new BinderData_hobby(Hobby.this, data_product);
                        //show list
                        lv.setAdapter(adapter_hobby);
                        // su ly su kien click vao listview
                        lv.setOnItemClickListener((parent, view, position, id) ->
                        {
                            // Every field is sent as a string, numbers included, since the row
                            // maps store String.valueOf of each number.
                            Intent intent = new Intent();
                            intent.setClass(Hobby.this, Themed_music_player_Detail.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", data_product.get(position).get(KEY_ID));
                            bundle.putString("code", data_product.get(position).get(KEY_CODE));
                            bundle.putString("tieude", data_product.get(position).get(KEY_TIEUDE));
                            bundle.putString("icon", data_product.get(position).get(KEY_ICON));
                            bundle.putString("musictime", data_product.get(position).get(KEY_MUSICTIME));
                            bundle.putString("click", data_product.get(position).get(KEY_CLICK));
                            bundle.putString("download", data_product.get(position).get(KEY_DOWLOAD));
                            bundle.putString("star", data_product.get(position).get(KEY_STAR));
                            bundle.putString("updatecontent", data_product.get(position).get(KEY_UPDATECONTENT));
                            bundle.putString("updatetime", data_product.get(position).get(KEY_UPDATETIME));
                            bundle.putString("item", data_product.get(position).get(KEY_ITEM));
                            bundle.putString("category",data_product.get(position).get(KEY_CATEGORY));
                            bundle.putString("productlink", data_product.get(position).get(KEY_PRODULINK));
                            bundle.putString("usefor", data_product.get(position).get(KEY_USEFOR));
                            bundle.putString("content", data_product.get(position).get(KEY_CONTENT));
                            bundle.putString("date", data_product.get(position).get(KEY_DATE));
                            bundle.putString("size", data_product.get(position).get(KEY_SIZE));
                            bundle.putString("format", data_product.get(position).get(KEY_FORMAT));
                            bundle.putString("status", data_product.get(position).get(KEY_STATUS));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        });
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A failed load leaves the previous adapter and rows on screen.
                        Toast.makeText(Hobby.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(arrrayRequest);
        // Volley's cache is emptied each time a request is queued, so responses stored by earlier
        // loads are not kept for later ones.
        queue.getCache().clear();
        //xóa item trong listview bằng cách kéo
        setSwipeListView();
    }
    /**
     * Shows tv and cycles its text through three strings: the first after one second, then the
     * next every two seconds, wrapping back to the first. It keeps reposting itself until the
     * handler's callbacks are removed.
     */
    public void loading(final TextView tv)
    {
        tv.setVisibility(View.VISIBLE);
        // A new handler replaces the field on every call, and run() posts through whatever handler
        // the field holds at that moment.
        handler = new Handler();
        final Runnable r = new Runnable()
        {
            // Kept per runnable, so each call to loading starts its own count at 0.
            int count = 0;

            public void run()
            {
                // Trace: runs at 1 s, 3 s, 5 s and 7 s give count 1, 2, 3, then 1 again after the
                // reset, showing uploading1, uploading2, uploading3 and uploading1.
                count++;

                if (count == 1)
                {
                    tv.setText(R.string.uploading1);
                }else if(count == 2)
                {
                    tv.setText(R.string.uploading2);
                }else if(count == 3)
                {
                    tv.setText(R.string.uploading3);
                }

                // Resetting to 0 makes the next run's increment land on 1.
                if (count == 3) count = 0;

                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(r, 1000);
    }

    // Ham hien list va tim kiem trong list bai hat
    public void searchlist_music(final String query)
    {
        //connect listview
        tv =  (TextView) findViewById(R.id.tv1);
        // The views are looked up again so the method does not depend on showlist_music having run
        // first.
        lv = (SwipeMenuListView) findViewById(R.id.list);
        //mang de dua data vao select a
        arrayProduct = new ArrayList<Product>();
        // A list still waiting for its answer is dropped, so an earlier query cannot answer last.
        queue.cancelAll(request -> true);
        // The whole product list is fetched again for each query and filtered here; query must
        // already be lower case, since only the title side is lowered below.
        JsonArrayRequest arrrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_product, null,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        // clear arrayProduct
                        arrayProduct.clear();

                        //goi database
                        database_hobbyMusic.open();

                        //get data By json
                        if(database_hobbyMusic.getData()!="")
                        {
                            // Server elements drive the outer loop, so search results keep the
                            // server's order, unlike showlist_music, whose rows follow the
                            // favourites order.
                            for (int i = 0; i < response.length(); i++)
                            {
                                try
                                {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    // A product passes when its code matches a stored favourite
                                    // and its lower-cased title contains the query. An empty query
                                    // matches every favourite, and the title "Rain Song" matches
                                    // the query "rain".
                                    for (int k = 0; k < database_hobbyMusic.getidmax(); k++)
                                    {
                                        if ((jsonObject.getString("Code").equals(database_hobbyMusic.getcode(k))) && jsonObject.getString("Title").toLowerCase().contains(query))
                                        {
                                            arrayProduct.add(new Product(
                                                    jsonObject.getInt("Id"),
                                                    jsonObject.getString("Code"),
                                                    jsonObject.getString("Title"),
                                                    jsonObject.getString("Icon"),
                                                    jsonObject.getString("Musictime"),
                                                    jsonObject.getInt("Click"),
                                                    jsonObject.getInt("Download"),
                                                    jsonObject.getDouble("Star"),
                                                    jsonObject.getString("Updatecontent"),
                                                    jsonObject.getString("Item"),
                                                    jsonObject.getString("Category"),
                                                    jsonObject.getString("Updatetime"),
                                                    jsonObject.getString("Productlink"),
                                                    jsonObject.getString("Usefor"),
                                                    jsonObject.getString("Content"),
                                                    jsonObject.getString("Date"),
                                                    jsonObject.getDouble("Size"),
                                                    jsonObject.getString("Format"),
                                                    jsonObject.getInt("Status")));
                                            // One match is enough, so a code stored twice among
                                            // the favourites still adds the product once.
                                            break;
                                        }
                                    }
                                }
                                catch (JSONException e)
                                {
                                    // A malformed element is skipped with a toast, and the other
                                    // elements are still checked.
                                    e.printStackTrace();
                                    Toast.makeText(Hobby.this, "Lỗi 1", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // binder data
                        data_product = new ArrayList<HashMap<String, String>>();
                        // Each product becomes a map with the same keys showlist_music uses, so
                        // the click handler and the swipe delete read both kinds of list alike.
                        if(arrayProduct.size()!=0)
                        {
                            for (int i = 0; i < arrayProduct.size(); i++)
                            {
                                HashMap<String, String> product = new HashMap<String, String>();
                                product.put(KEY_ID, String.valueOf(arrayProduct.get(i).getId()));
                                product.put(KEY_CODE, arrayProduct.get(i).getCode());
                                product.put(KEY_TIEUDE, arrayProduct.get(i).getTitle());
                                product.put(KEY_ICON, arrayProduct.get(i).getIcon());
                                product.put(KEY_MUSICTIME, arrayProduct.get(i).getMusictime());
                                product.put(KEY_CLICK, String.valueOf(arrayProduct.get(i).getClick()));
                                product.put(KEY_DOWLOAD, String.valueOf(arrayProduct.get(i).getDownload()));
                                product.put(KEY_STAR, String.valueOf(arrayProduct.get(i).getStar()));
                                product.put(KEY_UPDATECONTENT, arrayProduct.get(i).getUpdatecontent());
                                product.put(KEY_UPDATETIME, arrayProduct.get(i).getUpdatetime());
                                product.put(KEY_CATEGORY, arrayProduct.get(i).getCategory());
                                product.put(KEY_PRODULINK, arrayProduct.get(i).getProductlink());
                                product.put(KEY_USEFOR, arrayProduct.get(i).getUsefor());
                                product.put(KEY_CONTENT, arrayProduct.get(i).getContent());
                                product.put(KEY_DATE, arrayProduct.get(i).getDate());
                                product.put(KEY_SIZE, String.valueOf(arrayProduct.get(i).getSize()));
                                product.put(KEY_FORMAT, arrayProduct.get(i).getFormat());
                                product.put(KEY_STATUS, String.valueOf(arrayProduct.get(i).getStatus()));
                                product.put(KEY_ITEM, arrayProduct.get(i).getItem());
                                data_product.add(product);
                            }
                        }
                        else
                        {//xoá giữ liệu hobby
                            data_product.clear();
                        }
                        // Closed whatever the branch above did, since it was opened
                        // unconditionally at the start of the callback.
                        database_hobbyMusic.close();
                        if(data_product.size() !=0)
                        {
                            // Reports how many favourites matched; for example, 2 titles
                            // containing "rain" give a count of 2.
                            tv.setText("Tìm kiếm được "+data_product.size()+" "+ getString(R.string.product).toLowerCase());
                        }
                        else
                        {
                            tv.setText("Không tìm thấy "+ getString(R.string.product).toLowerCase());
                        }
                        //truyen du lieu tu bai hat vao class
                        adapter_hobby = new BinderData_hobby( Hobby.this, data_product);
                        //show list
                        lv.setAdapter(adapter_hobby);
                        // su ly su kien click vao listview
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            // Builds the same bundle as the full list's click handler, with po
                            // indexing the search results now held in data_product.
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int po, long id)
                            {
                                Intent intent = new Intent();
                                intent.setClass(Hobby.this, Themed_music_player_Detail.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("id", data_product.get(po).get(KEY_ID));
                                bundle.putString("code", data_product.get(po).get(KEY_CODE));
                                bundle.putString("tieude", data_product.get(po).get(KEY_TIEUDE));
                                bundle.putString("icon", data_product.get(po).get(KEY_ICON));
                                bundle.putString("musictime", data_product.get(po).get(KEY_MUSICTIME));
                                bundle.putString("click", data_product.get(po).get(KEY_CLICK));
                                bundle.putString("download", data_product.get(po).get(KEY_DOWLOAD));
                                bundle.putString("star", data_product.get(po).get(KEY_STAR));
                                bundle.putString("updatecontent", data_product.get(po).get(KEY_UPDATECONTENT));
                                bundle.putString("updatetime", data_product.get(po).get(KEY_UPDATETIME));
                                bundle.putString("item", data_product.get(po).get(KEY_ITEM));
                                bundle.putString("category",data_product.get(po).get(KEY_CATEGORY));
                                bundle.putString("productlink", data_product.get(po).get(KEY_PRODULINK));
                                bundle.putString("usefor", data_product.get(po).get(KEY_USEFOR));
                                bundle.putString("content", data_product.get(po).get(KEY_CONTENT));
                                bundle.putString("date", data_product.get(po).get(KEY_DATE));
                                bundle.putString("size", data_product.get(po).get(KEY_SIZE));
                                bundle.putString("format", data_product.get(po).get(KEY_FORMAT));
                                bundle.putString("status", data_product.get(po).get(KEY_STATUS));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // The previous rows stay on screen when a search request fails.
                        Toast.makeText(Hobby.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(arrrayRequest);
        // Empties the cache the same way showlist_music does after queuing.
        queue.getCache().clear();
    }

    //tao toolbar tren trang
    private void gettoolbar(String tieude)
    {
        // Colours the status bar and action bar from the stored toolbar colour, then installs a
        // centred custom title view whose text is the string resource named by tieude.
        dbcolor = new Database_color(this);
        dbcolor.open();
        // When this check on getData passes, the colour at index getidmax() minus one is used;
        // otherwise text_blue is the fallback.
        if(dbcolor.getData()!="")
        {
            colortoolbar = dbcolor.getcd(dbcolor.getidmax()-1);
        }
        else
        {
            colortoolbar = R.color.text_blue;
        }
        // Closed before the colour is applied, since only the id read above is needed.
        dbcolor.close();

        // change color statusbar
        Window window = getWindow();
        // Clearing the translucent flag and asking the window to draw system bar backgrounds are
        // both needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
        }

        // The same colour id is loaded as a drawable here, so the action bar and status bar show
        // one colour.
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));

        LayoutInflater inflator = getLayoutInflater();
        // Inflated with no parent; the layout parameters are supplied instead when the view
        // becomes the action bar's custom view.
        View v = inflator.inflate(R.layout.action_bar_home, null);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView textViewTitle = (TextView)v.findViewById(R.id.actionbar_textview);
        // tieude must name an existing string resource, because getIdentifier returns 0 for an
        // unknown name and getString(0) throws; "favorite" shows that string upper-cased in a
        // serif face.
        textViewTitle.setText(Html.fromHtml("<font face=\"serif\">"+getString(getResources().getIdentifier(tieude, "string", getPackageName())).toUpperCase()+"</font>"));

        abar.setCustomView(v,layoutParams);
        abar.setDisplayShowCustomEnabled(true);
        // The built-in title is hidden because the custom view already shows it.
        abar.setDisplayShowTitleEnabled(false);
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }

    //tao menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sothich, menu);

        //search thanh toolbar
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view is cast directly to SearchView, so the menu resource must
        // declare it that way.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The hint is looked up by resource name, the same way gettoolbar resolves its title.
        searchView.setQueryHint(this.getString(getResources().getIdentifier("search", "string", getPackageName())));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false lets the SearchView perform its default submit action; filtering
                // happens only on text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                // Lower-casing here pairs with the title being lower-cased in searchlist_music,
                // which makes the match case-insensitive. Each keystroke starts a new download,
                // and searchlist_music cancels the previous one.
                s =s.toLowerCase();
                searchlist_music(s);
                return true;
            }
        });
        return true;
    }

    //su kien khi click vào phần tử trên thanh toolbar
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // delete_all breaks out and falls through to the superclass result; the home arrow returns
        // true after handling the back navigation.
        switch (item.getItemId())
        {
            case R.id.delete_all:
                showDialog_delete();
                break;
            case android.R.id.home:   //su kien nut back
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Asks for confirmation in a dialog built from the input_user_name layout; it is not
     * cancelable, so back or outside taps do not close it and only its two buttons do.
     */
    private void showDialog_delete()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // getIdentifier returns a resource id, so the int overload of setTitle is used.
        builder.setTitle(getResources().getIdentifier("deleteall", "string", getPackageName()));
        builder.setIcon(R.drawable.remove);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View sub = inflater.inflate(R.layout.input_user_name, null);
        builder.setView(sub);

        // The dialog is shown before its buttons are wired; the buttons live in sub, so the
        // listeners set afterwards still take effect.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        final TextView tv= sub.findViewById(R.id.tv1);
        tv.setText(getResources().getIdentifier("delete_guide", "string", getPackageName()));

        Button delete = sub.findViewById(R.id.button_deleteall);
        delete.setText(getResources().getIdentifier("deleteall", "string", getPackageName()));
        delete.setAllCaps(true);
        delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                database_hobbyMusic.open();
                // Clears the whole favourites table; the reload below then shows the no-favourites
                // message once the server answers.
                database_hobbyMusic.DeleteAll();
                database_hobbyMusic.close();
                alertDialog.cancel();
                // Reloads rather than only clearing the adapter, so the rows and message come from
                // the same path as every other refresh.
                showlist_music();
            }
        });

        Button exit = sub.findViewById(R.id.button_exit);
        exit.setText(getResources().getIdentifier("exit", "string", getPackageName()));
        exit.setAllCaps(true);
        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.cancel();
            }
        });
    }
    /**
     * Gives every row a red delete action and, when it is pressed, asks for confirmation before
     * removing that row's favourite and reloading the full list.
     */
    private void setSwipeListView()
    {
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu) {
                // A new item is built for each row's swipe menu, so each row has exactly one
                // action, at index 0.
                SwipeMenuItem delete = new SwipeMenuItem(Hobby.this);
                delete.setBackground(new ColorDrawable(Hobby.this.getResources().getColor(R.color.text_red)));
                delete.setWidth(200);
                delete.setIcon(R.drawable.ic_bin);
                delete.setTitle(getResources().getIdentifier("delete", "string", Hobby.this.getPackageName()));
                delete.setTitleSize(14);
                delete.setTitleColor(getResources().getColor(R.color.text_grey));
                menu.addMenuItem(delete);
            }
        };
        adapter_hobby = new BinderData_hobby(Hobby.this, data_product);
        lv.setMenuCreator(creator);
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            // po is the swiped row's position in data_product, and index is the pressed action,
            // which is always 0 here.
            @Override
            public boolean onMenuItemClick(final int po, SwipeMenu menu, int index)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(Hobby.this);
                builder.setTitle(getResources().getIdentifier("deleteornot", "string", getPackageName()));
                builder.setIcon(R.drawable.erase1);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(Hobby.this);
                View sub = inflater.inflate(R.layout.input_user_name, null);
                builder.setView(sub);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                Button delete = sub.findViewById(R.id.button_deleteall);
                delete.setText(getResources().getIdentifier("delete", "string", getPackageName()));
                delete.setAllCaps(true);
                // Pressing delete removes only the swiped row's favourite, then reloads the full
                // list even if a search result was showing.
                delete.setOnClickListener(v ->
                {
                    database_hobbyMusic.open();
                    // The favourite is found by the code of the swiped row, so rows dropped for
                    // having no server match, or a search result list, do not shift it.
                    database_hobbyMusic.DeleteCode(data_product.get(po).get(KEY_CODE));
                    database_hobbyMusic.close();
                    alertDialog.cancel();
                    // The reload rebuilds data_product, so positions used by later swipes match
                    // the new rows.
                    showlist_music();
                });

                Button exit = sub.findViewById(R.id.button_exit);
                exit.setText(getResources().getIdentifier("exit", "string", getPackageName()));
                exit.setAllCaps(true);
                exit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancelling closes the dialog and leaves the favourite stored.
                        alertDialog.cancel();
                    }
                });
                return true;
            }
        });
    }
}
