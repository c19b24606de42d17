/*
 * Static helpers that each build an exception and throw it, so none returns normally, plus an
 * instance type whose int kind selects what construct builds. The same instance also serves as a
 * job result, view condition and mapper: accepts always answers false, apply wraps a record's
 * payload in an EventBatch, and test reports whether a view has focus.
 */
package app.quirk;

import android.os.Build;
import android.view.View;

import checks.Condition;

import errors.FormatException;

import events.EventBatch;

import gson.LinkedTreeMap;
import gson.ObjectConstructor;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import jobs.JobResult;

import records.Record;

import transforms.Mapper;

public final class CollectionFactory implements JobResult, Condition, Mapper, ObjectConstructor {
    public final int kind;

    public CollectionFactory(int i) {
        this.kind = i;
    }

    /**
     * Reads the system-on-chip model string from the Android build properties.
     */
    public static String getSocModel() {
        return Build.SOC_MODEL;
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    public static void throwFieldIsNull(int i, Object obj) {
        throw new IllegalStateException("Source subfield " + i + " is present but null: " + obj);
    }

    /**
     * Appends the index to the caller's builder, which changes that builder, and uses the result
     * as the message.
     */
    public static void throwIndexOutOfBounds(int i, StringBuilder sb) {
        sb.append(i);
        throw new IndexOutOfBoundsException(sb.toString());
    }

    public static void throwAssertion(Object obj) {
        throw new AssertionError(obj);
    }

    /**
     * The message is the prefix followed by the object: object 5 with prefix "bad value: " gives
     * "bad value: 5", and a null object gives "bad value: null".
     */
    public static void throwIllegalArgument(Object obj, String str) {
        throw new IllegalArgumentException(str.concat(String.valueOf(obj)));
    }

    public static void throwIllegalState(String str) {
        throw new IllegalStateException(str);
    }

    /**
     * Appends the seven objects to the prefix with no separators; StringBuilder.append prints any
     * null among them as null.
     */
    public static void throwIllegalArgumentDetailed(String str, Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7) {
        throw new IllegalArgumentException(new StringBuilder(str).append(obj).append(obj2).append(obj3).append(obj4)
                .append(obj5).append(obj6).append(obj7).toString());
    }

    public static void throwRuntimeWithCause(String str, Object obj, Throwable th) {
        throw new RuntimeException(str.concat(String.valueOf(obj)), th);
    }

    public static void throwRuntime(String str, Throwable th) {
        throw new RuntimeException(str, th);
    }

    public static void throwIllegalStateWithMessage(Object obj, String str) {
        throw new IllegalStateException(str.concat(String.valueOf(obj)));
    }

    public static void throwNullPointer(String str) {
        throw new NullPointerException(str);
    }

    public static void throwAssertionWithMessage(Object obj, String str) {
        throw new AssertionError(str.concat(String.valueOf(obj)));
    }

    public static void throwIoException(Object obj, String str) throws IOException {
        throw new IOException(str.concat(String.valueOf(obj)));
    }

    /**
     * The object must be non-null, because its toString is called directly rather than through the
     * String.valueOf used by the other helpers.
     */
    public static void throwParseException(Object obj, String str) {
        throw new FormatException(str.concat(String.valueOf(obj.toString())), 0);
    }

    public static void throwIllegalStateMessage(Object obj, String str) {
        throw new IllegalStateException(str.concat(String.valueOf(obj)));
    }

    @Override
    public Object construct() {
        // Kinds 20 to 27 pick a specific empty collection; any other kind, such as 0, gets a
        // TreeMap. TreeMap, like the TreeSet of kind 22 and the skip-list map of kind 26, orders
        // keys naturally and so needs comparable keys.
        switch (this.kind) {
            case 20:
                return new LinkedHashMap();
            case 21:
                return new LinkedTreeMap(true);
            case 22:
                return new TreeSet();
            case 23:
                return new LinkedHashSet();
            case 24:
                return new ArrayDeque();
            case 25:
                return new ArrayList();
            case 26:
                return new ConcurrentSkipListMap();
            case 27:
                return new ConcurrentHashMap();
            default:
                return new TreeMap();
        }
    }

    @Override
    public boolean accepts(int i, int i2, int i3, int i4, int i5) {
        return false;
    }

    @Override
    public Object apply(Object obj) {
        return EventBatch.of(((Record) obj).payload);
    }

    @Override
    public boolean test(View view) {
        return view.hasFocus();
    }
}
