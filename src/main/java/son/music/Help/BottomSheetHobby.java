/*
 * Shows a bottom sheet for one saved track that either downloads the track's file to external
 * storage or deletes it from the local Database_hobby_music table. On creation it fetches every
 * user account from the server into arrayUserAccount, then reads the current user from
 * Database_user and picks out ids, scores and wallet for that user and for the track's owner
 * (usefor). The login and registration dialogs search the same list. Downloading needs a local
 * login record; without one the click leads through the login-or-register dialogs instead. After a
 * successful DownloadTask the code posts counter updates, saves a local record and, when the
 * current user is not the owner, posts a purchase, two notifications and push messages to the
 * owner's tokens.
 */
package son.music.Help;

import android.Manifest;
import android.annotation.SuppressLint;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.Database.Database_hobby_music;
import son.music.Database.Database_save;
import son.music.Database.Database_user;
import son.music.Hobby;
import son.music.R;
import son.music.Serializable.Token;
import son.music.Serializable.UserAccount;

/**
 * Must be given the track's values through its constructor; every server URL it uses is built in
 * onCreateView, so the request helpers rely on that having run first.
 */
public class BottomSheetHobby extends BottomSheetDialogFragment {
    /**
     * Root view inflated in onCreateView; its context feeds the Volley queues and
     * DownloadTask.onPostExecute, even after the sheet is dismissed.
     */
    View v;
    int position;
    /**
     * Track values from the constructor: code is the key for DeleteCode and InsertBuy, musiclink
     * is the URL downloaded, usefor is compared with account user names as the owner, id is sent
     * to update_downloadproduct and download is the current count as a decimal string.
     */
    String tieude, code, musiclink, icon, usefor, id, download;
    Database_hobby_music database_hobbyMusic;
    Database_save database_save;
    Database_user database_user;
    /**
     * Created on each download click before the task starts, so DownloadTask.onPreExecute can show
     * it.
     */
    ProgressDialog mProgressDialog;
    String username,urlUpdate_accountwallet, urlUpdate_downloadproduct, urlGetData_useraccount, urlInsertBuy, urlInsertNotifi, urlGetData_token, urlSentNotify, urlInsertAcc;
    /**
     * Filled asynchronously by the GET in onCreateView; until that reply arrives it is empty, so a
     * login search finds no match.
     */
    ArrayList<UserAccount> arrayUserAccount;
    ArrayList<Token> arrayToken;
    /**
     * These keep their default of 0 until the account reply or a successful login sets them.
     */
    int wallet = 0, score_usefor, score_username, iduserfor, idusername;


    /**
     * Only stores the arguments; no views or network work happen until onCreateView.
     */
    public BottomSheetHobby(int po, String td, String co, String mslink, String ico, String usef, String i, String down) {
        position = po;
        tieude = td;
        code = co;
        musiclink = mslink;
        icon = ico;
        usefor = usef;
        id = i;
        download = down;
    }

    @SuppressLint("ShowToast")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        v = inflater.inflate(R.layout.bottom_sheet_hobby, container, false);
        urlUpdate_accountwallet = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_accountwallet.php";
        urlUpdate_downloadproduct = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/update_downloadproduct.php";
        urlGetData_useraccount = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_useraccount.php";
        urlInsertBuy = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/insert_buy.php";
        urlInsertNotifi = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/insert_notifi.php";
        urlGetData_token = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_token.php";
        urlSentNotify = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/sent_notify.php";
        urlInsertAcc = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/insert_account.php";
        TextView td = v.findViewById(R.id.button_td);
        Button down = v.findViewById(R.id.button_download);
        Button delte = v.findViewById(R.id.button_delete);
        td.setText(tieude);

