/*
 * Shows one track's title in a bottom sheet and offers two actions: download the file at musiclink
 * to external storage, or record tieude and code as a favorite in Database_hobby_music. When the
 * view is created it fetches every user account over Volley into arrayUserAccount. If
 * Database_user holds a stored login, it then resolves the id, score and wallet of username and
 * the id and score of usefor from that list. Without a stored login, the download button opens a
 * chain of login and registration dialogs that set username from the same list. After a finished
 * download, DownloadTask posts wallet and download-count updates and saves the track in
 * Database_save. When the downloader is not usefor, it also posts a purchase record and two
 * notifications and pushes a message to each token registered for usefor.
 */
package son.music.Help;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.Database.Database_hobby_music;
import son.music.Database.Database_save;
import son.music.Database.Database_user;
import son.music.R;
import son.music.Serializable.Token;
import son.music.Serializable.UserAccount;

/**
 * Bottom-sheet fragment whose state lives in fields, so the view setup, the dialogs and the inner
 * DownloadTask all read and write the same username, ids, wallet and account list.
 */
public class BottomSheetProduct extends BottomSheetDialogFragment {

    /**
     * Endpoint URLs, all null until onCreateView fills them, so the request helpers below only
     * work once the view has been created.
     */
    String urlGetData_useraccount,urlInsertAcc,urlInsertBuy,urlInsertNotifi;
    String urlGetData_token,urlSentNotify,urlUpdate_accountwallet,urlUpdate_downloadproduct;
    int position;
    /**
     * Track data from the constructor, kept as strings. musiclink is the URL that gets downloaded.
     * icon needs a '.' because onPostExecute cuts it at the last one. download must parse as an
     * int because it is incremented after a download.
     */
    String tieude,code,musiclink,icon,usefor,id,download;
    /**
     * Name of the signed-in user. It comes from Database_user in the account callback, or from
     * LoginAccount or Dangkytaikhoan, and stays null until one of those runs.
     */
    String username;
    View v;
    /**
     * Every account from the server, filled asynchronously. Until the GET returns, it is empty, so
     * login and registration checks find no matches.
     */
    ArrayList<UserAccount> arrayUserAccount;
    ArrayList<Token> arrayToken;
    Database_user database_user;
    Database_save database_save;
    Database_hobby_music database_hobbyMusic;
    /**
     * Built in the download click handler before the task starts, because onPreExecute shows it
     * and the progress callbacks update it.
     */
    ProgressDialog mProgressDialog;
    /**
     * All default to 0 and keep that value for any user the account scan does not find. wallet is
     * the downloader's wallet count, later posted as wallet+1.
     */
    int wallet=0,iduserfor,idusername,score_username,score_usefor;

    /**
     * Only stores the eight values; no request or database work happens until onCreateView.
     */
    public BottomSheetProduct(int po,String td, String co, String mslink, String ico,  String usef,String i,String down){
        position = po;
        tieude = td;
        code=co;
        musiclink=mslink;
        icon=ico;
        usefor=usef;
        id=i;
        download=down;
    }

