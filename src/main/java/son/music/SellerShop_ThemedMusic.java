/*
 * Shows one seller's products. onCreate builds the product-list URL, creates the Volley queue and
 * calls showlistview, which themes the action bar and fetches the whole product array. Each
 * response turns the JSON elements into Product objects and keeps those whose owner equals the
 * launching intent's "username" extra. It flattens them into string maps keyed by the KEY_
 * constants and binds them to a BinderData_hobby adapter. Typing in the menu's SearchView calls
 * searchlistview, which repeats the fetch with an added lowercase title filter. Tapping a row
 * opens Themed_music_player_Detail with that row's values as string extras, and the floating
 * button opens MainActivity.
 */
package son.music;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import son.music.Serializable.Product;

/**
 * Every load and search downloads the complete list from one endpoint and filters it on the
 * device, so each keystroke in the search box costs a full download.
 */
public class SellerShop_ThemedMusic extends AppCompatActivity {
	private ActionBar abar;
	private int mType;
	/**
	 * Holds a color resource id, not a packed color value, so it can be passed both to
	 * ContextCompat.getColor for the status bar and to getDrawable for the action bar background.
	 */
	int colortoolbar;
	Database_color dbcolor;
	String username;
	TextView tv;
	/**
	 * Both list responses replace data_product with a new list and then build a new adapter on it,
	 * so the visible rows and the click handler always index the same list.
	 */
	BinderData_hobby adapter_product;
	List<HashMap<String, String>> data_product;
	ArrayList<Product> arrayProduct;
	SwipeMenuListView lv;
	String urlGetData_product;
	// One queue serves every load and search of the screen; it stops when the screen is destroyed.
	RequestQueue requestQueue0;
	/**
	 * Keys of each row map built from a Product. The click handlers read rows back by these keys
	 * and pass the values on under bundle keys with the same literal text, e.g. KEY_DOWLOAD and
	 * the extra "download".
	 */
	static final String KEY_ID = "id";
	static final String KEY_CODE = "code";
	static final String KEY_TIEUDE = "tieude";
	static final String KEY_ICON = "icon";
	static final String KEY_MUSICTIME = "musictime";
	static final String KEY_CLICK = "click";
	static final String KEY_DOWLOAD = "download";
	static final String KEY_STAR = "star";
	static final String KEY_UPDATECONTENT = "updatecontent";
	static final String KEY_UPDATETIME = "updatetime";
	static final String KEY_ITEM = "item";
	static final String KEY_CATEGORY = "category";
	static final String KEY_PRICE = "condition";
	static final String KEY_TEMP_C = "tempc";
	static final String KEY_PRODULINK = "productlink";
	static final String KEY_USEFOR = "usefor";
	static final String KEY_CONTENT = "content";
	static final String KEY_DATE = "date";
	static final String KEY_SIZE = "size";
	static final String KEY_FORMAT = "format";
	static final String KEY_STATUS = "status";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellershop);
		// The host comes from the mainlink string resource and the scheme is fixed to https.
		// showlistview and searchlistview both request this same URL.
		urlGetData_product = "https://" + getString(R.string.mainlink) + "/NgheNhacUngDung/getdata_product.php";
		// The queue must exist before showlistview runs below, because showlistview adds its
		// request to it.
		requestQueue0 = Volley.newRequestQueue(this);
		// mType falls back to 0 when the intent carries no "type" extra.
		if (getIntent() != null)
			mType = getIntent().getIntExtra("type", 0);
		// abar has to be assigned before showlistview, since gettoolbar calls
		// setBackgroundDrawable and setCustomView on it.
		abar = getSupportActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		FloatingActionButton mNewProduct = findViewById(R.id.fab);
		// Opens MainActivity with a bundle whose "ch" extra is the string "0". This screen stays
		// on the back stack underneath.
		mNewProduct.setOnClickListener(view -> {
			Intent intent1 = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("ch", "0");
			intent1.setClass(SellerShop_ThemedMusic.this, MainActivity.class);
			intent1.putExtras(bundle);
			startActivity(intent1);
		});
		// Runs last, after the queue and the action bar reference are both ready.
		showlistview();
	}

	/**
	 * Downloads the full product list and shows only the products whose Usefor equals the
	 * "username" extra.
	 */
	public void showlistview() {
		// "shopseller" is a string resource name, looked up by gettoolbar at run time rather than
		// through R.string.
		gettoolbar("shopseller");
		tv = findViewById(R.id.tv1);
		lv = findViewById(R.id.list);
		arrayProduct = new ArrayList<>();
		JsonArrayRequest arrayRequest = new JsonArrayRequest(
				Request.Method.GET,
				urlGetData_product,
				null,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The list was just created above, but clearing it again inside the
						// callback keeps a response working from an empty list.
						arrayProduct.clear();
						for (int i = 0; i < response.length(); i++) {
							// Each element has its own try block. A missing key or a value of the
							// wrong type skips only that element and shows a toast, and the
							// remaining elements are still parsed.
							try {

								//getting the json object of the particular index inside the array
								JSONObject jsonObject = response.getJSONObject(i);
								// The arguments follow the Product constructor's order, in which
								// Item comes before Category and Updatetime. getInt and getDouble
								// also accept numeric strings such as "12", but throw
								// JSONException for text that is not a number.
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
								// Concatenation gives the fixed text "Lỗi 1". One toast appears
								// for every element that fails to parse, so three bad elements
								// show three toasts.
								Toast.makeText(SellerShop_ThemedMusic.this, "Lỗi " + 1, Toast.LENGTH_SHORT).show();
							}
						}
						// The owner is read from the launching intent at response time and kept in
						// the username field for the header text.
						Bundle bundle = getIntent().getExtras();
						username = bundle.getString("username");
						data_product = new ArrayList<>();
						if (arrayProduct.size() != 0) {
							for (int i = 0; i < arrayProduct.size(); i++) {
								// The match is exact and case-sensitive, so a product owned by
								// "An" is not shown for username "an".
								if (arrayProduct.get(i).getUsefor().equals(username)) {
									// Every value is stored as a string. Numbers go through
									// String.valueOf, so a star rating of 4.5 becomes "4.5" and a
									// size of 3 parsed as a double becomes "3.0".
									HashMap<String, String> map_product = new HashMap<>();
									map_product.put(KEY_ID, String.valueOf(arrayProduct.get(i).getId()));
									map_product.put(KEY_CODE, arrayProduct.get(i).getCode());
									map_product.put(KEY_TIEUDE, arrayProduct.get(i).getTitle());
									map_product.put(KEY_ICON, arrayProduct.get(i).getIcon());
									map_product.put(KEY_MUSICTIME, arrayProduct.get(i).getMusictime());
									map_product.put(KEY_CLICK, String.valueOf(arrayProduct.get(i).getClick()));
									map_product.put(KEY_DOWLOAD, String.valueOf(arrayProduct.get(i).getDownload()));
									map_product.put(KEY_STAR, String.valueOf(arrayProduct.get(i).getStar()));
									map_product.put(KEY_UPDATECONTENT, arrayProduct.get(i).getUpdatecontent());
									map_product.put(KEY_UPDATETIME, arrayProduct.get(i).getUpdatetime());
									map_product.put(KEY_CATEGORY, arrayProduct.get(i).getCategory());
									map_product.put(KEY_PRODULINK, arrayProduct.get(i).getProductlink());
									map_product.put(KEY_USEFOR, arrayProduct.get(i).getUsefor());
									map_product.put(KEY_CONTENT, arrayProduct.get(i).getContent());
									map_product.put(KEY_DATE, arrayProduct.get(i).getDate());
									map_product.put(KEY_SIZE, String.valueOf(arrayProduct.get(i).getSize()));
									map_product.put(KEY_FORMAT, arrayProduct.get(i).getFormat());
									map_product.put(KEY_STATUS, String.valueOf(arrayProduct.get(i).getStatus()));
									map_product.put(KEY_ITEM, arrayProduct.get(i).getItem());
									data_product.add(map_product);
								}
							}
						} else {
							data_product.clear();
						}
						if (data_product.size() != 0) {
							// Example: with three matching rows the header reads "Gian hàng của
							// <username> có 3 " followed by the lowercased product string
							// resource.
							tv.setText("Gian hàng của " + username + " có " + data_product.size() + " " + getString(R.string.product).toLowerCase());
						} else
							tv.setText("Gian hàng của " + username + " chưa có sản phẩm nào");
						// A fresh adapter replaces any earlier one, so rows from a previous load
						// or search do not remain.
						adapter_product = new BinderData_hobby(SellerShop_ThemedMusic.this, data_product);
						lv.setAdapter(adapter_product);
						// The listener reads the data_product field when the tap happens. position
						// indexes the same list the adapter was built from.
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
								Intent intent1 = new Intent();
								intent1.setClass(SellerShop_ThemedMusic.this, Themed_music_player_Detail.class);
								Bundle bundle = new Bundle();
								// All extras are strings, including the numeric ones. The detail
								// screen therefore receives the id, counts, star rating, size and
								// status as text.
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
								bundle.putString("category", data_product.get(position).get(KEY_CATEGORY));
								bundle.putString("productlink", data_product.get(position).get(KEY_PRODULINK));
								bundle.putString("usefor", data_product.get(position).get(KEY_USEFOR));
								bundle.putString("content", data_product.get(position).get(KEY_CONTENT));
								bundle.putString("date", data_product.get(position).get(KEY_DATE));
								bundle.putString("size", data_product.get(position).get(KEY_SIZE));
								bundle.putString("format", data_product.get(position).get(KEY_FORMAT));
								bundle.putString("status", data_product.get(position).get(KEY_STATUS));
								intent1.putExtras(bundle);
								startActivity(intent1);
							}
						});
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a toast is shown. The list and the header keep whatever
						// the last successful response put there.
						Toast.makeText(SellerShop_ThemedMusic.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue0.add(arrayRequest);
		// The queue's response cache is emptied after this request has been enqueued.
		requestQueue0.getCache().clear();
	}

	/**
	 * Expects kw already lowercased, as onQueryTextChange does. An empty kw is contained in every
	 * title, so clearing the search box shows all of the seller's products again. Unlike
	 * showlistview, it leaves the action bar as it is.
	 */
	public void searchlistview(final String kw) {

		tv = findViewById(R.id.tv1);
		lv = findViewById(R.id.list);
		arrayProduct = new ArrayList<>();
		// A list still waiting for its answer is dropped, so an earlier query cannot answer last.
		requestQueue0.cancelAll(request -> true);
		JsonArrayRequest arrayRequest = new JsonArrayRequest(
				Request.Method.GET,
				urlGetData_product,
				null,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The title filter below is applied before any other field is read, so
						// arrayProduct only ever holds matching products.
						arrayProduct.clear();
						for (int i = 0; i < response.length(); i++) {
							try {

								//getting the json object of the particular index inside the array
								JSONObject jsonObject = response.getJSONObject(i);
								// The title is lowercased before the test, so the keyword "rain"
								// matches a title "Summer Rain". Elements whose title does not
								// match are not parsed further, so they cannot raise the error
								// toast.
								if (jsonObject.getString("Title").toLowerCase().contains(kw)) {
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
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SellerShop_ThemedMusic.this, "Lỗi " + 1, Toast.LENGTH_SHORT).show();
							}
						}
						Bundle bundle = getIntent().getExtras();
						// The same owner filter as in showlistview is applied, but the value is
						// kept in a local variable and the username field is not updated.
						String usefor = bundle.getString("username");
						data_product = new ArrayList<>();
						if (arrayProduct.size() != 0) {
							for (int i = 0; i < arrayProduct.size(); i++) {
								if (arrayProduct.get(i).getUsefor().equals(usefor)) {
									HashMap<String, String> map_product = new HashMap<>();
									map_product.put(KEY_ID, String.valueOf(arrayProduct.get(i).getId()));
									map_product.put(KEY_CODE, arrayProduct.get(i).getCode());
									map_product.put(KEY_TIEUDE, arrayProduct.get(i).getTitle());
									map_product.put(KEY_ICON, arrayProduct.get(i).getIcon());
									map_product.put(KEY_MUSICTIME, arrayProduct.get(i).getMusictime());
									map_product.put(KEY_CLICK, String.valueOf(arrayProduct.get(i).getClick()));
									map_product.put(KEY_DOWLOAD, String.valueOf(arrayProduct.get(i).getDownload()));
									map_product.put(KEY_STAR, String.valueOf(arrayProduct.get(i).getStar()));
									map_product.put(KEY_UPDATECONTENT, arrayProduct.get(i).getUpdatecontent());
									map_product.put(KEY_UPDATETIME, arrayProduct.get(i).getUpdatetime());
									map_product.put(KEY_CATEGORY, arrayProduct.get(i).getCategory());
									map_product.put(KEY_PRODULINK, arrayProduct.get(i).getProductlink());
									map_product.put(KEY_USEFOR, arrayProduct.get(i).getUsefor());
									map_product.put(KEY_CONTENT, arrayProduct.get(i).getContent());
									map_product.put(KEY_DATE, arrayProduct.get(i).getDate());
									map_product.put(KEY_SIZE, String.valueOf(arrayProduct.get(i).getSize()));
									map_product.put(KEY_FORMAT, arrayProduct.get(i).getFormat());
									map_product.put(KEY_STATUS, String.valueOf(arrayProduct.get(i).getStatus()));
									map_product.put(KEY_ITEM, arrayProduct.get(i).getItem());
									data_product.add(map_product);
								}
							}
						} else {
							data_product.clear();
						}
						if (data_product.size() != 0) {
							// Unlike the full list, the search header says "Gian hàng của bạn"
							// without the username and counts only the rows that pass both the
							// title and owner filters.
							tv.setText("Gian hàng của bạn có " + data_product.size() + " " + getString(R.string.product).toLowerCase());
						} else
							tv.setText("Gian hàng của bạn chưa có sản phẩm nào");
						adapter_product = new BinderData_hobby(SellerShop_ThemedMusic.this, data_product);
						lv.setAdapter(adapter_product);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
								Intent intent1 = new Intent();
								intent1.setClass(SellerShop_ThemedMusic.this, Themed_music_player_Detail.class);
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
								bundle.putString("category", data_product.get(position).get(KEY_CATEGORY));
								bundle.putString("productlink", data_product.get(position).get(KEY_PRODULINK));
								bundle.putString("usefor", data_product.get(position).get(KEY_USEFOR));
								bundle.putString("content", data_product.get(position).get(KEY_CONTENT));
								bundle.putString("date", data_product.get(position).get(KEY_DATE));
								bundle.putString("size", data_product.get(position).get(KEY_SIZE));
								bundle.putString("format", data_product.get(position).get(KEY_FORMAT));
								bundle.putString("status", data_product.get(position).get(KEY_STATUS));
								intent1.putExtras(bundle);
								startActivity(intent1);
							}
						});
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SellerShop_ThemedMusic.this, "Không tải được dữ liệu, kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue0.add(arrayRequest);
		requestQueue0.getCache().clear();
	}

	/**
	 * tieude is the name of a string resource. If no resource has that name, getIdentifier returns
	 * 0 and getString throws Resources.NotFoundException.
	 */
	private void gettoolbar(String tieude) {
//Get database theme
		dbcolor = new Database_color(this);
		dbcolor.open();
		// The color comes either from the Database_color entry at getidmax() - 1 or from
		// R.color.text_blue.
		if (dbcolor.getData() != "") {
			int id_max = dbcolor.getidmax();
			colortoolbar = dbcolor.getcd(id_max - 1);
		} else {
			colortoolbar = R.color.text_blue;
		}
		// The database is closed here because only colortoolbar is needed after this point.
		dbcolor.close();
//Change status bar color
		Window window = getWindow();
		// The translucent flag is cleared and system bar backgrounds are enabled because
		// setStatusBarColor has no visible effect without both.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor exists only from API 21 (Lollipop). Older devices keep their default
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(ContextCompat.getColor(this, colortoolbar));
		}
