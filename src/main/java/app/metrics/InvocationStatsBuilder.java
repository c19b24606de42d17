/*
 * Builder that extends y_2, built from a default instance. It forwards a to d and clone to g_4,
 * while both e and its own override of f_3 return l_3, so either call ends in the same inherited
 * method.
 */
package app.metrics;

public final  class InvocationStatsBuilder extends
    com.google.protobuf.y_2 {
  @Override
  public final com.google.protobuf.c0_2 a() {
    return d();
  }

  @Override
  public final Object clone() {
    return g_4();
  }

  @Override
  public final com.google.protobuf.a_2 e() {
    return l_3();
  }

  @Override
  public final com.google.protobuf.c0_2 f_3() {
    return l_3();
  }

  public InvocationStatsBuilder(com.google.protobuf.c0_2 defaultInstance) {
    super(defaultInstance);
  }

}
