/*
 * Feeds a list of rows, each a map of string entries, to an AdapterView. getView inflates
 * list_row_color for a new row view, caches its child views in a ViewHolder set as the view's tag,
 * then writes the row's "tieude" text and sets its "color" entry as the image view's background
 * resource.
 */
package son.music.BinderData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;

import son.music.R;

public class BinderData_color extends BaseAdapter {
    /**
     * Holds the holder of the row bound last; getView replaces it on every call, so it carries no
     * state from one row to the next.
     */
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    LayoutInflater inflater;
    static final String KEY_tieude = "tieude";
    static final String KEY_Color = "color";
    static final String KEY_ARR = "arrow";

    public BinderData_color(FragmentActivity act, List<HashMap<String, String>> pasong) {
        this.padataCollection = pasong;
        inflater = ((LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE));

    }

    /**
     * Leaves the list and inflater unset, so getCount and getView need the two-argument
     * constructor.
     */
    public BinderData_color() {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_color, null);
            holder = new ViewHolder();
            holder.tvtieude = (TextView) convertView.findViewById(R.id.tvtieude);
            holder.imageview = (ImageView) convertView.findViewById(R.id.list_image);
            holder.tvarrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The "color" entry goes through Integer.valueOf on the next line, which throws
        // NumberFormatException when the entry is missing or not a whole number.
        holder.tvtieude.setText(padataCollection.get(position).get(KEY_tieude));
        // the "color" entry holds a resource id
        holder.imageview.setBackgroundResource(Integer.valueOf(padataCollection.get(position).get(KEY_Color)));

        return convertView;
    }

    static class ViewHolder {
        TextView tvtieude;
        ImageView imageview, tvarrow;
    }
}
