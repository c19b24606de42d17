/*
 * Passes the message it is given to the w_2 constructor, and overrides a, e and clone only to
 * forward to the inherited d, f_3 and g_4. newBuilder and case 4 of i create it from the default
 * instance.
 */
package facedetector;

import com.google.protobuf.c0_2;
import com.google.protobuf.w_2;
import com.google.protobuf.y0_2;

/**
 * A builder to generate {@link FaceDetectorOptions}
 */
public final class FaceDetectorOptionsBuilder extends w_2 implements y0_2
{
	public FaceDetectorOptionsBuilder (c0_2 baseMessage)
	{
		super(baseMessage);
	}

	@Override
	public final c0_2 a() {
		return d();
	}
	@Override
	public final com.google.protobuf.a_2 e() {
		return f_3();
	}

	@Override
	public final Object clone() {
		return g_4();
	}
}
