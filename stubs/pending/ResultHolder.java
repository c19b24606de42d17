// Library value holder under the name the decompiled code uses.
package pending;

public class ResultHolder {
    public Object result;
}
