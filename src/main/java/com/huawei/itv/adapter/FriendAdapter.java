/*
 * Fills ListView rows with a friend's nickname and head picture, loading the picture through a
 * BitmapAsyncLoader from the single URL returned by getImg. The picture's ImageView is tagged with
 * a fresh one-element URL array, and the load callback finds it in listView by that tag.
 * setListView must therefore be called before pictures arrive. Until a bitmap is available, or
 * when loading fails, the bq11 drawable is shown.
 */
package com.huawei.itv.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.model.Friend;
import com.huawei.itv.util.Log;
import com.huawei.itv.view.R;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter
{
    private List<Object> list = new ArrayList<Object>();
    
    private ListView listView;
    
    private Activity activity;
    
    private BitmapAsyncLoader loader = new BitmapAsyncLoader();
    
    public FriendAdapter(Activity activity)
    {
        this.activity = activity;
    }
    
    /**
     * Appends the batch; rows are never removed or replaced here.
     */
    public void addList(List<Object> list)
    {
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
        return position;
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Friend friend = (Friend)this.list.get(position);
        
        // A new array on every call means the tag matches, by identity, only this binding, so a
        // recycled row ignores bitmaps loaded for the friend it showed before.
        final String[] imageUrl = {friend.getImg()};
        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater mInflater = activity.getLayoutInflater();
            convertView = mInflater.inflate(R.layout.user_friend_item, null);
            holder = new ViewHolder();
            
            holder.headPic = (ImageView)convertView.findViewById(R.id.headPic);
            holder.groupName = (TextView)convertView.findViewById(R.id.groupName);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.groupName.setText(friend.getNickName());
        holder.headPic.setTag(imageUrl);
        Log.d("headPic", "imageUrl = " + imageUrl);
        // Returns a bitmap to draw at once, or null; in that case the placeholder is shown now,
        // and the callback later sets the loaded bitmap, or the placeholder again when loading
        // gave null.
        Bitmap bitmap = loader.loadDrawable(new BitmapAsyncLoader.ImageCallback()
        {
            
            public void imageLoaded(Bitmap bitmap, Object imageUrls)
            {
                ImageView img = (ImageView)listView.findViewWithTag(imageUrls);
                if (img != null)
                {
                    if (bitmap != null)
                    {
                        img.setImageBitmap(bitmap);
                    }
                    else
                    {
                        img.setImageResource(R.drawable.bq11);
                    }
                }
            }
        }, imageUrl);
        if (bitmap == null)
        {
            holder.headPic.setImageResource(R.drawable.bq11);
        }
        else
        {
            holder.headPic.setImageBitmap(bitmap);
        }
        return convertView;
    }
    
    private class ViewHolder
    {
        private ImageView headPic;
        
        private TextView groupName;
    }
    
}
