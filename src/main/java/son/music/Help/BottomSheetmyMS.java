package son.music.Help;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import son.music.Database.Database_save;
import son.music.Database.Database_user;
import son.music.MyMusic;
import son.music.R;
import son.music.Serializable.MenuSP;
import son.music.Serializable.Token;
import son.music.Serializable.UserAccount;

/**
 * The sheet holds all of its state in package-private fields that are filled by the constructor,
 * onCreateView and asynchronous Volley callbacks. Any method that reads username, the ids or the
 * wallet depends on the account fetch having already completed.
 */
public class BottomSheetmyMS extends BottomSheetDialogFragment {
    /**
     * Created and opened only in DownloadTask.onPostExecute, where it records a finished download
     * and is closed again.
     */
    Database_save database_save;
    /**
     * A new instance is assigned each time the local user table is read or written, and every use
     * opens it and then closes it.
     */
    Database_user database_user;
    View v;
    /**
     * Login name of the current user. It is assigned only inside the account-fetch callback, and
     * only when the local user table is not empty, so it stays null until then.
     */
    String username;
    /**
     * These endpoint URLs are assigned in onCreateView and are null before it runs.
     */
    String urlDelete, urlUpdate_productamount, urlUpdate_downloadproduct;
    String urlGetData_useraccount, urlGetData_menu;

    String urlInsertBuy, urlInsertNotifi, urlGetData_token, urlSentNotify, urlInsertAcc;
    String urlUpdate_accountwallet, urlRenamefile;

    /**
     * Scores parsed from the fetched accounts: one for the item's owner (usefor) and one for the
     * current user.
     */
    int score_usefor, score_username;
    /**
     * iduserfor and idusername are server account ids. idusername is the Id that the wallet update
     * posts after a download.
     */
    int position, iduserfor, idusername;
    /**
     * Item data passed to the constructor. download is the item's current download count as a
     * decimal string, musiclink is the file URL, and icon is an image file name that includes its
     * extension.
     */
    String tieude, code, musiclink, icon, usefor, id, download, category;

    /**
     * Each of these lists is created empty and then refilled by its own GET callback.
     */
    ArrayList<MenuSP> arrayMenu;
    ArrayList<UserAccount> arrayUserAccount;
    ArrayList<Token> arrayToken;

    /**
     * The current user's wallet. It stays 0 until the account fetch finds a match for username.
     * After a successful download, wallet + 1 is posted, so a wallet of 4 is sent as "5".
     */
    int wallet = 0;