    /**
     * Inflates the sheet, builds the endpoint URLs, starts the account fetch and wires both
     * buttons. The fetch is asynchronous, so a click that comes before the reply works with an
     * empty list and zeroed ids.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.bottom_sheet_upload, container, false);
        // The URLs are built here rather than in the constructor because getString needs the
        // fragment attached to a context. Each one is the mainlink host plus a fixed script path.
        urlUpdate_accountwallet="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/update_accountwallet.php";
        urlUpdate_downloadproduct="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/update_downloadproduct.php";
        urlGetData_useraccount="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_useraccount.php";
        urlInsertBuy="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/insert_buy.php";
        urlInsertNotifi="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/insert_notifi.php";
        urlGetData_token="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/getdata_token.php";
        urlSentNotify="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/sent_notify.php";
        urlInsertAcc="https://"+getString(R.string.mainlink)+"/NgheNhacUngDung/insert_account.php";
        TextView tvTd = (TextView) v.findViewById(R.id.button_td);
        Button button = (Button) v.findViewById(R.id.button_download);
        Button button1 = (Button) v.findViewById(R.id.button_favorite);
        tvTd.setText(tieude);

        // A fresh list on each view creation, so accounts from an earlier sheet are never reused.
        arrayUserAccount = new ArrayList<UserAccount>();
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        // The GET returns a JSON array of account objects. Each field is read by key, with Id as
        // an int and the rest as strings, including Wallet and Score.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                urlGetData_useraccount, null, response -> {
            // Clearing first keeps the list an exact copy of this one response.
            arrayUserAccount.clear();
            for (int i = 0; i < response.length(); i++) {
                // The try sits inside the loop, so an object with a missing or mistyped key is
                // skipped and the remaining accounts are still added.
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
                    e.printStackTrace();
                    Toast.makeText(getContext(),"Lỗi 1",Toast.LENGTH_SHORT);
                }
            }

            // An empty getData() result means no login is stored locally. In that case no ids are
            // resolved, and username stays as it was.
            database_user = new Database_user(v.getContext());
            database_user.open();
            if (!database_user.getData().equals("")){
                username = database_user.gettd(database_user.getidmax()-1);
                // One pass matches both names. If a name occurs more than once, the last match
                // wins. If usefor is not in the list, iduserfor and score_usefor keep their old
                // values, which start at 0.
                for (int k = 0; k < arrayUserAccount.toArray().length; k++) {
                    String data1 = arrayUserAccount.get(k).getUser();
                    if (usefor.equals(data1)){
                        // parseInt is outside any try here, so a non-numeric Score or Wallet
                        // throws out of the response listener and stops the scan.
                        score_usefor=Integer.parseInt(arrayUserAccount.get(k).getScore());
                        iduserfor=arrayUserAccount.get(k).getId();
                    }
                    if (username.equals(data1)){
                        score_username=Integer.parseInt(arrayUserAccount.get(k).getScore());
                        idusername=arrayUserAccount.get(k).getId();
                        wallet=Integer.parseInt(arrayUserAccount.get(k).getWallet());
                    }
                }
            }
            database_user.close();

        }, error -> {

            Toast.makeText(v.getContext(),"Không tải được dữ liệu, kiểm tra kết nối internet",Toast.LENGTH_SHORT).show();
        });
        // The cache is cleared after queuing so that a later queue reading the same cache does not
        // get a stored copy of this reply instead of fresh data.
        requestQueue.add(jsonArrayRequest);
        requestQueue.getCache().clear();

        // Downloading requires a stored login. Without one, the user is sent through the login or
        // registration dialogs and has to tap again afterwards.
        button.setOnClickListener(view1 -> {
            database_user = new Database_user(getContext());
            database_user.open();
            if (database_user.getData().equals("")){
                AlertDialog.Builder al = new AlertDialog.Builder(getContext());
                al.setTitle(R.string.notlogin);
                al.setIcon(R.drawable.login1);
                al.setCancelable(true);
                // Reuses the input_user_name layout and relabels its two buttons: the first leads
                // to Dialog_login, the second only closes the prompt.
                View alertView = LayoutInflater.from(getContext()).inflate(R.layout.input_user_name, null);
                al.setView(alertView);
                final AlertDialog alertDialog = al.create();
                alertDialog.show();

                Button button3 = (Button) alertView.findViewById(R.id.button_deleteall);
                button3.setText(R.string.login);
                button3.setAllCaps(true);
                button3.setOnClickListener(v13 -> {
                    alertDialog.cancel();
                    Dialog_login();
                });

                final Button button4 = (Button) alertView.findViewById(R.id.button_exit);
                button4.setText(R.string.exit);
                button4.setAllCaps(true);
                button4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
                // The database is closed inside each branch because the else branch may return
                // early for the permission request.
                database_user.close();
            }
            else{
                database_user.close();
                // On Android M and later, writing to external storage needs a runtime grant.
                // Without it, the request is made with code 1 and the handler returns, so the
                // download only starts on a later tap once permission is held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1
                        );
                        return;
                    }
                }
                // The dialog starts indeterminate and becomes a 0–100 bar only when
                // onProgressUpdate receives a percentage, which needs a known content length.
                mProgressDialog = new ProgressDialog(getContext());
                mProgressDialog.setMessage("Đang tải file");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);

                // The task gets the fragment's context now because the sheet is dismissed right
                // after. The task still reads this fragment's fields, such as v, mProgressDialog,
                // the ids and the track strings, when it finishes.
                DownloadTask downloadTask = new DownloadTask(getContext());
                downloadTask.execute(musiclink);

                // Cancelling the dialog cancels the task with interrupt. doInBackground checks
                // isCancelled after each chunk, and onCancelled then releases the wake lock in
                // place of onPostExecute.
                mProgressDialog.setOnCancelListener(dialog -> downloadTask.cancel(true));
                dismiss();

            }


        });
        // Favoriting needs no login: it stores tieude and code locally, confirms with both a
        // Snackbar and a Toast, and closes the sheet.
        button1.setOnClickListener(view1 -> {
            database_hobbyMusic = new Database_hobby_music(getContext());
            database_hobbyMusic.open();
            database_hobbyMusic.createData(tieude,code);
            Snackbar.make(v, getString(R.string.toastfavor), Snackbar.LENGTH_SHORT)
                    .setAction("Action", null).show();
            database_hobbyMusic.close();
            dismiss();
            // Uses v's context, which is still available after dismiss() has been called.
            Toast.makeText(v.getContext(), getString(R.string.toastfavor), Toast.LENGTH_LONG).show();
        });

        return v;
    }
    /**
     * Posts the account Id and new Wallet value as form parameters on a new request queue.
     * onPostExecute calls it with wallet+1, so a wallet of 5 is sent as "6".
     */
    private void Update_accoutwallet( final String url, final int id, final String wallet){
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, s -> {
            if (s.trim().equals("success")) {
                Toast.makeText(v.getContext(), "Cập nhật lượt tải thành công!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(v.getContext(), "Lỗi cập nhật lượt tải!", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            Toast.makeText(v.getContext(), "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_LONG).show();
            Log.d("AAA", "Lỗi!\n" + error.toString());
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Id", String.valueOf(id));
                params.put("Wallet", wallet);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
    /**
     * Records a purchase. The code, username, track name and date are sent as form fields, and
     * musicname goes out under the key Method.
     */
    private void InsertBuy(final String url, final String managercode, final String username, final String musicname, final String date){
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s.trim().equals("success")) {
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
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Code", managercode);
                params.put("User", username);
                params.put("Method", musicname);
                params.put("Date", date);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
    /**
     * Posts one notification record for one user. onPostExecute calls it twice with the same date:
     * once for the downloader and once for usefor.
     */
    private void InsertNotifi(final String url, final String tieude, final String date, final String icon, final String username){
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s.trim().equals("success")) {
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
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Title", tieude);
                params.put("Dates", date);
                params.put("Linknotifi", icon);
                params.put("User", username);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
    /**
     * Posts a push request for a single device token. The caller loops over the tokens, so one
     * request goes out per matching device.
     */
    private void SentNotify(final String url, final String tokenID, final String tieude, final String myMessage){
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s.trim().equals("success")) {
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
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("TokenID", tokenID);
                params.put("Title", tieude);
                params.put("Body", myMessage);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Lets the user pick login or registration. Each button opens the next dialog first and then
     * cancels this one, so the new dialog is already showing when this one closes.
     */
    private void Dialog_login(){
        final AlertDialog.Builder al = new AlertDialog.Builder(getContext());
        al.setTitle(R.string.loginorsignup);
        al.setIcon(R.drawable.login1);
        al.setCancelable(true);
        final View alertView = LayoutInflater.from(getContext()).inflate(R.layout.input_user_name, null);
        al.setView(alertView);
        final AlertDialog alertDialog = al.create();
        alertDialog.show();

        Button button3 = (Button) alertView.findViewById(R.id.button_deleteall);
        button3.setText(R.string.login);
        button3.setAllCaps(true);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAccount();
                alertDialog.cancel();
            }
        });

        final Button button4 = (Button) alertView.findViewById(R.id.button_exit);
        button4.setText(R.string.regis);
        button4.setAllCaps(true);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dangkytaikhoan();
                alertDialog.cancel();
            }
        });
    }

