/*
 * Lets a signed-in user publish a music entry to a remote server. onCreate loads the category list
 * into a spinner and wires three buttons. An audio file picked through the system chooser is
 * copied into local storage and uploaded as a multipart POST with live progress; the link dialog
 * instead takes a typed link and format. Save probes the track length with MediaPlayer, posts the
 * product record and a notification, and on success raises the chosen category's count. The fields
 * urluploadfile, typefile, file_size_product, uploadCode and tieude carry state between these
 * steps, and save only proceeds once urluploadfile is non-empty.
 */
package son.music;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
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
import son.music.Database.Database_user;
import son.music.Help.CountingRequestBody;
import son.music.Help.VNCharacterUtils;
import son.music.Serializable.MenuSP;
import son.music.Serializable.UserAccount;

/**
 * Upload state lives in fields shared by the button listeners, onActivityResult and the OkHttp and
 * Volley callbacks, so a save depends on an earlier upload or link entry having set them.
 */
public class Add_Music extends AppCompatActivity {

    /**
     * uploadCode picks the branch in onActivityResult and in both upload callbacks: 1 means audio
     * file and 2 means image. handler runs the animated loading text started by loading() and is
     * cleared when the upload response or failure arrives.
     */
    TextView textView2, textView5, tv3; Handler handler, handlerimage; int uploadCode;
    /**
     * The url fields are built once in onCreate from the same host resource. tieude holds the
     * accent-stripped, underscore-joined title that names the local copy of the picked file.
     */
    String urlRenamefile, urlGetData_menu, urlGetData_useraccount, urlInsertProduct, urlUpdate_productamount, urlInsertNotifi, score ="0", tieude;
    ArrayList<MenuSP> arrayMenu; ArrayList<UserAccount> arrayUserAccount; Spinner sp1;
    Database_user database2; ProgressBar progressBar1, progressBar2;
    /**
     * Sizes are in megabytes rounded to two decimals by onActivityResult; file_size_product is
     * later sent as the Size field of the product record.
     */
    Double file_size_product, file_size_image, file_size_avatar;  String username;
    /**
     * urluploadfile is the gate for saving: it is filled either by a successful upload response or
     * by the link dialog, and cleared after a save. typefile is the format label shown to the user
     * and sent as Format; url holds the last URL the upload script returned.
     */
    private ActionBar abar;  private String cameraFilePath, url="https://www.google.com", urluploadfile="", typefile="";
    /**
     * These request codes are matched in onActivityResult; READ_FILE_CODE is the one used by the
     * audio picker.
     */
    private static final int READ_FILE_CODE = 1,READ_REQUEST_CODE = 42,CAMERA_REQUEST_CODE = 7;
    /**
     * colortoolbar is a color resource id chosen in gettoolbar. id is an int field, so it is 0
     * unless assigned, and it is appended to the product code. progress is written by the upload
     * listener on a network thread and read by UI runnables.
     */
    Database_color dbcolor; int colortoolbar,id, progress;    private final int GALLERY = 1;Handler threadHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_product);

        // Every endpoint is built from the same host string resource, so changing that one
        // resource moves all requests.
        urlRenamefile = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/renamefile.php";
        urlGetData_useraccount = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_useraccount.php";
        urlGetData_menu = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_menu.php";
        urlUpdate_productamount = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/update_productamount.php";
        urlInsertProduct = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/insert_product.php";
        urlInsertNotifi = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/insert_notifi.php";
        // gettoolbar looks up the string resource named "add" for the action bar title; it must
        // exist or getString throws.
        gettoolbar("add");

        database2 = new Database_user(this);
        database2.open();
        // An empty getData() means no stored login. finish() does not return from onCreate, so the
        // rest of the setup below still runs before the activity closes.
        if (database2.getData().equals("")) {
            Toast.makeText(this, "Bạn chưa đăng nhập", Toast.LENGTH_SHORT).show(); finish();
        } else {
            // The current username comes from the user database row at index getidmax()-1, and it
            // also names the server folder for uploads.
            username = database2.gettd(database2.getidmax()-1);
        }
        database2.close();

        sp1 = (Spinner) findViewById(R.id.sp1);
        progressBar1 =(ProgressBar) findViewById(R.id.progressBar1);
        arrayMenu = new ArrayList<>();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The menu is fetched asynchronously; the spinner stays empty until this response fills
        // it.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, urlGetData_menu, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayMenu.clear();
                for (int i =0; i<response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // Only rows whose Item equals this fixed label become spinner entries; the
                        // same label is later passed as item to InsertProduct, so saved entries
                        // stay under this item.
                        if (jsonObject.getString("Item").equals("Nghe nhạc theo nhu cầu")) {
                            arrayMenu.add(new MenuSP(
                                    jsonObject.getInt("Id"),
                                    jsonObject.getString("Category"),
                                    jsonObject.getInt("Amount"),
                                    jsonObject.getString("Imagelink"),
                                    jsonObject.getString("Item")));
                        }
                    } catch (JSONException e) {
                        // A malformed row is skipped with a toast and the loop goes on with the
                        // next row.
                        e.printStackTrace(); Toast.makeText(Add_Music.this, "Lỗi 1", Toast.LENGTH_SHORT).show(); }
                }
                // With no matching rows the adapter gets an empty array, so getSelectedItem()
                // returns null and save is blocked by its category check.
                String[] control = new String[0]; if (arrayMenu.size() != 0) {
                    control = new String[arrayMenu.size()];
                    for (int k=0; k<arrayMenu.size(); k++) {
                        // Spinner labels are the category names, in server order; save maps the
                        // chosen label back to its menu row by name.
                        control[k] = arrayMenu.get(k).getCategory(); } } else { Toast.makeText(Add_Music.this, "Rỗng", Toast.LENGTH_SHORT).show(); }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Add_Music.this,
                        android.R.layout.simple_spinner_item,control); adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                sp1.setAdapter(adapter);
            } }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { Toast.makeText(Add_Music.this, "Không tải được dữ liệu, kiểm tra kết nối internet",
                    Toast.LENGTH_SHORT).show(); } });

        // Each request gets its own new RequestQueue; the cache is cleared right after queuing so
        // this queue keeps no stored responses.
        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();

        textView2 = (TextView)findViewById(R.id.tv2);
        textView5 = (TextView)findViewById(R.id.tv5);
        TextView tv7 =(TextView)findViewById(R.id.tv7);
        EditText ed1 = (EditText) findViewById(R.id.ed1); final EditText ed3 = (EditText) findViewById(R.id.ed3);

        Button buttonup = (Button) findViewById(R.id.button_upload);
        buttonup.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) { if (ed1.getText().toString().equals("")) {
            textView2.setText(R.string.warning14); }
        else {  uploadCode =1; String tbname = ed1.getText().toString();
            // A title such as "My new song" becomes "My_new_song": accents are removed, the ends
            // are trimmed and each inner space becomes an underscore.
            tieude = VNCharacterUtils.removeAccent(tbname).trim().replace(" ", "_");
            // The permission request reports back through callbacks, so the file picker below is
            // launched without waiting for its result.
            requestMultiplePermissions();
            Intent intent = new Intent(); intent.setAction(Intent.ACTION_GET_CONTENT); intent.setType("audio/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), READ_FILE_CODE); } } });

        Button buttonlinkproduct = (Button) findViewById(R.id.button_linkproduct); buttonlinkproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog offers an alternative to uploading: the user types an existing link
                // and its format, and no file is transferred.
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Add_Music.this);
                builder.setTitle(R.string.linkproduct);
                builder.setIcon(R.drawable.linkfile);  builder.setCancelable(true);
                final View view1 = LayoutInflater.from(Add_Music.this).inflate(R.layout.insert_linkproduct, null);
                builder.setView(view1);
                final android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
                final TextView tv4 = (TextView) view1.findViewById(R.id.tv4);
                final EditText ed1 = (EditText) view1.findViewById(R.id.ed1);
                final EditText ed2 = (EditText) view1.findViewById(R.id.ed2);
                Button buttonyes = (Button) view1.findViewById(R.id.button_insertlink);
                buttonyes.setAllCaps(true);  buttonyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String str = ed1.getText().toString(); typefile = ed2.getText().toString();
                        if (str.equals("")) {
                            tv4.setText(R.string.warning15); }
                        else if (typefile.equals("")) {
                            tv4.setText(R.string.warning17); }
                        else if (str.length()<8) {
                            tv4.setText(R.string.warning16); }
                        else { urluploadfile = str;   alertDialog.cancel();
                            textView2.setText("Link: "+ str + "\n Định dạng: "+ typefile); } } });
                Button buttonexit = (Button) view1.findViewById(R.id.button_exit);
                buttonexit.setText(R.string.exit); buttonexit.setAllCaps(true);
                buttonexit.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { alertDialog.cancel(); } });
            }
        });

        arrayUserAccount = new ArrayList<>();
        // Accounts load in the background; save searches this list, so a save made before the
        // response arrives finds no match.
        GetData_useraccount(urlGetData_useraccount);

        Button buttonadd = (Button) findViewById(R.id.button_save);
        buttonadd.setAllCaps(true);
        buttonadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local tieude keeps the raw typed title with its accents and hides the field
                // of the same name, which holds the stripped version.
                final String tieude = ed1.getText().toString();
                String mota = ed3.getText().toString();
                if (tieude.equals("")) {
                    tv7.setText(R.string.warning8);
                } else if (mota.equals("")) {
                    tv7.setText(R.string.warning10);
                } else if (sp1.getSelectedItem() == null) {
                    tv7.setText("Bạn chưa chọn danh mục");
                } else {
                    // Both the upload path and the link dialog set urluploadfile; without either
                    // one, save shows a warning and stops.
                    if (!urluploadfile.equals("")) {
                        // MediaPlayer is used only to read the track length; prepare() is
                        // synchronous and runs on the UI thread, so a remote link is fetched
                        // before the UI responds again.
                        MediaPlayer mp = new MediaPlayer();
                        try {
                            // When setDataSource fails, only a toast is shown; prepare() then
                            // throws IllegalStateException, which releases the player and returns.
                            mp.setDataSource(urluploadfile);
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        } catch (SecurityException e) {
                            Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        } catch (IllegalStateException e) {
                            Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
                        } catch (IOException e) { e.printStackTrace(); }
                        try {
                            mp.prepare();
                        } catch (IllegalStateException e) {
                            Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show(); mp.release(); return;
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), "You might not set the URI correctly!", Toast.LENGTH_LONG).show(); mp.release(); return;
                        }

                        // The duration in milliseconds is formatted as minutes:seconds, and the
                        // player is released as soon as the value has been read.
                        int timemdp =mp.getDuration(); String time =millisecondsToString(timemdp); mp.release();
                        // For a file hosted on the app's own server, the stored file is renamed
                        // with a "first_" prefix. For example, a URL ending in "/song.mp3" for
                        // user bob gives "Account/bob/song.mp3" and "Account/bob/first_song.mp3".
                        if (urluploadfile.contains(getString(R.string.mainlink))) {
                            int i = urluploadfile.lastIndexOf("/"); String file = "Account/"+username+"/"+urluploadfile.substring(i+1);
                            String newfile = "Account/"+username+"/first_"+urluploadfile.substring(i+1);
                            // The URL is rewritten to the new name at once; it does not wait for
                            // the rename response.
                            RenameProductFile(file, newfile); urluploadfile = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/"+newfile;
                        }

                        tv7.setText("");
                        String category = sp1.getSelectedItem().toString(); String imagelink ="";
                        // The icon is the image link of the menu row whose category matches the
                        // chosen label; with no match imagelink stays "", so the icon sent is just
                        // ".png".
                        if (arrayMenu.size() != 0) {
                            for (int i=0; i<arrayMenu.size(); i++) {
                                if (category.equals(arrayMenu.get(i).getCategory())) {
                                    imagelink = arrayMenu.get(i).getImagelink(); } } }

                        database2 = new Database_user(Add_Music.this);
                        database2.open();
                        // The user is read from the local database again rather than reusing the
                        // username field.
                        String user = database2.gettd(database2.getidmax()-1);

                        Calendar calendar = Calendar.getInstance(); int gio = calendar.get(Calendar.HOUR_OF_DAY), phut = calendar.get(Calendar.MINUTE),
                                giay = calendar.get(Calendar.SECOND), ngay = calendar.get(Calendar.DAY_OF_MONTH), thang = calendar.get(Calendar.MONTH) + 1,
                                nam = calendar.get(Calendar.YEAR);
                        // Display timestamp without zero padding, e.g. 9:05 gives "9h5", followed
                        // by day/month/year.
                        String timestamp = gio+"h"+phut+", ngày "+ngay+"/"+thang+"/"+nam;
                        database2.close();

                        // The code joins the year minus 2000 with the unpadded month, day, hour,
                        // minute, second and id into one digit string.
                        String code = (nam-2000)+""+thang+""+ngay+""+gio+""+phut+""+giay+id;

                        // A new entry starts with 0 clicks, 0 downloads, 5.0 stars and status 1.
                        // Size is the last uploaded file's size, and Format is typefile.
                        InsertProduct(urlInsertProduct,code,tieude,imagelink+".png",time,0,0,5.0,"", "Nghe nhạc theo nhu cầu",category,"",urluploadfile,user,mota, timestamp,file_size_product+"", typefile,1);

                        int idacc=0;
                        // Matches the logged-in username against the loaded accounts; if the list
                        // has not arrived yet, idacc stays 0.
                        for (int j = 0; j < arrayUserAccount.toArray().length; j++) {
                            String user1 = arrayUserAccount.get(j).getUser();
                            if (username.equals(user1)) {
                                idacc = arrayUserAccount.get(j).getId();  break; } }
                        String title = "Bạn vừa đăng sản phẩm \""+tieude+"\"";
                        // The notification has an empty link and is stored for the current user.
                        InsertNotifi(urlInsertNotifi,title,timestamp,"",username);

                        // The gate is reset and the screen closes; the Volley requests already
                        // queued still complete and call back into this activity.
                        urluploadfile = ""; finish();
                    } else {
                        tv7.setText(R.string.warning11);
                    }
                }
            }
        });

        Button buttonexit = (Button) findViewById(R.id.button_exit);
        buttonexit.setText(R.string.exit);  buttonexit.setAllCaps(true);
        buttonexit.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            finish();
        } });

    }

    /**
     * Gives minutes:seconds without padding the seconds; for example 185000 ms is 3 minutes and
     * 185 seconds in total, 185-180=5, giving "3:5".
     */
    private String millisecondsToString(int milliseconds) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);return minutes+":"+
                (seconds- TimeUnit.MINUTES.toSeconds(minutes)); }

    /**
     * The folder under external storage where picked files are copied before upload.
     */
    private static final String IMAGE_DIRECTORY = "/MusicStore";
    private File createImageFile() throws IOException {
        // tạo ảnh tạm thời chưa sử dụng
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // tạo file ảnh tạm trong thư mục DCIM/Camera
        File imageFile = File.createTempFile(imageFileName, ".jpg", new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "Camera"));
        cameraFilePath = "file://" + imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick is processed; any other result just shows a toast.
        if (resultCode == RESULT_OK) { Uri returnUri = null;
            switch (requestCode) {
                case READ_FILE_CODE: // Xử lý khi chọn file  bên ngoài bộ nhớ
                    returnUri = data.getData(); break;
                case CAMERA_REQUEST_CODE: // Xử lý khi chụp ảnh
                    returnUri = Uri.parse(cameraFilePath); break;
                case READ_REQUEST_CODE: // Xử lý khi chọn ảnh từ thư viện ảnh
                    returnUri = data.getData(); break; }
            // uploadCode, not requestCode, decides the branch: 1 copies the picked audio to a
            // local file named "product_" plus the stripped title plus a timestamp.
            String realPath; switch (uploadCode) { case 1:
                realPath = getFilePathFromURI(this, returnUri, "","product_"+tieude); Log.d("filepath",realPath);
                File file = new File(realPath); double bytes = file.length();
                // Bytes are converted to MB and rounded to two places; for example 1,500,000 bytes
                // is 1.4305 MB, times 100 is 143.05, which rounds to 143, giving 1.43.
                final Double fileSize = (double)Math.round((bytes/1048576)*100)/100; // convert the bytes to MB
                // Files above 100 MB are refused and never uploaded, so file_size_product keeps
                // its earlier value.
                if (fileSize>100) {
                    Toast.makeText(this, "Không thể upload do dung lượng file vừa chọn vượt quá 60MB.", Toast.LENGTH_LONG).show();
                    textView2.setText(R.string.notuploadbysize100);
                } else {
                    file_size_product = fileSize;
                    Log.i("GifHeaderParser", "Size sp: "+file_size_product); Toast.makeText(this, "Size: "+file_size_product+" MB",Toast.LENGTH_LONG).show();
                    // Only accepted files update file_size_product before the upload starts, so
                    // the size sent with the product matches this file.
                    uploadPDFfile(returnUri,realPath, progressBar1);
                } break;
                // In the image branch the original name is taken from the MediaStore path so that
                // the local copy keeps the image's extension.
                case 2: String rp = getFilePathimage(this,returnUri);
                    int n =rp.lastIndexOf("/"); String realname = "";
                    if (n!=-1) { realname = rp.substring(n+1); }
                    realPath = getFilePathFromURI(this, returnUri, realname,"image_"+tieude); Log.d("imagepath",realPath); File file1 = new File(realPath);
                    double bytes1 = file1.length();
                    final Double fileSize1 = (double)Math.round((bytes1/1048576)*100)/100; // convert the bytes to MB
                    // Images are limited to 5 MB with the same rounding as above.
                    if (fileSize1>5) {
                        Toast.makeText(this, "Không thể upload do dung lượng file vừa chọn vượt quá 5MB.", Toast.LENGTH_LONG).show();
                        textView5.setText(R.string.notuploadbysize5);
                    } else {
                        file_size_image = fileSize1;
                        Toast.makeText(this, file_size_image+" MB",Toast.LENGTH_LONG).show();
                        uploadPDFfile(returnUri,realPath, progressBar2);
                    } break; }
        } else Toast.makeText(this, "thanh cong", Toast.LENGTH_LONG).show();
        // The superclass hook runs after this handling, whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For a document URI whose id has the form "type:number", queries the MediaStore images table
     * by _ID for the DATA column; other URIs return their path part. Returns "" when the id has no
     * single colon or no row matches.
     */
    public String getFilePathimage(final Context context, final Uri uri) {
        // DocumentProvider
        String filePath = "";

        String wholeID;
        String id;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            wholeID = DocumentsContract.getDocumentId(uri);
            // Using ":" to separate the type and id of  the document
            String ids[] = wholeID.split(":");
            if (ids.length == 2) {
                id = ids[1];
                String[] column = {MediaStore.Images.Media.DATA};
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,column, sel, new String[]{ id }, null);
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);  }
                cursor.close();  }
        } else { filePath = uri.getPath(); } return filePath;
    }

    /**
     * Copies the content behind contentUri into the MusicStore folder and returns the copy's
     * absolute path, or null when no file name can be found. The name is maso plus a time suffix
     * plus the lowercased extension of newfilename, or of the URI's last path segment when
     * newfilename is "".
     */
    public static String getFilePathFromURI(Context context,Uri contentUri, String newfilename, String maso){ String extension = "";
        if (newfilename.equals("")) { newfilename = getFileName(contentUri); }
        File rootDataDir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // The folder is created on first use, including any missing parent folders.
        if (!rootDataDir.exists()) {
            rootDataDir.mkdirs(); }
        if (!TextUtils.isEmpty(newfilename)) {
            // The extension starts at the last dot. A name with no dot, or one ending in a dot,
            // gets no extension and a warning toast, but the copy still goes ahead.
            final int point = newfilename.lastIndexOf(".");
            final int size = newfilename.length(); if (point != -1 && point != size - 1) {
                extension = newfilename.substring(point).toLowerCase();}
            if (point == -1 || point == size - 1) { Toast.makeText(context, "Cảnh báo: File tải lên không rõ định dạng!", Toast.LENGTH_LONG).show();
            } Calendar calendar = Calendar.getInstance(); int gio = calendar.get(Calendar.HOUR_OF_DAY), phut = calendar.get(Calendar.MINUTE),
                        ngay = calendar.get(Calendar.DAY_OF_MONTH), thang = calendar.get(Calendar.MONTH) + 1,
                        nam = calendar.get(Calendar.YEAR); String timestamp = "_"+gio+"h"+phut+"_"+ngay+"d"+thang+"m"+nam+"y";
            // For example maso "product_My_Song" at 14:07 yields "product_My_Song_14h7_" followed
            // by day "d", month "m", year "y" and the extension. A second pick in the same minute
            // reuses the same name.
            File file = new File(rootDataDir+File.separator+maso+timestamp+extension);
            // Opening with "rw" creates the file if absent, so the length check only warns when a
            // file of that name from the same minute is already over 1 MB.
            try (RandomAccessFile raf = new RandomAccessFile(file ,"rw")) {
                long sizeee = raf.length(); if (sizeee > 1024*1024) {
                    Toast.makeText(context, "Cảnh báo: File vượt quá dung lượng", Toast.LENGTH_LONG).show();
                } } catch (IOException e) { Log.e("GifHeaderParser", "writeToFile()", e);
            } copy(context, contentUri, file); return file.getAbsolutePath();
        } return null;
    }

    /**
     * Returns the text after the last '/' of the URI path, or null when the URI is null or the
     * path has no slash.
     */
    public static String getFileName(Uri uri) { if (uri == null) return null;
        String fileName = null; String path = uri.getPath(); int cut = path.lastIndexOf('/');
        if (cut != -1) { fileName = path.substring(cut + 1); } return fileName;
    }

    /**
     * Opens the source through the ContentResolver; a null stream means nothing is copied, and I/O
     * errors are only logged.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) { try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            copystream(inputStream, outputStream);  inputStream.close();
            outputStream.close();  } catch (IOException e) { e.printStackTrace(); } catch (Exception e) {
            e.printStackTrace(); } }

    /**
     * Copies in 2048-byte chunks until read returns -1 and returns the total byte count. The
     * finally block closes both buffered wrappers, which also closes the streams they wrap.
     */
    public static int copystream(InputStream input, OutputStream output) throws Exception { byte[] buffer = new byte[
            BUFFER_SIZE]; BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);  int count = 0, n = 0;
        try { while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) { out.write(buffer, 0, n); count += n; }
            out.flush(); } finally { try { out.close();  } catch (IOException e) { Log.e(e.getMessage(),
                String.valueOf(e)); } try { in.close(); } catch (IOException e) { Log.e(e.getMessage(),
                String.valueOf(e));
            } } return count; } private static final int BUFFER_SIZE = 2048;

    /**
     * Starts a 50 ms refresh of the percentage text, then posts the file as multipart form data
     * with a counting wrapper that drives the progress bar. The response switches state on
     * uploadCode.
     */
    private void uploadPDFfile(final Uri fileUri, String realPath, final ProgressBar progressBar) {
        final UpdateSeekBarThread updateSeekBarRunnable = new UpdateSeekBarThread();

        if (fileUri == null) return;
        // The percentage runnable keeps reposting itself until the completion branch below or
        // onFailure removes it from threadHandler.
        threadHandler.postDelayed(updateSeekBarRunnable , 50);
        File file = new File(realPath);
        String fileUrl = Uri.fromFile(file).toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        // The MIME type comes from the file extension; an unknown extension ends up as "", and
        // MediaType.parse("") gives null, so the part is sent without a content type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        MediaType mediaType = mimeType == null ? null : MediaType.parse(mimeType);
        if (mediaType == null) { mimeType = "";
        }
        String fileName = file.getName();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", fileName, RequestBody.create(file, MediaType.parse(mimeType)));
        // The username is sent as the folder name, which is where a link under Account/username/
        // comes from.
        builder.addFormDataPart("fordername", username);

        RequestBody requestBody = builder.build();
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            @Override public void onRequestProgress(long bytesWritten, long contentLength) {
                // A complete write (bytesWritten at least contentLength) hides the bar and
                // switches to the animated loading text while the server answers. Otherwise, for
                // example, 512000 of 2048000 bytes gives 25 percent.
                if (bytesWritten >= contentLength) {
                    if (progressBar != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                switch (uploadCode) {
                                    // The percentage runnable is removed first so it no longer
                                    // overwrites textView2 while the loading animation runs.
                                    case 1: threadHandler.removeCallbacksAndMessages(null); loading(textView2);
                                        break;
                                    case 2: loadingimage(textView5);
                                        break; } } }); } } else if (contentLength > 0) {
                    // progress is written on the network thread; the bar reads the field when the
                    // posted runnable runs, which may already be a later value.
                    progress = (int) ((double) bytesWritten / contentLength * 100);
                    if (progressBar != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(progress); } }); }
                    Log.e("uploadProgress called", progress + " ");  } } };

        // The interceptor is a network interceptor, so the counting wrapper sees bytes as they are
        // written to the connection and progress reflects the real transfer.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        final Request original = chain.request();
                        // Body-less requests pass through unchanged; only requests with a body are
                        // wrapped for counting.
                        if (original.body() == null) { return chain.proceed(original);
                        }
                        Request request = original.newBuilder()
                                .method(original.method(),
                                        new CountingRequestBody(original.body(), progressListener))
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        Request request = new    Request.Builder().url("https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/uploadfile.php").header("Accept", "application/json").header("Content-Type", "application/json").post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            // On a network failure both the percentage and loading runnables are stopped on the UI
            // thread and the user is told the upload failed.
            @Override public void onFailure(Call call, IOException e) { Log.e("failure Response", e.getMessage() + e.toString());
                Add_Music.this.runOnUiThread(new Runnable() {
                    @Override public void run() { threadHandler.removeCallbacksAndMessages(null); if (handler != null) handler.removeCallbacksAndMessages(null);
                        Toast.makeText(Add_Music.this, "Upload thất bại", Toast.LENGTH_LONG).show(); } });
            }
            @Override public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                // The body is read on OkHttp's thread; parsing and view updates are posted to the
                // UI thread.
                final String mMessage = response.body().string();
                Add_Music.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Log.d("res", mMessage);
                        try {
                            JSONObject jObj = new JSONObject(mMessage); jObj.toString().replace("\\\\","");
                            // Only a status of "true" counts as success; anything else, or JSON
                            // that does not parse, leaves urluploadfile unchanged, so save stays
                            // blocked.
                            if(jObj.getString("status").equals("true")) {
                                url = jObj.getString("url");
                                switch (uploadCode) {
                                    // Audio success stops the loading animation and stores the
                                    // returned URL as the save gate. The format is the uppercased
                                    // extension, e.g. ".../a.mp3" gives "MP3"; a name without a
                                    // usable extension gets the fixed fallback label.
                                    case 1: handler.removeCallbacksAndMessages(null);
                                        urluploadfile = url; textView2.setText(R.string.success);
                                        int n =urluploadfile.lastIndexOf("/"); String realname = urluploadfile.substring(n+1); int point = realname.lastIndexOf(".");
                                        int size = realname.length(); if (point != -1 && point != size - 1) {
                                            typefile = realname.substring(point+1).toUpperCase();
                                        } else typefile = "Không rõ";
                                        break;
                                    case 2:
                                        break; }
                            }
                        } catch (JSONException e) {  e.printStackTrace();
                        } } }); } }); }

    /**
     * Shows the current progress percentage and reposts itself every 50 ms on threadHandler, so it
     * runs until that handler's callbacks are removed.
     */
    class UpdateSeekBarThread implements Runnable {
        @Override
        public void run() {
            textView2.setText("Uploading: "+progress+"%");
            threadHandler.postDelayed(this, 50);
        }}

    /**
     * Cycles through three uploading messages, the first after 1 s and then every 2 s, with the
     * counter going back to 0 after the third. Each call makes a new Handler, so only the most
     * recent animation can be stopped through the handler field.
     */
    public void loading(final TextView tv) {
        handler = new Handler(); final Runnable r = new Runnable() { int i = 0;
            public void run() { i++;
                if (i==1) { tv.setText(R.string.uploading1); }
                else if (i==2) { tv.setText(R.string.uploading2); }
                else if (i==3) { tv.setText(R.string.uploading3); }
                if (i == 3) {i = 0;} handler.postDelayed(this, 2000); } }; handler.postDelayed(r, 1000); }

    /**
     * Does the same as loading with the image messages, driven by handlerimage instead of handler.
     */
    public void loadingimage(final TextView tv) {
        handlerimage = new Handler(); final Runnable r = new Runnable() { int i = 0;
            public void run() { i++;
                if (i==1) { tv.setText(R.string.uploading21); }
                else if (i==2) { tv.setText(R.string.uploading22); }
                else if (i==3) { tv.setText(R.string.uploading23); }
                if (i == 3) {i = 0;} handlerimage.postDelayed(this, 2000); } }; handlerimage.postDelayed(r, 1000); }

    /**
     * Permissions are requested only when both read and write are denied; if either is already
     * granted, nothing is asked.
     */
    private void requestMultiplePermissions() {
        int PermissionWeite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PermissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (PermissionWeite != PackageManager.PERMISSION_GRANTED && PermissionRead != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Bạn chưa cấp quyền đọc ghi dữ liệu!", Toast.LENGTH_SHORT).show();

            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                Toast.makeText(Add_Music.this, "Các quyền đã được cấp bởi người dùng!", Toast.LENGTH_SHORT).show();
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                Toast.makeText(Add_Music.this, "Bạn không cấp quyền đọc ghi dữ liệu nên không thể tải file lên!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continuing at the rationale step lets the system dialog appear
                            // without a custom explanation first.
                            token.continuePermissionRequest();
                        }}).withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) { Toast.makeText(Add_Music.this, "Some Error! ", Toast.LENGTH_SHORT).show(); }
            }).onSameThread().check();
        }}

    /**
     * Asks the server to rename file to newfile, with both given relative to the app folder;
     * success is a body of exactly "success" after trimming.
     */
    public void RenameProductFile(final String file, final String newfile) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, urlRenamefile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Add_Music.this, "Đổi tên file thành công!", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Add_Music.this, "Đổi tên file không thành công!", Toast.LENGTH_SHORT); } } },
                new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Add_Music.this, "Xảy ra lỗi!", Toast.LENGTH_SHORT).show(); } }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); params.put("file", file); params.put("newfile", newfile);
                return params; } }; requestQueue.add(stringRequest); }

    /**
     * Replaces the account list with the server's rows; a row missing any of the eleven fields is
     * skipped.
     */
    private void GetData_useraccount(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                arrayUserAccount.clear();
                for (int i =0; i<response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        arrayUserAccount.add(new UserAccount(
                                jsonObject.getInt("Id"),
                                jsonObject.getString("User"),
                                jsonObject.getString("Pass"),
                                jsonObject.getString("Wallet"),
                                jsonObject.getString("Score"),
                                jsonObject.getString("Hoten"),
                                jsonObject.getString("Gioitinh"),
                                jsonObject.getString("Email"),
                                jsonObject.getString("Diachi"),
                                jsonObject.getString("Dienthoai"),
                                jsonObject.getString("Avatarlink")
                        ));
                    } catch (JSONException e) {
                        e.printStackTrace(); Toast.makeText(Add_Music.this, "Lỗi 1", Toast.LENGTH_SHORT); } } } },
                new Response.ErrorListener() { @Override
                public void onErrorResponse(VolleyError error) { Toast.makeText(Add_Music.this, "Không tải được dữ liệu, kiểm tra kết nối internet",
                        Toast.LENGTH_SHORT).show(); } });
        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Posts the product as 18 form fields. On "success" it reloads the full menu without
     * filtering, then raises by one the count of the row matching both category and item.
     */
    private void InsertProduct(String url, final String code, final String title, final String icon, final String musictime,
                               final int click, final int download, final double star, final String updatecontent,
                               final String item, final String category, final String updatetime, final String productlink,
                               final String usefor, final String content, final String date, final String size, final String format,
                               final int status) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Add_Music.this, "Đăng tải thành công. Cảm ơn bạn đã chia sẻ cho mọi người!", Toast.LENGTH_LONG).show();
                    // The spinner adapter keeps its own array, so replacing arrayMenu here does
                    // not change what the spinner shows.
                    arrayMenu = new ArrayList<>();
                    RequestQueue requestQueue = Volley.newRequestQueue(Add_Music.this);
                    JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.GET, urlGetData_menu, null, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            arrayMenu.clear(); for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    arrayMenu.add(new MenuSP(
                                            jsonObject.getInt("Id"),
                                            jsonObject.getString("Category"),
                                            jsonObject.getInt("Amount"),
                                            jsonObject.getString("Imagelink"),
                                            jsonObject.getString("Item")));
                                } catch (JSONException e) {
                                    // idmenu starts at 0, so if no row matches both category and
                                    // item, the first menu row is the one that gets updated.
                                    e.printStackTrace(); Toast.makeText(Add_Music.this, "Lỗi 1", Toast.LENGTH_SHORT); } } int idmenu = 0;
                            if (arrayMenu.size() != 0) {
                                for (int k = 0; k < arrayMenu.size(); k++) {
                                    if (arrayMenu.get(k).getCategory().equals(category)&& arrayMenu.get(k).getItem().equals(item)){
                                        // The new amount is computed here as the current amount
                                        // plus one and sent as an absolute value, not an
                                        // increment.
                                        idmenu =k; break; } } } Update_productamount(urlUpdate_productamount,arrayMenu.get(idmenu).getId(), arrayMenu.get(idmenu).getAmount()+1);

                        } }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) { Toast.makeText(Add_Music.this, "Không tải được dữ liệu, kiểm tra kết nối internet",
                                Toast.LENGTH_SHORT).show(); } });
                    requestQueue.add(jsonArrayRequest); requestQueue.getCache().clear();
                } else { Toast.makeText(Add_Music.this, "Lỗi đăng sản phẩm!", Toast.LENGTH_SHORT).show(); } } }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) { Toast.makeText(Add_Music.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString()); } }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); params.put("Code", code);
                params.put("Title", title);
                params.put("Icon", icon);
                params.put("Musictime", musictime);
                params.put("Click", String.valueOf(click));
                params.put("Download", String.valueOf(download));
                params.put("Star", String.valueOf(star));
                params.put("Updatecontent", updatecontent);
                params.put("Item", item);
                params.put("Category", category);
                params.put("Updatetime", updatetime);
                params.put("Productlink", productlink);
                params.put("Usefor", usefor);
                params.put("Content", content);
                params.put("Date", date);
                params.put("Size", size);
                params.put("Format", format);
                params.put("Status", String.valueOf(status));
                return params; } }; requestQueue.add(stringRequest); requestQueue.getCache().clear(); }

    /**
     * Posts an account id and its new score as form fields; success is a trimmed body of
     * "success".
     */
    private void Update_accoutscore(String url2, final int id, final String newscore) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Add_Music.this, "Cập nhật điểm thành công!", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Add_Music.this, "Lỗi cập nhật điểm!", Toast.LENGTH_SHORT); } } },
                new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Add_Music.this, "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT); Log.d("AAA", "Lỗi!\n" + error.toString()); } }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); params.put("Id", String.valueOf(id));
                params.put("Score", newscore);
                return params; } }; requestQueue.add(stringRequest); requestQueue.getCache().clear(); }

    /**
     * Stores a notification row with title, date text, link and owning user; success is a trimmed
     * body of "success".
     */
    private void InsertNotifi(String url, final String title, final String dates, final String linknotifi, final String user) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(Add_Music.this, "Lưu thông báo thành công", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Add_Music.this, "Lỗi lưu thông báo!", Toast.LENGTH_SHORT).show(); } } },
                new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Add_Music.this, "Xảy ra lỗi", Toast.LENGTH_SHORT).show(); Log.d("AAA", "Lỗi!\n" + error.toString()); } }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); params.put("Title", title);
                params.put("Dates", dates);
                params.put("Linknotifi", linknotifi);
                params.put("User", user);
                return params; } }; requestQueue.add(stringRequest); requestQueue.getCache().clear(); }

    /**
     * Sets a menu row's amount to newamount; the caller computes the value, so this only writes
     * what it is given.
     */
    private void Update_productamount(String url, final int id, final int newamount) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.trim().equals("success")) {
                    Toast.makeText(Add_Music.this, "Cập nhật số lượng sản phẩm thành công!", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(Add_Music.this, "Lỗi cập nhật số lượng sản phẩm!", Toast.LENGTH_SHORT).show(); } } },
                new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Add_Music.this, "Xảy ra lỗi: "+error.toString(), Toast.LENGTH_SHORT); Log.d("AAA", "Lỗi!\n" + error.toString()); } }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>(); params.put("Id", String.valueOf(id));
                params.put("Amount", String.valueOf(newamount));
                return params; } }; requestQueue.add(stringRequest); requestQueue.getCache().clear();

    }

    /**
     * Colors the status bar and action bar from the last saved color, or a default blue when none
     * is stored. It then shows a centered custom title: the string resource named by the argument,
     * uppercased in a serif font.
     */
    private void gettoolbar(String tieude) {
        dbcolor = new Database_color(this);
        dbcolor.open();
        if (!"".equals(dbcolor.getData())) {
            // The chosen value is a color resource id and is resolved twice: through ContextCompat
            // for the status bar and as a drawable for the action bar background.
            colortoolbar = dbcolor.getcd(dbcolor.getidmax()-1);
        } else colortoolbar = R.color.text_blue;
        dbcolor.close();
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar)); }
        abar = getSupportActionBar();
        abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        LayoutInflater inflator = getLayoutInflater();
        View v = inflator.inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView textviewTitle = (TextView) v.findViewById(R.id.actionbar_textview);
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so every
        // caller must pass an existing string resource name.
        textviewTitle.setText(Html.fromHtml("<font face=\"serif\">" +getString(getResources().getIdentifier(tieude, "string", getPackageName())).toUpperCase()+"</font>"));
        abar.setCustomView(v, params);
        abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(false); abar.setIcon(R.color.colorPrimary); abar.setHomeButtonEnabled(true); }

}
