/*
 * Binds notification rows to list_row_notifi views for an AdapterView. getView inflates a row
 * once, caches its child views in a ViewHolder tag, then shows the "title" entry, the "dates"
 * entry after a fixed prefix, an empty third text and no arrow.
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

public class BinderData_notifi extends BaseAdapter {
    /**
     * Holds the holder of the last bound row; getView reassigns it on each call.
     */
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    LayoutInflater inflater;

    static final String KEY_tieude = "title";
    static final String KEY_Dates = "dates";
    static final String KEY_Link = "linknotifi";

    public BinderData_notifi(FragmentActivity act, List<HashMap<String, String>> pasong) {
        this.padataCollection = pasong;
        inflater = ((LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE));

    }

    /**
     * Leaves the list and inflater unset, so getCount and getView need the two-argument
     * constructor.
     */
    public BinderData_notifi() {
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
            convertView = inflater.inflate(R.layout.list_row_notifi, null);
            holder = new ViewHolder();
            holder.tvCategory = (TextView) convertView.findViewById(R.id.tvtieude);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvprice);
            holder.tvOricost = (TextView) convertView.findViewById(R.id.tvoricost);
            holder.tvarrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvCategory.setText(padataCollection.get(position).get(KEY_tieude));
        // A missing "dates" entry shows as the prefix followed by "null", since string
        // concatenation turns null into that text.
        holder.tvAmount.setText("Th\u1eddi gian: " + padataCollection.get(position).get(KEY_Dates));
        // Clearing this text and hiding the arrow on every bind keeps a recycled row consistent,
        // since the same inflated view comes back for other positions.
        holder.tvOricost.setText("");
        holder.tvarrow.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        ImageView tvImagelink;
        TextView tvCategory;
        TextView tvAmount, tvOricost;
        ImageView imageview, tvarrow;
    }
}
