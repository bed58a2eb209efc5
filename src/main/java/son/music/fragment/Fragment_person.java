/*
 * Shows the user's profile screen, backed by a local login record and a remote account service.
 * onCreateView builds the server endpoints from R.string.mainlink and applies the saved toolbar
 * colour and background. When Database_user holds a login, it syncs the device's push token,
 * fetches the account list to find this user's id, score, wallet and avatar, and wires up the
 * account buttons; otherwise it offers login and registration. Login, registration and password
 * change each reload the full account list through GetData_useraccount and check the typed values
 * against it on the device. An avatar goes from the camera or document picker through
 * onActivityResult, a local copy under the MusicStore folder and a multipart upload, then to
 * Update_accoutavatar, with username, id, uploadCode and arrayUserAccount shared between these
 * callbacks.
 */
package son.music.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.Database.Database_color;
import son.music.Database.Database_nen;
import son.music.Database.Database_user;
import son.music.Download_Music;
import son.music.Help.CountingRequestBody;
import son.music.MyMusic;
import son.music.R;
import son.music.Serializable.MenuSP;
import son.music.Serializable.Token;
import son.music.Serializable.UserAccount;

/**
 * Fragment that keeps the logged-in user's server data in plain fields so the asynchronous Volley
 * and OkHttp callbacks can share it. It takes no arguments and rebuilds all of its screen state in
 * onCreateView, which is why login, logout and avatar changes refresh it by detaching and
 * reattaching the same instance.
 */
public class Fragment_person extends Fragment {

    /**
     * Avatar view, resized in onCreateView to a square one third of the screen width and filled by
     * Picasso once the account row names an avatar file.
     */
    ImageView imageview;
    /**
     * Text target for loadingimage when an upload finishes with uploadCode 2.
     */
    TextView textView5;
    private String cameraFilePath;
    /**
     * Overwritten with the "url" field of a successful upload reply before uploadCode picks what
     * to do with it.
     */
    private String url = "https://www.google.com";
    /**
     * Server URL of the last upload finished with uploadCode 1; the avatar path stores its URL in
     * urluploadavatar instead.
     */
    private String urluploadfile = "";
    private String urluploadavatar = "";
    /**
     * Upper-cased extension of the last file uploaded with uploadCode 1. For example, a reply URL
     * ending in "track.mp3" gives "MP3".
     */
    String typefile;
    /**
     * Menu rows whose Item matches sp1's selection, rebuilt by MyProcessEvent on each spinner
     * selection.
     */
    ArrayList<MenuSP> arrayMenu;
    /**
     * Server account rows shared by the login, registration, info and password handlers. The
     * callers replace it with a new list before GetData_useraccount fills it asynchronously. A
     * click handled before the reply arrives finds it empty, so its scan loop ends at once.
     */
    ArrayList<UserAccount> arrayUserAccount;
    /**
     * Username from the Database_user row at getidmax()-1. It is used as the token owner, in the
     * avatar URL folder and as the "fordername" upload field.
     */
    String username;
    /**
     * Local login store; code below opens it just before use and closes it afterwards.
     */
    Database_user database2;
    /**
     * Server token rows, held in reverse order of the JSON array.
     */
    ArrayList<Token> arrayToken;
    /**
     * Text target for the upload animation and success text when uploadCode is 1.
     */
    TextView textView2;
    /**
     * Bar handed to uploadPDFfile; the progress listener checks it for null before posting changes
     * to it.
     */
    ProgressBar progressBar1;
    /**
     * Endpoint URLs, all assigned at the top of onCreateView. They must not be read before that.
     */
    String urlGetData_useraccount,urlInsertAcc,urlRenamefile,urlGetData_token,urlInsertToken,urlGetData_menu,urlUpdate_accountpass;
    String urlUpdate_useroftoken;
    private final int GALLERY = 1;
    Button bt_changepass,bt_logout,bt_update_accountinfo,bt_login,bt_registry,bt_musicoffline;
    Spinner sp1,sp2;
    /**
     * Size in megabytes, rounded to two decimals, of the last avatar copy that passed the 5 MB
     * limit.
     */
    Double file_size_avatar;
    /**
     * Server Id of the logged-in account, set when the account list reply matches username.
     * Update_accoutavatar sends it after an avatar upload.
     */
    int id;
    /**
     * wallet is the account's Wallet value parsed to an int and shown as a download count in tv3.
     * uploadCode tells the upload callbacks which branch to take: 1 file, 2 image text, 3 avatar.
     * Both avatar picker buttons set 3.
     */
    int wallet,uploadCode;
    TextView tv1,tv2,tv3;
    /**
     * Account score as a string from the server; it stays null until a matching account row is
     * found, and tv3 is only filled when it is non-null.
     */
    String score;
    /**
     * Avatar file name on the server; an empty value means Picasso is not asked to load anything.
     */
    String avatarlink = "" ;
    String urlUpdate_accountavatar,urlUpdate_accountinfo;
    /**
     * Gender value sent by the info dialog's save button. It starts as "Nam", and the radio group
     * listener overwrites it with R.string.male or R.string.female.
     */
    String gender = "Nam";
    /**
     * handler drives the text animation started by loading, and upload case 1 stops it.
     * handlerimage drives the one started by loadingimage.
     */
    Handler handler,handlerimage;
    /**
     * Colour resource id applied to the action bar background.
     */
    int colortoolbar;
    Button bt_myshop;
    /**
     * Request code for the document picker; onActivityResult switches on it to read the picked URI
     * from the result intent.
     */
    private static final int READ_REQUEST_CODE = 42;
    // Directory for local copies of picked files
    private static final String IMAGE_DIRECTORY = "/MusicStore";
    /**
     * Request code for the camera intent; its result carries no URI, so the path comes from
     * cameraFilePath.
     */
    private static final int CAMERA_REQUEST_CODE = 7;
    /**
     * Chunk and buffer size, 2048 bytes, used by copystream.
     */
    private static final int BUFFER_SIZE = 1024 * 2;
    Database_color dbcolor;
    Database_nen dbnen;
    /**
     * Root ScrollView that receives the saved background drawable.
     */
    ScrollView sclV;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment.
     */
    public Fragment_person() {
    }

