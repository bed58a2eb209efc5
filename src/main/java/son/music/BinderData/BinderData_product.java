/*
 * Binds each product row, a map of string fields, into an inflated list row: a playing indicator,
 * a star image with its score, the title, click and download counts, and sizes that scale with the
 * list's width. A new row looks up its views once, and a recycled row gets them back from the
 * ViewHolder kept in its tag. Tapping the row's inner layout builds a BottomSheetProduct from that
 * row's fields and shows it through the activity passed to the constructor.
 */
package son.music.BinderData;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import son.music.Help.BottomSheetProduct;
import son.music.R;

public class BinderData_product extends BaseAdapter {
    /**
     * Leaves the list, inflater and activity null, so getCount and getView work only after the
     * two-argument constructor has been used.
     */
    public BinderData_product() {}
    /**
     * Shared by all rows and reassigned at the start of every getView call, so it holds the
     * current row's views only for the length of one bind.
     */
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    LayoutInflater inflater;
    FragmentActivity fragmentactivity;
    /**
     * Keeps the caller's list itself rather than a copy, so edits to that list show up once the
     * adapter is told its data changed.
     */
    public BinderData_product(FragmentActivity act,List<HashMap<String, String>> data)
    {
        padataCollection=data;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragmentactivity=act;
    }
    @Override
    public int getCount() { return padataCollection.size(); }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data is read straight from the list held by this
        // adapter.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    static class ViewHolder {
        TextView tvTieude;
        ImageView imageplay;
        ImageView imageClick;
        ImageView imageStar;
        ImageView imageDownload;
        TextView tvClick;
        TextView tvDownload;
        TextView tvStar;
        LinearLayout ln2;

    }
    /**
     * Field names read from each row's map. A name missing from a row yields null, and neither the
     * playing switch nor the star parse below can take null.
     */
    static final String KEY_ID="id";
    static final String KEY_CODE="code";
    static final String KEY_PL="playing";
    static final String KEY_TIEUDE="tieude";
    static final String KEY_STAR="star";
    static final String KEY_DOWLOAD="download";
    static final String KEY_CLICK="click";
    static final String KEY_USEFOR="usefor";
    static final String KEY_PRODULINK="productlink";
    static final String KEY_ICON="icon";
    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        // A new row looks up its views once and stores them in its tag, and a recycled row reuses
        // them from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_product, null);
            holder = new ViewHolder();
            holder.tvTieude=(TextView)convertView.findViewById(R.id.tvtieude);
            holder.imageplay=(ImageView)convertView.findViewById(R.id.imageplay);
            holder.imageClick=(ImageView)convertView.findViewById(R.id.imageclick);
            holder.imageDownload=(ImageView)convertView.findViewById(R.id.imagedownload);
            holder.tvClick=(TextView)convertView.findViewById(R.id.tvclick);
            holder.tvDownload=(TextView)convertView.findViewById(R.id.tvdownload);
            holder.imageStar=(ImageView)convertView.findViewById(R.id.imagestar);
            holder.tvStar=(TextView)convertView.findViewById(R.id.tvstar);
            holder.ln2=(LinearLayout)convertView.findViewById(R.id.ln2);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Switching on a String needs a non-null value. Only "1", "2" and "3" change the
        // indicator, and any other value leaves whatever image a recycled row already showed.
        switch (padataCollection.get(position).get(KEY_PL)) {
            case "1":
                Glide
                        .with(convertView)
                        .load(R.drawable.playing2)
                        .into(holder.imageplay);
                break;
            case "2":
                Glide
                        .with(convertView)
                        .load(R.drawable.playing1)
                        .into(holder.imageplay);
                break;
            // A null model makes Glide drop any earlier image, so a recycled row shows no leftover
            // indicator.
            case "3":
                Glide
                        .with(convertView)
                        .load((String)null)
                        .into(holder.imageplay);
                break;
        }
        // Sizes follow the list's current pixel width. On a 1080 px list the star image is 270 by
        // 54 and the count text is 54 px. Before the list is laid out its width is 0, and so are
        // all these sizes.
        int widthscreen=parent.getWidth();
        holder.imageStar.getLayoutParams().width=widthscreen/4;
        holder.imageStar.getLayoutParams().height=widthscreen/20;
        holder.imageClick.getLayoutParams().height=widthscreen/20;
        holder.imageDownload.getLayoutParams().height=widthscreen/20;
        holder.tvStar.setTextSize(TypedValue.COMPLEX_UNIT_PX,widthscreen/20);
        holder.tvDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX,widthscreen/20);
        holder.tvClick.setTextSize(TypedValue.COMPLEX_UNIT_PX,widthscreen/20);
        // KEY_STAR must hold a parseable number; a missing or non-numeric value throws. Ratings
        // round to the nearest half star, so 4.3 shows 4.5 stars and 4.2 shows 4. Below 1 (for
        // example 0.9) the row shows no star image, as a new row does.
        double sao=Double.parseDouble(padataCollection.get(position).get(KEY_STAR));
        if(sao>=4.75){
            holder.imageStar.setImageResource(R.drawable.star_rating5);
        }
        else if(sao>=4.25){
            holder.imageStar.setImageResource(R.drawable.star_rating4_5);
        }
        else if(sao>=3.75){
            holder.imageStar.setImageResource(R.drawable.star_rating4);
        }
        else if(sao>=3.25){
            holder.imageStar.setImageResource(R.drawable.star_rating3_5);
        }
        else if(sao>=2.75){
            holder.imageStar.setImageResource(R.drawable.star_rating3);
        }
        else if(sao>=2.25){
            holder.imageStar.setImageResource(R.drawable.star_rating2_5);
        }
        else if(sao>=1.75){
            holder.imageStar.setImageResource(R.drawable.star_rating2);
        }
        else if(sao>=1.25){
            holder.imageStar.setImageResource(R.drawable.star_rating1_5);
        }
        else if(sao>=1){
            holder.imageStar.setImageResource(R.drawable.star_rating1);
        }
        else{
            holder.imageStar.setImageDrawable(null);
        }
        // Shows the parsed number as Java prints a double, so "4" becomes "4.0" and 4.3 stays
        // "4.3".
        holder.tvStar.setText(String.valueOf(sao));
        holder.tvTieude.setText(padataCollection.get(position).get(KEY_TIEUDE));
        holder.tvClick.setText(padataCollection.get(position).get(KEY_CLICK));
        holder.tvDownload.setText(padataCollection.get(position).get(KEY_DOWLOAD));
        // Set again on every bind so a recycled row opens the sheet for its current position. The
        // fields are read from the list when the row is tapped, not when it was bound.
        holder.ln2.setOnClickListener(view -> {
            String tieude=padataCollection.get(position).get(KEY_TIEUDE);
            String code=padataCollection.get(position).get(KEY_CODE);
            String productlink=padataCollection.get(position).get(KEY_PRODULINK);
            String icon=padataCollection.get(position).get(KEY_ICON);
            String usefor=padataCollection.get(position).get(KEY_USEFOR);
            String id=padataCollection.get(position).get(KEY_ID);
            String download=padataCollection.get(position).get(KEY_DOWLOAD);
            BottomSheetProduct bottomSheetDialog = new BottomSheetProduct(position,tieude,code,productlink,icon,usefor,id,download);
            bottomSheetDialog.show(fragmentactivity.getSupportFragmentManager(), "ModalBottomSheet");
        });
        return convertView;
    }
}
