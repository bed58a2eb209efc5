/*
 * Binds title-and-picture rows to list_row_color views for an AdapterView. getView inflates a row
 * once and caches its child views in a ViewHolder tag. It then shows the "tieude" entry and turns
 * the "nen" entry, a drawable name, into a resource id and then a drawable for the row's image.
 */
package son.music.BinderData;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;

import son.music.R;

public class BinderData_nen extends BaseAdapter {
    /**
     * Holds the holder of the last bound row; each getView call reassigns it.
     */
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    LayoutInflater inflater;
    static final String KEY_tieude = "tieude";
    static final String KEY_nen = "nen";

    public BinderData_nen(FragmentActivity act, List<HashMap<String, String>> pasong) {
        this.padataCollection = pasong;
        inflater = ((LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE));

    }

    /**
     * Leaves the list and inflater unset, so getCount and getView need the two-argument
     * constructor.
     */
    public BinderData_nen() {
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
        holder.tvtieude.setText(padataCollection.get(position).get(KEY_tieude));
        // look up the background drawable by its resource name
        String resourceDrawableToCreate = "drawable/" + (padataCollection.get(position).get(KEY_nen));
        // getIdentifier resolves "drawable/<name>" in the app's own package and returns 0 when no
        // drawable has that name, including "drawable/null" when the entry is missing;
        // ResourcesCompat.getDrawable then throws Resources.NotFoundException for 0.
        int resId = convertView.getContext().getApplicationContext().getResources().getIdentifier(
                resourceDrawableToCreate, null, convertView.getContext().getApplicationContext().getPackageName());
        Drawable res = ResourcesCompat.getDrawable(convertView.getResources(), resId, null);
        holder.imageview.setImageDrawable(res);

        return convertView;
    }

    static class ViewHolder {
        TextView tvtieude;
        ImageView imageview, tvarrow;
    }
}
