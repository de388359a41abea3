/*
 * Reports whether every pixel of a bitmap equals one background color by comparing each row
 * against a row prefilled with that color.
 */
package com.bytedance.screenshot.check;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * bitmap是否空白检查
 */

public class BitmapBlankChecker {

    public int backgroundColor;

    public BitmapBlankChecker(){
        // 0 means the top-left pixel of each checked bitmap decides the background color.
        this(0);
    }

    public BitmapBlankChecker(int backgroundColor){
        this.backgroundColor = backgroundColor;
    }

    public boolean isBlank(Bitmap bitmap){
        if(bitmap == null){
            return true;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A null bitmap counts as blank, but one with no width or height does not.
        if(width <= 0 || height <= 0){
            return false;
        }
        int bgColor = backgroundColor == 0 ? bitmap.getPixel(0,0) : backgroundColor;
        int[] bgColorLine = new int[width];
        Arrays.fill(bgColorLine,bgColor);
        int[] line = new int[width];
        for(int i = 0;i < height;i++){
            bitmap.getPixels(line,0,width,0,i,width,1);
            // Stops at the first differing row; a bitmap is blank only if all rows match.
            if(!Arrays.equals(bgColorLine,line)){
                return false;
            }
        }
        return true;
    }
}