    /**
     * Stores the item values directly from the arguments and performs no parsing or network work.
     * All requests start in onCreateView.
     */
    public BottomSheetmyMS(int position, String tieude, String code, String musiclink, String icon, String usefor, String id, String download, String category) {
        this.position = position;
        this.tieude = tieude;
        this.code = code;
        this.musiclink = musiclink;
        this.icon = icon;
        this.usefor = usefor;
        this.id = id;
        this.download = download;
        this.category = category;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in field v so that every later request and toast can take its
        // context from it.
        v = inflater.inflate(R.layout.bottom_sheet_hobby, container, false);
        urlDelete = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/delete_product.php";
        urlUpdate_accountwallet = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_accountwallet.php";
        urlUpdate_downloadproduct = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_downloadproduct.php";
        urlUpdate_productamount = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_productamount.php";
        urlGetData_useraccount = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_useraccount.php";
        urlGetData_menu = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_menu.php";

        urlInsertBuy = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/insert_buy.php";
        urlInsertNotifi = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/insert_notifi.php";
        urlGetData_token = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_token.php";
        urlSentNotify = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/sent_notify.php";
        urlInsertAcc = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/insert_account.php";
        urlRenamefile = "https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/renamefile.php";

        // The title label shows tieude. The download and delete buttons are wired further down.
        TextView textView = v.findViewById(R.id.button_td);
        Button download = v.findViewById(R.id.button_download);
        Button delete = v.findViewById(R.id.button_delete);
        textView.setText(tieude);

        // Fetches every account once when the sheet opens. LoginAccount checks credentials against
        // this list and Dangkytaikhoan checks for duplicates in it, so both see it empty until the
        // response arrives.
        arrayUserAccount = new ArrayList<>();
        RequestQueue requestQueue0 = Volley.newRequestQueue(v.getContext());
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_useraccount, null, response -> {
            // The list is cleared before it is refilled, so a repeated delivery does not leave
            // duplicate accounts.
            arrayUserAccount.clear();
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject object = response.getJSONObject(i);
                    // Wallet and Score arrive as strings, and the loop below parses them as
                    // integers.
                    arrayUserAccount.add(new UserAccount(object.getInt("Id"), object.getString("User"), object.getString("Pass"), object.getString("Wallet"), object.getString("Score"), object.getString("Hoten"), object.getString("Gioitinh"), object.getString("Email"), object.getString("Diachi"), object.getString("Dienthoai"), object.getString("Avatarlink")));
                } catch (JSONException e) {
                    // An element that fails to parse is skipped and the loop moves on to the next
                    // one.
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                }
            }
            // The local user table decides whether someone is logged in: an empty getData() result
            // means no login has been stored.
            database_user = new Database_user(v.getContext());
            database_user.open();
            if (!database_user.getData().equals("")) {
                // The current user's name comes from gettd, called with getidmax() - 1.
                username = database_user.gettd(database_user.getidmax() - 1);
                // One pass assigns both the owner's fields and the current user's fields. When a
                // user opens their own item, the same account matches both checks. If names
                // repeat, the last match wins.
                for (int j = 0; j < arrayUserAccount.toArray().length; j++) {
                    String us = arrayUserAccount.get(j).getUser();
                    if (usefor.equals(us)) {
                        score_usefor = Integer.parseInt(arrayUserAccount.get(j).getScore());
                        iduserfor = arrayUserAccount.get(j).getId();
                    }
                    if (username.equals(us)) {
                        score_username = Integer.parseInt(arrayUserAccount.get(j).getScore());
                        idusername = arrayUserAccount.get(j).getId();
                        wallet = Integer.parseInt(arrayUserAccount.get(j).getWallet());
                    }
                }
            }
            database_user.close();

        }, error -> Toast.makeText(v.getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show());
        requestQueue0.add(jsonArrayRequest);
        // The cache is cleared after the request has already been queued, so this request still
        // runs.
        requestQueue0.getCache().clear();


        // Download click: with no stored login it offers the login dialogs. Otherwise it checks
        // storage permission and starts DownloadTask.
        download.setOnClickListener(view -> {
            database_user = new Database_user(getContext());
            database_user.open();
            // An empty local table means no one is logged in, so a small dialog is shown instead
            // of starting a download.
            if (database_user.getData().equals("")) {
                //chua dang nhap
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.notlogin);
                builder.setIcon(R.drawable.login1);
                builder.setCancelable(true);
                View view_dialog = LayoutInflater.from(getContext()).inflate(R.layout.input_user_name, null);
                builder.setView(view_dialog);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // This dialog reuses the input_user_name layout: button_deleteall is relabelled as
                // login and leads to Dialog_login, and button_exit only closes the dialog.
                Button ok = view_dialog.findViewById(R.id.button_deleteall);
                ok.setText(R.string.login);
                ok.setAllCaps(true);
                ok.setOnClickListener(view1 -> {
                    alertDialog.cancel();
                    Dialog_login();
                });

                Button exit = view_dialog.findViewById(R.id.button_exit);
                exit.setText(R.string.exit);
                exit.setAllCaps(true);
                exit.setOnClickListener(view12 -> alertDialog.cancel());
                // The local table is closed in each branch separately, because the else branch
                // closes it before its early permission return.
                database_user.close();
            } else {
                database_user.close();
                // Runtime permission checks apply only on API 23 and above. Older versions go
                // straight to the download.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Kiểm tra quyền truy cập vào thẻ sd card
                    int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) { // Nếu ứng dụng không có quyền truy cập
                        // Thực hiện hiển thị alertdialog thông báo người dùng cấp quyền
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                }

                // The dialog is only configured here. DownloadTask.onPreExecute shows it, and the
                // first progress update switches it from indeterminate to a 0–100 bar.
                mProgressDialog = new ProgressDialog(getContext());
                mProgressDialog.setMessage("Đang tải file");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);
                // execute this when the downloader must be fired
                final DownloadTask downloadTask = new DownloadTask(getContext());
                downloadTask.execute(musiclink);

                // Cancelling the progress dialog calls cancel(true). This makes isCancelled() true
                // inside the copy loop, and AsyncTask then calls onCancelled instead of
                // onPostExecute.
                mProgressDialog.setOnCancelListener(dialogInterface -> downloadTask.cancel(true));
                // The sheet closes immediately, and the download keeps running in the background
                // task with its own progress dialog.
                dismiss();
            }
        });
        // The lambda parameter named v hides the field v, which is why this block uses this.v to
        // reach the inflated view.
        delete.setOnClickListener(v -> {
            // The delete request and the menu fetch below use separate queues, so the server may
            // handle them in either order.
            DeleteProduct(code);
            //cap nhat amount
            arrayMenu = new ArrayList<>();
            RequestQueue requestQueue = Volley.newRequestQueue(this.v.getContext());

            // Fetches every menu entry so that the entry matching this item's category can have
            // its Amount reduced by one.
            JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_menu, null, response -> {
                arrayMenu.clear();
                // menuposition stays 0 when no entry has a matching category, so the first entry
                // is used in that case.
                int menuposition = 0;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        arrayMenu.add(new MenuSP(jsonObject.getInt("Id"), jsonObject.getString("Category"), jsonObject.getInt("Amount"), jsonObject.getString("Imagelink"), jsonObject.getString("Item")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this.v.getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                    }
                }
                // An empty menu response sends no amount update.
                if (arrayMenu.size() != 0) {
                    for (int i = 0; i < arrayMenu.size(); i++) {
                        if (arrayMenu.get(i).getCategory().equals(category)) {
                            menuposition = i;
                            break;
                        }
                    }
                    // Posts the new absolute amount rather than a change: an entry whose Amount is
                    // 7 is posted as 6.
                    Update_productamount(urlUpdate_productamount, arrayMenu.get(menuposition).getId(), arrayMenu.get(menuposition).getAmount() - 1);
                }
            }, error -> Toast.makeText(this.v.getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show());

            requestQueue.add(arrayRequest);
            requestQueue.getCache().clear();
            //doi ten file cu
            if (musiclink.contains(getString(R.string.mainlink))) {
                int clipix = musiclink.lastIndexOf('/');
                // Example: musiclink ".../song.mp3" with user u gives the pair
                // "Account/u/song.mp3" and "Account/u/delete_song.mp3". clipix + 1 drops the
                // slash.
                RenameProductFile("Account/" + username + "/" + musiclink.substring(clipix + 1), "Account/" + username + "/delete_" + musiclink.substring(clipix + 1));
            }
            //doi ten anh cu
            RenameProductImage("Account/" + username + "/" + icon, "Account/" + username + "/delete_" + icon);

            // The host activity is finished and MyMusic is started fresh so that the list reloads.
            // The requests above are already queued and are not awaited.
            dismiss();
            Objects.requireNonNull(getActivity()).finish();
            Intent intent = new Intent();
            intent.setClass(getContext(), MyMusic.class);
            startActivity(intent);
        });

        return v;
    }

    /**
     * Posts the old and new server-relative paths to the rename endpoint. A body that equals
     * "success" after trimming counts as success.
     */
    public void RenameProductImage(final String file, final String newfile){
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlRenamefile, response -> {
            if (response.trim().equals("success")) {
                Toast.makeText(v.getContext(), "Đổi tên ảnh thành công!", Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(v.getContext(), "Đổi tên ảnh không thành công!", Toast.LENGTH_SHORT);
            }
        }, error -> Toast.makeText(v.getContext(), "Xảy ra lỗi!", Toast.LENGTH_SHORT).show()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("file", file);
                params.put("newfile", newfile);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same rename request as RenameProductImage, used for the music file. Only the result messages
     * differ.
     */
    public void RenameProductFile(final String file, final String newfile){
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlRenamefile, response -> {
            if (response.trim().equals("success")) {
                Toast.makeText(v.getContext(), "Đổi tên file thành công!", Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(v.getContext(), "Đổi tên file không thành công!", Toast.LENGTH_SHORT);
            }
        }, error -> Toast.makeText(v.getContext(), "Xảy ra lỗi!", Toast.LENGTH_SHORT).show()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("file", file);
                params.put("newfile", newfile);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Despite the parameter name, addamount is the absolute new Amount that the caller has already
     * computed.
     */
    private void Update_productamount(String url, final int id, final int addamount) {
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(v.getContext(), "Cập nhật số lượng sản phẩm thành công!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(v.getContext(), "Lỗi cập nhật số lượng sản phẩm!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(v.getContext(), "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Id", String.valueOf(id));
                params.put("Amount", String.valueOf(addamount));
                return params;
            }
        };
        requestQueue.add(request);
        // Clearing the cache after add does not drop the queued POST.
        requestQueue.getCache().clear();
    }

    //xoa sp
    public void DeleteProduct(final String codeSp) {
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlDelete, response -> {
            if (response.trim().equals("success")) {
                Toast.makeText(v.getContext(), "Xóa thành công", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(v.getContext(), "Lỗi xóa!", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(v.getContext(), "Xảy ra lỗi!", Toast.LENGTH_SHORT).show()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CodeSp", codeSp);
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    //cap nhat luot tai
    private void Update_accoutwallet(String url, final int id, final String newwallet) {
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            if (response.trim().equals("success")) {
                Toast.makeText(v.getContext(), "Cập nhật lượt tải thành công!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(v.getContext(), "Lỗi cập nhật lượt tải!", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            Toast.makeText(v.getContext(), "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_LONG).show();
            Log.d("AAA", "Lỗi!\n" + error.toString());
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Id", String.valueOf(id));
                params.put("Wallet", newwallet);
                return params;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    //thong tin mua hang
    private void InsertBuy(String url, final String code, final String user, final String method, final String date) {
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(v.getContext(), "Lưu thông tin mua hàng thành công", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(v.getContext(), "Lỗi lưu thông tin mua hàng!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(v.getContext(), "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Code", code);
                params.put("User", user);
                params.put("Method", method);
                params.put("Date", date);
                return params;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    //thong bao
    private void InsertNotifi(String url, final String title, final String dates, final String linknotifi, final String user) {
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(v.getContext(), "Lưu thông báo thành công", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(v.getContext(), "Lỗi lưu thông báo!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(v.getContext(), "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Title", title);
                params.put("Dates", dates);
                params.put("Linknotifi", linknotifi);
                params.put("User", user);
                return params;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    //sent notify
    private void SentNotify(String url, final String tokenid, final String title, final String body) {
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(v.getContext(), "Lưu thông tin mua hàng thành công", Toast.LENGTH_SHORT);
                } else {
                    Toast.makeText(v.getContext(), "Lỗi lưu thông tin mua hàng!", Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(v.getContext(), "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("TokenID", tokenid);
                params.put("Title", title);
                params.put("Body", body);
                return params;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * A choice dialog that reuses the input_user_name layout. Each button opens the next dialog
     * and then cancels this one.
     */
    private void Dialog_login() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.loginorsignup);
        builder.setIcon(R.drawable.login1);
        builder.setCancelable(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.input_user_name, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button login = view.findViewById(R.id.button_deleteall);
        login.setText(R.string.login);
        login.setAllCaps(true);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginAccount();
                alertDialog.cancel();
            }
        });

        Button regis = view.findViewById(R.id.button_exit);
        regis.setText(R.string.regis);
        regis.setAllCaps(true);
        regis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dangkytaikhoan();
                alertDialog.cancel();
            }
        });
    }

    /**
     * A full-screen login form. It checks credentials against arrayUserAccount from the opening
     * fetch, so if that fetch failed or has not finished, every attempt reports warning1.
     */
    private void LoginAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        builder.setTitle(R.string.login);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.input_login, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView tv3 = view.findViewById(R.id.tv3);
        final EditText ed01 = view.findViewById(R.id.ed1);
        final EditText ed02 = view.findViewById(R.id.ed2);
        Button login = view.findViewById(R.id.button_login);
        login.setAllCaps(true);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userorpass = ed01.getText().toString();
                String password = ed02.getText().toString();
                // Minimum lengths are 2 for the name or email and 6 for the password. For example,
                // "ab" with "12345" shows warning5.
                if (userorpass.length() < 2) {
                    tv3.setText(R.string.warning4);
                } else {
                    if (password.length() < 6) {
                        tv3.setText(R.string.warning5);
                    } else {
                        tv3.setText("");
                        // i is declared outside the loop so that i == size afterwards means no
                        // account matched by name or email. Either outcome of a match breaks the
                        // loop first.
                        int i = 0;
                        for ( i = 0; i < arrayUserAccount.toArray().length; i++) {
                            String user = arrayUserAccount.get(i).getUser();
                            String email = arrayUserAccount.get(i).getEmail();
                            String pass = arrayUserAccount.get(i).getPass();
                            // The first account whose user name or email equals the input decides
                            // the result. A wrong password stops the loop with warning2 without
                            // checking later accounts.
                            if (userorpass.equals(user) || userorpass.equals(email)) {
                                if (pass.equals(password)) {
                                    alertDialog.cancel();
                                    database_user = new Database_user(getContext());
                                    database_user.open();//mở
                                    Calendar calendar = Calendar.getInstance();
                                    int h = calendar.get(Calendar.HOUR_OF_DAY);
                                    int m = calendar.get(Calendar.MINUTE);
                                    int d = calendar.get(Calendar.DAY_OF_MONTH);
                                    int mo = calendar.get(Calendar.MONTH) + 1;
                                    int y = calendar.get(Calendar.YEAR);
                                    // MONTH is zero-based, hence + 1, and no field is padded, so
                                    // 9:05 appears as 9h5'.
                                    String date = h + "h" + m + "'" + ", ngày " + d + "/" + mo + "/" + y;
                                    // Stores the account's user name even when the email was
                                    // typed, and this row is what getData() later finds. The
                                    // username field and the ids and wallet derived from it are
                                    // not refreshed here.
                                    database_user.createData(user, password, date);
                                    database_user.close();
                                    Toast.makeText(getContext(), getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
                                    break;
                                } else {
                                    tv3.setText(R.string.warning2);
                                    break;
                                }
                            }
                        }
                        if (i== arrayUserAccount.size()) {
                            tv3.setText(R.string.warning1);
                        }
                    }
                }
            }
        });

        Button exit = view.findViewById(R.id.button_exit);
        exit.setText(R.string.exit);
        exit.setAllCaps(true);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        Button regis = view.findViewById(R.id.button_registry);
        regis.setAllCaps(true);
        regis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                Dangkytaikhoan();
            }
        });
    }

    /**
     * A full-screen registration form. The registry button and tv4 from the shared layout are
     * hidden, and button_login is relabelled as the register button.
     */
    private void Dangkytaikhoan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        builder.setTitle(R.string.registry);
        builder.setIcon(R.drawable.password);
        builder.setCancelable(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.input_registry, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView tv1 = view.findViewById(R.id.tv1);
        final TextView tv4 = view.findViewById(R.id.tv4);
        TextView tv3 = view.findViewById(R.id.tv3);
        final EditText ed0 = view.findViewById(R.id.ed0);
        final EditText ed1 = view.findViewById(R.id.ed1);
        final EditText ed2 = view.findViewById(R.id.ed2);
        final Button login = view.findViewById(R.id.button_registry);

        login.setVisibility(View.GONE);
        tv4.setVisibility(View.GONE);
        ed0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String abc = charSequence.toString();
                if(abc.contains("@")){
                    int ix=abc.indexOf("@");
                    abc=abc.substring(0,ix);
                    ed1.setText(abc);
                }
                else {
                    ed1.setText(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    Button ok = view.findViewById(R.id.button_login);
        ok.setAllCaps(true);
        ok.setText(R.string.regis);
        ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View view){
            String email = ed0.getText().toString();
            String user = ed1.getText().toString();
            String pass = ed2.getText().toString();
            // Rules are checked in order: the email must contain '@' and be at least 7 characters,
            // the user name at least 2, and the password at least 6. Only the first rule that
            // fails shows its warning.
            if (!email.contains("@")) {
                tv3.setText(R.string.warning6);
            } else if (email.length() < 7) {
                tv3.setText(R.string.warning6);
            } else if (user.length() < 2) {
                tv3.setText(R.string.warning4);
            } else if (pass.length() < 6) {
                tv3.setText(R.string.warning5);
            } else {
                int i;
                // For each account the email is compared before the user name, and the loop stops
                // at the first clash with warning3 or warning7.
                for (i = 0; i < arrayUserAccount.size(); i++) {
                    String emailaccount = arrayUserAccount.get(i).getEmail();
                    String useraccount = arrayUserAccount.get(i).getUser();
                    if (email.equals(emailaccount)) {
                        tv3.setText(R.string.warning3);
                        break;
                    } else if (user.equals(useraccount)) {
                        tv3.setText(R.string.warning7);
                        break;
                    }
                }
                // Reached only when no account clashed. The new account is queued with wallet "0",
                // score "0" and blank profile fields.
                if (i == arrayUserAccount.size()) {
                    //tao tai khoan
                    InsertAccount(urlInsertAcc, user, pass, "0", "0", "", "", email, "", "");
                    // The toast shows the new credentials right away, before the server has
                    // replied.
                    String noti = "Tên đăng nhập: " + user + "\nEmail: " + email + "\nMật khẩu: " + pass;
                    Toast.makeText(getContext(), noti, Toast.LENGTH_LONG).show();
                    //luu vao danh sach
                    database_user = new Database_user(getContext());
                    database_user.open();//mở
                    Calendar calendar = Calendar.getInstance();
                    int d = calendar.get(Calendar.DAY_OF_MONTH);
                    int mo = calendar.get(Calendar.MONTH) + 1;
                    int y = calendar.get(Calendar.YEAR);
                    // This stored date has no time part, unlike the one written by LoginAccount.
                    String date = d + "/" + mo + "/" + y;
                    database_user.createData(user, pass, date);
                    database_user.close();
                }
            }
        }
    });
        Button exit=view.findViewById(R.id.button_exit);
        exit.setText(R.string.exit);
        exit.setAllCaps(true);
        exit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View view){
            alertDialog.cancel();
        }
    });
    }
    /**
     * Uses getContext() rather than v.getContext(), so it needs the fragment to still be attached
     * when it is called and when it responds.
     */
    private void InsertAccount(String url, final String user, final String pass,final String wallet, final String score, final String hoten, final String  gioitinh, final String email, final String diachi, final String dienthoai) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(getContext(), "Đăng ký tài khoản thành công", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Lỗi đăng ký tài khoản!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), "Xảy ra lỗi", Toast.LENGTH_SHORT).show();
                Log.d("AAA", "Lỗi!\n" + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("User", user);
                params.put("Pass", pass);
                params.put("Wallet", wallet);
                params.put("Score", score);
                params.put("Hoten", hoten);
                params.put("Gioitinh", gioitinh);
                params.put("Email", email);
                params.put("Diachi", diachi);
                params.put("Dienthoai", dienthoai);
                return params;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    //cap nhat luot tai
    private void Update_downloadproduct(String url, final String id, final String newdownload) {
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // A success reply shows nothing. Only a non-success reply or a network error reaches a
            // toast.
            if (response.trim().equals("success")) {
            } else {
                Toast.makeText(v.getContext(), "Lỗi cập nhật download!", Toast.LENGTH_SHORT);
            }
        }, error -> {
            Toast.makeText(v.getContext(), "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
            Log.d("AAA", "Lỗi!\n" + error.toString());
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Id", id);
                params.put("Download", newdownload);
                return params;
            }
        };
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * Shared between the download click, which creates it, and DownloadTask, which shows it,
     * updates it and dismisses it.
     */
    ProgressDialog mProgressDialog;

    /**
     * Runs the file download off the UI thread. Its String result is null on success, or error
     * text otherwise. It is cancelled only from the progress dialog's cancel listener.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private final Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }


        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 returns a message instead of saving the body.
                    // onPostExecute treats that as a failure.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                String filename = url.toString();
                int ix1 = filename.lastIndexOf('/');
                // substring(ix1) keeps the leading slash, so ".../a/song.mp3" gives "/song.mp3".
                // Joined with the separator this produces a doubled slash, which java.io.File
                // collapses.
                filename = url.toString().substring(ix1);

                File myDir = new File(Environment.getExternalStorageDirectory() + "/offmp");
                // The result of mkdirs is not checked. If the folder still does not exist, the
                // FileOutputStream constructor throws and the catch returns that error.
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                output = new FileOutputStream(myDir + File.separator + filename);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // read returns -1 at the end of the stream. Each pass writes only the count bytes
                // that were actually read.
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        try {
                            input.close();
                            output.close();
                            input.close();
                        } catch (IOException ignored) {
                        }
                        if (connection != null)
                            connection.disconnect();
                        return null;
                    }
                    // total is a long, so total * 100 does not overflow. With an int it would
                    // overflow past about 21 MB. Example: 2048 bytes of 8192 publishes 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes its own toString(), which is then shown in the failure
                // toast.
                return e.toString();
            } finally {
                // The finally block also runs after the early returns, so streams and the
                // connection are closed on every path.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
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
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download. It is released either
            // in onCancelled or in onPostExecute.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onCancelled() {
            // Only the wake lock is released here. The one cancel() call comes from the dialog's
            // cancel listener, and that dialog has already closed.
            mWakeLock.release();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The first update arrives only when the length is known, and it turns the
            // indeterminate dialog into a 0–100 bar.
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The wake lock and the dialog are handled before checking the result, because a
            // non-null result means failure.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Vui lòng tải file lại." + result, Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "File nhạc đã được tải về để phát offline.", Toast.LENGTH_SHORT).show();
                //cap nhat luot tai

                Update_accoutwallet(urlUpdate_accountwallet, idusername, String.valueOf(wallet + 1));
                //cap nhat lich su tai
                Update_downloadproduct(urlUpdate_downloadproduct, id, String.valueOf(Integer.parseInt(download) + 1));
                //luu vao sqlite
                database_save = new Database_save(v.getContext());
                database_save.open();//mở
                int clipix = musiclink.lastIndexOf('/');
                int dotix = icon.lastIndexOf('.');
                database_save.createData(tieude, icon.substring(0, dotix), musiclink.substring(clipix + 1), usefor);
                database_save.close();


                // The purchase record, the notifications and the push are sent only when the
                // downloader is not the item's owner.
                if (!usefor.equals(username)) {
                //thong tin mua hang
                Calendar calendar = Calendar.getInstance();
                int h = calendar.get(Calendar.HOUR_OF_DAY);
                int mi = calendar.get(Calendar.MINUTE);
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                int m = calendar.get(Calendar.MONTH) + 1;
                int y = calendar.get(Calendar.YEAR);
                // Unpadded date and time, for example 9:05 becomes "9:5". The same string is used
                // for the purchase and for both notifications.
                String date = d + "/" + m + "/" + y + " - " + h + ":" + mi;
                InsertBuy(urlInsertBuy, code, username, tieude, date);
                //notify
                for (int i = 0; i < arrayUserAccount.toArray().length; i++) {
                    String currentaccount = arrayUserAccount.get(i).getUser();
                    if (usefor.equals(currentaccount)) {
                        score_usefor = Integer.parseInt(arrayUserAccount.get(i).getScore());
                        iduserfor = arrayUserAccount.get(i).getId();
                    }
                    if (username.equals(currentaccount)) {
                        score_username = Integer.parseInt(arrayUserAccount.get(i).getScore());
                        idusername = arrayUserAccount.get(i).getId();

                    }
                }
                String noti_buyer = "Bạn đã tải bản nhạc \"" + tieude;
                String noti_seller = username + " đã tải bản nhạc \"" + tieude + "\" của bạn.";
                // Stores two notification rows with an empty link: one addressed to the downloader
                // and one to the owner.
                InsertNotifi(urlInsertNotifi, noti_buyer, date, "", username);
                InsertNotifi(urlInsertNotifi, noti_seller, date, "", usefor);
                arrayToken = new ArrayList<>();
                RequestQueue queueToken = Volley.newRequestQueue(v.getContext());

                // Fetches every token and adds them in reverse response order. Each token whose
                // Username equals the owner receives one push.
                JsonArrayRequest requestToken = new JsonArrayRequest(Request.Method.GET, urlGetData_token, null, response -> {
                    arrayToken.clear();
                    for (int i = response.length() - 1; i >= 0; i--) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            arrayToken.add(new Token(object.getInt("Id"), object.getString("TokenID"), object.getString("Username")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(v.getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                        }
                    }
                    if (arrayToken.size() != 0) {
                        for (int i = 0; i < arrayToken.size(); i++) {
                            String usertoken = arrayToken.get(i).getTokenID();
                            // This local username hides the field inside the lambda. It holds the
                            // token's owner, not the current user.
                            String username = arrayToken.get(i).getUsername();
                            if (username.equals(usefor)) {
                                SentNotify(urlSentNotify, usertoken, "Thông tin tải file", noti_seller);
                            }
                        }
                    }
                }, error -> Toast.makeText(v.getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show());

                queueToken.add(requestToken);
                queueToken.getCache().clear();
            }}
        }

    }
}
