// protobuf-lite enum verifiers of the MediaPipe telemetry messages: each accepts the numbers of its enum's values.
package app.metrics;

import java.util.function.IntPredicate;

public final class EnumVerifiers {
    public static final IntPredicate solutionNameVerifier = number -> hasNumber(Scheduler.values(), number);
    public static final IntPredicate eventNameVerifier = number -> hasNumber(EventName.values(), number);
    public static final IntPredicate inputDataTypeVerifier = number -> hasNumber(InputDataType.values(), number);
    /**
     * Accepts every number, unlike a generated verifier, which accepts only the numbers of its
     * enum's values.
     */
    public static final IntPredicate errorCodeVerifier = number -> true;

    private EnumVerifiers() {
    }

    static boolean hasNumber(Enum[] values, int number) {
        for (Enum value : values) {
            if (numberOf(value) == number) {
                return true;
            }
        }
        return false;
    }

    private static int numberOf(Enum value) {
        if (value instanceof Scheduler) {
            return ((Scheduler) value).number;
        }
        if (value instanceof EventName) {
            return ((EventName) value).number;
        }
        if (value instanceof InputDataType) {
            return ((InputDataType) value).number;
        }
        return ((ProcessingMode) value).number;
    }
}
