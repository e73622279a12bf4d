/*
 * Binds recommended Film objects to ListView rows that show who recommended the film, its name,
 * view count and duration, and loads each row's picture through a BitmapAsyncLoader. getView
 * reuses a ViewHolder kept as the row's tag and tags the picture view with a fresh array of the
 * film's three picture URLs. The loader's callback finds that ImageView in listView by this tag,
 * so setListView must be called before pictures arrive.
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
import com.huawei.itv.model.Film;
import com.huawei.itv.view.R;

import java.util.ArrayList;
import java.util.List;

public class FilmRecommandAdapter extends BaseAdapter
{
    /**
     * Rows are only appended by addList; nothing here removes or replaces them.
     */
    public List<Object> list = new ArrayList<Object>();
    
    public ListView listView;
    
    public Activity activity;
    
    public BitmapAsyncLoader loader = new BitmapAsyncLoader();
    
    public FilmRecommandAdapter(Activity activity)
    {
        this.activity = activity;
    }
    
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
        return list.get(position);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Film film = (Film)list.get(position);
        // Built anew on every call: view tags match with equals, which for arrays is identity, so
        // a late callback reaches this ImageView only while it is still tagged for this film.
        final String[] imageUrl = {film.getSmallPicUrl(), film.getMiddlePicUrl(), film.getLargePicUrl()};
        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater mInflater = activity.getLayoutInflater();
            convertView = mInflater.inflate(R.layout.film_recommand_item, null);
            holder = new ViewHolder();
            holder.filmLogo = (ImageView)convertView.findViewById(R.id.filmLogo);
            holder.filmFrom = (TextView)convertView.findViewById(R.id.filmFrom);
            holder.filmName = (TextView)convertView.findViewById(R.id.filmName);
            holder.viewTime = (TextView)convertView.findViewById(R.id.viewTime);
            holder.duration = (TextView)convertView.findViewById(R.id.duration);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // getFromName is concatenated as it is, so a null name shows as the text null.
        holder.filmFrom.setText(film.getFromName() + "给您推荐");
        holder.filmName.setText(film.getName());
        holder.viewTime.setText("观看:" + film.getViews());
        // Duration is shown only when it is non-empty; otherwise the row's text is cleared.
        if (film.getDuration() != null && !"".equals(film.getDuration()))
        {
            holder.duration.setText("时长:" + film.getDuration() + "分钟");
        }
        else
        {
            holder.duration.setText("");
        }
        holder.filmLogo.setTag(imageUrl);
        // The callback sets the bitmap as the image, or only the default background when loading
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
                        img.setBackgroundResource(R.drawable.default1);
                    }
                }
            }
        }, imageUrl);
        // When no bitmap is returned yet, the image is cleared before the default background is
        // set, so a recycled row does not keep the previous film's picture on top of it.
        if (bitmap != null)
        {
            holder.filmLogo.setImageBitmap(bitmap);
        }
        else
        {
            holder.filmLogo.setImageDrawable(null);
            holder.filmLogo.setBackgroundResource(R.drawable.default1);
        }
        
        return convertView;
    }
    
    private final class ViewHolder
    {
        private ImageView filmLogo;
        
        private TextView filmFrom;
        
        private TextView filmName;
        
        private TextView viewTime;
        
        private TextView duration;
    }
}
