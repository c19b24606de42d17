// Flutter's ViewUtils.ViewVisitor under the name the decompiled code uses: a test on a view.
package checks;

import android.view.View;

public interface Condition {
    boolean test(View view);
}
