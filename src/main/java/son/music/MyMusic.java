/*
 * Shows the signed-in user's products. The full list comes from getdata_product.php as a JSON
 * array via Volley and is parsed into Product objects. Only products whose Usefor exactly equals
 * username are kept, flattened into string maps under the KEY_ constants, and given to
 * BinderData_myMS. A header gives the count. The action bar and status bar take the newest color
 * from Database_color, or text_blue when none is stored. username must be set before showlistview
 * runs, since the response callback reads the field.
 */
package son.music;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import son.music.BinderData.BinderData_myMS;
import son.music.Database.Database_color;
import son.music.Database.Database_user;
import son.music.Serializable.Product;

/**
 * The logged-in user's own products. Fragment_person opens it with the extras "username" and
 * "type"; BottomSheetmyMS reopens it after a delete with no extras, and then the user is the
 * newest row of Database_user. Each row's menu opens BottomSheetmyMS through BinderData_myMS.
 */
public class MyMusic extends AppCompatActivity {
	/**
	 * Assigned in onCreate before showlistview, because gettoolbar styles it.
	 */
	private ActionBar abar;
	/**
	 * A color resource id, from Database_color or the default R.color.text_blue.
	 */
	int colortoolbar;
	Database_color dbcolor;
	Database_user database_user;
	String username;
	TextView tv;
	BinderData_myMS adapter_product;
	List<HashMap<String, String>> data_product;
	ArrayList<Product> arrayProduct;
	ListView lv;
	String urlGetData_product;
	/**
	 * Keys under which each kept product's values go into the maps given to BinderData_myMS.
	 */
	static final String KEY_ID = "id";
	static final String KEY_CODE = "code";
	static final String KEY_TIEUDE = "tieude";
	static final String KEY_ICON = "icon";
	static final String KEY_CLICK = "click";
	static final String KEY_DOWLOAD = "download";
	static final String KEY_STAR = "star";
	static final String KEY_CATEGORY = "category";
	static final String KEY_PRODULINK = "productlink";
	static final String KEY_USEFOR = "usefor";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellershop);
		// The host comes from the string resource mainlink.
		urlGetData_product = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_product.php";
		// Opened from Fragment_person the owner comes with the intent; reopened by
		// BottomSheetmyMS after a delete there are no extras, so the logged-in user is used.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			username = extras.getString("username");
		// If the user table is empty, username stays null. equals(null) is then false for every
		// product, so the list comes out empty.
		if (username == null) {
			database_user = new Database_user(this);
			database_user.open();
			if (!database_user.getData().equals(""))
				username = database_user.gettd(database_user.getidmax() - 1);
			database_user.close();
		}
		// Fetched before showlistview, whose gettoolbar call sets this bar's background and custom
		// view.
		abar = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The shared layout's button has no use on this screen.
		findViewById(R.id.fab).setVisibility(View.GONE);
		showlistview();
	}

	/**
	 * Downloads the full product list and shows only the products whose Usefor equals username.
	 */
	public void showlistview() {
		// The argument is a string resource name, looked up by getIdentifier for the title.
		gettoolbar("shopseller");
		tv = findViewById(R.id.tv1);
		lv = findViewById(R.id.list);
		arrayProduct = new ArrayList<>();
		// Each call builds a new request queue and downloads the whole list, since filtering
		// happens on the device.
		RequestQueue requestQueue0 = Volley.newRequestQueue(this);
		JsonArrayRequest arrayRequest = new JsonArrayRequest(
				Request.Method.GET,
				urlGetData_product,
				null,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// Clearing first keeps products from a previous response out of the list.
						arrayProduct.clear();
						for (int i = 0; i < response.length(); i++) {
							// A failure is caught per object, so one object missing a key or
							// holding an unconvertible value is skipped and the rest still load.
							try {
								JSONObject jsonObject = response.getJSONObject(i);
								// The arguments must follow Product's constructor order exactly,
								// since most neighbours share a type and a swap would still
								// compile.
								arrayProduct.add(new Product(jsonObject.getInt("Id"),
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
										jsonObject.getInt("Status")
								));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						data_product = new ArrayList<>();
						for (int i = 0; i < arrayProduct.size(); i++) {
							// An exact, case-sensitive match against the user name.
							if (arrayProduct.get(i).getUsefor().equals(username)) {
								HashMap<String, String> map_product = new HashMap<>();
								// Numbers are stored as text, so a Star of 4.5 becomes "4.5" and a
								// Click of 12 becomes "12".
								map_product.put(KEY_ID, String.valueOf(arrayProduct.get(i).getId()));
								map_product.put(KEY_CODE, arrayProduct.get(i).getCode());
								map_product.put(KEY_TIEUDE, arrayProduct.get(i).getTitle());
								map_product.put(KEY_ICON, arrayProduct.get(i).getIcon());
								map_product.put(KEY_CLICK, String.valueOf(arrayProduct.get(i).getClick()));
								map_product.put(KEY_DOWLOAD, String.valueOf(arrayProduct.get(i).getDownload()));
								map_product.put(KEY_STAR, String.valueOf(arrayProduct.get(i).getStar()));
								map_product.put(KEY_CATEGORY, arrayProduct.get(i).getCategory());
								map_product.put(KEY_PRODULINK, arrayProduct.get(i).getProductlink());
								map_product.put(KEY_USEFOR, arrayProduct.get(i).getUsefor());
								data_product.add(map_product);
							}
						}
						// Three matches show "Gian hàng của bạn có 3 " followed by the lower-cased
						// product string.
						if (data_product.size() != 0) {
							tv.setText("Gian hàng của bạn có " + data_product.size() + " " + getString(R.string.product).toLowerCase());
						} else
							tv.setText("Gian hàng của bạn chưa có sản phẩm nào");
						// A new adapter each response replaces whatever list was shown before.
						adapter_product = new BinderData_myMS(MyMusic.this, data_product);
						lv.setAdapter(adapter_product);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list and header keep their previous contents.
						Toast.makeText(MyMusic.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue0.add(arrayRequest);
		requestQueue0.getCache().clear();
	}

	private void gettoolbar(String tieude) {
//Get database theme
		dbcolor = new Database_color(this);
		dbcolor.open();
		// getData returns an empty string only for an empty color table, which selects the
		// default. Otherwise the row at getidmax() - 1 is used: with 3 rows, getcd(2) reads the
		// third.
		if (dbcolor.getData() != "") {
			int id_max = dbcolor.getidmax();
			colortoolbar = dbcolor.getcd(id_max - 1);
		} else {
			colortoolbar = R.color.text_blue;
		}
		dbcolor.close();
//Change status bar color
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Setting the status bar color needs API 21 or later, so older devices keep their default
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
		}
//Get toolbar
		abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.action_bar_home, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		TextView text_action_bar = view.findViewById(R.id.actionbar_textview);
		// Resolves the named string, upper-cases it, and wraps it in a serif font tag parsed by
		// Html.fromHtml.
		text_action_bar.setText(Html.fromHtml("<font face=\"serif\">" + getString(getResources().getIdentifier(tieude, "string", getPackageName())).toUpperCase() + "</font>"));
		abar.setCustomView(view, params);
		abar.setDisplayShowCustomEnabled(true);
		abar.setDisplayShowTitleEnabled(false);
		abar.setIcon(R.color.colorPrimary);
		abar.setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow goes through onBackPressed, so it gets the same slide
			// animation as the back key.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the activity finishes, replacing the default exit transition with the slide.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

}