        arrayUserAccount = new ArrayList<>();
        // Each request in this class gets its own new queue rather than a shared one.
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        // Each element must carry all eleven keys; a missing or mistyped key throws JSONException,
        // and that element is skipped while the loop carries on with the next.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, urlGetData_useraccount, null,
                response -> {
                    arrayUserAccount.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            arrayUserAccount.add(new UserAccount(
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
                            ));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                        }

                    }
                    // Runs only after the list is filled, so the lookups below see the fresh
                    // accounts.
                    database_user = new Database_user(v.getContext());
                    database_user.open();
                    // A non-empty getData string is taken as "a user is logged in locally";
                    // otherwise username stays null and the ids stay 0.
                    if (!database_user.getData().equals("")) {
                        // The user name is read at index getidmax() - 1; LoginAccount and
                        // Dangkytaikhoan both add rows with createData.
                        username = database_user.gettd(database_user.getidmax() - 1);

                        // One pass fills both the owner's and the current user's values; if usefor
                        // equals username, both sets come from the same row, and on duplicate
                        // names the last match wins. A non-numeric Score or Wallet makes
                        // Integer.parseInt throw inside this listener.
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
                    }
                    database_user.close();

                },
                error -> Toast.makeText(v.getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show()

        );
        requestQueue.add(jsonArrayRequest);
        // The cache is cleared right after queuing, so later requests do not get a cached account
        // list.
        requestQueue.getCache().clear();
        down.setOnClickListener(v -> {

            database_user = new Database_user(getContext());
            database_user.open();
            // No local login record: a small dialog offers login or exit, and login opens
            // Dialog_login.
            if (database_user.getData().equals("")) {
                //chưa login ứng dụng.

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.notlogin);
                builder.setIcon(R.drawable.login1);
                builder.setCancelable(true);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.input_user_name, null);
                builder.setView(view);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                Button button_deleteall = view.findViewById(R.id.button_deleteall);
                button_deleteall.setText(R.string.login);
                button_deleteall.setAllCaps(true);
                button_deleteall.setOnClickListener(v1 -> {
                    alertDialog.cancel();
                    Dialog_login();
                });
                Button button_exit = view.findViewById(R.id.button_exit);
                button_exit.setText(R.string.exit);
                button_exit.setAllCaps(true);
                button_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
                // The database is closed in both branches before the click handler ends.
                database_user.close();
            } else {
                database_user.close();
                // From Android 6 the storage permission is checked at run time; if it is missing,
                // the click only requests it (request code 1) and returns, so a later tap starts
                // the download.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                }
                mProgressDialog = new ProgressDialog(getContext());

                mProgressDialog.setMessage("Đang tải file");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);
                // The task runs on the fragment's context; its progress dialog is the
                // mProgressDialog set just above.
                final DownloadTask downloadTask = new DownloadTask(getContext());
                downloadTask.execute(musiclink);

                // Cancelling the dialog cancels the task with interruption, so doInBackground sees
                // isCancelled on its next loop pass.
                mProgressDialog.setOnCancelListener(dialog -> downloadTask.cancel(true));

                // The sheet closes at once while the download keeps running; onPostExecute still
                // uses this fragment's fields and view.
                dismiss();
            }
        });


        // Deletes the track's row by code, then finishes the host activity and starts Hobby again
        // so the list is rebuilt without it.
        delte.setOnClickListener(v -> {
            database_hobbyMusic = new Database_hobby_music(getContext());
            database_hobbyMusic.open();
            database_hobbyMusic.DeleteCode(code);
            database_hobbyMusic.close();
            dismiss();
            Objects.requireNonNull(getActivity()).finish();
            Intent intent = new Intent();
            intent.setClass(getContext(), Hobby.class);
            startActivity(intent);

        });
        return v;
    }

    //    update thông tin đo khách hàng
    private void Update_accoutwallet(String url, final int id, final String newwallet) {
        // Posts Id and Wallet as form fields; only a reply that equals "success" after trimming
        // counts as success. The only caller passes wallet + 1, so a wallet of 4 is sent as "5".
        RequestQueue queue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (response.trim().equals("success")) {

                        Toast.makeText(v.getContext(), id + ("Cập nhật lượt tải thành công!") + newwallet, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(v.getContext(), ("Lỗi cập nhật lượt tải!"), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    Toast.makeText(v.getContext(), ("Xảy ra lỗi, vui lòng thử lại!"), Toast.LENGTH_LONG).show();
                    Log.d("AAA", "Lỗi!\n" + error.toString());
                }
        ) {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Id", String.valueOf(id));
                hashMap.put("Wallet", newwallet);
                return hashMap;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    //    Thêm dữ liệu đơn hàng
    private void InsertBuy(String url, final String code, final String user, final String method, final String date) {
        // Posts one purchase row; the caller passes the track title as Method and a "d/m/yyyy -
        // h:m" string as Date.
        RequestQueue queue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success")) {
                            Toast.makeText(v.getContext(), ("Lưu thông tin mua hàng thành công"), Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(v.getContext(), ("Lỗi lưu thông tin mua hàng!"), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(v.getContext(), ("Xảy ra lỗi"), Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Code", code);
                hashMap.put("User", user);
                hashMap.put("Method", method);
                hashMap.put("Date", date);

                return hashMap;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    //    Thêm thông báo
    private void InsertNotifi(String url, final String title, final String dates, final String linknotifi, final String user) {
        // Posts one notification row for the given user; onPostExecute calls it twice, once for
        // the buyer and once for the owner, with an empty link.
        RequestQueue queue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success")) {
                            Toast.makeText(v.getContext(), ("Lưu thông báo thành công"), Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(v.getContext(), ("Lỗi lưu thông báo!"), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(v.getContext(), ("Xảy ra lỗi"), Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Title", title);
                hashMap.put("Dates", dates);
                hashMap.put("Linknotifi", linknotifi);
                hashMap.put("User", user);
                return hashMap;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    //   Send Notification
    private void SentNotify(String url, final String tokenid, final String title, final String body) {
        // Posts one push request for a single device token; the token loop in onPostExecute calls
        // it once per matching token.
        RequestQueue queue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success")) {
                            Toast.makeText(v.getContext(), ("Lưu thông tin mua hàng thành công"), Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(v.getContext(), ("Lỗi lưu thông tin mua hàng!"), Toast.LENGTH_SHORT);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(v.getContext(), ("Xảy ra lỗi"), Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("TokenID", tokenid);
                hashMap.put("Title", title);
                hashMap.put("Body", body);

                return hashMap;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    /**
     * Reuses the input_user_name layout and relabels its two buttons as login and register; each
     * button opens the next dialog and then closes this one.
     */
    @SuppressLint("ResourceAsColor")
    private void Dialog_login() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.loginorsignup);
        builder.setIcon(R.drawable.login1);
        builder.setCancelable(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.input_user_name, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button button_deleteall = view.findViewById(R.id.button_deleteall);
        button_deleteall.setText(R.string.login);
        button_deleteall.setAllCaps(true);
        button_deleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAccount();
                alertDialog.cancel();
            }
        });
        Button button_exit = view.findViewById(R.id.button_exit);
        button_exit.setText(R.string.regis);
        button_exit.setAllCaps(true);
        button_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dangkytaikhoan();
                alertDialog.cancel();
            }
        });
    }

    @SuppressLint("ResourceType")
    private void LoginAccount() {
        // Full-screen login dialog that checks the entered name or email and password against the
        // already fetched arrayUserAccount, with no server call.
        AlertDialog.Builder login = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        login.setTitle(R.string.login);
        login.setIcon(R.drawable.password);
        login.setCancelable(true);
        View viewlogin = LayoutInflater.from(getContext()).inflate(R.layout.input_login, null);
        login.setView(viewlogin);
        AlertDialog alertDialogLogin = login.create();
        alertDialogLogin.show();
        TextView tv3 = viewlogin.findViewById(R.id.tv3);
        EditText ed1 = viewlogin.findViewById(R.id.ed1);
        EditText ed2 = viewlogin.findViewById(R.id.ed2);
        Button button_login = viewlogin.findViewById(R.id.button_login);
        button_login.setAllCaps(true);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email_user = ed1.getText().toString();
                String pass = ed2.getText().toString();
//               Nếu user bỏ trống
                if (email_user.length() < 2) {
                    tv3.setText(R.string.warning4);
                } else if (pass.length() < 6) {
                    tv3.setText(R.string.warning5);
                } else {
                    tv3.setText("");
                    int i;
                    // Linear search; an entry matches when the input equals either its user name
                    // or its email.
                    for (i = 0; i < arrayUserAccount.toArray().length; i++) {
                        String email = arrayUserAccount.get(i).getEmail();
                        String user1 = arrayUserAccount.get(i).getUser();
                        String pass1 = arrayUserAccount.get(i).getPass();
                        //            Nếu user nhập email hoặc tên đăng nhập đúng.
                        if (email_user.equals(user1) || email_user.equals(email)) {
                            //                                    nếu mật khẩu đúng
                            if (pass1.equals(pass)) {
                                // On a match the dialog closes and a local login row is written,
                                // which is what later download clicks check for.
                                alertDialogLogin.cancel();
                                database_user = new Database_user(getContext());
                                database_user.open();
                                Calendar calendar = Calendar.getInstance();
                                // Calendar.MONTH is zero-based, hence the + 1; hour and minute are
                                // not zero-padded, so 9:05 gives "9h5'".
                                String date = calendar.get(calendar.HOUR_OF_DAY) + "h" + calendar.get(calendar.MINUTE) + "', ngày " + calendar.get(calendar.DATE) + "/" + (calendar.get(calendar.MONTH) + 1) + "/" + calendar.get(calendar.YEAR);

                                database_user.createData(user1, pass, date);
                                database_user.close();
                                username = user1;
                                // Sets the same fields the account reply sets, so a download can
                                // follow straight away without reopening the sheet.
                                idusername = arrayUserAccount.get(i).getId();
                                wallet = Integer.parseInt(arrayUserAccount.get(i).getWallet());
                                Toast.makeText(getContext(), getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
                                // Leaving with break keeps i below the size, so the "not found"
                                // warning below is skipped.
                                break;

                            } else {
                                tv3.setText(R.string.warning2);
                                // A right name with a wrong password also stops the search; later
                                // entries are not tried.
                                break;
                            }

                        }
                    }
                    // i reaches the size only when no entry matched, which includes an empty list,
                    // for example before the account reply has arrived.
                    if (i == arrayUserAccount.size()) {
                        tv3.setText(R.string.warning1);
                    }
                }
            }
        });
        Button button_exit = viewlogin.findViewById(R.id.button_exit);
        button_exit.setText(R.string.exit);
        button_exit.setAllCaps(true);
        button_exit.setOnClickListener(v -> {
            alertDialogLogin.cancel();

        });
        Button button_registry = viewlogin.findViewById(R.id.button_registry);
        button_registry.setAllCaps(true);
        button_registry.setOnClickListener(v -> {
            alertDialogLogin.cancel();
            Dangkytaikhoan();
        });

    }

    @SuppressLint("ResourceType")
    private void Dangkytaikhoan() {
        // Registration dialog that checks the input against the fetched accounts, posts a new
        // account and logs in locally at once.
        AlertDialog.Builder registry = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        registry.setTitle(R.string.registry);
        registry.setIcon(R.drawable.password);
        registry.setCancelable(true);
        View viewRegistry = LayoutInflater.from(getContext()).inflate(R.layout.input_registry, null);
        registry.setView(viewRegistry);
        AlertDialog alertDialogRegistry = registry.create();
        alertDialogRegistry.show();
        TextView tv1 = viewRegistry.findViewById(R.id.tv1);
        TextView tv4 = viewRegistry.findViewById(R.id.tv4);
        TextView tv3 = viewRegistry.findViewById(R.id.tv3);
        EditText ed0 = viewRegistry.findViewById(R.id.ed0);
        EditText ed1 = viewRegistry.findViewById(R.id.ed1);
        EditText ed2 = viewRegistry.findViewById(R.id.ed2);
        Button button_registry = viewRegistry.findViewById(R.id.button_registry);
        // The layout's own registry button and tv4 are hidden; button_login is relabeled and used
        // as the register button.
        button_registry.setVisibility(View.GONE);
        tv4.setVisibility(View.GONE);
        ed0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains("@")) {
                    int index = s.toString().indexOf("@");
                    String mail = s.toString().substring(0, index);
                    ed1.setText(mail);
                } else {
                    ed1.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button button_login = viewRegistry.findViewById(R.id.button_login);
        button_login.setAllCaps(true);
        button_login.setText(R.string.regis);
        button_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String edt0 = ed0.getText().toString();
                String edt1 = ed1.getText().toString();
                String edt2 = ed2.getText().toString();

//               Nếu user bỏ trống
                if (!edt0.contains("@")) {
                    tv3.setText(R.string.warning6);
                } else if (edt0.length() < 7) {
                    tv3.setText(R.string.warning6);
                } else if (edt1.length() < 2) {
                    tv3.setText(R.string.warning4);
                } else if (edt2.length() < 6) {
                    tv3.setText(R.string.warning5);
                } else {
                    int i = 0;
                    // Per entry the email is checked before the user name, and the first conflict
                    // stops the loop.
                    for (i = 0; i < arrayUserAccount.size(); i++) {
                        String email1 = arrayUserAccount.get(i).getEmail();
                        String user1 = arrayUserAccount.get(i).getUser();
                        if (edt0.equals(email1)) {
                            tv3.setText(R.string.warning3);
                            break;
                        } else if (edt1.equals(user1)) {
                            tv3.setText(R.string.warning7);
                            break;
                        }

                    }
                    // Reached only when no entry conflicted, so i equals the size.
                    if (i == arrayUserAccount.size()) {

                        // New accounts start with wallet "0", score "0" and empty profile fields.
                        InsertAccount(urlInsertAcc, edt1, edt2, "0", "0", "", "", edt0, "", "");
                        String dulieu = "Tên đăng nhập: " + edt1 + "\nEmail: " + edt0 + "\nMật khẩu: " + edt2;
                        Toast.makeText(getContext(), dulieu, Toast.LENGTH_LONG).show();
                        database_user = new Database_user(getContext());
                        database_user.open();
                        Calendar calendar = Calendar.getInstance();
                        String date = calendar.get(calendar.DATE) + "/" + (calendar.get(calendar.MONTH) + 1) + "/" + calendar.get(calendar.YEAR);

                        // The local login row is written without waiting for the server's reply to
                        // InsertAccount; username changes here, while idusername and wallet keep
                        // their earlier values.
                        database_user.createData(edt1, edt2, date);
                        database_user.close();
                        username = edt1;

                    }

                }
            }
        });
        Button button_exit = viewRegistry.findViewById(R.id.button_exit);
        button_exit.setText(R.string.exit);
        button_exit.setAllCaps(true);
        button_exit.setOnClickListener(v -> {
            alertDialogRegistry.cancel();

        });
    }

    //    update thông tin tạo tài khoản khách hàng
    private void InsertAccount(String url, final String user, final String pass, final String wallet, final String score, final String hoten, final String gioitinh, final String email, final String diachi, final String dienthoai) {
        // Uses getContext() directly rather than the root view's context; all nine fields are
        // posted as strings.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success")) {
                            Toast.makeText(getContext(), ("Đăng ký tài khoản thành công"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), ("Lỗi đăng ký tài khoản!"), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), ("Xảy ra lỗi"), Toast.LENGTH_SHORT).show();
                        Log.d("AAA", "Lỗi!\n" + error.toString());
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("User", user);
                hashMap.put("Pass", pass);
                hashMap.put("Wallet", wallet);
                hashMap.put("Score", score);
                hashMap.put("Hoten", hoten);
                hashMap.put("Gioitinh", gioitinh);
                hashMap.put("Email", email);
                hashMap.put("Diachi", diachi);
                hashMap.put("Dienthoai", dienthoai);

                return hashMap;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    //    Cập nhật lượt tải
    private void Update_downloadproduct(String url, final String id, final String newdownload) {
        // Posts Id and Download; the caller sends the stored count plus one, so "12" becomes "13".
        // Integer.parseInt throws if download is not a decimal number.
        RequestQueue queue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (!response.trim().equals("success")) {
                        Toast.makeText(v.getContext(), ("Lỗi cập nhật download!"), Toast.LENGTH_SHORT);
                    }
                },
                error -> {
                    Toast.makeText(v.getContext(), ("Xảy ra lỗi, vui lòng thử lại!"), Toast.LENGTH_SHORT);
                    Log.d("AAA", "Lỗi!\n" + error.toString());
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Id", id);
                hashMap.put("Download", newdownload);


                return hashMap;
            }
        };
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    /**
     * Inner AsyncTask, so its callbacks read and change the outer fragment's fields; a null result
     * means success and any other string is an error message.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private final Context context;

        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @SuppressLint("Wakelock")
        @Override
        protected String doInBackground(String... sUrl) {
            // Kept outside try so the finally block can close whichever of them was opened.
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 returns a message string, which onPostExecute treats
                // as a failure.
                connection.connect();

                // kiểm tra HTTP codes 
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

                // lấy độ dài của response content
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // The file name is the URL text from its last '/' with the slash kept, so
                // ".../m/a.mp3" yields "/a.mp3", joined under the "offmp" folder of external
                // storage.
                int a = url.toString().lastIndexOf('/');
                String path = url.toString().substring(a);
                File folder_ = new File(Environment.getExternalStorageDirectory() + "/offmp");

                if (!folder_.exists()) {
                    folder_.mkdirs();
                }
                output = new FileOutputStream(folder_ + File.separator + path);

                // Copies in 4096-byte chunks until read returns -1.
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // mục đích hủy nếu người dùng dừng tải về
                    if (isCancelled()) {
                        // On cancellation the task returns null, but AsyncTask then calls
                        // onCancelled instead of onPostExecute, so the success path does not run.
                        input.close();
                        return null;
                    }
                    // The percentage is computed in long arithmetic; 2048 of 8192 bytes gives 25.
                    // When the server sends no length, getContentLength is -1 and no progress is
                    // published.
                    total += count;
                    // cập nhật tiến trình
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, a malformed URL included, becomes its toString text as the
                // failure result.
                return e.toString();
            } finally {
                // Output is closed before input, close errors are dropped, and the connection is
                // released last.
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
            // giữ CPU hoạt động trong khi tải file
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the transfer; it is released in
            // onCancelled or onPostExecute.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            // Runs on the UI thread before doInBackground, so the dialog is visible when work
            // starts.
            mProgressDialog.show();
        }

        @Override
        protected void onCancelled() {
            mWakeLock.release();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // hiển thị tiến trình theo phần trăm
            mProgressDialog.setIndeterminate(false);
            // The first progress update switches the dialog from indeterminate to a 0 to 100 bar.
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground returns without cancellation.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Vui lòng tải file lại." + result, Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "File nhạc đã được tải về để phát offline.", Toast.LENGTH_SHORT).show();
                // Success path: both server counters are bumped, then a local saved-track row is
                // written.
                Update_accoutwallet(urlUpdate_accountwallet, idusername, String.valueOf(wallet + 1));
                Update_downloadproduct(urlUpdate_downloadproduct, id, String.valueOf(Integer.parseInt(download) + 1));
                database_save = new Database_save(v.getContext());
                database_save.open();
                int b = musiclink.lastIndexOf('/');
                String link = musiclink.substring(b + 1);
                int c = icon.lastIndexOf('.');
                String link1 = icon.substring(0, c);
                database_save.createData(tieude, link1, link, usefor);
                database_save.close();
                // Purchase records, notifications and pushes happen only when the current user is
                // not the track's owner.
                if (!usefor.equals(username)) {
                    Calendar calendar = Calendar.getInstance();
                    int gio = calendar.get(Calendar.HOUR_OF_DAY);
                    int phut = calendar.get(Calendar.MINUTE);
                    // Same date shape as the purchase Date: day/month/year - hour:minute, month
                    // made one-based.
                    String date = calendar.get(calendar.DATE) + "/" + (calendar.get(calendar.MONTH) + 1) + "/" + calendar.get(calendar.YEAR) + " - " + gio + ":" + phut;


                    InsertBuy(urlInsertBuy, code, username, tieude, date);

                    // Refreshes ids and scores from the list again, since login may have changed
                    // username after the first pass; wallet is not reread here.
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
                    String title_noti_buyer = "Bạn đã tải bản nhạc \"" + tieude;
                    String notifi_seller = username + " đã tải bản nhạc \"" + tieude + "\" của bạn.";
                    String link_noti = "";
                    // One notification for the buyer and one for the owner, both with the same
                    // date and an empty link.
                    InsertNotifi(urlInsertNotifi, title_noti_buyer, date, link_noti, username);
                    InsertNotifi(urlInsertNotifi, notifi_seller, date, link_noti, usefor);


                    // Fetches all device tokens, then sends the owner's message to every token
                    // whose Username equals usefor, so an owner with several tokens gets several
                    // pushes.
                    arrayToken = new ArrayList<>();
                    RequestQueue queue_token = Volley.newRequestQueue(v.getContext());
                    JsonArrayRequest arrayRequest_token = new JsonArrayRequest(Request.Method.GET, urlGetData_token, null,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    arrayToken.clear();
                                    // Walks the reply from last to first, so arrayToken holds the
                                    // tokens in reverse order; an element that fails to parse is
                                    // skipped.
                                    for (int i = response.length() - 1; i >= 0; i--) {
                                        try {
                                            JSONObject object = response.getJSONObject(i);
                                            arrayToken.add(new Token(
                                                    object.getInt("Id"),
                                                    object.getString("TokenID"),
                                                    object.getString("Username")));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(v.getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                                        }

                                    }
                                    // With no tokens, or none for the owner, no push request is
                                    // sent.
                                    if (arrayToken.size() != 0)
                                        for (int m = 0; m < arrayToken.size(); m++) {
                                            String tokenid = arrayToken.get(m).getTokenID();
                                            if (arrayToken.get(m).getUsername().equals(usefor))
                                                SentNotify(urlSentNotify, tokenid, "Thông tin tải file", notifi_seller);
                                        }
                                }
                            },
                            error -> Toast.makeText(v.getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show()

                    );
                    // Queued like the other requests, with the cache cleared right after.
                    queue_token.add(arrayRequest_token);
                    queue_token.getCache().clear();
                }
            }
        }
    }

}