//Get toolbar
		abar.setBackgroundDrawable(getResources().getDrawable(colortoolbar));
		LayoutInflater inflater = getLayoutInflater();
		// The view is inflated without a parent, so its size and centering come from the params on
		// the next line.
		View view = inflater.inflate(R.layout.action_bar_home, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		TextView text_action_bar = view.findViewById(R.id.actionbar_textview);
		// The looked-up string is uppercased and wrapped in a serif font tag, which Html.fromHtml
		// turns into styled text.
		text_action_bar.setText(Html.fromHtml("<font face=\"serif\">" + getString(getResources().getIdentifier(tieude, "string", getPackageName())).toUpperCase() + "</font>"));
		abar.setCustomView(view, params);
		abar.setDisplayShowCustomEnabled(true);
		// The default title is hidden so that only the centered custom view shows the heading.
		abar.setDisplayShowTitleEnabled(false);
		abar.setIcon(R.color.colorPrimary);
		abar.setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sellershop, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// Searchable info is taken for this activity's own component from the system
		// SearchManager.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setQueryHint(getString(getResources().getIdentifier("search", "string", getPackageName())));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves the submit to the SearchView's default handling. The list
				// is already updated on every text change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change, including a deletion, lowercases the text and starts a new fetch.
				// searchlistview cancels the request still in flight first.
				String kw = newText.toLowerCase();
				searchlistview(kw);
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow goes through onBackPressed so that it plays the same slide animation as
			// the back key.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so that the slide-in-from-left and slide-out-to-right
		// animations apply to this activity's finishing transition.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	protected void onDestroy() {
		// The queue is stopped before the activity finishes being destroyed.
		requestQueue0.stop();
		super.onDestroy();
	}

}
