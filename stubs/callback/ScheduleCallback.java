// Google datatransport's TransportScheduleCallback under the name the decompiled code uses.
package callback;

public interface ScheduleCallback {
}
