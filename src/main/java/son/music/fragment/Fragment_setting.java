/*
 * Shows a settings list whose six entries are matched by their title text and open an info dialog,
 * a colour picker, a background picker, a share chooser, an email chooser or an outside link. Both
 * pickers reuse the same ListView, swapping in a new adapter and click listener. Picking an item
 * writes the choice to a database, then detaches and reattaches the fragment. That makes
 * onCreateView run again, which rebuilds the settings list and reapplies the stored toolbar
 * colour.
 */
package son.music.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import son.music.BinderData.BinderData_color;
import son.music.BinderData.BinderData_nen;
import son.music.BinderData.BinderData_setting;
import son.music.Database.Database_color;
import son.music.Database.Database_nen;
import son.music.R;

public class Fragment_setting extends Fragment
 {
    /**
     * One ListView is shared by the settings list and both pickers; whichever method ran last owns
     * its adapter and click listener.
     */
    private ListView lv;

    BinderData_setting adapter_setting;
    BinderData_nen adapter_nen;
    BinderData_color adapter_color;
    Database_color dbcolor;
    Database_nen dbnen;
    /**
     * Holds a colour resource id, not a colour value: it is passed to getDrawable and
     * ContextCompat.getColor, which both take resource ids.
     */
    int colortoolbar;
    List<HashMap<String, String>> data_setting, data_nen, data_color;
    static final String KEY_ID = "id";
    static final String KEY_tieude = "tieude";
    static final String KEY_nen = "nen";
    static final String KEY_Color = "color";
    private static final String TAG = "Fragment_setting";

    /**
     * Both parameters go unused, and the fragment gets an empty arguments bundle.
     */
    public static Fragment_setting newInstance(String param1, String param2) {
        Fragment_setting fragment = new Fragment_setting();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // The colour database is opened only long enough to read the stored toolbar colour, then
        // closed once the action bar is painted.
        dbcolor= new Database_color(getContext());
        dbcolor.open();
        //đặt màu nền khi khởi tạo
        if(dbcolor.getData()!= "") {
            // Reads the entry at the index one below getidmax; if the table gives no data, the
            // blue resource below is used instead.
            colortoolbar= dbcolor.getcd(dbcolor.getidmax()-1);
        }
        else {
            colortoolbar= R.color.text_blue;
            // Màu nên mặc định
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar()//thiết lập màu nền
                .setBackgroundDrawable(getResources().getDrawable(colortoolbar));
        dbcolor.close();

        lv = (ListView) view.findViewById(R.id.list);
        data_setting = new ArrayList<HashMap<String, String>>();

        // Each title appears again as a case label in the click switch, so renaming one here
        // without changing the matching case leaves that row with no action.
        String[] tieude= {"Thông tin ứng dụng", "Màu giao diện", "Ảnh nền", "Chia sẻ ứng dụng", "Gửi email góp ý", "Ứng dụng khác" };
        for (int i = 0; i <= tieude.length-1; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The ids are 1-based: the first title, at i = 0, is stored as "1".
            map.put(KEY_ID, String.valueOf(i+1));
            map.put(KEY_tieude, tieude[i]);
            // adding HashList to ArrayList
            data_setting.add(map);
        }
        adapter_setting = new BinderData_setting(getActivity(), data_setting );

        // updating listview
        lv.setAdapter(adapter_setting);
        // getting listview click event
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewlist, final int po, long id) {

                // Dispatches on the tapped row's title text rather than its position.
                switch (data_setting.get(po).get(KEY_tieude)) {
                    case "Thông tin ứng dụng":
                        Showinfo();

                        break;
                    case "Màu giao diện":
                        // The pickers receive the fragment's root view, so they can look up the
                        // same list and reuse it.
                        Showcolor(view);
                        break;
                    case "Ảnh nền":
                        Showbackground(view);
                        break;
                    case "Chia sẻ ứng dụng":
                        Share();

                        break;
                    case "Gửi email góp ý":
                        // Opens the email chooser with an empty subject and an empty body.
                        Sendemail("", "");
                        break;
                    case "Ứng dụng khác":
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.omachi_link)));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }

    //hàm hiển thị thông tin
    private AlertDialog Showinfo() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.inf);
        builder.setMessage(R.string.Infomation);
        // The dialog cannot be dismissed by tapping outside it or pressing back, so only its two
        // buttons close it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The rate button opens the app link from the string resources in whatever app
                // handles ACTION_VIEW for it.
                intent.setData(Uri.parse(getString(R.string.applink)));
                startActivity(intent);
            }
        });

        // The neutral button has an empty handler, so pressing it only closes the dialog.
        builder.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(R.drawable.help);
        AlertDialog album=builder.create();
        album.show();
        // The caller ignores the returned dialog.
        return album;
    }
    //hàm hiển thị màu
    private void Showcolor(final View view) {
        lv = (ListView) view.findViewById(R.id.list);
        data_color= new ArrayList<HashMap<String, String>>();
        String[] tenhinh= {"Xám cá tính", "Xanh ấn tượng", "Xanh ngọc ngà", "Hồng dễ thương",
                            "Cam dữ dội", "Đỏ nổi bật"};
        // Entries line up by index with tenhinh; index 3, for example, pairs the fourth name with
        // R.color.text_pink.
        int[] hinhnen= {R.color.text_grey,R.color.text_blue,R.color.text_green,R.color.text_pink,R.color.text_oranges,
                        R.color.text_red};
        for (int i = 0; i <= tenhinh.length-1; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY_ID, String.valueOf(i+1));
            map.put(KEY_tieude, tenhinh[i]);
            // Stores the resource id as a decimal string, because each row map holds only strings;
            // the click handler turns it back with Integer.valueOf.
            map.put(KEY_Color, String.valueOf(hinhnen[i]));
            // adding HashList to ArrayList
            data_color.add(map);
        }
        adapter_color = new BinderData_color(getActivity(), data_color );
        // updating listview
        lv.setAdapter(adapter_color);
        // getting listview click event
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewlist, final int po, long id) {

                dbcolor= new Database_color(getContext());
                dbcolor.open();

                // Writes the chosen colour id as a new row, then reads the colour back the same
                // way onCreateView does, so the bar shows the value stored just now.
                dbcolor.createData(Integer.valueOf(data_color.get(po).get(KEY_Color)));

                if (dbcolor.getData()!= "") {
                    colortoolbar= dbcolor.getcd(dbcolor.getidmax()-1);
                }
                dbcolor.close();

                ((AppCompatActivity)getActivity()).getSupportActionBar()
                        .setBackgroundDrawable(getResources().getDrawable(colortoolbar));
                // The status bar gets the same colour, but setStatusBarColor runs only on Lollipop
                // or later.
                Window window = getActivity().getWindow();
                // clears the translucent status bar flag
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // ensures app draws the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(ContextCompat.getColor(getContext(), colortoolbar));
                }
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The detach and the attach go in two transactions: in one they cancel out and the
                // view is not recreated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false);
                }
                // commitNow runs each transaction at once, so the detach finishes before the
                // attach starts. On reattach, onCreateView restores the settings list in place of
                // this picker.
                ft.detach(Fragment_setting.this).commitNow();
                getFragmentManager().beginTransaction().attach(Fragment_setting.this).commitNow();
            }
        });
    }
    //hàm hiển thị ảnh nền có trong ứng dụng
    private void Showbackground(final View view) {
        lv = (ListView) view.findViewById(R.id.list);
        data_nen = new ArrayList<HashMap<String, String>>();
        String[] tenhinh= {"Ảnh nền 1", "Ảnh nền 2", "Ảnh nền 3",
                "Ảnh nền 4", "Ảnh nền 5", "Ảnh nền 6"};
        // Stores resource-style names as strings, not ids; these names are what gets saved when a
        // row is tapped.
        String[] hinhnen= {"anhnen1","anhnen2","anhnen3","anhnen4","anhnen5","anhnen6"};
        for (int i = 0; i <= tenhinh.length-1; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY_ID, String.valueOf(i+1));
            map.put(KEY_tieude, tenhinh[i]);
            map.put(KEY_nen, hinhnen[i]);
            // adding HashList to ArrayList
            data_nen.add(map);
        }
        adapter_nen = new BinderData_nen(getActivity(), data_nen );
        // updating listview
        lv.setAdapter(adapter_nen);
        // getting listview click event
        lv.setOnItemClickListener((parent, itemView, position, id) -> {
            dbnen= new Database_nen(getContext());
            dbnen.open();
            // Saves the chosen name; unlike the colour picker, nothing is applied to the current
            // screen here.
            dbnen.createData(data_nen.get(position).get(KEY_nen));
            dbnen.close();
            // Same two-step detach and reattach as in the colour picker, for the same reason; it
            // brings back the settings list.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ft.setReorderingAllowed(false);
            }
            ft.detach(Fragment_setting.this).commitNow();
            getFragmentManager().beginTransaction().attach(Fragment_setting.this).commitNow();
        });
    }
    //hàm chức năng chia sẽ
    protected void Share() {
        Log.i("Share App", "");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The text shared is the app link from the string resources; the chooser lets the user
        // pick the target app.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.applink));
        sendIntent.setType("text/plain");
        try {
            startActivity(Intent.createChooser(sendIntent, "Chia sẻ ứng dụng này với"));
            Log.i("Finished share", "");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "Chia sẻ thất bại", Toast.LENGTH_SHORT).show();
        }
    }

    //hàm chức năng gửi email
    protected void Sendemail(String mysubject, String mymessage) {
        Log.i("Send email", "");
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");

        String mailto = "mailto:";  //1st option - This is only for email apps

        Uri data = Uri.parse(mailto);
        // setData clears any type set earlier on the Intent, so matching here goes by the mailto
        // scheme.
        intent.setData(data);

        // EXTRA_EMAIL must be a String array, even for a single recipient address taken from the
        // string resources.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.devgmail)});
        intent.putExtra(Intent.EXTRA_SUBJECT, mysubject);
        intent.putExtra(Intent.EXTRA_TEXT, mymessage);

        try {
            startActivity(
                    Intent.createChooser(intent, "Gửi email...")
            );
            Log.i("Finished sending email", "");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
