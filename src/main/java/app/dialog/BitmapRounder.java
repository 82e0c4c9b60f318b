/*
 * Builds a copy of a bitmap with only the chosen corners rounded. It draws an opaque
 * rounded-rectangle mask, squares off the unselected corners again with the helper rectangles, and
 * then composites the original into the mask with SRC_IN, so only pixels under opaque mask areas
 * survive.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 位图圆角工具
 * 功能：将位图四角裁剪为圆角样式
 */
public class BitmapRounder {

    /**
     * 为位图应用圆角效果
     * @param original 原始位图
     * @param radius 圆角半径（像素）
     * @param cornerFlags 要裁剪的角标志：bit0=左上, bit1=右上, bit2=左下, bit3=右下
     * @return 处理后的圆角位图，出错时返回原图
     */
    public static Bitmap roundCorners(Bitmap original, int radius, int cornerFlags) {
        // Any exception falls to the catch and returns the input unchanged. This includes a null
        // original, because getWidth throws, and a zero-sized bitmap that createBitmap rejects.
        try {
            int width = original.getWidth();
            int height = original.getHeight();
            
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            // Clears the mask to fully transparent, so that only the shapes drawn next become
            // opaque.
            canvas.drawARGB(0, 0, 0, 0);
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            
            RectF bounds = new RectF(0f, 0f, width, height);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            
            // XOR with 0xF flips the four low bits, leaving set exactly the corners that were not
            // requested. For example, flags 0x3 (both top corners) gives 0xC, so both bottom
            // corners are squared; bits above the fourth are never tested.
            int excludeCorners = cornerFlags ^ 0xF; // 未标记的角，补回为直角
            
            if ((excludeCorners & 0x1) != 0) cutTopLeft(canvas, paint, radius, width, height);
            if ((excludeCorners & 0x2) != 0) cutTopRight(canvas, paint, radius, width, height);
            if ((excludeCorners & 0x4) != 0) cutBottomLeft(canvas, paint, radius, width, height);
            if ((excludeCorners & 0x8) != 0) cutBottomRight(canvas, paint, radius, width, height);
            
            // The transfer mode is set only after the corner squares are drawn, because squares
            // drawn under SRC_IN would be composited rather than painted opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect rect = new Rect(0, 0, width, height);// 仅保留原图中与圆角蒙版重叠的部分（绘制区域与边界矩形相同）
            canvas.drawBitmap(original, rect, rect, paint);// 使用蒙版过滤原图，生成最终圆角图像
            
            // The mask bitmap now holds the composited image and is returned as the result.
            return mask;
        } catch (Exception ignored) {
            return original;
        }
    }

    public static void cutTopLeft(Canvas canvas, Paint paint, int radius, int width, int height) {
        Rect target = new Rect(0, 0, radius, radius);
        canvas.drawRect(target, paint);
    }

    public static void cutTopRight(Canvas canvas, Paint paint, int radius, int width, int height) {
        Rect target = new Rect(width - radius, 0, width, radius);
        canvas.drawRect(target, paint);
    }

    public static void cutBottomLeft(Canvas canvas, Paint paint, int radius, int width, int height) {
        Rect target = new Rect(0, height - radius, radius, height);
        canvas.drawRect(target, paint);
    }

    public static void cutBottomRight(Canvas canvas, Paint paint, int radius, int width, int height) {
        Rect target = new Rect(width - radius, height - radius, width, height);
        canvas.drawRect(target, paint);
    }
}
