// kotlin.collections.ArrayDeque under the name the decompiled files use, whose internals the callers read directly (p = elementData, o = head, q = size, l = positiveMod, e = size()).
package g9;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * add, set and remove(int) throw UnsupportedOperationException here, inherited from AbstractList,
 * whereas Kotlin's ArrayDeque supports them, with add appending at the end.
 */
public final class g_2 extends AbstractList<Object> {
    public Object[] p = new Object[0];
    public int o;
    public int q;

    public int e() {
        return q;
    }

    public int l(int index) {
        return index >= p.length ? index - p.length : index;
    }

    @Override
    public int size() {
        return q;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= q) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + q);
        }
        return p[l(o + index)];
    }

    public void addLast(Object element) {
        if (q + 1 > p.length) {
            Object[] grown = new Object[Math.max(q + 1, p.length == 0 ? 10 : p.length + (p.length >> 1))];
            for (int i = 0; i < q; i++) {
                grown[i] = p[l(o + i)];
            }
            p = grown;
            o = 0;
        }
        p[l(o + q)] = element;
        q++;
        modCount++;
    }

    public Object removeFirst() {
        if (q == 0) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        Object element = p[o];
        p[o] = null;
        o = l(o + 1);
        q--;
        modCount++;
        return element;
    }

    @Override
    public void clear() {
        Arrays.fill(p, null);
        o = 0;
        q = 0;
        modCount++;
    }
}
