/*
 * Loads bitmaps from a list of candidate addresses on a background thread and hands the first one
 * that decodes to a callback on the thread that created the loader's Handler. Results are kept in
 * a static map of soft references keyed by URL, shared by every loader instance and guarded by the
 * class lock. When external storage is mounted, load(String) downloads each picture into a file
 * cache there and decodes from disk; otherwise loadDrawableFromUrl decodes straight from the HTTP
 * stream. Constructing a loader creates the map if absent, clearImage discards it, and
 * clearImageCache recycles bitmaps while keeping the entries.
 */
package com.huawei.itv.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.huawei.itv.MyApplication;
import com.huawei.itv.util.Log;
import com.huawei.itv.util.MessageDigestUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BitmapAsyncLoader {
    private final static String TAG = "BitmapAsyncLoader";
    /**
     * 已加载的图片缓存，以图片URL作为键
     */
    public static HashMap<String, SoftReference<Bitmap>> imageCache;
    
    /**
     * The shared map is created only when absent, so later instances reuse the same cache;
     * constructing a loader is also what brings the cache back after clearImage has set it to
     * null.
     */
    public BitmapAsyncLoader(){
        if(imageCache == null){
            imageCache = new HashMap<String, SoftReference<Bitmap>>();
        }
    }
    
    /**
     * Recycles every bitmap still reachable through the cache and clears its soft reference, but
     * leaves the keys in the map, so afterwards getBitmapFromCach returns null for those keys and
     * the logged size still counts every entry.
     */
    public static synchronized void clearImageCache(){
        if(imageCache == null){
            Log.v(TAG,"imageCache null!");
            return;
        }
        Set<String> kSet = imageCache.keySet();
        Iterator<String> kIter = kSet.iterator();
        int count = 0;
        // Iteration holds the class lock, the same lock the loader thread takes before putting, so
        // no insert can interleave with this walk.
        while (kIter != null && kIter.hasNext()) {
            String key = kIter.next();
            SoftReference<Bitmap> sr = imageCache.get(key);
            if(sr != null){
                Bitmap b = sr.get();
                if(b!=null){
                    b.recycle();
                    sr.clear();
                }
            }
        }
        
        Log.v(TAG,"cache count:" + count +" SoftReference:" + imageCache.size());
    }
    
    /**
     * Counts entries whose bitmap has not yet been collected against the total number of entries;
     * for example, 5 entries with 2 collected log count 3 and SoftReference 5.
     */
    public static synchronized void printImageCacheInfo(){
        if(imageCache == null){
            Log.v(TAG,"imageCache null!");
            return;
        }
        Set<String> kSet = imageCache.keySet();
        Iterator<String> kIter = kSet.iterator();
        int count = 0;
        while (kIter != null && kIter.hasNext()) {
            String key = kIter.next();
            SoftReference<Bitmap> sr = imageCache.get(key);
            if(sr != null){
                Bitmap b = sr.get();
                if(b != null){
                    count += 1;
                }
            }
        }
        
        Log.v(TAG,"cache count:" + count +" SoftReference:" + imageCache.size());
    }    
    
    /**
     * Leaves imageCache null until a new loader has been constructed; lookups meanwhile find
     * nothing and loaded bitmaps are not cached.
     */
    public static synchronized void clearImage(){
        imageCache.clear();
        imageCache =null;
    }
    
    /**
     * Returns null both when the key is missing and when its soft reference has been collected or
     * cleared, so callers cannot tell the two apart and simply reload.
     */
    public static synchronized Bitmap getBitmapFromCach(String key){
        Bitmap bitmap=null;
        if(imageCache != null && imageCache.containsKey(key)){
            SoftReference<Bitmap> softReference= imageCache.get(key);
            bitmap = softReference.get();
        }else{
            bitmap = null;
        }
        
        return bitmap;
    }    
    
    /**
     * 回调接口
     */
    public interface ImageCallback {
        /**
         * The second argument is the whole address array given to loadDrawable, not the single URL
         * that succeeded.
         */
        public void imageLoaded(Bitmap imageDrawable, Object imageUrl);
    }
    
    /**
     * 
     * 注释：异步加载图片，依次尝试各个地址
     * @param imageCallback
     * @param imageUrl
     * @return
     */
    public Bitmap loadDrawable(final ImageCallback imageCallback,
            final String[] imageUrl) {
        // A null array returns at once and the callback is never invoked.
        if(imageUrl == null){
            return null;
        }
        // The synchronous cache check looks only at the first address, and only when at least two
        // addresses are given; a single-address request always goes through the background thread.
        if( imageUrl != null && imageUrl.length>1){
            Bitmap bitmap = getBitmapFromCach(imageUrl[0]);
            if(bitmap !=null ) {
                return bitmap;
            }
        }
        // The Handler binds to the calling thread's Looper, so the callback runs on that thread;
        // the calling thread must therefore have a Looper.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Bitmap drawable = null;
                // Addresses are tried in order and the first that yields a bitmap wins; with {a,
                // b} where a fails and b decodes, the callback receives b's bitmap and only b is
                // cached.
                for (String url : imageUrl) {
                    if(url == null){
                        continue;
                    }
                    
                    drawable = getBitmapFromCach(url);
                    if(drawable==null){
                        // Storage state is checked again for each address, so it can switch
                        // between the file cache and a direct download partway through the list.
                        boolean sdInUse = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                        if(sdInUse){
                            drawable = load(url);
                        }else{
                            drawable = loadDrawableFromUrl(url);
                        }
                    }
                    if(drawable != null){
                        // Uses the same lock as the static methods; the null check covers
                        // clearImage having dropped the map while the download ran.
                        synchronized (BitmapAsyncLoader.class) {
                            if (imageCache != null) {
                                imageCache.put(url, new SoftReference<Bitmap>(drawable));
                            }
                        }
                        // 通知主UI线程绘图成功
                        Message message = handler.obtainMessage(0, drawable);
                        handler.sendMessage(message);
                        // Stops after the first success; if every address fails, no message is
                        // sent and the callback is never called.
                        break;
                    }
                }
            }
        }.start();
        // When the work goes to the background thread, the caller gets null here and receives the
        // bitmap only through the callback.
        return null;
    }
    
  
    /**
     * 
     * 注释：从URL加载图片
     * @param urlString
     * @return
     */
  
    public static Bitmap loadDrawableFromUrl(String urlString) {
        // Any exception, whether from a bad URL, the network or decoding, is swallowed and null is
        // returned.
        Bitmap bitmap =null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565; // 16位,比ARGB_8888小一半
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
            inputStream.close();
        } catch (Exception e) {
        }
        return bitmap;
    }
    /**
     * 
     * 注释：依次尝试各个地址加载图片，返回第一个成功的
     * @param urls
     * @return
     */
    public static Bitmap load(String... urls) {
        // A null array returns null; null entries inside it are skipped.
        if(urls==null){
            return null;
        }
        for(String url:urls){
            if(url==null){
                continue;
            }
            // With a single String argument, the exact-match overload load(String) is chosen over
            // this varargs method, so this call downloads rather than recursing.
            Bitmap b = load(url);
            if(b != null)
                return b;
        }
        return null;
    }
    /**
     * 
     * 注释：加载图片，先下载到SD卡缓存目录再解码
     * @param url
     * @return
     */
    public static Bitmap load(String url) {
        // The cache file lives at <external storage>/Android/<package name>/ItvBitmapCache/<URL
        // signature>; mkdirs is harmless when the directory already exists.
        String sd = Environment.getExternalStorageDirectory()+"";
        StringBuilder cachPath = new StringBuilder();
        cachPath.append(sd).append(File.separator).append("Android").
                append(File.separator).append(MyApplication.getItvPackageName()).
                append(File.separator).append("ItvBitmapCache");
        File cachFile = new File(cachPath.toString());
        cachFile.mkdirs();
        // Naming the file after the URL's signature maps the same URL to the same file each time;
        // a null or empty signature aborts with null.
        String urlMd5 = MessageDigestUtil.stringSignature(url);
        if(urlMd5==null || urlMd5.length()<=0){
            return null;
        }
        StringBuilder mdPath = new StringBuilder();
        mdPath.append(cachPath).append(File.separator).append(urlMd5);
        File mdFile = new File(mdPath.toString());
        // An empty file is created first; a zero-length file means "not yet downloaded", while a
        // file with any content is decoded without touching the network.
        if(!mdFile.exists()){
            try {
                mdFile.createNewFile();
            } catch (IOException e) {
            }
        }
        if(mdFile.exists() && mdFile.length()<1){
            try {
                URL u = new URL(url);
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    // If opening either the file or the network stream fails, that stream stays
                    // null and the copy below is skipped.
                    fos = new FileOutputStream(mdFile);
                } catch (FileNotFoundException e) {
                }
                try {
                    is = u.openStream();
                } catch (Exception e) {
                }
                if(is!=null && fos !=null){
                    // Copies in 1024-byte chunks until read returns -1.
                    byte[] tempb = new byte[1024];
                    int readed;
                    try {
                        do{
                            readed=is.read(tempb);
                            if(readed!=-1){
                                fos.write(tempb,0,readed);
                            }
                        }while(readed!=-1);
                    } catch (IOException e) {
                        // A download cut off midway is dropped, not kept as a cached picture.
                        mdFile.delete();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                    try {
                        is.close();
                    } catch (IOException | NullPointerException e) {
                    }
                }
               
            } catch (MalformedURLException e) {
            }
        }
        // Whatever is on disk is decoded; if decoding yields null, the file is deleted so that the
        // next call downloads it again.
        Bitmap b  =  null;
        try {
            b =  BitmapFactory.decodeFile(mdPath.toString());
        } catch (Exception e) {
        }
        if(b == null){
            try {
                mdFile.delete();
            } catch (Exception e1) {
            }
        }
        return b;
    }
    

}
