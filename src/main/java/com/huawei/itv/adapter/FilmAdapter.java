/*
 * Binds Film objects to rows of a ListView, filling in name, view count, duration and episode
 * count, and loads each row's picture through a BitmapAsyncLoader. When addList receives a batch
 * in which no film has a positive view count, it starts a LoadTimesThread. That thread fetches
 * counts by cid through DataOpenAPI, writes them into the same Film objects and posts a refresh to
 * the Handler so getView redraws them. setListView must be called before pictures arrive, because
 * the load callbacks look up their ImageView in that ListView by tag. stopViewsThread makes
 * running and later count threads exit at their next check.
 */
package com.huawei.itv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.dao.DataOpenAPI;
import com.huawei.itv.model.Film;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilmAdapter extends BaseAdapter
{
    /**
     * Backing rows: addList appends to this list while setList replaces the reference, so a thread
     * started earlier keeps updating the Film objects of the batch it was given.
     */
    public List<Object> list = new ArrayList<Object>();
    
    public ListView listView;
    
    public Context activity;
    
    public BitmapAsyncLoader loader = new BitmapAsyncLoader();
    
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built the adapter;
     * the refresh runs there, which must be the UI thread for notifyDataSetChanged.
     */
    private Handler handler;
    
    /**
     * Set by stopViewsThread and never cleared here, so from then on every LoadTimesThread of this
     * adapter leaves its loop at the first check.
     */
    private boolean stop = false;
    
    private Runnable postRunnable = new Runnable()
    {
        public void run()
        {
            notifyDataSetChanged();
        }
    };
    
    public FilmAdapter(Context activity)
    {
        this.activity = activity;
        handler = new Handler();
    }
    
    /**
     * Appends the batch, then decides whether view counts must be fetched: a single film whose
     * count parses to a number above zero means the batch already has counts. Example: counts "0",
     * "abc" and null all fail that test, so the thread starts, while one film with "12" prevents
     * it.
     */
    public void addList(List<Object> list)
    {
        this.list.addAll(list);
        boolean timesExist = false;
        for (Object obj : list)
        {
            if (obj != null)
            {
                Film film = (Film)obj;
                String times = film.getViews();
                // A null or non-numeric count throws here and the exception is ignored, so that
                // film counts as having no views.
                try
                {
                    int num = Integer.parseInt(times);
                    if (num > 0)
                    {
                        timesExist = true;
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        if (!timesExist)
        {
            // The thread gets the argument batch, not the whole backing list, so only the newly
            // added films are queried.
            new LoadTimesThread(list).start();
        }
    }
    
    public void setList(List<Object> list)
    {
        this.list = list;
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
    
    /**
     * When a recycled view is passed in, the ViewHolder kept as its tag is reused, so findViewById
     * runs only when a row is first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Film film = (Film)list.get(position);
        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.film_item, null);
            holder = new ViewHolder();
            holder.filmLogo = (ImageView)convertView.findViewById(R.id.filmLogo);
            holder.filmName = (TextView)convertView.findViewById(R.id.filmName);
            holder.viewTime = (TextView)convertView.findViewById(R.id.viewTime);
            holder.duration = (TextView)convertView.findViewById(R.id.duration);
            holder.episodenum = (TextView)convertView.findViewById(R.id.episodenum);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.filmName.setText(film.getName());
        holder.viewTime.setText("观看:" + film.getViews());
        
        // Duration is hidden for null, "0" or empty text and shown with its minute suffix
        // otherwise; visibility is set in both branches because a recycled row may still carry the
        // previous film's state.
        if (film.getDuration() == null || ("0".equals(film.getDuration()) || "".equals(film.getDuration())))
        {
            holder.duration.setVisibility(View.GONE);
        }
        else
        {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText("时长:" + film.getDuration() + "分钟");
        }
        // Any non-null episode count, even an empty string, makes the line visible.
        if (film.getEpisodenum() != null)
        {
            holder.episodenum.setVisibility(View.VISIBLE);
            holder.episodenum.setText("集数: " + film.getEpisodenum() + "集");
        }
        else
        {
		    holder.episodenum.setVisibility(View.GONE);
        } 
        // A fresh array is built on every call, and views compare tags with equals, which for
        // arrays is identity. The callback therefore finds this ImageView only while it still
        // shows this film, and a row recycled for another film ignores the late bitmap.
        final String[] imageUrl = {film.getSmallPicUrl(), film.getMiddlePicUrl(), film.getLargePicUrl()};
        holder.filmLogo.setTag(imageUrl);
        // A non-null return is drawn at once below; otherwise the default picture shows until
        // imageLoaded runs, which sets the bitmap or keeps the default when loading gave null.
        Bitmap bitmap = loader.loadDrawable(new BitmapAsyncLoader.ImageCallback()
        {
            
            public void imageLoaded(Bitmap bitmap, Object imageUrls)
            {
                ImageView img = (ImageView)listView.findViewWithTag(imageUrls);
                if (img != null)
                {
                    if (bitmap != null)
                    {
                        img.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                    else
                    {
                    	img.setBackgroundResource(R.drawable.default1);
                    }
                }
            }
        }, imageUrl);
        if (bitmap != null)
        {
            holder.filmLogo.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        else
        {
            holder.filmLogo.setBackgroundResource(R.drawable.default1);
        }
        
        return convertView;
    }
    
    public void stopViewsThread()
    {
        stop = true;
    }
    
    /**
     * Fetches view counts for one batch of films on a background thread and hands the redraw back
     * through the Handler.
     */
    class LoadTimesThread extends Thread
    {
        List<Object> filmL;
        
        public LoadTimesThread(List<Object> l)
        {
            filmL = l;
        }
        
        public void run()
        {
            int continueCount = 0;
            int size = filmL.size();
            HashMap<String, String> idActionsMap = null;
            // retry fetching the view counts up to three times
            while (continueCount < 3)
            {
                // An empty batch or a stop request ends the loop before any request is made.
                if (size <= 0 || stop)
                {
                    break;
                }
                // size() is never negative, so any non-null result from an earlier pass ends the
                // loop; only passes where getViews threw or returned null lead to another try.
                if (idActionsMap != null && idActionsMap.size() >= 0)
                {
                    break;
                }
                // A null element leaves its cid slot null in the request.
                String[] cids = new String[size];
                for (int i = 0; i < size; i++)
                {
                    Object obj = filmL.get(i);
                    if (obj != null)
                    {
                        Film film = (Film)obj;
                        cids[i] = film.getCid();
                    }
                }
                try
                {
                    // An exception leaves idActionsMap as it was, which is null on the first pass,
                    // so no counts are written and the loop may try again.
                    idActionsMap = DataOpenAPI.getViews(ItvURL.ACTIONS_URL(), activity, cids);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                for (int i = 0; i < size; i++)
                {
                    if (idActionsMap == null)
                    {
                        break;
                    }
                    Object obj = filmL.get(i);
                    if (obj != null)
                    {
                        Film film = (Film)obj;
                        // A film whose cid is missing from the result keeps its earlier count.
                        String times = idActionsMap.get(film.getCid());
                        if (times != null)
                        {
                            film.setViews(times);
                        }
                    }
                }
                // Posted after every pass, even a failed one, so the list is redrawn on the
                // Handler's thread rather than from this worker.
                handler.post(postRunnable);
                continueCount++;
            }
            
        }
        
    }
    
    private final class ViewHolder
    {
        private ImageView filmLogo;
        
        private TextView filmName;
        
        private TextView viewTime;
        
        private TextView duration;

        private TextView episodenum;
    }
}
