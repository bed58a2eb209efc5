/*
 * Shows the signed-in user's notifications, fetched as one JSON array from a server and filtered
 * on the device by the username read from the local user table. It also lets the user open a
 * notification's link, delete one row after a swipe, delete all of them from the toolbar menu, or
 * narrow the list by title as they type. onCreate must run first, since it builds the Volley queue
 * that every request goes through. onCreateView then builds the URLs, applies the stored toolbar
 * color and background, starts the first load and wires the swipe menu. The load, the search and
 * both deletes share the fields username, data_notifi, lv and tv; every click position is an index
 * into the data_notifi that the latest answer built.
 */
package son.music.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.BinderData.BinderData_notifi;
import son.music.Database.Database_color;
import son.music.Database.Database_nen;
import son.music.Database.Database_user;
import son.music.R;
import son.music.Serializable.Notifi;

/**
 * The fragment owns its list view and request queue, and rebuilds its whole screen after each
 * delete by detaching and reattaching itself.
 */
public class Fragment_notifi extends Fragment {
    private static final String TAG = "Fragment_notifi";
    /**
     * Filled in onCreateView from the R.string.mainlink host, so no request can be built before
     * the view exists.
     */
    String urlGetData_notifi,urlDelete_notifi,urlDelete_allnotifi_user;
    /**
     * The rows behind the adapter; each GET answer replaces it, and click and swipe positions are
     * read from whichever list is current at click time.
     */
    List<HashMap<String, String>> data_notifi;
    /**
     * Parsed entries for the current user, turned into the map rows of data_notifi.
     */
    ArrayList<Notifi> arrayNotifi;
    BinderData_notifi adapter_notifi;
    ConstraintLayout ctl;
    Database_user db_user;
    TextView tv;
    /**
     * Set only when the local user table yields data; it is both the filter for fetched entries
     * and the form value of the delete-all request.
     */
    String username;
    /**
     * Assigned in ShowNotifilist, which therefore has to run before setSwipeListView uses it.
     */
    private SwipeMenuListView lv;
    Database_color dbcolor;
    Database_nen dbnen;
    /**
     * Holds a color resource id, either the stored one or R.color.text_blue, and is used as a
     * drawable resource.
     */
    int colortoolbar;
    // One queue serves every load, search and delete of the tab, from its creation to its destruction.
    RequestQueue requestQueue;
    /**
     * These keys name the map columns; the click and delete code reads "id" and "linknotifi" as
     * literals, so those two must stay equal to KEY_ID and KEY_Link.
     */
    static final String KEY_ID = "id";
    static final String KEY_tieude = "title";
    static final String KEY_Dates = "dates";
    static final String KEY_Link = "linknotifi";
    static final String KEY_User = "user";

