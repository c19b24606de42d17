// Google datatransport's SynchronizationGuard.CriticalSection under the name the decompiled code uses.
package i6;

public interface b_2 {
    Object e();
}
