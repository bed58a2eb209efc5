/*
 * Binds each review row, a map of string fields, into a list row showing the user's name, date,
 * comment, an avatar fetched over HTTPS, a star image and a reply block that may be hidden. The
 * row's views are held in a ViewHolder stored in the row's tag, so recycled rows skip the lookups.
 * A static helper formats a number with thousands grouping for display.
 */
package son.music.BinderData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import son.music.R;

public class BinderData_review extends BaseAdapter {
    public BinderData_review() {}
    ViewHolder holder;
    List<HashMap<String, String>> padataCollection;
    Context context;
    LayoutInflater inflater;
    /**
     * The context supplies the server host string for avatar URLs, and the activity is used only
     * to get the inflater.
     */
    public BinderData_review(Context c,FragmentActivity act,List<HashMap<String, String>> data)
    {
        padataCollection=data;
        context=c;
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

    @Override
    public long getItemId(int position) {
        return 0;
    }
    static class ViewHolder {
        TextView tvUsername;
        TextView tvDate1;
        TextView tvComment;
        ImageView image_Avatar;
        ImageView image_Star;
        LinearLayout lnReply;
        TextView tvReply;
        TextView tvDate2;
    }
    static final String KEY_ID="id";
    static final String KEY_CODE="code";
    static final String KEY_USERNAME="username";
    static final String KEY_STAR="star";
    static final String KEY_DATE="date";
    static final String KEY_COMMENT="comment";
    static final String KEY_REPLY="reply";
    static final String KEY_DATEREPLY="datereply";
    static final String KEY_AVATARLINK="avatarlink";

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_review, null);
            holder = new ViewHolder();
            holder.tvUsername=(TextView)convertView.findViewById(R.id.tvusername);
            holder.tvDate1=(TextView)convertView.findViewById(R.id.tvdate1);
            holder.tvComment=(TextView)convertView.findViewById(R.id.tvcomment);
            holder.image_Avatar=(ImageView)convertView.findViewById(R.id.image_avatar);
            holder.image_Star=(ImageView) convertView.findViewById(R.id.image_star);
            holder.lnReply=(LinearLayout)convertView.findViewById(R.id.ln2);
            holder.tvReply=(TextView)convertView.findViewById(R.id.tvreply);
            holder.tvDate2=(TextView)convertView.findViewById(R.id.tvdate2);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is read up front. The reply and star values must not be null, since both are
        // dereferenced below.
        final String avatarlink=padataCollection.get(position).get(KEY_AVATARLINK);
        final String username=padataCollection.get(position).get(KEY_USERNAME);
        final String star=padataCollection.get(position).get(KEY_STAR);
        final String date=padataCollection.get(position).get(KEY_DATE);
        final String comment=padataCollection.get(position).get(KEY_COMMENT);
        final String reply=padataCollection.get(position).get(KEY_REPLY);
        final String datereply=padataCollection.get(position).get(KEY_DATEREPLY);
        holder.tvUsername.setText(username);
        holder.tvDate1.setText(date);
        holder.tvComment.setText(comment);

        // For username "an" and avatarlink "a.png" the URL ends in
        // /ListenAndLearnMusic/Account/an/a.png under the host held in R.string.mainlink. Picasso
        // loads it in the background into the avatar view.
        Picasso.get().load("https://"+context.getString(R.string.mainlink)+"/ListenAndLearnMusic/Account/"+username+"/"+avatarlink).into(holder.image_Avatar);
        // An empty reply hides the whole reply block, and any other value shows it with its date.
        // Setting VISIBLE again matters because a recycled row may have been hidden.
        if(reply.equals("")) {
            holder.lnReply.setVisibility(View.GONE);
        }
        else {
            holder.lnReply.setVisibility(View.VISIBLE);
            holder.tvReply.setText(reply);
            holder.tvDate2.setText(datereply);
        }
        // Only the whole-number strings "1" to "5" pick an image. Values such as "0" or "4.5"
        // leave whatever image the view showed before.
        switch (star) {
            case "5":holder.image_Star.setImageResource(R.drawable.star_rating5);break;
            case "4":holder.image_Star.setImageResource(R.drawable.star_rating4);break;
            case "3":holder.image_Star.setImageResource(R.drawable.star_rating3);break;
            case "2":holder.image_Star.setImageResource(R.drawable.star_rating2);break;
            case "1":holder.image_Star.setImageResource(R.drawable.star_rating1);break;
        }
        return convertView;
    }

    /**
     * Uses US grouping with at most two decimals, so 1234.567 gives "1,234.57" and 1000 gives
     * "1,000".
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.##");
        return formatter.format(d);
    }
}
