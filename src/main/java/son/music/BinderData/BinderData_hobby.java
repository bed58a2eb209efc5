/*
 * Binds product rows, each a map of string entries, to list_row_product views for an AdapterView.
 * getView inflates a row once and caches its child views in a ViewHolder tag. It sizes the rating,
 * click and download widgets from the parent's width, maps the "star" entry to a half-step star
 * image and fills the text fields. A menu tap opens a BottomSheetHobby built from that row's
 * entries, shown through the support fragment manager of the activity given to the constructor,
 * which also supplies the inflater.
 */
package son.music.BinderData;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import son.music.Help.BottomSheetHobby;
import son.music.R;

public class BinderData_hobby extends BaseAdapter {
    static final String KEY_ICON = "icon";
    static final String KEY_CLICK = "click";
    static final String KEY_TIEUDE = "tieude";
    static final String KEY_STAR = "star";
    static final String KEY_PL = "playing";
    static final String KEY_DOWLOAD = "download";
    static final String KEY_ID = "id";
    static final String KEY_PRODULINK = "productlink";
    static final String KEY_CODE = "code";
    static final String KEY_USEFOR = "usefor";
    /**
     * Holds the holder of the last bound row; it is reassigned on each getView call.
     */
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    LayoutInflater inflater;
    /**
     * Kept so a menu tap can reach the support fragment manager that shows the bottom sheet.
     */
    FragmentActivity fragmentactivity;

    public BinderData_hobby(FragmentActivity act, List<HashMap<String, String>> pasong) {
        this.padataCollection = pasong;
        inflater = ((LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE));
        this.fragmentactivity = act;
    }

    /**
     * Leaves every field unset, so getCount, getView and the menu tap need the two-argument
     * constructor.
     */
    public BinderData_hobby() {
    }

    @Override
    public int getCount() {

        return padataCollection.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflation and findViewById run only for a new row view; a recycled one gets its
        // ViewHolder back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_product, null);
            holder = new ViewHolder();

            holder.tvTieude = (TextView) convertView.findViewById(R.id.tvtieude);

            holder.imageplay = (ImageView) convertView.findViewById(R.id.imageplay);
            holder.imageClick = (ImageView) convertView.findViewById(R.id.imageclick);
            holder.imageDownload = (ImageView) convertView.findViewById(R.id.imagedownload);
            holder.tvClick = (TextView) convertView.findViewById(R.id.tvclick);
            holder.tvDownload = (TextView) convertView.findViewById(R.id.tvdownload);
            holder.imageStar = (ImageView) convertView.findViewById(R.id.imagestar);
            holder.tvStar = (TextView) convertView.findViewById(R.id.tvstar);
            holder.Menu = (ImageView) convertView.findViewById(R.id.menu);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // size the icons and text relative to the list width
        double dwidth_widget = parent.getWidth();

        // The cast applies to the width before the division, so these are integer divisions: a
        // 1081-pixel-wide parent gives a star image 270 wide and 54 high, and 54-pixel text.
        // Before the parent is laid out its width is 0, and every size here becomes 0.
        holder.imageStar.getLayoutParams().width = (int) dwidth_widget / 4;
        holder.imageStar.getLayoutParams().height = (int) dwidth_widget / 20;
        holder.imageClick.getLayoutParams().height = (int) dwidth_widget / 20;
        holder.imageDownload.getLayoutParams().height = (int) dwidth_widget / 20;
        holder.tvStar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) dwidth_widget / 20);
        holder.tvDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) dwidth_widget / 20);
        holder.tvClick.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) dwidth_widget / 20);

        // pick the star image for the rating, in half-star steps
        double starValue = Double.parseDouble(padataCollection.get(position).get(KEY_STAR));
        // The thresholds round to the nearest half star: 4.3 shows star_rating4_5 and 4.8 shows
        // star_rating5. Below 1.0 the row shows no star image, as a new row does. parseDouble
        // above throws when the "star" entry is missing or not a number.
        if (starValue >= 4.75) {
            holder.imageStar.setImageResource(R.drawable.star_rating5);
        } else if (starValue >= 4.25) {
            holder.imageStar.setImageResource(R.drawable.star_rating4_5);
        } else if (starValue >= 3.75) {
            holder.imageStar.setImageResource(R.drawable.star_rating4);
        } else if (starValue >= 3.25) {
            holder.imageStar.setImageResource(R.drawable.star_rating3_5);
        } else if (starValue >= 2.75) {
            holder.imageStar.setImageResource(R.drawable.star_rating3);
        } else if (starValue >= 2.25) {
            holder.imageStar.setImageResource(R.drawable.star_rating2_5);
        } else if (starValue >= 1.75) {
            holder.imageStar.setImageResource(R.drawable.star_rating2);
        } else if (starValue >= 1.25) {
            holder.imageStar.setImageResource(R.drawable.star_rating1_5);
        } else if (starValue >= 1.0) {
            holder.imageStar.setImageResource(R.drawable.star_rating1);
        } else {
            holder.imageStar.setImageDrawable(null);
        }

        // The parsed double is shown, so an entry of "4" appears as "4.0".
        holder.tvStar.setText(String.valueOf(starValue));
        holder.tvTieude.setText(padataCollection.get(position).get(KEY_TIEUDE));
        holder.tvClick.setText(padataCollection.get(position).get(KEY_CLICK));
        // The "click" and "download" entries are shown as they are stored, without number
        // formatting.
        holder.tvDownload.setText(padataCollection.get(position).get(KEY_DOWLOAD));

        // A new listener replaces the old one on every bind, so a recycled row opens the sheet for
        // its current position; the entries are read at tap time, so they reflect the list as it
        // is then.
        holder.Menu.setOnClickListener(v -> {
            String name = padataCollection.get(position).get(KEY_TIEUDE);
            String code = padataCollection.get(position).get(KEY_CODE);
            String producktlink = padataCollection.get(position).get(KEY_PRODULINK);
            String iconlink = padataCollection.get(position).get(KEY_ICON);
            String usefor = padataCollection.get(position).get(KEY_USEFOR);
            String id = padataCollection.get(position).get(KEY_ID);
            String donwload = padataCollection.get(position).get(KEY_DOWLOAD);
            BottomSheetHobby bottomSheetHobby = new BottomSheetHobby(position, name, code, producktlink, iconlink, usefor, id, donwload);
            bottomSheetHobby.show(fragmentactivity.getSupportFragmentManager(), "ModalBottomSheet");
        });


        return convertView;
    }

    /**
     * Formats with US grouping and at most two fraction digits, dropping trailing zeros:
     * 1234567.891 gives "1,234,567.89" and 12.0 gives "12".
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.##");
        return formatter.format(d);
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvTieude, tvStar, tvClick, tvDownload;
        ImageView imageplay;
        ImageView imageClick, imageDownload;
        ImageView imageStar;
        ImageView Menu;
    }


}
