// A library per-entry processor under the name the decompiled files use; only library code that no job reaches uses it.
package backend;

import java.util.Map;

import processing.CameraFlags;

public class EntryProcessor {
    public void process(CameraFlags flags, Map.Entry entry) {
    }
}
