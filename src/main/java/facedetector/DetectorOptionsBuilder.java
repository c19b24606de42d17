/*
 * Builder over a c0_2 message that passes baseMessage to the w_2 constructor. Its overrides only
 * forward: e to f_3, clone to g_4 and a to d.
 */
package facedetector;

import com.google.protobuf.c0_2;
import com.google.protobuf.w_2;
import com.google.protobuf.y0_2;

public final class DetectorOptionsBuilder extends w_2 implements y0_2{

    public DetectorOptionsBuilder(c0_2 baseMessage){ super(baseMessage); }
    @Override
  public final com.google.protobuf.a_2 e() {
        return f_3();
    }

    @Override
    public final Object clone() {
        return g_4();
    }

    @Override
    public final c0_2 a() {
        return d();
    }
}
