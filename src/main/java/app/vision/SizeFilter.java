/*
 * Filters a list of Android sizes: it keeps every size whose sides are positive, at most 3000
 * pixels each, and whose area is at most 8,000,000 pixels, preserving input order. If none
 * qualifies it returns all sizes sharing the smallest area, and an empty input list is returned as
 * the same object.
 */
package app.vision;

import android.util.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import resolution.SizeSelector;

public final class SizeFilter implements SizeSelector {
    @Override
    public final List selectSizes(ArrayList sizes) {
        ArrayList accepted = new ArrayList();
        Iterator selected = sizes.iterator();

        while (selected.hasNext()) {
            Object item = selected.next();
            Size size = (Size) item;
            int w = size.getWidth();
            int h = size.getHeight();
            // Products use long so large sides cannot overflow int; 3000x3000 gives 9,000,000 and
            // is rejected, while 3000x2666 gives 7,998,000 and is kept.
            boolean inRange = w > 0 && h > 0 && w <= 3000 && h <= 3000 && (long) w * (long) h <= 8000000L;
            if (inRange) {
                accepted.add(item);
            }
        }

        if (!accepted.isEmpty()) {
            return accepted;
        }

        // No size fits the limits: fall back to the sizes with the smallest area.
        Iterator iter = sizes.iterator();
        // Example: for 4000x3000 and 3264x2448 nothing passes; the areas are 12,000,000 and
        // 7,990,272, so only 3264x2448 is returned, and sizes tied at that area would all be kept
        // in input order.
        Comparable minArea;
        if (!iter.hasNext()) {
            minArea = null;
        } else {
            Size first = (Size) iter.next();
            minArea = (Comparable) ((long) first.getWidth() * first.getHeight());
            while (iter.hasNext()) {
                Size s = (Size) iter.next();
                Comparable area = (Comparable) ((long) s.getWidth() * s.getHeight());
                if (minArea.compareTo(area) > 0) {
                    minArea = area;
                }
            }
        }

        if (minArea != null) {
            long min = (long) minArea;
            List result = new ArrayList();
            Iterator iterator = sizes.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                Size s = (Size) item;
                long area = (long) s.getWidth() * (long) s.getHeight();
                if (area == min) {
                    result.add(item);
                }
            }
            return result;
        }

        // Reached only for an empty input, since any non-empty list gives a minimum area.
        return sizes;
    }
}
