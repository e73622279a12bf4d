/*
 * Supplies a Gallery with image views whose backgrounds are bitmaps with a faded mirror reflection
 * drawn under them. Callers fill the public list and bitmaps fields and set the width, height and
 * reflection height before the gallery asks for views. getCount reports an effectively endless
 * count, and getItem and getView wrap each position by the size of list, so the items repeat in a
 * loop. Each getView call builds a fresh reflected bitmap from the stored one.
 */
package com.huawei.itv.view.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    int mGalleryItemBackground;
    //数据列表
    public List<Object> list = new ArrayList<Object>();
    //图片列表
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private int width; //item 的宽度
    /**
     * Number of item pixels given to the reflection; with the default of 0 the computed reflection
     * height is 0, and createReflectedImages returns the bitmap unchanged.
     */
    private int refHeight = 0; 	//倒影高度，默认为0
    private int height; //item 的高度

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRefHeight(int refHeight) {
        this.refHeight = refHeight;
    }

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the gallery scroll without end. bitmaps decides emptiness, while
        // getItem and getView wrap positions by list's size.
        return (bitmaps.isEmpty()) ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Maps the virtual position back into list; for example, position 7 with 3 items returns
        // list.get(1).
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns a new bitmap holding the source image on top, a 4-pixel gap, then a vertically
     * flipped slice taken from the image's bottom, faded by a gradient.
     */
    public Bitmap createReflectedImages(Bitmap originalImage) {
        final int gap = 4; //间距

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        //根据倒影高度占item的比例换算出倒影高度的像素点数
        int refDesHeight = (int) (height * 1.0f / (this.height - this.refHeight) * this.refHeight);
        // The reflection keeps the same ratio to the image as refHeight has to the rest of the
        // item. Image height 120, item height 100 and refHeight 20 give 120 / 80 * 20 = 30 pixels.
        // A result of zero or less returns the source image as it is.
        if (refDesHeight <= 0) {
            return originalImage;
        }

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1); // Create a Matrix for flipping the row pixels.
        //从0，height - refDesHeight 处开始从原图倒着截取图片，截取的图片高度为 refDesHeight
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, (height <= refDesHeight ? 0 : height - refDesHeight), width, refDesHeight, matrix, false);

        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + refDesHeight + gap), Bitmap.Config.ARGB_8888);    //创建带倒影的图片

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);    //画原图
        Paint deafaultPaint = new Paint();
        deafaultPaint.setAntiAlias(false);    //关闭抗锯齿
        canvas.drawBitmap(reflectionImage, 0, height + gap, null);     //画倒影图

        Paint paint = new Paint();
        paint.setAntiAlias(false);    //关闭抗锯齿
        //根据原始图片和生成的加上倒影的总体高度生成一个LinearGradient对象shader
        LinearGradient shader =
                new LinearGradient(0, height, 0,
                        bitmapWithReflection.getHeight(), 0x70ffffff, 0x00000000,
                        Shader.TileMode.MIRROR);
        // The gradient runs from the source image's bottom edge to the bitmap's bottom, going from
        // alpha 0x70 to 0. With DST_IN, the pixels already drawn keep only that alpha, so the
        // reflection fades out downward.
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));    //Mode.DST_IN 目标图像和源图像的交叉部分显示目标图像
        // Draw a rectangle using the paint with our linear gradient
        //从原图底部到整张图片底部绘制渐变
        canvas.drawRect(0, height, width,
                bitmapWithReflection.getHeight(), paint);

        return bitmapWithReflection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Wraps the position by list's size; an index that has no entry in bitmaps leaves the view
        // without a new background.
        int index = position % list.size();
        Bitmap image = null;
        if (index < bitmaps.size()) {
            image = bitmaps.get(index);
        }

        ImageView i;
        if (convertView == null) {
            i = new ImageView(context);
            i.setLayoutParams(new AbsListView.LayoutParams(74, 33));
        } else {
            i = (ImageView) convertView;
        }

        if (image != null) {
            BitmapDrawable bp = new BitmapDrawable(createReflectedImages(image));
            i.setBackgroundDrawable(bp);
        }
        i.setLayoutParams(new Gallery.LayoutParams(width, height));
        return i;
    }

    /**
     * Halves the scale for each step away from the centre: offset 0 gives 1, ±1 gives 0.5, ±2
     * gives 0.25.
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ |offset|) */
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }


}