    public Fragment_notifi() {
        // Required empty public constructor
    }
    /**
     * Returns a fragment with an empty argument bundle.
     */
    public static Fragment_notifi newInstance(String param1, String param2) {
        Fragment_notifi fragment = new Fragment_notifi();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host would not call onCreateOptionsMenu, and the search and delete-all
        // items would not appear.
        setHasOptionsMenu(true);
        // Built here, before onCreateView, because ShowNotifilist queues a request during view
        // creation.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        // No answer may come to the tab once it is gone: it has no context left to show it with.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifi, container, false);
        //Khởi tạo biến url
        urlGetData_notifi = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_notifi.php";
        urlDelete_allnotifi_user= "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/delete_allnotifi_user.php";
        urlDelete_notifi= "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/delete_notifi.php";
        ctl = view.findViewById(R.id.ctl1);
        //set màu toolbar
        dbcolor= new Database_color(getContext());
        dbcolor.open();

        // When the color table yields data, the value at row getidmax()-1 is used; otherwise the
        // default blue.
        if(!"".equals(dbcolor.getData())){
            colortoolbar= dbcolor.getcd(dbcolor.getidmax()-1);
        }
        else{
            colortoolbar= R.color.text_blue;
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        dbcolor.close();
        //set hình nền

        Drawable drawable;
        dbnen= new Database_nen(getContext());
        dbnen.open();
        String urlBackground;
        // The stored number becomes a resource name; for example a stored 3 gives "drawable/a3",
        // looked up in the app's own package.
        if(!"".equals(dbnen.getData())){
            int hinh= dbnen.getcd(dbnen.getidmax()-1);
            urlBackground = "drawable/a"+hinh;
            int imageResource = getContext().getApplicationContext().getResources().getIdentifier(urlBackground, null, getContext().getApplicationContext().getPackageName());
             drawable = ResourcesCompat.getDrawable(getResources(), imageResource, null);
           // With no stored background the layout's own background stays in place.
           ctl.setBackground(drawable);

        }

        dbnen.close();
        //Hiển thị thông báo

        ShowNotifilist(view);

        setSwipeListView();


        return view;

    }

    /**
     * Starts an asynchronous load: the list and the count text change only when the answer
     * arrives, not when this method returns.
     */
    public void ShowNotifilist(final View view){

        lv= view.findViewById(R.id.list);
        tv = view.findViewById(R.id.tv1);
        db_user= new Database_user(getContext());
        db_user.open();
        // With no user data no request is sent, username keeps its earlier value and the count
        // text keeps its layout text.
        if(!db_user.getData().equals("")) {
            //get user
            username=db_user.gettd(db_user.getidmax() - 1);
            arrayNotifi = new ArrayList<>();
            // The whole notification set is fetched; selecting the current user's entries happens
            // in the callback, not on the server.
            requestQueue.add(new JsonArrayRequest(Request.Method.GET, urlGetData_notifi, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    arrayNotifi.clear();
                    // Reads the array backwards: with three entries, indices 2, 1 and 0 are
                    // visited, so the server's last entry is shown first.
                    for (int i = response.length() - 1; i >= 0; i--) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            //show notication by user
                            if (jsonObject.getString("User").equals(username)) {
                                arrayNotifi.add(new Notifi(jsonObject.getInt("Id"), jsonObject.getString("Title"), jsonObject.getString("Dates"), jsonObject.getString("Linknotifi"), jsonObject.getString("User")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT).show();
                        }

                    }
                    // Picks between the count text and the empty text; with two matching entries
                    // the text carries the number 2 and the lowercased notifi string.
                    if(arrayNotifi.size()!=0)
                    tv.setText("Bạn có " + arrayNotifi.toArray().length + " " +getString(R.string.notifi).toLowerCase());
                    else
                        tv.setText("Chưa có " +getString(R.string.notifi).toLowerCase());
                    // Each entry becomes one map keyed by the KEY_ constants, the form the adapter
                    // is given.
                    data_notifi = new ArrayList<HashMap<String, String>>();

                    if(arrayNotifi.size()!=0) {
                        for (int j = 0; j < arrayNotifi.size(); j++) {
                            HashMap<String, String> map = new HashMap<>();

                            map.put(KEY_ID, String.valueOf(arrayNotifi.get(j).getId()));
                            map.put(KEY_tieude, arrayNotifi.get(j).getTitle());
                            map.put(KEY_Dates, arrayNotifi.get(j).getDates());
                            map.put(KEY_Link, arrayNotifi.get(j).getLinknotifi());
                            map.put(KEY_User, arrayNotifi.get(j).getUser());
                            data_notifi.add(map);
                        }
                    }else
                        data_notifi.clear();
                    // A new adapter replaces the old one on every answer, so the list always shows
                    // exactly the last result.
                    adapter_notifi = new BinderData_notifi(getActivity(), data_notifi);
                    lv.setAdapter(adapter_notifi);
                    //set chế độ click
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                final int po, long id) {
                             //Click vào item sẽ truy cập đến trang web chứa thông báo
                            //nếu trong thông báo không có link sẽ không xảy ra
                            if(!data_notifi.get(po).get("linknotifi").equals("")) {
                                Intent viewIntent =
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(data_notifi.get(po).get("linknotifi")));
                                startActivity(viewIntent);
                            }
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(),"Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
               }
            }));

