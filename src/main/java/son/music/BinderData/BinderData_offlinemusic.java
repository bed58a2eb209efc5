/*
 * Binds offline music rows to list_row_menu views for an AdapterView. getView inflates a row once,
 * caches its child views in a ViewHolder tag, and shows the "tieude" entry, the "usefor" entry
 * after a fixed prefix and an icon looked up by the drawable name in "icon". It also sets a tap on
 * the ln2 layout to open a BottomSheetOffline with the row's "id", "tieude" and "musiclink"
 * entries.
 */
package son.music.BinderData;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;

import son.music.Help.BottomSheetOffline;
import son.music.R;

public class BinderData_offlinemusic extends BaseAdapter {
    static final String KEY_ID = "id";
    static final String KEY_ICON = "icon";
    static final String KEY_TIEUDE = "tieude";
    static final String KEY_USEFOR = "usefor";
    static final String KEY_MUSICLINK = "musiclink";
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    LayoutInflater inflater;
    /**
     * Kept so the ln2 tap can reach the support fragment manager that shows the bottom sheet.
     */
    FragmentActivity fragmentactivity;

    public BinderData_offlinemusic(FragmentActivity act, List<HashMap<String, String>> pasong) {
        this.padataCollection = pasong;
        inflater = ((LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE));
        this.fragmentactivity = act;

    }

    /**
     * Leaves every field unset, so getCount, getView and the tap need the two-argument
     * constructor.
     */
    public BinderData_offlinemusic() {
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

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_menu, null);
            holder = new ViewHolder();
            holder.tvTieude = (TextView) convertView.findViewById(R.id.tvtieude);
            holder.tvUsefor = (TextView) convertView.findViewById(R.id.tvprice);
          holder.tvImagelink = (ImageView) convertView.findViewById(R.id.list_image);
            holder.ln2menu = (LinearLayout) convertView.findViewById(R.id.ln2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTieude.setText(padataCollection.get(position).get(KEY_TIEUDE));
        holder.tvUsefor.setText("Ng\u01b0\u1eddi \u0111\u0103ng: " + padataCollection.get(position).get(KEY_USEFOR));
        // look up the icon drawable by its resource name
        String resourceDrawableToCreate = "drawable/" + (padataCollection.get(position).get(KEY_ICON));
        // getIdentifier returns 0 when the app package has no drawable by that name, and
        // getDrawable then throws Resources.NotFoundException, so each row needs a valid "icon"
        // entry.
        int resId = convertView.getContext().getApplicationContext().getResources().getIdentifier(
                resourceDrawableToCreate, null, convertView.getContext().getApplicationContext().getPackageName());
        Drawable res = convertView.getContext().getResources().getDrawable(resId);
        holder.tvImagelink.setImageDrawable(res);

        // Rebound on every call, so a recycled row's tap opens the sheet for its current position,
        // with entries read at tap time.
        holder.ln2menu.setOnClickListener(v -> {
                    BottomSheetOffline bottomSheetgetHelp = new BottomSheetOffline(padataCollection.get(position).get(KEY_ID), padataCollection.get(position).get(KEY_TIEUDE), padataCollection.get(position).get(KEY_MUSICLINK));
                    bottomSheetgetHelp.show(fragmentactivity.getSupportFragmentManager(), "ModalBottomSheet");
                }
        );


        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView tvImagelink;
        TextView tvTieude;
        TextView tvUsefor;
        LinearLayout ln2menu;
    }


}
