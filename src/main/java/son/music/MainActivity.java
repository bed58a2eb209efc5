/*
 * Runs the app's main screen, where a bottom navigation bar swaps the home, notifications,
 * settings and account fragments into one container. The bar's add item opens Add_Music only when
 * Database_user returns non-empty data. onCreate reads the ch, category and item extras, styles
 * the action bar and navigation bar, then loads the home fragment. loadFragment passes those three
 * values to every fragment it shows. Bar colors are read again from Database_color as tabs change,
 * and colortoolbar carries the chosen resource id between the two styling methods.
 */
package son.music;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import son.music.Database.Database_color;
import son.music.Database.Database_user;
import son.music.fragment.Fragment_home;
import son.music.fragment.Fragment_notifi;
import son.music.fragment.Fragment_person;
import son.music.fragment.Fragment_setting;

public class MainActivity extends AppCompatActivity implements Fragment_home.OnFragmentInteractionListener {
    /**
     * Holds a color resource id, not a color value. gettoolbar and getcolorNavigation each
     * overwrite it, so it reflects whichever of them ran last.
     */
    int colortoolbar;
    private ActionBar abar;
    BottomNavigationView mBottomNavigationView;
    /**
     * ch, category and item are copied from the launching intent once and then passed unchanged
     * into every fragment's arguments.
     */
    public String ch;
    public String category;
    public String item;
    Database_user database_user;
    String fragname="home";
    Database_color dbcolor;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        abar = getSupportActionBar();
        mBottomNavigationView = findViewById(R.id.navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        try {
            // Missing extras give null. Only ch gets the default "0", so category and item can
            // reach fragments as null.
            ch = getIntent().getStringExtra("ch");
            category = getIntent().getStringExtra("category");
            item = getIntent().getStringExtra("item");
            if (ch==null){
                ch="0";
            }
        } catch (Exception e) {
            Log.e("Lỗi1", "Đang tải ngoại lệ");
            Toast.makeText(MainActivity.this, "Lỗi 1M:" + ch, Toast.LENGTH_LONG).show();
            ch="0";
        }
        // The first title is the lowercase "home", while tab switches pass upper-cased strings.
        gettoolbar("home");
        getcolorNavigation();
        Fragment_home fHome = new Fragment_home();
        // On a fresh start the container is empty, so this first load is not put on the back
        // stack.
        loadFragment(fHome);
    }
    @Override
    //Get fragment_home name
    public void onFragmentInteraction(String name) {
        // Lets a fragment set the centered title, upper-cased to match the titles set for the
        // other tabs.
        gettoolbar(name.toUpperCase());
    }
    private void gettoolbar(String tieude) {
        dbcolor = new Database_color(MainActivity.this);
        dbcolor.open();
        // An empty string from getData selects the text_blue fallback. Otherwise the id comes from
        // getcd, called with getidmax() minus one.
        if (!"".equals(dbcolor.getData())){
            colortoolbar = dbcolor.getcd(dbcolor.getidmax()-1);
        }else{
            colortoolbar = R.color.text_blue;
        }
        dbcolor.close();
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar color is only set on Lollipop and later. Older versions tint just the
        // action bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
        }
        abar.setBackgroundDrawable(getResources().getDrawable( colortoolbar));
        // A fresh custom view is inflated on each call and replaces the previous one, so the title
        // is rebuilt from tieude every time.
        View viewActionBar = getLayoutInflater().inflate(R.layout.action_bar_home, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView textviewTitle = viewActionBar.findViewById(R.id.actionbar_textview);
        textviewTitle.setText(Html.fromHtml("<font face=\"serif\">" + tieude + "</font>"));
        abar.setCustomView(viewActionBar, params);
        abar.setDisplayShowCustomEnabled(true);
        // Hiding the built-in title leaves only the centered custom view visible.
        abar.setDisplayShowTitleEnabled(false);
        abar.setIcon(R.color.colorPrimary);
        abar.setHomeButtonEnabled(true);
    }
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected. Unknown ids fall through to false
            // and leave the selection unchanged.
            switch (item.getItemId()) {
                case R.id.setting:{
                    gettoolbar(getString(R.string.setting).toUpperCase());
                   Fragment_setting fSetting= new Fragment_setting();
                    loadFragment(fSetting);
                    // invalidateOptionsMenu has the framework rebuild the menu through
                    // onCreateOptionsMenu.
                    invalidateOptionsMenu();
                    fragname="setting";
                    return true;
                }
                case R.id.navigation_shop: {
                    // The toolbar title is not reset here; onFragmentInteraction is the route by
                    // which the home fragment can set it.
                    fragname="home";
                    getcolorNavigation();
                    Fragment_home fHome = new Fragment_home();
                    loadFragment(fHome);
                    invalidateOptionsMenu();
                    return true;
                }
                case R.id.navigation_notifi: {
                    gettoolbar(getString(R.string.notifi).toUpperCase());
                    getcolorNavigation();
                    Fragment_notifi fnotifi = new Fragment_notifi();
                    loadFragment(fnotifi);
                    invalidateOptionsMenu();
                    fragname="notifi";
                    return true;
                }
                case R.id.navigation_add: {
                    // An empty string from Database_user.getData is treated as not logged in, so a
                    // toast asks the user to log in instead of opening Add_Music. The database is
                    // closed on both paths before returning true.
                    database_user=new Database_user(MainActivity.this);
                    database_user.open();
                    String test=database_user.getData();
                    if (test.equals(""))
                        Toast.makeText(MainActivity.this, "Bạn chưa đăng nhập. Vui lòng đăng nhập để Upload file", Toast.LENGTH_SHORT).show();
                    else {
                        Intent i=new Intent();

                        i.setClass(MainActivity.this, Add_Music.class);
                        startActivity(i);
                    }
                    database_user.close();
                    return true;
                }
                case R.id.navigation_profile: {
                    gettoolbar(getString(R.string.account).toUpperCase());
                    getcolorNavigation();
                    Fragment_person fperson = new Fragment_person();
                    loadFragment(fperson);
                    invalidateOptionsMenu();
                    fragname="account";
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Each call after the first adds a back stack entry, so Back returns to the previously shown tab's
     * fragment, and on the first one leaves the app.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment
        try {
            // A new Bundle is built on each call, so each fragment gets the current ch, category
            // and item. Failures are logged and shown as a toast, and the transaction still runs.
            Bundle b = new Bundle();
            b.putString("ch", ch);
            b.putString("category", category);
            b.putString("item", item);
            fragment.setArguments(b);
        } catch (Exception e) {
            Log.e("Lỗi3", "Đang tải ngoại lệ");
            Toast.makeText(MainActivity.this, "Lỗi 3M:" + ch, Toast.LENGTH_LONG).show();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.frame_container, fragment);
        if (getSupportFragmentManager().findFragmentById(R.id.frame_container) != null) {
            transaction.addToBackStack(null);
        }
        // commit is asynchronous, so the new fragment is attached after this method returns.
        transaction.commit();
    }

    private void getcolorNavigation() {
        dbcolor = new Database_color(MainActivity.this);
        dbcolor.open();
        // This is the same lookup as in gettoolbar, but the fallback is text_green, so with no
        // stored color the navigation bar and action bar get different colors.
        if (!"".equals(dbcolor.getData())){
            colortoolbar = dbcolor.getcd(dbcolor.getidmax()-1);
        }else{
            colortoolbar = R.color.text_green;
        }
        dbcolor.close();
        BottomNavigationView navigationView = findViewById(R.id.navigation);

        navigationView.setBackgroundResource(colortoolbar);
        // The bar and each item background get the same resource, so the items blend into the bar.
        navigationView.setItemBackgroundResource(colortoolbar);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menuCreate) {
        getMenuInflater();

        return super.onCreateOptionsMenu(menuCreate);
    }

}
