// Library result value the decompiled code forwards to its target (type only).
package v8;

public class g_2 {
}