    /**
     * Ignores both parameters and attaches an empty argument Bundle, so the fragment reads nothing
     * from its arguments.
     */
    public static Fragment_person newInstance(String param1, String param2) {
        Fragment_person fragment = new Fragment_person();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enables the options menu so onCreateOptionsMenu is called to inflate menu_person.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the profile layout and chooses between the logged-out screen and the logged-in
     * screen from Database_user. The logged-in screen starts two network requests, and their
     * replies fill fields and views after this method has returned. Click handlers attached here
     * reuse the fields those replies set. Detaching and reattaching this fragment runs the method
     * again, and that is how every state change redraws the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        urlRenamefile = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/renamefile.php";
        urlGetData_useraccount = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_useraccount.php";
        urlGetData_token = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_token.php";
        urlGetData_menu = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_menu.php";
        urlUpdate_accountpass = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_accountpass.php";
        urlUpdate_accountavatar = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_accountavatar.php";
        urlUpdate_accountinfo = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_accountinfo.php";
        urlUpdate_useroftoken = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_useroftoken.php";
        urlInsertAcc = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/insert_account.php";
        urlInsertToken = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/insert_token.php";
        sclV = view.findViewById(R.id.scrollView1);
        dbcolor = new Database_color(getContext());
        dbcolor.open();
        // With saved colour data, the value in row getidmax()-1 is used as a colour resource id;
        // otherwise text_blue is used. The action bar is then painted with getDrawable of that id.
        if(dbcolor.getData() != ""){
            colortoolbar = dbcolor.getcd(dbcolor.getidmax()-1);
        }else{
            colortoolbar = R.color.text_blue;
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        dbcolor.close();


        //Set nền
        dbnen = new Database_nen(getContext());
        dbnen.open();
        if(dbnen.getData() != ""){
            // The saved number names a drawable "a" plus that number; for example 5 gives
            // "drawable/a5". getIdentifier looks it up by name in this package, and the result
            // becomes the ScrollView background.
            int abc = dbnen.getcd(dbnen.getidmax()-1);
            String mDrawableName = "drawable/a"+abc;
            int resID = getContext().getApplicationContext().getResources().getIdentifier(mDrawableName , null , getContext().getApplicationContext().getPackageName());
            Drawable d = ResourcesCompat.getDrawable(getResources(), resID, null);
            sclV.setBackground(d);
        }
        dbnen.close();

        tv1 = view.findViewById(R.id.tv1);
        tv2 = view.findViewById(R.id.tv2);
        tv3 = view.findViewById(R.id.tv3);

        bt_changepass = view.findViewById(R.id.button_changepass);
        bt_logout = view.findViewById(R.id.button_logout);
        bt_update_accountinfo = view.findViewById(R.id.button_update_accountinfo);
        bt_login = view.findViewById(R.id.button_login);
        bt_registry = view.findViewById(R.id.button_registry);
        bt_myshop = view.findViewById(R.id.button_myshop);

        bt_musicoffline = view.findViewById(R.id.button_musicoffline);


        imageview = view.findViewById(R.id.imageView);
        // Reads the screen width in pixels and makes the avatar a square of one third of it; for
        // example, 1080 px gives a 360 x 360 view.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width   = displayMetrics.widthPixels;
        imageview.getLayoutParams().width= width/3;
        imageview.getLayoutParams().height= width/3;

        database2 = new Database_user(getContext());
        database2.open();
        String cd = database2.getData();
        // An empty getData result means no login is stored. Account-only buttons and the stats
        // line are hidden, and bt_login keeps its listener so the user can log in.
        if(cd.equals("")){
            tv1.setText(R.string.notlogin);
            tv2.setText(R.string.loginorsignup);
            tv3.setVisibility(View.GONE);
            bt_changepass.setVisibility(View.GONE);
            bt_logout.setVisibility(View.GONE);
            bt_update_accountinfo.setVisibility(View.GONE);
            bt_myshop.setVisibility(View.GONE);
            bt_login.setText(R.string.login);
        }else{
            // Logged-in branch, which first syncs this device's push token with the server's token
            // table.
            username = database2.gettd(database2.getidmax()-1);
            arrayToken = new ArrayList<>();
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            // Volley delivers this reply on the main thread, so the handler can show toasts and
            // call the other request helpers directly.
            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Method.GET, urlGetData_token, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            arrayToken.clear();
                            // Walks the array from last to first, so arrayToken holds the server
                            // rows in reverse order.
                            for (int i = response.length() - 1; i >= 0; i--) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    arrayToken.add(new Token(
                                            object.getInt("Id"),
                                            object.getString("TokenID"),
                                            object.getString("Username")
                                    ));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                                }
                            }
                            // Current device registration token from Firebase, compared against
                            // the stored rows and sent to the server when missing or changed.
                            String token = FirebaseInstanceId.getInstance().getToken();
                            if (arrayToken.size() != 0) {
                                String[] arrayToken1 = new String[arrayToken.size()];
                                // Index of the last token checked that belongs to another user
                                int vtten = -1;
                                // Scans until the first row owned by username. If that row's
                                // TokenID differs from this device's token, Update_Token moves the
                                // user to the new token. Rows owned by others set vtten to their
                                // index, so vtten ends at size-1 only when no row matched. For
                                // example, with 3 rows and no match vtten is 2 and a new row is
                                // inserted; a match at index 1 leaves vtten at 0 and nothing is
                                // inserted.
                                for (int i = 0; i < arrayToken.size(); i++) {
                                    arrayToken1[i] = arrayToken.get(i).getTokenID();
                                    if (arrayToken.get(i).getUsername().equals(username)) {
                                        if (!arrayToken1[i].equals(token)) {
                                            Update_Token(urlUpdate_useroftoken, username, token);
                                        }
                                        break;
                                    }
                                    vtten = i;
                                }
                                if(vtten == arrayToken.size()-1){
                                    Toast.makeText(getContext(),"token:"+token,Toast.LENGTH_LONG).show();
                                    InsertToken(urlInsertToken, token, username);
                                }
                            }else{
                                // An empty token table means this user has no row yet, so one is
                                // inserted directly.
                                Toast.makeText(getContext(),"token:"+token,Toast.LENGTH_LONG).show();
                                InsertToken(urlInsertToken, token, username);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getContext(),"Không tải được dữ liệu, kiểm tra kết nối internet",Toast.LENGTH_SHORT).show();
                        }
                    });
            // Each request gets its own new queue, and the queue's response cache is emptied
            // straight after the request is added.
            requestQueue.add(jsonObjectRequest);
            requestQueue.getCache().clear();

            // Greeting and last-login text come from the local record, not from the server reply.
            tv1.setText(getString(R.string.wellcome) + database2.gettd(database2.getidmax()-1)+"!");
            tv2.setText(getString(R.string.last_login) + database2.getdate(database2.getidmax()-1)+".");
            // Closed here; the button handlers below reopen database2 when they need it.
            database2.close();

            arrayUserAccount = new ArrayList<>();

            RequestQueue requestQueue1 = Volley.newRequestQueue(getContext());
            // Fetches every account row to find the one whose User equals username and to read its
            // id, score, wallet and avatar.
            JsonArrayRequest jsonObjectRequest1 = new JsonArrayRequest(Method.GET, urlGetData_useraccount, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            arrayUserAccount.clear();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    UserAccount useraccount = new UserAccount(
                                            object.getInt("Id"),
                                            object.getString("User"),
                                            object.getString("Pass"),
                                            object.getString("Wallet"),
                                            object.getString("Score"),
                                            object.getString("Hoten"),
                                            object.getString("Gioitinh"),
                                            object.getString("Email"),
                                            object.getString("Diachi"),
                                            object.getString("Dienthoai"),
                                            object.getString("Avatarlink")
                                    );
                                    arrayUserAccount.add(useraccount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                                }
                            }
                            int vtten;
                            // Stops at the first matching row. If no row matches, id, score,
                            // avatarlink and wallet keep their earlier values, so score stays null
                            // on a fresh view and tv3 is left as it is.
                            for(vtten = 0;vtten<arrayUserAccount.toArray().length;vtten++) {
                                String username_db = arrayUserAccount.get(vtten).getUser();
                                if (username.equals(username_db)) {
                                    id = arrayUserAccount.get(vtten).getId();
                                    score = arrayUserAccount.get(vtten).getScore();
                                    avatarlink= arrayUserAccount.get(vtten).getAvatarlink();
                                    wallet = Integer.parseInt(arrayUserAccount.get(vtten).getWallet());
                                    break;
                                }
                            }
                            if(!avatarlink.equals("")){
                                // The avatar URL is mainlink plus "/ListenAndLearnMusic/Account/"
                                // plus the username folder plus the stored file name; for example,
                                // user "an" with "a.jpg" loads ".../Account/an/a.jpg".
                                Picasso.get()
                                        .load("https://" + getString(R.string.mainlink) + "/ListenAndLearnMusic/Account/" + username + "/" + avatarlink)
                                        .into(imageview);
                            }
                            if (score != null) {
                                // The score is parsed as a double and formatted with the default
                                // locale's grouping, then commas become dots; in a locale that
                                // groups with commas, "12345" becomes "12,345" and then "12.345".
                                String score1 = NumberFormat.getInstance().format(Double.parseDouble(score));
                                tv3.setText("Bạn đã xem "+score1.replace(",",".")+" bản nhạc và tải về " + wallet +" file nhạc.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getContext(),"Không tải được dữ liệu, kiểm tra kết nối internet",Toast.LENGTH_SHORT).show();
                        }
                    });
            requestQueue1.add(jsonObjectRequest1);
            requestQueue1.getCache().clear();

            // Tapping the avatar opens a source chooser that reuses the input_user_name layout.
            // Its button_deleteall is relabelled as the library choice and its button_exit as the
            // camera choice.
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.sourceimage);
                    builder.setIcon(R.drawable.image_capture);
                    builder.setCancelable(true);
                    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                    View view1 = layoutInflater.inflate(R.layout.input_user_name, null);
                    builder.setView(view1);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    Button button_deleteall = view1.findViewById(R.id.button_deleteall);
                    button_deleteall.setText(R.string.library);
                    button_deleteall.setAllCaps(true);
                    button_deleteall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                            // Marks the next finished upload as an avatar, so the upload reply
                            // takes case 3.
                            uploadCode = 3;
                            // Dexter handles the permission request asynchronously; the picker is
                            // started right after this call returns, without waiting for the
                            // user's answer.
                            requestMultiplePermissions();
                            // Opens the system document picker for openable images stored on the
                            // device. The chosen URI returns to onActivityResult under
                            // READ_REQUEST_CODE.
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            intent.setType("image/*");
                            startActivityForResult(intent, READ_REQUEST_CODE);
                        }
                    });

                    Button button_exit = view1.findViewById(R.id.button_exit);
                    button_exit.setText(R.string.camera);
                    button_exit.setAllCaps(true);
                    button_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                            uploadCode = 3;
                            requestMultiplePermissions();
                            // createImageFile makes the target file and sets cameraFilePath.
                            // FileProvider turns it into a content URI under the authority
                            // "son.music.provider", which has to match the provider declared in
                            // the manifest. If file creation throws, the exception is printed and
                            // the camera is not started.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            try {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),"son.music.provider", createImageFile()));
                                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // Logout deletes the stored login so getData becomes empty, then redraws the fragment
            // in its logged-out state.
            bt_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    database2.open();
                    database2.DeleteAll();
                    database2.close();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Turning off reordering on API 26 and later keeps the detach and the attach
                    // as two separate steps, so the view is torn down and onCreateView runs again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        transaction.setReorderingAllowed(false);
                    transaction.detach(Fragment_person.this).commitNow();
                    getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
                }
            });

            bt_changepass.setText(R.string.changepass);
            bt_changepass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Taomatkhaumoi();
                }
            });

            // Opens the info editor for each downloaded account row whose User equals the local
            // username, using the list filled by the account request above. The local id and
            // avatarlink here shadow the fields of the same names.
            bt_update_accountinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    database2.open();
                    int vtten;
                    for(vtten = 0;vtten<arrayUserAccount.toArray().length;vtten++){
                        String username_db = arrayUserAccount.get(vtten).getUser();

                        if(database2.gettd(database2.getidmax()-1).equals(username_db)){
                            int id = arrayUserAccount.get(vtten).getId();
                            String hoten = arrayUserAccount.get(vtten).getHoten();
                            String gioitinh = arrayUserAccount.get(vtten).getGioitinh();
                            String email = arrayUserAccount.get(vtten).getEmail();
                            String diachi = arrayUserAccount.get(vtten).getDiachi();
                            String dienthoai = arrayUserAccount.get(vtten).getDienthoai();
                            String avatarlink = arrayUserAccount.get(vtten).getAvatarlink();
                            Add_accountinfo(id,hoten,gioitinh,email,diachi,dienthoai,avatarlink);
                        }
                    }
                    database2.close();
                }
            });

            // Opens MyMusic with the username in the extras and an int "type" of 1, using a
            // slide-in animation.
            bt_myshop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent mainIntent = new Intent();
                    mainIntent.setClass(getContext(),MyMusic.class);
                    Bundle extras = new Bundle();
                    extras.putString("username", username);
                    mainIntent.putExtras(extras);
                    mainIntent.putExtra("type",1);
                    startActivity(mainIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
        }

        // The offline music screen is wired in both the logged-in and logged-out states.
        bt_musicoffline.setOnClickListener(view1 -> {
            final Intent mainIntent = new Intent();
            mainIntent.setClass(getContext(), Download_Music.class);
            startActivity(mainIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginAccount();
            }
        });

        bt_registry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dangkytaikhoan();
            }
        });
        // Closes database2 again; in the logged-in branch it was already closed after the greeting
        // was set.
        database2.close();
        return view;
    }

    /**
     * Spinner listener that reloads the menu rows on each selection. It keeps the rows whose
     * "Item" equals sp1's selected text and puts their Category values into sp2.
     */
    private class MyProcessEvent implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            arrayMenu = new ArrayList<MenuSP>();
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Method.GET, urlGetData_menu, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            arrayMenu.clear();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    // The comparison uses sp1's current selection when the reply
                                    // arrives, not the position passed to onItemSelected.
                                    if (sp1.getSelectedItem().toString().equals(object.getString("Item"))) {
                                        MenuSP menu = new MenuSP(
                                                object.getInt("Id"),
                                                object.getString("Category"),
                                                object.getInt("Amount"),
                                                object.getString("Imagelink"),
                                                object.getString("Item")
                                        );
                                        arrayMenu.add(menu);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                                }
                            }
                            String[] arrayItem = null;
                            // With no matching rows, an empty array is used, so sp2 gets an
                            // adapter with no entries and shows nothing.
                            if (arrayMenu.size() != 0) {
                                arrayItem = new String[arrayMenu.size()];
                                for (int i = 0; i < arrayMenu.size(); i++) {
                                    arrayItem[i] = arrayMenu.get(i).getCategory();
                                }
                            } else {
                                arrayItem = new String[0];
                            }
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, arrayItem);
                            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                            sp2.setAdapter(adapter);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                        }
                    });
            requestQueue.add(jsonObjectRequest);
            requestQueue.getCache().clear();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_person,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The logout item repeats the logout button: it clears the stored login and reattaches the
     * fragment. database2 is assigned in onCreateView, so the view must exist before this item can
     * run. Every item then falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.logout:
                database2.open();
                database2.DeleteAll();
                database2.close();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    transaction.setReorderingAllowed(false);
                transaction.detach(Fragment_person.this).commitNow();
                getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a form POST with TokenID and Username to the given URL. A reply counts as success only
     * when its trimmed body is exactly "success".
     */
    private void InsertToken(String url, String tokenid, String username ) {
        final String token = tokenid;
        final String user = username;
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Lưu token thành công",Toast.LENGTH_SHORT);
                }else{
                    Toast.makeText(getContext(),"Lỗi lưu token!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi",Toast.LENGTH_SHORT).show();
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            // Volley form-encodes this map as the request body.
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<>();
                params.put("TokenID", token);
                params.put("Username", user);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Builds and shows a full-screen dialog filled with the account's current profile values and
     * returns the dialog. The save button sends the edits through Update_accountinfo. The id and
     * avatarlink arguments are passed on unchanged, so this dialog never alters the avatar.
     */
    private AlertDialog Add_accountinfo(final int id,final String hoten,final String gioitinh,final String email,final String diachi,final String dienthoai,final String avatarlink){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        AlertDialog alertDialog;
        builder.setTitle(R.string.add_accountinfo);
        builder.setIcon(R.drawable.add);
        builder.setCancelable(true);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View view = layoutInflater.inflate(R.layout.add_info, null);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();


        EditText ed1 = view.findViewById(R.id.ed1);
        EditText ed2 = view.findViewById(R.id.ed2);
        EditText ed3 = view.findViewById(R.id.ed3);
        EditText ed4 = view.findViewById(R.id.ed4);
        ed1.setText(hoten);
        ed2.setText(email);
        ed3.setText(diachi);
        ed4.setText(dienthoai);
        RadioButton rb1 = view.findViewById(R.id.rb1);
        RadioButton rb2 = view.findViewById(R.id.rb2);
        RadioGroup rg1 = view.findViewById(R.id.rg1);
        // Each change of the checked radio button overwrites the gender field that the save button
        // sends.
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId){
                switch (group.getCheckedRadioButtonId()){
                    case R.id.rb1:
                        gender = getString(R.string.male);
                        break;
                    case R.id.rb2:
                        gender = getString(R.string.female);
                        break;
                }
            }
        });
        // Pre-checks the button for the stored value: "Nam" checks rb1 and "Nữ" checks rb2.
        // Checking fires the group listener above, so gender becomes the matching string resource.
        // Any other value leaves both unchecked, and gender keeps its current value.
        switch (gioitinh) {
            case "Nam":
                rb1.setChecked(true);
                break;
            case "Nữ":
                rb2.setChecked(true);
                break;
        }


        final AlertDialog finalAlertDialog = alertDialog;
        Button button_save = view.findViewById(R.id.button_save);
        button_save.setAllCaps(true);
        // Sends the gender field instead of the gioitinh argument, then closes the dialog without
        // waiting for the server reply.
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String hoten = ed1.getText().toString();
                String email = ed2.getText().toString();
                String diachi = ed3.getText().toString();
                String dienthoai = ed4.getText().toString();
                Update_accountinfo(urlUpdate_accountinfo, id, hoten, gender, email,  diachi, dienthoai, avatarlink);
                finalAlertDialog.cancel();
            }

        });

        Button button_exit = view.findViewById(R.id.button_exit);
        button_exit.setText(R.string.exit);
        button_exit.setAllCaps(true);
        button_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlertDialog.cancel();
            }

        });
        return alertDialog;
    }

    /**
     * Sends a form POST that overwrites the account's profile fields, with the Id written as a
     * decimal string. Success is a trimmed body of exactly "success".
     */
    private void Update_accountinfo(String url, final int id,final String hoten, final String gioitinh, final String email, final String diachi, final String dienthoai, final String avatarlink){
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Bổ sung thông tin thành công!",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"Lỗi bổ sung thông tin!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi, vui lòng thử lại!",Toast.LENGTH_SHORT);
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Hoten", hoten);
                params.put("Gioitinh", gioitinh);
                params.put("Email", email);
                params.put("Diachi", diachi);
                params.put("Dienthoai", dienthoai);
                params.put("Avatarlink", avatarlink);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Starts an account list fetch and shows the login dialog. The credential check runs on the
     * device against arrayUserAccount when the login button is pressed, so it sees only the rows
     * that have arrived by then.
     */
    private void LoginAccount(){
        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        AlertDialog alertDialog;
        builder.setTitle(R.string.login);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View view = layoutInflater.inflate(R.layout.input_login, null);
        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();


        TextView tv3 = view.findViewById(R.id.tv3);
        EditText ed1 = view.findViewById(R.id.ed1);
        EditText ed2 = view.findViewById(R.id.ed2);

        final AlertDialog finalAlertDialog = alertDialog;
        Button button_login = view.findViewById(R.id.button_login);
        button_login.setAllCaps(true);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String user = ed1.getText().toString();
                String pass = ed2.getText().toString();
                // The username must be at least 2 characters and the password at least 6 before
                // any row is compared.
                if(user.length()<2){
                    tv3.setText(R.string.warning4);
                }else {
                    if(pass.length()<6){
                        tv3.setText(R.string.warning5);
                    }else{
                        tv3.setText("");
                        int vtten;
                        // The typed name can match either a row's username or its email. The first
                        // matching row with a different password shows warning2 and stops the
                        // scan. A matching row with the same password closes the dialog, stores
                        // that row's username with the typed password, and redraws the fragment as
                        // logged in. Because username_db is stored, logging in by email still
                        // records the username.
                        for(vtten = 0;vtten<arrayUserAccount.toArray().length;vtten++){
                            String Mail_db = arrayUserAccount.get(vtten).getEmail();
                            String username_db = arrayUserAccount.get(vtten).getUser();
                            String password_db = arrayUserAccount.get(vtten).getPass();
                            if(user.equals(username_db)||user.equals(Mail_db)){
                                if(!password_db.equals(pass)){
                                    tv3.setText(R.string.warning2);
                                    break;
                                }else{
                                    finalAlertDialog.cancel();
                                    database2.open();
                                    Calendar c = Calendar.getInstance();
                                    // The timestamp is hour, "h", minute, then day/month/year.
                                    // Calendar.MONTH counts from 0, so 1 is added, and fields are
                                    // not zero-padded; for example, 9:05 becomes "9h5'".
                                    String date = c.get(Calendar.HOUR_OF_DAY)+"h"+c.get(Calendar.MINUTE)+"', ngày "+c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR);
                                    database2.createData(username_db,pass,date);
                                    database2.close();
                                    Toast.makeText(getContext(),getString(R.string.loginsuccess),Toast.LENGTH_SHORT).show();
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                        transaction.setReorderingAllowed(false);
                                    transaction.detach(Fragment_person.this).commitNow();
                                    getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
                                }
                            }
                        }
                        // vtten equals the list size only when the scan ran to the end without a
                        // break, which is when warning1 is shown.
                        if(vtten==arrayUserAccount.size()){
                            tv3.setText(R.string.warning1);
                        }
                    }
                }
            }
        });

        Button button_exit = view.findViewById(R.id.button_exit);
        button_exit.setText(R.string.exit);
        button_exit.setAllCaps(true);
        button_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlertDialog.cancel();
            }

        });

        // Closes the login dialog before opening the registration dialog, so only one of them is
        // showing.
        Button button_registry = view.findViewById(R.id.button_registry);
        button_registry.setAllCaps(true);
        button_registry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlertDialog.cancel();
                Dangkytaikhoan();
            }

        });
    }

    /**
     * Shows the registration dialog and fetches the account list for duplicate checks.
     * Registration inserts the account on the server and at once records a local login, without
     * waiting for the insert reply.
     */
    private void Dangkytaikhoan(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        AlertDialog alertDialog;
        builder.setTitle(R.string.registry);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View view = layoutInflater.inflate(R.layout.input_registry, null);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();

        TextView tv4 = view.findViewById(R.id.tv4);
        TextView tv3 = view.findViewById(R.id.tv3);
        EditText ed0 = view.findViewById(R.id.ed0);
        EditText ed1 = view.findViewById(R.id.ed1);
        EditText ed2 = view.findViewById(R.id.ed2);
        Button button_registry = view.findViewById(R.id.button_registry);
        // The shared input_registry layout has a registry button and a tv4 that this dialog does
        // not use, so both are hidden.
        button_registry.setVisibility(View.GONE);
        tv4.setVisibility(View.GONE);
        ed0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().contains("@")){
                    int index = s.toString().indexOf("@");
                    ed1.setText(s.toString().substring(0, index));
                }else{
                    ed1.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);
        final AlertDialog finalAlertDialog = alertDialog;
        Button button_login = view.findViewById(R.id.button_login);
        button_login.setAllCaps(true);
        button_login.setText(R.string.regis);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mail = ed0.getText().toString();
                String user = ed1.getText().toString();
                String pass = ed2.getText().toString();
                // The email must contain "@" and be at least 7 characters long, the username at
                // least 2 and the password at least 6. They are checked in that order, and only
                // the first failure is shown.
                if(!mail.contains("@")){
                    tv3.setText(R.string.warning6);
                }else if(mail.length()<7){
                    tv3.setText(R.string.warning6);
                }else if(user.length()<2){
                    tv3.setText(R.string.warning4);
                }else {
                    if(pass.length()<6){
                        tv3.setText(R.string.warning5);
                    }else{
                        int vtten;
                        // For each row the email is checked before the username. The first row
                        // that repeats either one stops the scan with warning3 for the email or
                        // warning7 for the username.
                        for(vtten = 0;vtten<arrayUserAccount.size();vtten++){
                            String mail_db = arrayUserAccount.get(vtten).getEmail();
                            String user_db = arrayUserAccount.get(vtten).getUser();
                            if(mail.equals(mail_db)){
                                tv3.setText(R.string.warning3);
                                break;
                            }else if(user.equals(user_db)){
                                tv3.setText(R.string.warning7);
                                break;
                            }
                        }
                        // No duplicate was found: the account is inserted with Wallet "0", Score
                        // "100", the email and empty profile fields. The same credentials are then
                        // written locally as a login dated day/month/year.
                        if(vtten==arrayUserAccount.size()){
                            InsertAccount(urlInsertAcc,user,pass,"0","100","","",mail,"","","");
                            String text = "Tên đăng nhập: "+user+"\n"+"Email: "+mail+"\n"+"Mật khẩu: "+pass;

                            Toast.makeText(getContext(),text,Toast.LENGTH_LONG).show();
                            database2.open();
                            Calendar c = Calendar.getInstance();
                            String date = c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR);
                            database2.createData(user,pass,date);
                            database2.close();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                transaction.setReorderingAllowed(false);
                            transaction.detach(Fragment_person.this).commitNow();
                            getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
                            finalAlertDialog.cancel();
                        }
                    }
                }
            }
        });

        Button button_exit = view.findViewById(R.id.button_exit);
        button_exit.setText(R.string.exit);
        button_exit.setAllCaps(true);
        button_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlertDialog.cancel();
            }

        });
    }

    /**
     * Sends a form POST that creates an account from the ten given fields, all as strings. Success
     * is a trimmed body of exactly "success".
     */
    private void InsertAccount(String url,  final String user,  final String pass,final String wallet,final String score,final String hoten,final String gioitinh,final String email,final String diachi,final String dienthoai,final String avatarlink) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Đăng ký tài khoản thành công",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"Lỗi đăng ký tài khoản!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi",Toast.LENGTH_SHORT).show();
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<>();
                params.put("User", user);
                params.put("Pass", pass);
                params.put("Wallet", wallet);
                params.put("Score", score);
                params.put("Hoten", hoten);
                params.put("Gioitinh", gioitinh);
                params.put("Email", email);
                params.put("Diachi", diachi);
                params.put("Dienthoai", dienthoai);
                params.put("Avatarlink", avatarlink);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Creates an empty JPEG file in the public DCIM/Camera folder for the camera to write into.
     * createTempFile adds a random part between the "JPEG_" plus timestamp prefix and ".jpg", so
     * two calls in the same second still get different names. Its IOException goes to the caller.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        cameraFilePath = "file://" + image.getAbsolutePath();
        return image;
    }

    /**
     * Handles the result of either avatar source. Only RESULT_OK is processed. The request code
     * picks where the URI comes from, and any other code leaves it null. The image is copied
     * locally, its size is checked against 5 MB, and the copy is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri contentURI = null;
            switch (requestCode)
            {
                case CAMERA_REQUEST_CODE:
                    contentURI = Uri.parse(cameraFilePath);
                    break;
                case READ_REQUEST_CODE:
                    contentURI = data.getData();
                    break;

            }
            //-----------------Lấy ảnh
            String inputImagePath3 = getFilePathimage(getContext(), contentURI);
            // The file name is the text after the last "/" of the resolved path; for example,
            // ".../Camera/JPEG_x.jpg" gives "JPEG_x.jpg". With no "/" it stays empty, and
            // getFilePathFromURI then falls back to the URI's own path.
            String Imagename ="";
            int  beginIndex3 = inputImagePath3.lastIndexOf('/'); // chỉ mục bắt đầu cắt
            if(beginIndex3!=-1)
                Imagename = inputImagePath3.substring(beginIndex3+1);
            // The local copy is named "avatar_" plus the username plus a minute-level timestamp
            // plus the original extension.
            final String avatarpath = getFilePathFromURI(getContext(),contentURI,Imagename,"avatar_"+username);
            Log.d("avatarpath", avatarpath);

            double fille_length_avatar = new File(avatarpath).length();
            // Size in MB, rounded to two decimals
            Double size_avatar = Math.round(fille_length_avatar/(1024 * 1024)*100)/((double)100);
            // A 3,670,016-byte copy is 3.5 MB, since 3,670,016 / 1,048,576 = 3.5, rounded as
            // 350/100 = 3.5, and is accepted. Only values above 5 are refused, so exactly 5.00
            // passes.
            if(size_avatar>5){
                Toast.makeText(getContext(),"Không thể upload do dung lượng file vừa chọn vượt quá 5MB.",Toast.LENGTH_LONG).show();
            }else{
                file_size_avatar = size_avatar;
                Toast.makeText(getContext(),file_size_avatar+" MB",Toast.LENGTH_LONG).show();
                uploadPDFfile(contentURI,avatarpath,progressBar1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a URI to a filesystem path. For a document URI, the part after ":" in its document
     * id, for example "42" from "image:42", is looked up as an image _ID in MediaStore, and its
     * DATA column is returned. Any other URI, such as the camera's file URI, returns getPath().
     * The result is "" when the id does not split into two parts or no row is found.
     */
    public String getFilePathimage(Context context, Uri uri) {
        String result = "";
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String[] splits = wholeID.split(":");
            if (splits.length == 2) {
                String id = splits[1];

                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};

                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
                int columnIndex = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            result = uri.getPath();

        }
        return result;
    }

    /**
     * Copies a content URI into the MusicStore folder under the external storage root and returns
     * the copy's absolute path, or null when no file name can be found. The copy is named codepath
     * plus a timestamp plus the lower-cased extension of Fileoname, so two copies with the same
     * codepath and extension in the same minute share a name.
     */
    public static String getFilePathFromURI(Context context, Uri contentUri,String Fileoname,String codepath )
    {
        String mainpath = null;

        String inputImagePath = Fileoname;

        // An empty name falls back to the last path segment of the URI.
        if(inputImagePath.equals("")){
            inputImagePath = getFileName(contentUri);
        }

        File folder = new File(Environment.getExternalStorageDirectory()
                + IMAGE_DIRECTORY);

        if (!folder.exists()) {
            folder.mkdirs();

        }
        if(!(TextUtils.isEmpty(inputImagePath))){
            String extens = "";
            // The extension runs from the last "." and keeps the dot; for example, "Photo.JPG"
            // gives ".jpg". A name with no dot or ending in a dot gets no extension and a warning
            // toast.
            int i = inputImagePath.lastIndexOf("."); // chỉ mục kết thúc cắt
            int lengthInputImagePath = inputImagePath.length();


            if(i != -1 && i != lengthInputImagePath-1)
                extens = inputImagePath.substring(i).toLowerCase();

            if( i == -1 || i == lengthInputImagePath-1){
                Toast.makeText(context,"Cảnh báo: File tải lên không rõ định dạng!",Toast.LENGTH_LONG).show();
            }

            Calendar c = Calendar.getInstance();
            // The pattern is "_" hour "h" minute "_" day "d" month "m" year "y", without zero
            // padding, and the month is shifted from Calendar's 0-based value.
            String date ="_"+c.get(Calendar.HOUR_OF_DAY)+"h"+c.get(Calendar.MINUTE)+"_"+c.get(Calendar.DAY_OF_MONTH)+"d"+(c.get(Calendar.MONTH)+1)+"m"+c.get(Calendar.YEAR)+"y";
            File outputFile = new File(folder + File.separator + codepath+date+extens);
            // Opening with "rw" creates the file if it is missing. Its length is above 0 only when
            // an earlier copy in the same minute used this name, and the warning fires above 2^20
            // = 1,048,576 bytes.
            try (RandomAccessFile ra = new RandomAccessFile(outputFile, "rw")) {
                double fille_length = ra.length();
                if((int)(fille_length) > (int)Math.pow(2,20)){
                    Toast.makeText(context,"Cảnh báo: File vượt quá dung lượng",Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                Log.e("GifHeaderParser", "writeToFile()", e);
            }
            // FileOutputStream truncates the file, so the copy replaces anything already there
            // before the path is returned.
            copy(context, contentUri, outputFile);
            mainpath = outputFile.getAbsolutePath();
        }

        return mainpath;
    }

    /**
     * Returns the text after the last "/" of the URI path; for example, "/a/b.png" gives "b.png".
     * A null URI or a path with no "/" gives null.
     */
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }


    /**
     * Streams the URI's content into dstFile through copystream. A null input stream returns
     * without writing. Exceptions are printed and swallowed, so callers cannot tell whether the
     * copy succeeded.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            copystream(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the input to the output in 2048-byte chunks, flushes, and returns the total number of
     * bytes copied. Both buffered wrappers are closed in finally, which also closes the streams
     * passed in, even when the read or write throws.
     */
    public static int copystream(InputStream input, OutputStream output) throws Exception, IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(e.getMessage(), String.valueOf(e));
            }
            try {
                in.close();
            } catch (IOException e) {
                Log.e(e.getMessage(), String.valueOf(e));
            }
        }
        return count;
    }

    /**
     * Uploads the local avatar copy as a multipart form to the server's uploadfile.php with a
     * progress callback. The JSON reply is handled according to uploadCode. A null source URI
     * returns before anything is sent.
     */
    private void uploadPDFfile(Uri fileUri,String avatarpath,final ProgressBar progressBar) {
        if (fileUri == null)
            return;
        File file = new File(avatarpath);
        // The MIME type comes from the copy's extension. An unknown or unparsable type becomes "",
        // which MediaType.parse turns into null, so the file part is sent without a content type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        if (mimeType == null || MediaType.parse(mimeType) == null) {
            mimeType = "";
        }
        final String file_name = file.getName();

        RequestBody requestFile = RequestBody.create(file, MediaType.parse(mimeType));
        // The form carries the file under "file" with its local name, and the username under
        // "fordername".
        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file_name, requestFile)
                .addFormDataPart("fordername", username)
                .build();

        // OkHttp calls this from its own thread, so view changes go through runOnUiThread.
        // Progress is a whole percentage; for example, 512 of 2048 bytes gives 25. When every byte
        // has been written the bar is hidden, and uploadCode 1 or 2 starts the matching text
        // animation; code 3 starts none.
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            @Override public void onRequestProgress(long bytesWritten, long contentLength) {
                if (bytesWritten >= contentLength) {
                    if(progressBar!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                switch (uploadCode){
                                    case 1:
                                        loading(textView2);
                                        break;
                                    case 2:
                                        loadingimage(textView5);
                                        break;
                                }
                            }
                        });
                    }
                } else {
                    if (contentLength > 0) {
                        int progress = (int) ((double) bytesWritten / contentLength * 100);
                        if(progressBar!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(progress);
                                }
                            });
                        }
                        if (progress >= 100)
                            progressBar.setVisibility(View.GONE);
                        Log.e("uploadProgress called",progress+" ");
                    }
                }
            }
        };
        // Allows 60 seconds each for connect, write and read. The network interceptor wraps any
        // request body in CountingRequestBody so the listener sees bytes as they are written, and
        // requests without a body pass through unchanged.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        if (originalRequest.body() == null) {
                            return chain.proceed(originalRequest);
                        }
                        Request progressRequest = originalRequest.newBuilder()
                                .method(
                                        originalRequest.method(),
                                        new CountingRequestBody(originalRequest.body(), progressListener)
                                )
                                .build();

                        return chain.proceed(progressRequest);

                    }
                })
                .build();
        final Request request = new Request.Builder().url("https://" + getString(R.string.mainlink) + "/ListenAndLearnMusic/uploadfile.php")
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(formBody)
                .build();

        // enqueue runs the call in the background, and both callbacks arrive off the main thread,
        // hence the runOnUiThread wrappers.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("failure Response", e.getMessage() + e.toString());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),"Upload thất bại",Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                // The body is read to a string on the background thread before switching to the
                // main thread.
                final String mMessage = response.body().string();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("res", mMessage);
                        try {
                            // The reply must be a JSON object whose "status" is the string "true"
                            // and which carries a "url". Any other status is ignored, and a
                            // non-JSON body only prints the exception.
                            JSONObject jsonObject = new JSONObject(mMessage);
                            String message = jsonObject.toString().replace("\\\\", "");
                            if (jsonObject.getString("status").equals("true")) {
                                url = jsonObject.getString("url");
                                switch (uploadCode){
                                    case 1:
                                        handler.removeCallbacksAndMessages(null);
                                        urluploadfile = url;
                                        textView2.setText(R.string.success);
                                        // The extension is taken from the file name after the last
                                        // "/" of the URL and upper-cased; for example,
                                        // ".../up/track.mp3" gives "MP3". A name with no dot or a
                                        // trailing dot gets the text "Không rõ" instead.
                                        int beginfile = urluploadfile.lastIndexOf('/');
                                        String fileI = urluploadfile.substring(beginfile+1);
                                        int i = fileI.lastIndexOf("."); // chỉ mục kết thúc cắt
                                        int lengthInputImagePath = fileI.length();

                                        if(i != -1 && i != lengthInputImagePath-1)
                                            typefile = fileI.substring(i+1).toUpperCase();
                                        else
                                            typefile = "Không rõ";
                                        break;
                                    case 3: //Tải avatar
                                        urluploadavatar = url;
                                        // Only the file name after the last "/" is saved as
                                        // Avatarlink, because onCreateView rebuilds the folder
                                        // part from the username. The fragment is then refreshed
                                        // without waiting for the update reply, and its new
                                        // account request loads the avatar it finds.
                                        int beginfileavatar = urluploadavatar.lastIndexOf('/');
                                        String avatarname = urluploadavatar.substring(beginfileavatar+1);
                                        Update_accoutavatar(urlUpdate_accountavatar, id, avatarname);
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                            transaction.setReorderingAllowed(false);
                                        transaction.detach(Fragment_person.this).commitNow();
                                        getFragmentManager().beginTransaction().attach(Fragment_person.this).commitNow();
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows uploading1, uploading2 and uploading3 in a cycle on tv, one every 2 seconds after a
     * first 1-second delay. The runnable posts itself again through the handler field, so it keeps
     * cycling until upload case 1 calls removeCallbacksAndMessages on that field.
     */
    public void loading(final TextView tv) {
        handler = new Handler();
        final Runnable r = new Runnable() {
            int btcount = 0;

            public void run() {
                btcount++;
                if (btcount == 1) {
                    tv.setText(R.string.uploading1);
                } else if (btcount == 2) {
                    tv.setText(R.string.uploading2);
                } else if (btcount == 3) {
                    tv.setText(R.string.uploading3);
                }
                if (btcount == 3) {
                    btcount = 0;
                }
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(r, 1000);
    }
    /**
     * Same cycle as loading, using the uploading21 to uploading23 texts, its own counter and the
     * handlerimage field.
     */
    public void loadingimage(final TextView tv) {
        handlerimage = new Handler();
        final Runnable r = new Runnable() {
            int picacount = 0;

            public void run() {
                picacount++;
                if (picacount == 1) {
                    tv.setText(R.string.uploading21);
                } else if (picacount == 2) {
                    tv.setText(R.string.uploading22);
                } else if (picacount == 3) {
                    tv.setText(R.string.uploading23);
                }
                if (picacount == 3) {
                    picacount = 0;
                }
                handlerimage.postDelayed(this, 2000);
            }
        };
        handlerimage.postDelayed(r, 1000);
    }

    /**
     * Does nothing when either write or read storage permission is already granted. Otherwise it
     * shows a toast and asks Dexter for both permissions, continuing straight past any rationale
     * prompt. The result only produces toasts, so callers do not wait for or depend on the
     * outcome.
     */
    private void requestMultiplePermissions() {
        int result = ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE);
        if(result == PackageManager.PERMISSION_GRANTED || result2 == PackageManager.PERMISSION_GRANTED){
        }else {
            Toast.makeText(getContext(),"Bạn chưa cấp quyền đọc ghi dữ liệu!",Toast.LENGTH_SHORT).show();
            Dexter.withActivity(getActivity())
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                Toast.makeText(getContext(), "Các quyền đã được cấp bởi người dùng!", Toast.LENGTH_SHORT).show();
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                Toast.makeText(getContext(), "Bạn không cấp quyền đọc ghi dữ liệu nên không thể tải file lên!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).
                    withErrorListener(new PermissionRequestErrorListener() {
                        @Override
                        public void onError(DexterError error) {
                            Toast.makeText(getContext(), "Some Error! ", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .onSameThread()
                    .check();
        }
    }

    /**
     * Sends a form POST with the current and new file names to the rename endpoint. This helper
     * does not clear the queue cache.
     */
    public void RenameProductFile(final String file, final String newfile) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, urlRenamefile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Đổi tên file thành công!",Toast.LENGTH_SHORT);
                }else{
                    Toast.makeText(getContext(),"Đổi tên file không thành công!",Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi!",Toast.LENGTH_SHORT).show();
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<>();
                params.put("file", file);
                params.put("newfile", newfile);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the same request to the same endpoint as RenameProductFile, with the same parameter
     * names.
     */
    public void RenameProductImage(final String file, final String newfile) {

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, urlRenamefile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Đổi tên file thành công!",Toast.LENGTH_SHORT);
                }else{
                    Toast.makeText(getContext(),"Đổi tên file không thành công!",Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi!",Toast.LENGTH_SHORT).show();
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<>();
                params.put("file", file);
                params.put("newfile", newfile);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Sends a form POST to the given URL with the notification's Title, Dates, Linknotifi and
     * User. Success is a trimmed body of exactly "success".
     */
    private void InsertNotifi(String url, final String title, final String dates, final String linknotifi, final String user) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Lưu thông báo thành công",Toast.LENGTH_SHORT);
                }else{
                    Toast.makeText(getContext(),"Lỗi lưu thông báo!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi",Toast.LENGTH_SHORT).show();
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Title", title);
                params.put("Dates", dates);
                params.put("Linknotifi", linknotifi);
                params.put("User", user);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Sends a form POST that sets the account's Score, with the Id as a decimal string.
     */
    private void Update_accoutscore(String url, final int id, final String newscore){
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Cập nhật điểm thành công!",Toast.LENGTH_SHORT);
                }else{
                    Toast.makeText(getContext(),"Lỗi cập nhật điểm!",Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi, vui lòng thử lại!",Toast.LENGTH_SHORT);
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Score", newscore);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Refreshes the account list and shows the password change dialog. The new password is written
     * to the local login row first and then sent to the server for the matching account rows.
     */
    private void Taomatkhaumoi(){
        arrayUserAccount = new ArrayList<>();
        GetData_useraccount(urlGetData_useraccount);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog alertDialog;
        builder.setTitle(R.string.changepass);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.change_pass, null);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();

        TextView tv0 = view.findViewById(R.id.tv0);
        final TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        TextView tv4 = view.findViewById(R.id.tv4);
        EditText ed0 = view.findViewById(R.id.ed0);
        EditText ed1 = view.findViewById(R.id.ed1);
        EditText ed2 = view.findViewById(R.id.ed2);
        final AlertDialog finalAlertDialog = alertDialog;
        Button button_setpass = view.findViewById(R.id.button_setpass);
        button_setpass.setAllCaps(true);
        button_setpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: the two new entries must be equal (note1), the old
                // entry must equal the password in the local login row (note2), and the new one
                // must be at least 6 characters (note3). For example, "abc123" against "abc124"
                // fails at note1 before the old password is compared.
                database2.open();
                String pass1new = ed1.getText().toString();
                String pass2new = ed2.getText().toString();
                String account_pass = database2.getcd(database2.getidmax()-1);
                if(!pass1new.equals(pass2new)){
                    tv4.setText(R.string.note1);
                }else if(!ed0.getText().toString().equals(account_pass)){
                    tv4.setText(R.string.note2);
                }else if(pass1new.length()<6){
                    tv4.setText(R.string.note3);
                }else {
                    // The local row at getidmax()-1 is updated first. The server then gets the new
                    // password for each downloaded row whose User equals the local username, so
                    // nothing is sent if the list has not arrived yet.
                    int identry = database2.getidmax();
                    database2.updatecd(database2.getid(identry - 1), pass1new);

                    int vtten;
                    for(vtten = 0;vtten<arrayUserAccount.toArray().length;vtten++){
                        String username_db = arrayUserAccount.get(vtten).getUser();
                        if(database2.gettd(database2.getidmax()-1).equals(username_db)){
                            Update_accoutpass(urlUpdate_accountpass, arrayUserAccount.get(vtten).getId(), pass1new);
                        }
                    }
                    database2.close();
                    finalAlertDialog.cancel();
                }
            }
        });

        Button button_exit = view.findViewById(R.id.button_exit);
        button_exit.setText(R.string.exit);
        button_exit.setAllCaps(true);
        button_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlertDialog.cancel();
            }

        });
    }

    /**
     * Sends a form POST that sets the account's Pass, with the Id as a decimal string.
     */
    private void Update_accoutpass(String url, final int id, final String newpass){
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Cập nhật mật khẩu thành công!",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"Lỗi cập nhật mật khẩu!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi, vui lòng thử lại!",Toast.LENGTH_SHORT);
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Pass", newpass);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Sends a form POST that stores the avatar file name as the account's Avatarlink. The name is
     * stored bare, because onCreateView adds the account folder when it loads the image.
     */
    private void Update_accoutavatar(String url, final int id, final String newavatar){
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Cập nhật Avatar thành công!",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"Lỗi cập nhật Avatar!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi, vui lòng thử lại!",Toast.LENGTH_SHORT);
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Avatarlink", newavatar);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Sends a form POST that sets a product's Amount; both numbers go as decimal strings.
     */
    private void Update_productamount(String url, final int id, final int newamount){
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Cập nhật số lượng sản phẩm thành công!",Toast.LENGTH_SHORT);
                }else{
                    Toast.makeText(getContext(),"Lỗi cập nhật số lượng sản phẩm!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi: "+error.toString(),Toast.LENGTH_SHORT);
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Amount", String.valueOf(newamount));
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Fills the current arrayUserAccount list from the account endpoint. Callers must assign the
     * field before calling, because the reply clears whatever list the field holds at that time.
     * Clearing first means a repeated reply does not duplicate rows, and a row that fails to parse
     * is skipped.
     */
    private void GetData_useraccount(String url){
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        arrayUserAccount.clear();
                        for(int i = 0; i < response.length(); i++){
                            try {
                                JSONObject object = response.getJSONObject(i);
                                UserAccount useraccount = new UserAccount(
                                        object.getInt("Id"),
                                        object.getString("User"),
                                        object.getString("Pass"),
                                        object.getString("Wallet"),
                                        object.getString("Score"),
                                        object.getString("Hoten"),
                                        object.getString("Gioitinh"),
                                        object.getString("Email"),
                                        object.getString("Diachi"),
                                        object.getString("Dienthoai"),
                                        object.getString("Avatarlink")
                                );
                                arrayUserAccount.add(useraccount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(),"Lỗi 1",Toast.LENGTH_SHORT);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(),"Không tải được dữ liệu, kiểm tra kết nối internet",Toast.LENGTH_SHORT).show();
                    }
                });
        requestQueue.add(jsonObjectRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Sends a form POST to the given URL with Username and the new TokenID, which onCreateView
     * uses to move the user's token row to this device's token.
     */
    private void Update_Token(String url,final String Username,final String tokenid){
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("success")){
                    Toast.makeText(getContext(),"Cập nhật username Token thành công!",Toast.LENGTH_SHORT);
                }else{
                    Toast.makeText(getContext(),"Lỗi username Token!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),"Xảy ra lỗi: "+error.toString(),Toast.LENGTH_SHORT);
                Log.d("AAA","Lỗi!\n" + error.toString());
            }
        }){
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> params = new HashMap<>();
                params.put("Username", Username);
                params.put("TokenID", tokenid);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
}
