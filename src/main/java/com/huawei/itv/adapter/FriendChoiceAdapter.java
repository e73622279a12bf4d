/*
 * Backs a list of friends in which each row shows a nickname, an avatar and a check box. Rows are
 * recycled through a ViewHolder kept as the row's tag, and the box is set from ItvChoice.selectMap
 * on every bind. Avatars come from a BitmapAsyncLoader, either at once or later through a
 * callback. That callback searches the ListView given by setListView for the row that is still
 * tagged with the same request.
 */
package com.huawei.itv.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.model.Friend;
import com.huawei.itv.view.ItvChoice;
import com.huawei.itv.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend list with a check box per row for ItvChoice. A row's box shows whether its position is
 * in ItvChoice.selectMap, so recycled rows stay right.
 */
public class FriendChoiceAdapter extends BaseAdapter
{
    /**
     * addList appends to this list, and getView casts each element to Friend, so only Friend
     * objects may be put here.
     */
    public List<Object> list = new ArrayList<Object>();
    
    /**
     * The image callback searches this view for the row that still waits for a URL, so setListView
     * must have been called before any avatar finishes loading.
     */
    private ListView listView;
    
    private Activity activity;
    
    private BitmapAsyncLoader loader = new BitmapAsyncLoader();
    
    public FriendChoiceAdapter(Activity activity)
    {
        this.activity = activity;
    }
    
    public void addList(List<Object> list)
    {
        // Appends rather than replaces, so pages can be added in turn; the list view only sees the
        // new rows once it is notified of the change.
        this.list.addAll(list);
    }
    
    public void setListView(ListView listView)
    {
        this.listView = listView;
    }
    
    public int getCount()
    {
        return list.size();
    }
    
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    public long getItemId(int position)
    {
        // The position doubles as the id, and selectMap is also keyed by position.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Friend friend = (Friend)this.list.get(position);
        
        // A new one-element array per call, so only the current row matches in findViewWithTag.
        final String[] imageUrl = {friend.getImg()};
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflated without a parent, so the root's layout attributes from the XML are not
            // applied and the ListView supplies default params.
            convertView = activity.getLayoutInflater().inflate(R.layout.choice_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView)convertView.findViewById(R.id.img);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.cb = (CheckBox)convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.title.setText(friend.getNickName());
        // Set on every bind, reused row or not, because a recycled row still shows the state of
        // the position it held before; position is boxed to an Integer key.
        holder.cb.setChecked(ItvChoice.selectMap.containsKey(position));
        // Replacing the tag is what drops a pending load for this row's previous friend, because
        // that callback then finds no view.
        holder.img.setTag(imageUrl);
        Bitmap bitmap = loader.loadDrawable(new BitmapAsyncLoader.ImageCallback()
        {
            
            public void imageLoaded(Bitmap bitmap, Object imageUrls)
            {
                ImageView img = (ImageView)listView.findViewWithTag(imageUrls);
                // img is null when the row was rebound or scrolled away meanwhile, and the late
                // bitmap is then dropped.
                if (img != null && bitmap != null)
                {
                    img.setImageBitmap(bitmap);
                }
            }
        }, imageUrl);
        // With no bitmap yet, the placeholder goes up now so that a recycled row doesn't keep the
        // previous friend's avatar until the callback arrives.
        if (bitmap == null)
        {
            holder.img.setImageResource(R.drawable.bq11);
        }
        else
        {
            holder.img.setImageBitmap(bitmap);
        }
        return convertView;
    }
    
    public static class ViewHolder
    {
        public CheckBox cb;
        
        private ImageView img;
        
        private TextView title;
    }
    
}