    /**
     * Full-screen login dialog that checks input lengths, then searches arrayUserAccount, the list
     * loaded in onCreateView, without any new request.
     */
    private void LoginAccount() {
        final AlertDialog.Builder al = new AlertDialog.Builder(getContext(),android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        al.setTitle(R.string.login);
        al.setIcon(R.drawable.password);
        al.setCancelable(true);
        final View alertView = LayoutInflater.from(getContext()).inflate(R.layout.input_login, null);
        al.setView(alertView);
        final AlertDialog alertDialog = al.create();
        alertDialog.show();

        final TextView tv3 = (TextView) alertView.findViewById(R.id.tv3);
        final EditText ed1 = (EditText) alertView.findViewById(R.id.ed1);
        final EditText ed2 = (EditText) alertView.findViewById(R.id.ed2);


        Button button3 = (Button) alertView.findViewById(R.id.button_login);
        button3.setAllCaps(true);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ed1.getText().toString();
                String pass = ed2.getText().toString();
                // Checks run in order, and only the first failure is shown. For example, name "ab"
                // with pass "12345" passes the name check and shows warning5.
                if (name.length() < 2) {
                    tv3.setText(R.string.warning4);
                } else {
                    if (pass.length() < 6) {
                        tv3.setText(R.string.warning5);
                    } else {
                        tv3.setText("");
                        // i is declared outside the loop so its final value tells the outcome: it
                        // stops below size on a break, and equals size when no account name or
                        // email matched.
                        int i = 0;
                        String data1 = "", data2 = "";
                        for (i = 0; i < arrayUserAccount.toArray().length; i++) {
                            data2 = arrayUserAccount.get(i).getEmail();
                            data1 = arrayUserAccount.get(i).getUser();
                            String data3 = arrayUserAccount.get(i).getPass();
                            // Either the user name or the email is accepted. Entering an email
                            // still stores and uses that account's User (data1) as username.
                            if (name.equals(data1) || name.equals(data2)) {
                                // The first account whose name or email matches decides the
                                // result: a wrong password breaks out with warning2, and later
                                // accounts are not tried.
                                if (data3.equals(pass)) {
                                    alertDialog.cancel();
                                    database_user = new Database_user(getContext());
                                    database_user.open();
                                    Calendar calendar = Calendar.getInstance();

                                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                    int minute = calendar.get(Calendar.MINUTE);
                                    // Calendar months are 0-based, hence the +1. Hour and minute
                                    // are not zero-padded, so 9:05 becomes "9h5'".
                                    String timeLogin = hour + "h" + minute + "', ngày " + calendar.get(Calendar.DATE) + "/"
                                            + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
                                    database_user.createData(data1, pass, timeLogin);
                                    database_user.close();
                                    // Sets the fields the download path reads, so a later download
                                    // in this sheet posts to this account's id and wallet.
                                    // score_username is not touched here.
                                    username = data1;
                                    idusername = arrayUserAccount.get(i).getId();
                                    wallet = Integer.parseInt(arrayUserAccount.get(i).getWallet());
                                    Toast.makeText(getContext(), getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
                                    break;
                                } else {
                                    tv3.setText(R.string.warning2);
                                    break;
                                }
                            }
                        }
                        // Also covers an empty list: the loop never runs, i stays 0, which equals
                        // size, and warning1 is shown.
                        if (i == arrayUserAccount.size()) {
                            tv3.setText(R.string.warning1);
                        }
                    }
                }
            }
        });

