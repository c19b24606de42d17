/*
 * Protobuf message holding face detector settings: base options, a minimum detection confidence
 * that starts at 0.5, and a smooth-landmarks flag. The static block creates the one default
 * instance and hands it to c0_2.t. It then builds ext from ExtendableOptions' default instance,
 * this instance and field number 518928384. Method i maps its type argument through
 * CodecStateMapper and returns, by ordinal, a field table, a new instance, a builder, the default
 * instance or a lazily shared parser. newBuilder starts from the default instance.
 */
package facedetector;

import app.quirk.CollectionFactory;

import com.google.protobuf.b0_2;
import com.google.protobuf.c0_2;
import com.google.protobuf.e1_2;
import com.google.protobuf.h2_2;
import com.google.protobuf.i1_2;
import com.google.protobuf.w_2;
import com.google.protobuf.x_2;

import codec.CodecStateMapper;

import extension.ExtendableOptions;

import options.BaseOptions;

public final class FaceDetectorOptions extends c0_2 {

	public static final int SMOOTH_LANDMARKS_FIELD_NUMBER = 3;
	public static final int MIN_DETECTION_CONFIDENCE_FIELD_NUMBER = 2;
	public static final int EXT_FIELD_NUMBER = 518928384;
	public static final b0_2 ext;
	public static final int BASE_OPTIONS_FIELD_NUMBER = 1;

	private static final FaceDetectorOptions DEFAULT_INSTANCE;
	private static volatile e1_2 PARSER;
	/**
	 * Only setMinDetectionConfidence writes this, setting the bit with value 2 for field 2.
	 */
	private int bitField0_;
	private BaseOptions baseOptions_;
	private float minDetectionConfidence_ = 0.5F;
	private boolean smoothLandmarks_;

	public static void setMinDetectionConfidence(FaceDetectorOptions faceDetectorOptions, float f) {
		// The bit is set even when f equals the 0.5 default, so the field is marked present
		// whatever its value.
		faceDetectorOptions.bitField0_ |= 2;
		faceDetectorOptions.minDetectionConfidence_ = f;
	}

	public static FaceDetectorOptionsBuilder newBuilder()
	{
		// The cast holds only while h on the default instance yields a FaceDetectorOptionsBuilder.
		return (FaceDetectorOptionsBuilder)DEFAULT_INSTANCE.h();
	}

	@Override
	public final Object i(int type, c0_2 unused0)
	{
		switch (CodecStateMapper.ordinalOf(type))
		{
			default:
				// The null return is reached only if throwUnsupported returns normally.
				CollectionFactory.throwUnsupported();
				return null;
			case 0:
				return Byte.valueOf((byte) 1);
			case 1:
				return null;
			case 2:
				// Names follow field numbers 1 to 3, with bitField0_ first.
				return new i1_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "baseOptions_", "minDetectionConfidence_", "smoothLandmarks_"});
			case 3:
				return new FaceDetectorOptions();
			case 4:
				return new FaceDetectorOptionsBuilder(DEFAULT_INSTANCE);
			case 5:
				return DEFAULT_INSTANCE;
			case 6:
				// This is double-checked locking on the volatile PARSER. The first read skips the
				// lock once a parser exists, and the second read inside the lock keeps two threads
				// from each creating one.
				final e1_2 _PARSER = PARSER;
				if (_PARSER == null)
				{
					synchronized (FaceDetectorOptions.class)
					{
						e1_2 __PARSER = PARSER;
						if (__PARSER == null)
						{
							__PARSER = new x_2(DEFAULT_INSTANCE);
							PARSER = __PARSER;
						}
						return __PARSER;
					}
				}
				return _PARSER;
		}
	}

	public FaceDetectorOptions()
	{
	}

	@Override
	public final w_2 d()
	{
		return q();
	}

	@Override
	public final c0_2 c() {
		return k();
	}

	@Override
	public final w_2 e() {
		return v();
	}

	static
	{
		// DEFAULT_INSTANCE is assigned before ext and any later parser use it.
		FaceDetectorOptions faceDetectorOptions = new FaceDetectorOptions();
		DEFAULT_INSTANCE = faceDetectorOptions;
		c0_2.t(FaceDetectorOptions.class, faceDetectorOptions);
		ext = c0_2.s(ExtendableOptions.defaultInstance(), faceDetectorOptions, faceDetectorOptions, 518928384, h2_2.MESSAGE);
	}
}
