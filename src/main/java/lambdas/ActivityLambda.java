package lambdas;

import com.welbedor.app.MainActivity;

import java.util.Objects;

import app.vision.QuadDetector;
import kotlin.jvm.functions.Function0;

/**
 * The app's merged Function0 lambdas over MainActivity; {@code kind} picks the value produced.
 */
public final class ActivityLambda implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;

    public ActivityLambda(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 4:
                // MainActivity.methodChannel: the detector that the recognition jobs share.
                return new QuadDetector(Objects.requireNonNull(this.activity.getApplicationContext()), 4);
            default:
                throw new IllegalStateException("Unknown ActivityLambda kind " + this.kind);
        }
    }
}
