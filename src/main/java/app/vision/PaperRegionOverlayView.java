/*
 * Draws a bitmap scaled to fit and centred in the view, then overlays in image coordinates either
 * a numbered quadrilateral or a set of filled region polygons. Callers assign bitmap, the two size
 * fields, points and regions directly and then call invalidate, while reset clears them all and
 * redraws. Nothing is drawn without a bitmap, and a non-null points array takes precedence over
 * regions.
 */
package app.vision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import collections.ColorTable;
import com.welbedor.app.NativePaperRegionLiveActivity;

import java.util.Iterator;
import java.util.List;

public final class PaperRegionOverlayView extends View {
    public Bitmap bitmap;
    /**
     * Logical image size that points and regions refer to; 0 or less means the bitmap's own size
     * is used.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Flat x,y pairs in image coordinates; null makes onDraw draw regions instead.
     */
    public float[] points;
    /**
     * Read in onDraw as a List of float arrays, each laid out like points.
     */
    public Object regions;
    public final Paint bitmapPaint;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint pointStrokePaint;
    public final Paint pointFillPaint;
    public final Paint labelPaint;

    public PaperRegionOverlayView(NativePaperRegionLiveActivity context) {
        super(context);
        // Flag 3 combines ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2) for smoother scaled
        // bitmap drawing; the other paints use anti-aliasing only.
        Paint paint = new Paint(3);
        this.bitmapPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setColor(Color.argb(72, 255, 200, 0));
        paint2.setStyle(Paint.Style.FILL);
        this.fillPaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setColor(Color.rgb(255, 210, 0));
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(3.0f);
        this.strokePaint = paint3;
        Paint paint4 = new Paint(1);
        paint4.setColor(Color.rgb(0, 255, 0));
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setStrokeWidth(4.0f);
        this.pointStrokePaint = paint4;
        Paint paint5 = new Paint(1);
        paint5.setColor(Color.rgb(255, 0, 0));
        paint5.setStyle(Paint.Style.FILL);
        this.pointFillPaint = paint5;
        Paint paint6 = new Paint(1);
        paint6.setColor(-1);
        paint6.setTypeface(Typeface.DEFAULT_BOLD);
        paint6.setTextAlign(Paint.Align.CENTER);
        paint6.setTextSize(16.0f);
        this.labelPaint = paint6;
        this.regions = ColorTable.EMPTY;
    }

    /**
     * Fewer than 4 floats, under two points, yield an empty path; otherwise the path moves to the
     * first pair, lines to each later complete pair and closes, so a trailing odd float is ignored
     * and 8 floats give a closed four-sided path.
     */
    public static Path buildPath(float[] points) {
        Path path = new Path();
        if (points.length < 4) {
            return path;
        }
        path.moveTo(points[0], points[1]);
        int index = 2;
        while (index + 1 < points.length) {
            path.lineTo(points[index], points[index + 1]);
            index += 2;
        }
        path.close();
        return path;
    }

    public final void reset() {
        this.bitmap = null;
        this.bitmapWidth = 0;
        this.bitmapHeight = 0;
        this.regions = ColorTable.EMPTY;
        this.points = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap current = this.bitmap;
        if (current == null) {
            return;
        }
        int i = this.bitmapWidth;
        Integer s2 = i;
        boolean z = i > 0;
        if (!z) {
            s2 = null;
        }
        int imageWidth = s2 != null ? s2.intValue() : current.getWidth();
        int i2 = this.bitmapHeight;
        Integer s3 = i2;
        boolean z2 = i2 > 0;
        if (!z2) {
            s3 = null;
        }
        int imageHeight = s3 != null ? s3.intValue() : current.getHeight();
        // The scale fits the whole image while keeping its aspect: a 1080x1920 view with a
        // 1000x1000 image gives min(1.08, 1.92) = 1.08, then left = 0 and top = (1920 - 1080) / 2
        // = 420; a zero-sized view gives 0 and nothing is drawn.
        float scale = Math.min(((float) getWidth()) / ((float) imageWidth), ((float) getHeight()) / ((float) imageHeight));
        if (scale <= 0.0f) {
            return;
        }
        float left = (((float) getWidth()) - (((float) imageWidth) * scale)) * 0.5f;
        float top = (((float) getHeight()) - (((float) imageHeight) * scale)) * 0.5f;
        canvas.drawBitmap(current, null, new RectF(left, top, left + (((float) imageWidth) * scale), top + (((float) imageHeight) * scale)), this.bitmapPaint);
        // Sizes below are divided by the scale so they stay constant on screen
        float inverseScale = 1.0f / scale;
        // Overlays are drawn after translate and scale so their coordinates are image pixels; save
        // and restore keep this transform from leaking into later drawing.
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        float[] pt = this.points;
        if (pt != null) {
            Paint paint4 = this.pointStrokePaint;
            // At scale 2 the inverse is 0.5, so a width of 2 image units lands as 4 screen pixels.
            paint4.setStrokeWidth(4.0f * inverseScale);
            Paint paint5 = this.labelPaint;
            paint5.setTextSize(16.0f * inverseScale);
            float pointRadius = 7.0f * inverseScale;
            float labelOffsetX = 12.0f * inverseScale;
            float labelOffsetY = inverseScale * -10.0f;
            canvas.drawPath(buildPath(pt), paint4);
            int px = 0;
            // Each point gets a filled dot and the label n = px / 2, so a quad's corners are
            // labelled 0 to 3 in array order.
            while (px + 1 < pt.length) {
                int n = px / 2;
                canvas.drawCircle(pt[px], pt[px + 1], pointRadius, this.pointFillPaint);
                canvas.drawText(String.valueOf(n), pt[px] + labelOffsetX, pt[px + 1] + labelOffsetY, paint5);
                px += 2;
            }
        } else {
            Paint stroke = this.strokePaint;
            stroke.setStrokeWidth(inverseScale * 3.0f);
            Iterator it2 = ((List) this.regions).iterator();
            while (it2.hasNext()) {
                Path path = buildPath((float[]) it2.next());
                // The translucent fill is drawn before the outline so the outline stays on top.
                canvas.drawPath(path, this.fillPaint);
                canvas.drawPath(path, stroke);
            }
        }
        canvas.restore();
    }
}
