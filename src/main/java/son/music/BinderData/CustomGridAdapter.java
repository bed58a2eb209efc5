/*
 * Backs a grid of items, each a map giving a title and the name of a drawable, with cells sized
 * from the grid's width. getView resolves that name to a resource at bind time and sets the image,
 * reusing views stored in a ViewHolder tag. getItem returns the row's map and getItemId its
 * position. A separate helper finds a mipmap resource by name and logs the result.
 */
package son.music.BinderData;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.List;

import son.music.R;

public class CustomGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater; // đối tượng inflater (nạp) – nạp 1 resource (layout) thành View
    private List<HashMap<String, String>> listData; // danh sách dữ liệu

    static final String KEY_TD="tieude";
    static final String KEY_ICON="icon";
    /**
     * LayoutInflater.from takes the inflater from the given context, and the list is kept by
     * reference.
     */
    public CustomGridAdapter(Context aContext, List<HashMap<String, String>> listData) {
        context = aContext;
        this.listData = listData; // khởi tạo
        this.layoutInflater = LayoutInflater.from(context); // khởi tạo để nạp 1 resource (layout) thành View
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    static class ViewHolder {
        ImageView avataView;
        TextView title;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        // quản lý view cho các item, chỉ hiển thị các item hiển thị trong gridview
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.grid_item_layout, null);
            holder.avataView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.title = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // On a 1080 px grid the image is 540 by 360 and the title is 540 wide. Before layout the
        // width is 0.
        int widthscreen=parent.getWidth();
        holder.avataView.getLayoutParams().width=widthscreen/2;
        holder.avataView.getLayoutParams().height=widthscreen/3;
        holder.title.getLayoutParams().width=widthscreen/2;
        holder.title.setText(listData.get(position).get(KEY_TD));
        // An icon value of "piano" becomes "drawable/piano", looked up in the app's own package. A
        // name with no matching drawable gives id 0, and getDrawable then throws
        // Resources.NotFoundException.
        String mDrawableName = listData.get(position).get(KEY_ICON);
        String ddrawablename="drawable/"+mDrawableName;
        int resID = convertView.getContext().getApplicationContext().getResources().getIdentifier(ddrawablename , null, convertView.getContext().getApplicationContext().getPackageName());
        Drawable drawable = ResourcesCompat.getDrawable(convertView.getResources(), resID,null);
        holder.avataView.setImageDrawable(drawable);
        return convertView;
    }

    // Tìm ID của file ảnh dựa vào tên của nó.
    public int getMipmapResIdByName(String resName)  {
        String pkgName = context.getPackageName();
        // Trả về 0 nếu không tìm thấy.
        int resID = context.getResources().getIdentifier(resName , "mipmap", pkgName);
        Log.i("CustomGridView", "Res Name: "+ resName+"==> Res ID = "+ resID);
        return resID;
    }
}
