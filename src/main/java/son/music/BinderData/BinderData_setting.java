/*
 * Binds settings rows, each a map with an id and a title, into list rows with a title, an empty
 * subtitle and an icon picked by row position. Icon sizes scale with the list's width, and views
 * come from a ViewHolder kept in each row's tag. getid and gettd let a caller read a row's id or
 * title by position, since getItem returns null.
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

public class BinderData_setting extends BaseAdapter {
    /**
     * Leaves the list and inflater null, so the adapter needs the two-argument constructor before
     * it is used.
     */
    public BinderData_setting() {

    }
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    LayoutInflater inflater;
    public BinderData_setting(FragmentActivity act,List<HashMap<String, String>> data)
    {
        padataCollection=data;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return padataCollection.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }
    /**
     * Reads the row at index i, and an index outside the list throws IndexOutOfBoundsException.
     */
    public String getid(int i) {
        return padataCollection.get(i).get(KEY_ID);
    }
    public String gettd(int i) {
        return padataCollection.get(i).get(KEY_TD);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    static class ViewHolder {
        TextView tieude;
        TextView chuyende;
        ImageView listimage;
        ImageView arrow;
    }
    static final String KEY_ID="id";
    static final String KEY_TD="tieude";

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_setting, null);
            holder = new ViewHolder();
            holder.tieude=(TextView)convertView.findViewById(R.id.tvtieude);
            holder.chuyende=(TextView)convertView.findViewById(R.id.tvchuyende);
            holder.arrow=(ImageView)convertView.findViewById(R.id.arrow);
            holder.listimage=(ImageView)convertView.findViewById(R.id.list_image);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tieude.setText(padataCollection.get(position).get(KEY_TD));
        // Cleared on every bind so no subtitle text is carried over from a recycled row.
        holder.chuyende.setText("");
        // Makes a square icon one seventh of the list's width, about 154 px on a 1080 px list.
        int widthscreen=parent.getWidth();
        holder.listimage.getLayoutParams().width=widthscreen/7;
        holder.listimage.getLayoutParams().height=widthscreen/7;
        // Icons are tied to positions 0 to 5, so the list order must match them. From position 6
        // on no icon is set here, and the view keeps what it last showed.
        switch (position){
            case 0:holder.listimage.setImageResource(R.drawable.info);break;
            case 1:holder.listimage.setImageResource(R.drawable.color);break;
            case 2:holder.listimage.setImageResource(R.drawable.nen);break;
            case 3:holder.listimage.setImageResource(R.drawable.share);break;
            case 4:holder.listimage.setImageResource(R.drawable.sent_email);break;
            case 5:holder.listimage.setImageResource(R.drawable.other_apps);break;
        }
        return convertView;
    }
}
