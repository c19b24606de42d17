/*
 * Creates one object per create call, chosen by the kind fixed at construction, through the
 * CancelToken interface.
 */
package app.capture;

import android.util.Size;

import app.vision.ColorSegmentationWorkspace;
import com.welbedor.app.NativePaperRegionLiveActivity;
import provider.CancelToken;

import java.util.concurrent.Executors;

import kotlin.Unit;

public final class ObjectFactory implements CancelToken {
  public final int kind;

  public ObjectFactory(int kind) {
    this.kind = kind;
  }

  @Override // provider.CancelToken
  public final Object create() {
    int kind = this.kind;
    // Kinds 0 and 1 both give IndexedProvider(0); kinds 2, 3 and 4 give indices 1, 2 and 3.
    if (kind == 0) {
      return new IndexedProvider(0);
    }
    if (kind == 1) {
      return new IndexedProvider(0);
    }
    if (kind == 2) {
      return new IndexedProvider(1);
    }
    if (kind == 3) {
      return new IndexedProvider(2);
    }
    if (kind == 4) {
      return new IndexedProvider(3);
    }
    if (kind == 5) {
      return Boolean.TRUE;
    }
    if (kind == 6) {
      // Reading the field makes sure the activity class is initialized first.
      Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
      return Executors.newSingleThreadExecutor();
    }
    if (kind == 7) {
      return new ColorSegmentationWorkspace();
    }
    if (kind == 8) {
      // Every call builds a new four-thread executor rather than reusing one.
      return Executors.newFixedThreadPool(4);
    }
    // Any kind outside 0 to 9, including negative values, falls back to IndexedProvider(4).
    if (kind != 9) {
      return new IndexedProvider(4);
    }
    return Unit.INSTANCE;
  }
}
