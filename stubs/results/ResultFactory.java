// kotlin.ResultKt.createFailure under the name the decompiled files use; hands on to kotlin-stdlib.
package results;

import kotlin.ResultKt;

public final class ResultFactory {
    private ResultFactory() {
    }

    public static Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
