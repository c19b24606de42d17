/*
 * Draws detection overlays for an image of imageWidth by imageHeight pixels, scaled to fit inside
 * the view and centred, in one of two modes. setCombinedRingMask fills mask mode with up to four
 * one-byte alpha bitmaps, each tinted one colour by its paint. setPaperRegion drops every mask and
 * fills vector mode with a quad or contour polygons, plus an optional rotated ellipse and scored
 * markers. onDraw draws only the masks when any exists and the vector shapes otherwise; resetState
 * clears both.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import listutil.EmptyListHolder;
import listutil.IterableSizes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class RingOverlayView extends View {
    /**
     * The widths and text sizes set in the constructor are overwritten on each onDraw with the
     * same value divided by the fit scale, so lines and text keep one on-screen size whatever the
     * image resolution.
     */
    public final Paint QuadFillPaint;
    public final Paint QuadStrokePaint;
    public final Paint RingStrokePaint;
    public final Paint RingFillPaint;
    public final Paint EllipseStrokePaint;
    public final Paint CenterFillPaint;
    public final Paint CornerFillPaint;
    public final Paint MarkerCrossPaint;
    public final Paint MarkerLabelPaint;
    public final Paint MarkerRingPaint;
    public final Paint OrangeMaskPaint;
    public final Paint MagentaMaskPaint;
    public final Paint CyanMaskPaint;
    public final Paint GreenMaskPaint;
    public final Paint CornerLabelPaint;
    public final RectF EllipseRect;
    public final boolean FitEllipse;
    public final boolean ShowLabels;
    public final boolean ShowFill;
    /**
     * Holds a List of float arrays, each a closed polygon given as flat x, y pairs in image
     * pixels; it starts and resets as an empty list, so onDraw can cast it and call isEmpty
     * without a null check.
     */
    public Object polygons;
    public float[] quadPoints;
    /**
     * Five values read by onDraw: centre x, centre y, full width, full height and rotation in
     * degrees as passed to Canvas.rotate.
     */
    public float[] ellipseParams;
    /**
     * Flat x, y pairs; markerScores is read in parallel by pair number, so score i belongs to the
     * point at indices 2i and 2i+1.
     */
    public float[] markerPoints;
    public float[] markerScores;
    /**
     * The four masks are ALPHA_8 bitmaps that this view recycles before replacing or nulling them,
     * so nothing else should keep drawing from them.
     */
    public Bitmap greenMask;
    public Bitmap cyanMask;
    public Bitmap magentaMask;
    public Bitmap orangeMask;
    public int imageWidth;
    public int imageHeight;

    public RingOverlayView(Context context, boolean showFill, boolean showLabels, boolean fitEllipse) {
        super(context);

        this.ShowFill = showFill;
        this.ShowLabels = showLabels;
        this.FitEllipse = fitEllipse;

        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.argb(92, 255, 200, 0));
        ringPaint.setStyle(Paint.Style.FILL);
        RingFillPaint = ringPaint;

        Paint ringStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringStrokePaint.setColor(Color.rgb(255, 210, 0));
        ringStrokePaint.setStyle(Paint.Style.STROKE);
        ringStrokePaint.setStrokeWidth(3f);
        RingStrokePaint = ringStrokePaint;

        Paint quadStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        quadStrokePaint.setColor(Color.rgb(0, 255, 0));
        quadStrokePaint.setStyle(Paint.Style.STROKE);
        quadStrokePaint.setStrokeWidth(4f);
        QuadStrokePaint = quadStrokePaint;

        Paint quadFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        quadFillPaint.setColor(Color.argb(64, 74, 222, 128));
        quadFillPaint.setStyle(Paint.Style.FILL);
        QuadFillPaint = quadFillPaint;

        Paint ellipseStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ellipseStrokePaint.setColor(-16711681);
        ellipseStrokePaint.setStyle(Paint.Style.STROKE);
        ellipseStrokePaint.setStrokeWidth(2f);
        EllipseStrokePaint = ellipseStrokePaint;

        EllipseRect = new RectF();

        Paint cornerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerFillPaint.setColor(Color.rgb(255, 0, 0));
        cornerFillPaint.setStyle(Paint.Style.FILL);
        CornerFillPaint = cornerFillPaint;

        Paint cornerLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerLabelPaint.setColor(-1);
        cornerLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        cornerLabelPaint.setTextAlign(Paint.Align.CENTER);
        cornerLabelPaint.setTextSize(16f);
        CornerLabelPaint = cornerLabelPaint;

        Paint centerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerFillPaint.setColor(Color.rgb(255, 0, 0));
        centerFillPaint.setStyle(Paint.Style.FILL);
        CenterFillPaint = centerFillPaint;

        Paint markerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerRingPaint.setColor(-1);
        markerRingPaint.setStyle(Paint.Style.STROKE);
        markerRingPaint.setStrokeWidth(2f);
        MarkerRingPaint = markerRingPaint;

        Paint markerCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerCrossPaint.setColor(Color.rgb(255, 0, 0));
        markerCrossPaint.setStyle(Paint.Style.STROKE);
        markerCrossPaint.setStrokeWidth(3f);
        MarkerCrossPaint = markerCrossPaint;

        Paint markerLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerLabelPaint.setColor(-1);
        markerLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        markerLabelPaint.setTextAlign(Paint.Align.CENTER);
        markerLabelPaint.setTextSize(15f);
        markerLabelPaint.setShadowLayer(3f, 0f, 1f, -16777216);
        MarkerLabelPaint = markerLabelPaint;

        // SRC_IN keeps each mask pixel's alpha and swaps its colour for the tint, so a one-byte
        // mask draws as a solid colour; anti-aliasing and filtering are off so pixels stay
        // hard-edged when scaled. Only green is drawn at alpha 205 of 255, the other three are
        // opaque.
        Paint greenMaskPaint = new Paint();
        greenMaskPaint.setAntiAlias(false);
        greenMaskPaint.setFilterBitmap(false);
        greenMaskPaint.setAlpha(205);
        greenMaskPaint.setColorFilter(new PorterDuffColorFilter(Color.rgb(34, 197, 94), PorterDuff.Mode.SRC_IN));
        GreenMaskPaint = greenMaskPaint;

        Paint cyanMaskPaint = new Paint();
        cyanMaskPaint.setAntiAlias(false);
        cyanMaskPaint.setFilterBitmap(false);
        cyanMaskPaint.setAlpha(255);
        cyanMaskPaint.setColorFilter(new PorterDuffColorFilter(-16711681, PorterDuff.Mode.SRC_IN));
        CyanMaskPaint = cyanMaskPaint;

        Paint magentaMaskPaint = new Paint();
        magentaMaskPaint.setAntiAlias(false);
        magentaMaskPaint.setFilterBitmap(false);
        magentaMaskPaint.setAlpha(255);
        magentaMaskPaint.setColorFilter(new PorterDuffColorFilter(-65281, PorterDuff.Mode.SRC_IN));
        MagentaMaskPaint = magentaMaskPaint;

        Paint orangeMaskPaint = new Paint();
        orangeMaskPaint.setAntiAlias(false);
        orangeMaskPaint.setFilterBitmap(false);
        orangeMaskPaint.setAlpha(255);
        orangeMaskPaint.setColorFilter(new PorterDuffColorFilter(Color.rgb(255, 165, 0), PorterDuff.Mode.SRC_IN));
        OrangeMaskPaint = orangeMaskPaint;

        polygons = EmptyListHolder.EMPTY;
        markerPoints = new float[0];
        markerScores = new float[0];
    }

    /**
     * Moves to the first pair, draws a line to each following pair, then closes back to the start.
     * Fewer than four values gives an empty path, and a trailing odd value is ignored; [0,0, 10,0,
     * 10,10] traces (0,0), (10,0), (10,10) and back.
     */
    public static Path pathFromPoints(float[] points) {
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

    /**
     * Zero image size makes onDraw exit at once; each mask is recycled before being dropped, so
     * its pixel memory is freed now rather than at garbage collection.
     */
    public final void resetState() {
        imageWidth = 0;
        imageHeight = 0;
        polygons = EmptyListHolder.EMPTY;
        quadPoints = null;
        ellipseParams = null;
        markerPoints = new float[0];
        markerScores = new float[0];

        if (greenMask != null) {
            greenMask.recycle();
        }
        greenMask = null;

        if (cyanMask != null) {
            cyanMask.recycle();
        }
        cyanMask = null;

        if (magentaMask != null) {
            magentaMask.recycle();
        }
        magentaMask = null;

        if (orangeMask != null) {
            orangeMask.recycle();
        }
        orangeMask = null;

        invalidate();
    }

    // Reuses the bitmap when it already matches the image size and ALPHA_8 config.
    public final Bitmap updateMask(Bitmap bitmap, byte[] pixels) {
        // A null, wrongly sized or wrongly configured bitmap is recycled and replaced at the
        // current image size, as when frames change from 640x480 to 800x600; callers must set
        // imageWidth and imageHeight first and must keep the returned bitmap.
        if (bitmap == null || bitmap.getWidth() != imageWidth || bitmap.getHeight() != imageHeight || bitmap.getConfig() != Bitmap.Config.ALPHA_8) {
            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ALPHA_8);
        }

        // copyPixelsFromBuffer reads the whole bitmap's byte count, so pixels needs at least that
        // many bytes, one alpha value per pixel, or the call throws.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }

        if (greenMask == null
                && cyanMask == null
                && magentaMask == null
                && orangeMask == null
                && quadPoints == null
                && ellipseParams == null
                && markerPoints.length == 0
                && ((List)polygons).isEmpty()) {
            return;
        }

        // The smaller ratio keeps the whole image visible: a 1080x1920 view showing a 640x480
        // image gives min(1.6875, 4.0) = 1.6875, a drawn area of 1080x810, left 0 and top (1920 -
        // 810) / 2 = 555.
        float scale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        // A view not yet laid out gives a zero scale; this exit comes before save, so there is
        // nothing to restore.
        if (scale <= 0f) {
            return;
        }

        float left = ((float) getWidth() - imageWidth * scale) * 0.5f;
        float top = ((float) getHeight() - imageHeight * scale) * 0.5f;
        // Drawing after the scale call is in image pixels, so screen-pixel sizes are multiplied by
        // this; at scale 1.6875 a 4-pixel stroke becomes about 2.37 image pixels.
        float viewScale = 1f / scale;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);

        if (greenMask != null) {
            // Each mask is stretched from its whole bitmap (the null source rectangle) onto the
            // image rectangle; green, cyan, magenta and orange are drawn in that order, so later
            // ones cover earlier ones.
            canvas.drawBitmap(
                    greenMask,
                    (Rect) null,
                    new RectF(0f, 0f, imageWidth, imageHeight),
                    GreenMaskPaint
            );
        }

        if (cyanMask != null) {
            canvas.drawBitmap(
                    cyanMask,
                    (Rect) null,
                    new RectF(0f, 0f, imageWidth, imageHeight),
                    CyanMaskPaint
            );
        }

        if (magentaMask != null) {
            canvas.drawBitmap(
                    magentaMask,
                    (Rect) null,
                    new RectF(0f, 0f, imageWidth, imageHeight),
                    MagentaMaskPaint
            );
        }

        if (orangeMask != null) {
            canvas.drawBitmap(
                    orangeMask,
                    (Rect) null,
                    new RectF(0f, 0f, imageWidth, imageHeight),
                    OrangeMaskPaint
            );
        }

        // Mask mode shows only masks, and restore balances the earlier save so the canvas is not
        // left translated and scaled.
        if (greenMask != null || cyanMask != null || magentaMask != null || orangeMask != null) {
            canvas.restore();
            return;
        }

        // The quad takes precedence over the polygons; setPaperRegion fills polygons only when
        // there is no quad.
        float[] quad = quadPoints;
        if (quad != null) {
            QuadStrokePaint.setStrokeWidth(4f * viewScale);
            CornerLabelPaint.setTextSize(16f * viewScale);
            float radius = 7f * viewScale;
            float dx = 12f * viewScale;
            float dy = -10f * viewScale;
            Path path = pathFromPoints(quad);

            if (ShowFill) {
                canvas.drawPath(path, QuadFillPaint);
            }

            canvas.drawPath(path, QuadStrokePaint);

            // Each corner gets a filled dot and, with labels on, its zero-based index 12 screen
            // pixels right and 10 up.
            int index = 0;
            while (index + 1 < quad.length) {
                int cornerIndex = index / 2;
                float cornerX = quad[index];
                float cornerY = quad[index + 1];
                canvas.drawCircle(cornerX, cornerY, radius, CornerFillPaint);

                if (ShowLabels) {
                    canvas.drawText(String.valueOf(cornerIndex), cornerX + dx, cornerY + dy, CornerLabelPaint);
                }

                index += 2;
            }
        } else {
            RingStrokePaint.setStrokeWidth(3f * viewScale);

            for (float[] polygon : (List<float[]>)polygons) {
                Path path = pathFromPoints(polygon);
                canvas.drawPath(path, RingFillPaint);
                canvas.drawPath(path, RingStrokePaint);
            }
        }

        // The oval is built axis-aligned around the centre and rotated about it, with save and
        // restore confining the rotation to the oval; centre (100, 50), width 40 and height 20
        // give the rectangle (80, 40, 120, 60).
        float[] ellipse = ellipseParams;
        if (ellipse != null) {
            float centerX = ellipse[0];
            float centerY = ellipse[1];
            float halfWidth = ellipse[2] * 0.5f;
            float halfHeight = ellipse[3] * 0.5f;
            EllipseRect.set(
                    centerX - halfWidth,
                    centerY - halfHeight,
                    centerX + halfWidth,
                    centerY + halfHeight
            );
            EllipseStrokePaint.setStrokeWidth(2f * viewScale);
            canvas.save();
            canvas.rotate(ellipse[4], centerX, centerY);
            canvas.drawOval(EllipseRect, EllipseStrokePaint);
            canvas.restore();
        }

        // Each marker is a red cross reaching 17 screen pixels to each side, a filled 10-pixel
        // disc with a ring, and a 2.5-pixel inner ring.
        if (markerPoints.length != 0) {
            float markerRadius = 10f * viewScale;
            float markerSize = 17f * viewScale;
            MarkerRingPaint.setStrokeWidth(2f * viewScale);
            MarkerCrossPaint.setStrokeWidth(3f * viewScale);
            MarkerLabelPaint.setTextSize(15f * viewScale);

            int index = 0;
            while (index + 1 < markerPoints.length) {
                int markerIndex = index / 2;
                float centerX = markerPoints[index];
                float centerY = markerPoints[index + 1];
                canvas.drawLine(
                        centerX - markerSize,
                        centerY,
                        centerX + markerSize,
                        centerY,
                        MarkerCrossPaint
                );
                canvas.drawLine(
                        centerX,
                        centerY - markerSize,
                        centerX,
                        centerY + markerSize,
                        MarkerCrossPaint
                );
                canvas.drawCircle(centerX, centerY, markerRadius, CenterFillPaint);
                canvas.drawCircle(centerX, centerY, markerRadius, MarkerRingPaint);
                canvas.drawCircle(centerX, centerY, viewScale * 2.5f, MarkerRingPaint);

                if (ShowLabels) {
                    // A marker without a matching score is labelled with its number only.
                    Float score = markerIndex >= 0 && markerIndex < markerScores.length ? Float.valueOf(markerScores[markerIndex]) : null;
                    String label;
                    if (score == null) {
                        label = String.valueOf(markerIndex + 1);
                    } else {
                        // Labels are one-based and show the score as a whole percentage in
                        // Locale.US, so the third marker with score 0.873 reads 3 87% and with
                        // 0.876 reads 3 88%.
                        label = (markerIndex + 1) + " " + String.format(Locale.US, "%.0f", score.floatValue() * 100f) + "%";
                    }

                    canvas.drawText(label, centerX, centerY - markerSize - 5f * viewScale, MarkerLabelPaint);
                }

                index += 2;
            }
        }

        canvas.restore();
    }

    /**
     * Switches to mask mode, setting the image size first because updateMask sizes bitmaps from
     * it. The green mask is always updated; each outline mask is updated only when its flag is set
     * and is otherwise recycled and dropped, so a frame without that outline removes the previous
     * one.
     */
    public final void setCombinedRingMask(CombinedRingMaskFrame frame) {
        imageWidth = frame.imageWidth;
        imageHeight = frame.imageHeight;
        quadPoints = null;
        ellipseParams = null;
        polygons = EmptyListHolder.EMPTY;
        markerPoints = new float[0];
        markerScores = new float[0];
        greenMask = updateMask(greenMask, frame.maskPixels);

        if (frame.hasEllipse) {
            cyanMask = updateMask(cyanMask, frame.ellipseOutlinePixels);
        } else {
            if (cyanMask != null) {
                cyanMask.recycle();
            }
            cyanMask = null;
        }

        if (frame.hasRedYellowEllipse) {
            magentaMask = updateMask(magentaMask, frame.redYellowEllipseOutlinePixels);
        } else {
            if (magentaMask != null) {
                magentaMask.recycle();
            }
            magentaMask = null;
        }

        if (frame.hasYellowEllipse) {
            orangeMask = updateMask(orangeMask, frame.yellowEllipseOutlinePixels);
        } else {
            if (orangeMask != null) {
                orangeMask.recycle();
            }
            orangeMask = null;
        }

        invalidate();
    }

    /**
     * Switches to vector mode by recycling every mask, since onDraw skips vector shapes while any
     * mask exists. The quad, markers, scores and contours are copied with Arrays.copyOf, so later
     * changes to the frame's arrays do not alter the drawing.
     */
    public final void setPaperRegion(PaperRegionFrame frame) {
        if (greenMask != null) {
            greenMask.recycle();
        }
        greenMask = null;

        if (cyanMask != null) {
            cyanMask.recycle();
        }
        cyanMask = null;

        if (magentaMask != null) {
            magentaMask.recycle();
        }
        magentaMask = null;

        if (orangeMask != null) {
            orangeMask.recycle();
        }
        orangeMask = null;

        imageWidth = frame.imageWidth;
        imageHeight = frame.imageHeight;

        float[] quad;
        float[] nextQuadPoints;
        if (frame.hasQuad && (quad = frame.quad) != null) {
            nextQuadPoints = Arrays.copyOf(quad, quad.length);
        } else {
            nextQuadPoints = null;
        }
        quadPoints = nextQuadPoints;

        // The ellipse is kept only when all five values are finite and both axes are positive.
        float[] nextEllipse = null;
        if (FitEllipse) {
            double[] ellipse = frame.outerEllipse;
            // The ellipse is read only when FitEllipse is on; an outerEllipse not of exactly five
            // values draws none.
            if (ellipse.length == 5) {
                boolean isFinite = true;
                for (double value : ellipse) {
                    // The negated comparison is false for NaN as well as for infinities, so either
                    // rejects the ellipse.
                    if (!(Math.abs(value) <= Double.MAX_VALUE)) {
                        isFinite = false;
                        break;
                    }
                }

                if (isFinite) {
                    float[] floatEllipse = new float[5];
                    for (int index = 0; index < 5; index++) {
                        floatEllipse[index] = (float) ellipse[index];
                    }

                    // A second pass is needed because a finite double beyond float range, such as
                    // 1e40, becomes infinity when cast to float.
                    isFinite = true;
                    for (float value : floatEllipse) {
                        if (!(Math.abs(value) <= Float.MAX_VALUE)) {
                            isFinite = false;
                            break;
                        }
                    }

                    if (isFinite && floatEllipse[2] > 0f && floatEllipse[3] > 0f) {
                        nextEllipse = floatEllipse;
                    }
                }
            }
        }
        ellipseParams = nextEllipse;
        float[] markers = frame.impactPoints;
        markerPoints = Arrays.copyOf(markers, markers.length);
        float[] scores = frame.impactConfidences;
        markerScores = Arrays.copyOf(scores, scores.length);

        // Contours are used only when there is no quad and the frame reports a paper region, each
        // copied into a new list.
        if (quadPoints == null && frame.hasPaperRegion) {
            Iterable contours = frame.contours;
            List copies = new ArrayList(IterableSizes.sizeOrDefault(contours));

            for (float[] contour : (Iterable<float[]>)contours) {
                copies.add(Arrays.copyOf(contour, contour.length));
            }
            polygons = copies;
        } else {
            polygons = EmptyListHolder.EMPTY;
        }

        invalidate();
    }
}
