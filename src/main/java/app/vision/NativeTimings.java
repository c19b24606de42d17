/*
 * Mutable holder of per-stage native timings in milliseconds, each starting at 0 until assigned,
 * which toMap turns into a named map.
 */
package app.vision;

import java.util.LinkedHashMap;

import collections.MapBuilder;
import tuples.KeyValue;

public final class NativeTimings {
    public long decodeMs;
    public long orientationCropMs;
    public long preprocessMs;
    public long segmentationMorphologyMs;
    public long regionFilterMs;
    public long ellipseMs;
    public long caliperMs;
    public long yoloMs;
    public long encodeMs;
    public long nativeTotalMs;

    public final LinkedHashMap toMap() {
        // Size 11 covers the ten fields plus one extra totalMs entry; adding a field needs both a
        // larger array and a new index.
        KeyValue[] keyValueArr = new KeyValue[11];
        // Keys are the field names spelled out, placed in field declaration order.
        keyValueArr[0] = new KeyValue("decodeMs", Long.valueOf(decodeMs));
        keyValueArr[1] = new KeyValue("orientationCropMs", Long.valueOf(orientationCropMs));
        keyValueArr[2] = new KeyValue("preprocessMs", Long.valueOf(preprocessMs));
        keyValueArr[3] = new KeyValue("segmentationMorphologyMs", Long.valueOf(segmentationMorphologyMs));
        keyValueArr[4] = new KeyValue("regionFilterMs", Long.valueOf(regionFilterMs));
        keyValueArr[5] = new KeyValue("ellipseMs", Long.valueOf(ellipseMs));
        keyValueArr[6] = new KeyValue("caliperMs", Long.valueOf(caliperMs));
        keyValueArr[7] = new KeyValue("yoloMs", Long.valueOf(yoloMs));
        keyValueArr[8] = new KeyValue("encodeMs", Long.valueOf(encodeMs));
        keyValueArr[9] = new KeyValue("nativeTotalMs", Long.valueOf(nativeTotalMs));
        // totalMs repeats nativeTotalMs, so the map carries the same value under both keys, e.g.
        // nativeTotalMs 842 also gives totalMs 842.
        keyValueArr[10] = new KeyValue("totalMs", Long.valueOf(nativeTotalMs));
        return MapBuilder.build(keyValueArr);
    }
}
