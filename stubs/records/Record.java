// Library value whose payload the decompiled code's mapper wraps, under the name it uses.
package records;

public class Record {
    public Object payload;
}
