/*
 * Builder for ExecutionReport, created from the default instance by case 4 of ExecutionReport.i.
 * Each override forwards to an inherited method: a to d, clone to g_4, and e to f_3.
 */
package app.metrics;

import com.google.protobuf.y0_2;

/**
 * Builder for {@link ExecutionReport}.
 */
public final class ExecutionReportBuilder extends
    com.google.protobuf.w_2
implements y0_2 {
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
    return f_3();
  }

  public ExecutionReportBuilder(com.google.protobuf.c0_2 defaultInstance) {
    super(defaultInstance);
  }
}