        final Button button4 = (Button) alertView.findViewById(R.id.button_exit);
        button4.setText(R.string.exit);
        button4.setAllCaps(true);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        // Switches straight to the registration dialog and closes this one first.
        Button button5 = (Button) alertView.findViewById(R.id.button_registry);
        button5.setAllCaps(true);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                Dangkytaikhoan();
            }
        });
    }

    /**
     * Full-screen registration dialog. It validates the input, rejects names or emails already in
     * arrayUserAccount, then posts the new account and stores it as the local login.
     */
    private void Dangkytaikhoan(){
        final AlertDialog.Builder al = new AlertDialog.Builder(getContext(),android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        al.setTitle(R.string.registry);
        al.setIcon(R.drawable.password);
        al.setCancelable(true);
        final View alertView = LayoutInflater.from(getContext()).inflate(R.layout.input_registry, null);
        al.setView(alertView);
        final AlertDialog alertDialog = al.create();
        alertDialog.show();

        final TextView tv1 = (TextView) alertView.findViewById(R.id.tv1);
        final TextView tv4 = (TextView) alertView.findViewById(R.id.tv4);
        final TextView tv3 = (TextView) alertView.findViewById(R.id.tv3);
        final EditText ed0 = (EditText) alertView.findViewById(R.id.ed0);
        final EditText ed1 = (EditText) alertView.findViewById(R.id.ed1);
        final EditText ed2 = (EditText) alertView.findViewById(R.id.ed2);
        Button button1 = (Button) alertView.findViewById(R.id.button_registry);
        // The registry button and tv4 are hidden because this dialog's own login button is
        // relabelled to register.
        button1.setVisibility(View.GONE);
        tv4.setVisibility(View.GONE);
        ed0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each edit of the email field overwrites the name field with the text before '@'.
            // Typing "ann@" sets the name to "ann", and any name typed earlier is replaced.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The user name defaults to the part of the e-mail before '@'
                if (s.toString().contains("@")){
                    int a = s.toString().indexOf("@");
                    ed1.setText(s.toString().substring(0,a));
                }
                else ed1.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button button3 = (Button) alertView.findViewById(R.id.button_login);
        button3.setAllCaps(true);
        button3.setText(R.string.regis);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ed0.getText().toString();
                String name = ed1.getText().toString();
                String pass = ed2.getText().toString();
                // Email must contain '@' and be at least 7 characters (both failures show
                // warning6); then the name needs 2 characters and the password 6.
                if (!email.contains("@")) tv3.setText(R.string.warning6);
                else if (email.length()<7) tv3.setText(R.string.warning6);
                else if (name.length() < 2) {
                    tv3.setText(R.string.warning4);
                } else {
                    if (pass.length() < 6) {
                        tv3.setText(R.string.warning5);
                    } else {
                        int i = 0;
                        String data1 = "";
                        // Duplicates are checked in list order, and the first hit decides: a
                        // matching email shows warning3, a matching user shows warning7.
                        for (i = 0; i < arrayUserAccount.size(); i++) {
                            data1 = arrayUserAccount.get(i).getEmail();
                            String data3 = arrayUserAccount.get(i).getUser();
                            if (email.equals(data1)) {
                                tv3.setText(R.string.warning3);
                                break;
                            } else if (name.equals(data3)) {
                                tv3.setText(R.string.warning7);
                                break;
                            }
                        }
                        // No duplicate was found, so the account is posted with wallet and score
                        // "0" and blank profile fields. The login is stored locally right away,
                        // without waiting for the server's reply.
                        if (i == arrayUserAccount.size()) {
                            InsertAccount(urlInsertAcc,name,pass,"0","0","","",email,"","");
                            String text = "Tên đăng nhập: "+name+ "\nEmail: "+email+"\nMật khẩu: "+pass;
                            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                            database_user = new Database_user(getContext());
                            database_user.open();
                            Calendar calendar = Calendar.getInstance();
                            // Stores only day/month/year, unlike LoginAccount, which also stores
                            // the hour and minute.
                            @SuppressLint("SimpleDateFormat") String timeLogin = calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH)+1) + "/" +calendar.get(Calendar.YEAR);
                            database_user.createData(name,pass,timeLogin);
                            database_user.close();
                            // Only username is set here; idusername and wallet keep their previous
                            // values because the new account is not in arrayUserAccount.
                            username = name;
                        }
                    }
                }
            }
        });

        final Button button4 = (Button) alertView.findViewById(R.id.button_exit);
        button4.setText(R.string.exit);
        button4.setAllCaps(true);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Posts all nine account fields as form parameters. It uses getContext() rather than v's
     * context for its queue and toasts.
     */
    private void InsertAccount(final String url, final String user, final String pass, final String wallet, final String score, final String hoten, final String gioitinh, final String email, final String diachi, final String dienthoai){
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s.trim().equals("success")) {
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
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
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
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
    /**
     * Posts the track id and its new download count. A failure response gives no shown message,
     * only a log entry on a network error.
     */
    private void Update_downloadproduct( final String url, final String id, final String download){
        RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, s -> {
            if (!s.trim().equals("success")) {
                Toast.makeText(v.getContext(), "Lỗi cập nhật download!", Toast.LENGTH_SHORT);
            }
        }, error -> {
            Toast.makeText(v.getContext(), "Xảy ra lỗi, vui lòng thử lại!", Toast.LENGTH_SHORT);
            Log.d("AAA", "Lỗi!\n" + error.toString());
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Id", id);
                params.put("Download", download);
                return params;
            }
        };
        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }

    /**
     * Downloads one URL on a background thread, holding a partial wake lock while it runs, and
     * reports percent progress to mProgressDialog. Only a null result counts as success in
     * onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Context from the fragment at creation, used for the wake lock and the result toasts
         * after the sheet has been dismissed.
         */
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Returns null on success and an error text otherwise: a non-200 status message or the
         * toString of any exception.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first argument is used; execute is called with musiclink alone.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Kiểm tra server phản hỏi
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                String filename = null;
                // The substring starts at the last '/' and keeps it, so ".../a/song.mp3" yields
                // "/song.mp3", and the file lands directly inside offmp.
                int position_surl = url.toString().lastIndexOf('/');
                filename = url.toString().substring(position_surl);
                // The result of mkdirs is not checked. If the folder cannot be created, the
                // FileOutputStream constructor throws and the catch returns the error text.
                File folder = new File(Environment.getExternalStorageDirectory() + "/offmp");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                output = new FileOutputStream(folder + File.separator + filename);

                // Reads in 4096-byte chunks. total is a long so total*100 cannot overflow int on
                // large files; for example, 500,000 of 2,000,000 bytes gives 25.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Kiểm tra có bị cancel ngang
                    if (isCancelled()) {
                        input.close();
                        // Returning after a cancel is fine because AsyncTask then calls
                        // onCancelled, not onPostExecute, so this null is never treated as a
                        // success.
                        return null;
                    }
                    total += count;
                    // publish download progress
                    if (fileLength > 0) // if length < 0, total cant be calculated
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a bad URL, an I/O error or a missing folder, is turned into
                // a non-null result, which makes onPostExecute ask the user to retry.
                return e.toString();
            } finally {
                // Closing happens in finally on every path. An IOException on close is swallowed
                // so that the connection is still disconnected.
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

        /**
         * Runs on the main thread before the download. The partial wake lock keeps the CPU running
         * with the screen off, and its tag is the task's class name.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onCancelled() {
            // Releases the lock on the cancel path, since onPostExecute does not run after a
            // cancel.
            mWakeLock.release();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the wake lock taken in onPreExecute and closes the dialog before any
            // follow-up requests start.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, "Vui lòng tải file lại.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "File nhạc đã được tải về để phát offline.", Toast.LENGTH_SHORT).show();
                // Uses the idusername and wallet resolved in onCreateView or LoginAccount; if
                // neither set them, id 0 and wallet "1" are posted.
                Update_accoutwallet(urlUpdate_accountwallet,idusername,String.valueOf(wallet+1));
                // The count from the constructor is incremented locally, so "12" is posted as
                // "13", whatever the server count may be now. A non-numeric value throws here.
                Update_downloadproduct(urlUpdate_downloadproduct,id, String.valueOf(Integer.parseInt(download)+1));
                database_save = new Database_save(v.getContext());
                database_save.open();
                // The saved row keeps the file name after the last '/' of musiclink, so
                // ".../x/song.mp3" gives "song.mp3", and the icon path up to its last '.' without
                // the extension.
                int i = musiclink.lastIndexOf('/');
                int j = icon.lastIndexOf('.');
                database_save.createData(tieude,icon.substring(0,j),musiclink.substring(i+1),usefor);
                database_save.close();
                // A user downloading their own track (usefor equals username) skips the purchase
                // record, notifications and push messages.
                if (!usefor.equals(username)) {
                    Calendar calendar = Calendar.getInstance();
                    int h = calendar.get(Calendar.HOUR_OF_DAY);
                    int m = calendar.get(Calendar.MINUTE);
                    // Timestamp shared by the purchase and both notifications: day/month/year,
                    // then hour:minute, neither zero-padded.
                    String date = "" + calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " - " + h + ":" + m;
                    InsertBuy(urlInsertBuy, code, username, tieude, date);
                    // Rescans the list fetched in onCreateView without refetching, with the same
                    // last-match-wins rule; wallet is not refreshed here.
                    for (int i1 = 0; i1 < arrayUserAccount.toArray().length; i1++) {
                        String data1 = arrayUserAccount.get(i1).getUser();
                        if (usefor.equals(data1)){
                            score_usefor=Integer.parseInt(arrayUserAccount.get(i1).getScore());
                            iduserfor=arrayUserAccount.get(i1).getId();
                        }
                        if (username.equals(data1)){
                            score_username=Integer.parseInt(arrayUserAccount.get(i1).getScore());
                            idusername=arrayUserAccount.get(i1).getId();
                        }
                    }
                    // The first message is stored for the downloader and the second for usefor.
                    // Only the second one is also pushed to devices.
                    String myMessage = "Bạn đã tải bản nhạc \"" + tieude;
                    String myMessageForMaker = username + " đã tải bản nhạc \"" + tieude + "\" của bạn.";
                    InsertNotifi(urlInsertNotifi, myMessage, date, "", username);
                    InsertNotifi(urlInsertNotifi,myMessageForMaker,date,"",usefor);
                    // Tokens are fetched fresh for each finished download. Their list is built on
                    // its own queue and reported through the listener below.
                    arrayToken = new ArrayList<Token>();
                    RequestQueue requestQueue = Volley.newRequestQueue(v.getContext());
                    JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                            urlGetData_token, null, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            arrayToken.clear();
                            // Iterates from the last element down, so arrayToken holds the tokens
                            // in reverse order from the server. A malformed entry is skipped.
                            for (int i = response.length() - 1; i >= 0; i--) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    arrayToken.add(new Token(
                                            jsonObject.getInt("Id"),
                                            jsonObject.getString("TokenID"),
                                            jsonObject.getString("Username")

                                    ));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(v.getContext(), "Lỗi 1", Toast.LENGTH_SHORT);
                                }
                            }
                            // Notify every device registered to the music's owner
                            if (arrayToken.size() != 0) {
                                for (int i = 0; i < arrayToken.size(); i++) {
                                    String tokenID = arrayToken.get(i).getTokenID();
                                    if (arrayToken.get(i).getUsername().equals(usefor)) {
                                        SentNotify(urlSentNotify, tokenID, "Thông tin tải file", myMessageForMaker);
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(v.getContext(), "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                        }
                    });
                    requestQueue.add(jsonArrayRequest);
                    requestQueue.getCache().clear();
                }
            }
        }
    }

}