            // Emptying the response cache keeps later GETs of this URL from being answered from an
            // earlier stored copy.
            requestQueue.getCache().clear(); //Xóa cache request
        }
        // Closed on both paths, whether or not a user was found.
        db_user.close();
    }
    /**
     * Gives every row of lv one left-swipe action, a red delete item, whose tap opens a
     * confirmation dialog.
     */
    private void setSwipeListView()
    {
        // Create Swipe menu khi vuốt sang trái

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // Create item delete
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());                 deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.text_red)));

                deleteItem.setWidth(200);

                deleteItem.setIcon(R.drawable.ic_bin);

                deleteItem.setTitle(R.string.delete);

                deleteItem.setTitleSize(14);

                deleteItem.setTitleColor(getResources().getColor(R.color.text_grey));

                menu.addMenuItem(deleteItem);
            }
        };

        adapter_notifi = new BinderData_notifi(getActivity(), data_notifi);

        // Relies on lv already being assigned by ShowNotifilist.
        lv.setMenuCreator(creator);
        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int po, SwipeMenu menu, int index) {
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(getContext());

                builder.setTitle(R.string.deleteornot);
                builder.setIcon(R.drawable.erase1);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // The dialog reuses the input_user_name layout, so that layout must hold the
                // button_deleteall and button_exit buttons.
                final View view = inflater.inflate(R.layout.input_user_name, null);
                builder.setView(view);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                Button btnsub = view.findViewById(R.id.button_deleteall);
                btnsub.setText(R.string.delete);
                btnsub.setAllCaps(true);
                btnsub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is taken from the row map at the swiped position under the KEY_ID
                        // column.
                        String idno= data_notifi.get(po).get("id");

                        // Only queues the POST; the result comes later, after the refresh below
                        // has already run.
                        DeleteNotifi(idno);

                        alertDialog.cancel();
                        //refresh fragment
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ft.setReorderingAllowed(false);
                        }
                        // commitNow runs each transaction at once, so the attach below always
                        // follows a finished detach.
                        ft.detach(Fragment_notifi.this).commitNow();
                        getFragmentManager().beginTransaction().attach(Fragment_notifi.this).commitNow();
                    }
                });
                Button btncancel= view.findViewById(R.id.button_exit);
                btncancel.setText(R.string.exit);
                btncancel.setAllCaps(true);
                btncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();

                    }
                });
                return true;
            }
        });
    }
    //--------------------------set menu toolbar------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu_notifi resource must provide the search item, with a SearchView as its action
        // view, and the delete_all item.
        inflater.inflate(R.menu.menu_notifi, menu);

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) searchItem.getActionView();

        // Starts the search field collapsed each time the menu is built.
        searchView.onActionViewCollapsed();
         //Tìm kiếm
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit handling to the SearchView; the list is already
                // filtered while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased and the titles are lowercased in searchlistview, so
                // "Song" matches a title "New SONG".
                newText= newText.toLowerCase();
                // Every keystroke sends a new full GET; the cancel inside searchlistview keeps
                // only the newest one alive.
                searchlistview(newText);
                return false;

            }
        });
        //Khi đóng tìm kiếm
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search reloads the full list of the user's notifications.
                ShowNotifilist(getView());
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // delete_all opens the confirmation; search needs nothing here because its SearchView
        // handles itself.
        switch (item.getItemId()) {

            case R.id.delete_all:
                //alert dialog ask delete all
                showDeleteDialog();
                break;
            case R.id.search:
                break;
        }
        return super.onOptionsItemSelected(item);


    }
    /**
     * Builds the confirm dialog for deleting every notification of the user, on the same layout as
     * the single delete.
     */
    private void showDeleteDialog() {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.delete_allnotifi);
        builder.setIcon(R.drawable.remove);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.input_user_name, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView tv_max = view.findViewById(R.id.tv1);
        // The tv1 view of the dialog layout is reused to show the guide text.
        tv_max.setText(R.string.delete_guidenotifi);
        Button btnsub = view.findViewById(R.id.button_deleteall);
        btnsub.setText(R.string.deleteall);
        btnsub.setAllCaps(true);
        btnsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //delete all
                    Deleteall_notifiuser(username);

                alertDialog.cancel();
                //refresh fragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                ft.detach(Fragment_notifi.this).commitNow();
                getFragmentManager().beginTransaction().attach(Fragment_notifi.this).commitNow();

            }
        });
        Button btncancel= view.findViewById(R.id.button_exit);
        btncancel.setText(R.string.exit);
        btncancel.setAllCaps(true);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.cancel();

            }
        });
    }
    /**
     * Posts the username as form field Username; the list reloads only on a "success" reply.
     */
    public void Deleteall_notifiuser(final String username) {
        // Shows the username being sent before the request is queued.
        Toast.makeText(getContext(),username, Toast.LENGTH_SHORT).show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlDelete_allnotifi_user,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply is trimmed first, so a body like " success\n" still counts;
                        // any other text shows the delete-error toast.
                        if (response.trim().equals("success")) {
                            Toast.makeText(getContext(), "Xóa thành công", Toast.LENGTH_SHORT).show();
                            //the list shown before the delete was stored is read again
                            if (getView() != null) ShowNotifilist(getView());

                        }
                        else {
                            Toast.makeText(getContext(), "Lỗi xóa!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(),"Xảy ra lỗi!", Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Username",username);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Deletes one notification by posting its id as form field Idno, with the same success
     * handling as the delete-all.
     */
    public void DeleteNotifi(final String idno) {
        // Shows the id being sent before the request is queued.
        Toast.makeText(getContext(),idno, Toast.LENGTH_SHORT).show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlDelete_notifi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.trim().equals("success")) {
                            Toast.makeText(getContext(), "Xóa thành công", Toast.LENGTH_SHORT).show();
                            //the list shown before the delete was stored is read again
                            if (getView() != null) ShowNotifilist(getView());

                        }
                        else {
                            Toast.makeText(getContext(), "Lỗi xóa!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(),"Xảy ra lỗi!", Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // The value is the id text read from the row's "id" column.
                params.put("Idno",idno);

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Fetches the full set again and keeps the current user's entries whose lowercased title
     * contains sea; the caller lowercases sea.
     */
    public void searchlistview(final String sea)
    {
        // Looked up from getView() each call, so this must only run while the fragment has a view.
        tv=getView().findViewById(R.id.tv1);
        lv= getView().findViewById(R.id.list);
        // A new list per search, so the rows built in the callback come only from this query's
        // answer.
        arrayNotifi= new ArrayList<>();
        // A list still waiting for its answer is dropped, so an earlier query cannot answer last; deletes go on.
        requestQueue.cancelAll(request -> request.getMethod() == Request.Method.GET);
        requestQueue.add(new JsonArrayRequest(Request.Method.GET, urlGetData_notifi, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayNotifi.clear();
                // Same backward read as the plain load, so search results keep the same order as
                // the full list.
                for(int i=response.length()-1; i>=0;i--)
                {
                    try {
                        JSONObject jsonObject= response.getJSONObject(i);

                        // Both tests must hold: for sea "rock", only entries of username whose
                        // title contains "rock" in any case are kept.
                        if(jsonObject.getString("User").equals(username)&&jsonObject.getString("Title").toLowerCase().contains(sea)) {
                            arrayNotifi.add(new Notifi(jsonObject.getInt("Id"), jsonObject.getString("Title"), jsonObject.getString("Dates"), jsonObject.getString("Linknotifi"), jsonObject.getString("User")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(),"Lỗi 1", Toast.LENGTH_SHORT).show();

                    }

                }

                // Rebuilt from scratch, so rows of an earlier search or load never remain.
                data_notifi= new ArrayList<HashMap<String, String>>();
                if(arrayNotifi.size()!=0) {
                    for(int j=0; j<arrayNotifi.size();j++)
                    {
                        HashMap<String, String> map= new HashMap<>();

                        map.put(KEY_ID, String.valueOf(arrayNotifi.get(j).getId()));
                        map.put(KEY_tieude,arrayNotifi.get(j).getTitle());
                        map.put(KEY_Dates,arrayNotifi.get(j).getDates());
                        map.put(KEY_Link,arrayNotifi.get(j).getLinknotifi());
                        map.put(KEY_User,arrayNotifi.get(j).getUser());
                        data_notifi.add(map);
                    }
                }else
                    data_notifi.clear();
                // The count text switches to search wording, found or not found, in place of the
                // plain-load wording.
                if(data_notifi.size()!=0)
                   tv.setText("Tìm kiếm được "+data_notifi.size() +" " +getString(R.string.notifi).toLowerCase());
                else
                    tv.setText("Không tìm thấy " +getString(R.string.notifi).toLowerCase() );

                // A new adapter replaces whichever list was on screen.
                adapter_notifi = new BinderData_notifi(getActivity(), data_notifi);
                lv.setAdapter(adapter_notifi);
                // The same open-link rule as the plain load, read from the search's data_notifi
                // rows.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int po, long id) {
                        if(!data_notifi.get(po).get("linknotifi").equals("")) {
                            Intent viewIntent =
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(data_notifi.get(po).get("linknotifi")));
                            startActivity(viewIntent);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
            }
        }));

    }
}
