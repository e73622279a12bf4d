/*
 * Keeps one static rolling history of touch points, shared by all callers, and judges whether the
 * latest move was horizontal. Both addPoint overloads append to the same list and drop the oldest
 * point once it exceeds 100; clearPoints empties it.
 */
package com.huawei.itv.ui1209;

import android.graphics.Point;
import android.view.MotionEvent;

import java.util.LinkedList;

public class MotionEventAnalyzer {
    private static LinkedList<Point> points = new LinkedList<Point>();

    public static void addPoint(Point p){
        points.add(p);
        // When the 101st point is added, the first one is removed, so the list never holds more
        // than 100.
        if(points.size()>100){
            points.removeFirst();
        }
    }
    public static void addPoint(MotionEvent e){
        // Event coordinates are truncated to int.
        Point p = new Point((int)e.getX(),(int)e.getY());
        points.add(p);
        if(points.size()>100){
            points.removeFirst();
        }
    }
    
    public static void clearPoints(){
        points.clear();
    }
    
    /*
     * Judges the direction of the last move by the slope between the
     * last two recorded points.
     */
    public static boolean isTouchHorizontal(){
        boolean horizontal = false;
        
        try{
            int size = points.size();
            if(points==null||size<4){
                horizontal = false;
            }else{
                Point pSecondLast = points.get(size-2);
                Point pLast = points.getLast();

                int xDelta = pSecondLast.x-pLast.x;
                int yDelta = pSecondLast.y-pLast.y;
                if(xDelta==0){
                    // no horizontal movement at all
                    horizontal = false;
                }else{
                    float slope = 1.0f*yDelta/xDelta;
                    // Fewer than four points yields false. For example, points (10,10) then
                    // (30,15) give deltas -20 and -5, a slope of 0.25, which is below 0.45 and so
                    // horizontal; a slope of 0.5 would not be.
                    horizontal = Math.abs(slope)<0.45f?true:false;
                }
                
            }
        }catch (Exception e) {
        }
        
        return horizontal;
    }
}
