/*
 * Dispatches a channel message to a NativeTarget based on the kind fixed at construction, then
 * sends one reply. Kinds 0 to 4 release all sessions, process a JobResult, process it raw, seek to
 * a long value, or set the enabled option. Every other kind calls select with two strings. A
 * successful result goes through Closeables.wrap; a Throwable from the target call becomes a
 * three-string error list instead.
 */
package app.capture;

import android.util.Log;
import android.util.LongSparseArray;

import channel.MessageHandler;
import collections.Lists;
import messaging.Reply;
import text.FieldHashes;
import util.Closeables;

import java.util.List;

/**
 * Holds no state beyond its two final fields, so each instance answers one kind of call for one
 * target.
 */
public final class CallHandler implements MessageHandler {
  public final int kind;
  public final CallTarget target;

  public CallHandler(CallTarget target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override // channel.MessageHandler
  public final void onMessage(Object args, Reply reply) {
    List arguments;
    List tile;
    int kind = this.kind;
    CallTarget directProvider = this.target;
    switch (kind) {
      case 0: {
        try {
          // The target cast is inside the try, so a target that is not a NativeTarget comes back
          // as an error reply rather than a thrown exception.
          NativeTarget nativeTarget = (NativeTarget)directProvider;
          LongSparseArray longSparseArray = nativeTarget.sessions;
          // Every stored session is released before the map is cleared, so none is dropped
          // unreleased. An empty map still yields the wrapped null reply.
          for (int i = 0; i < longSparseArray.size(); i++) {
            ((AngleResult)longSparseArray.valueAt(i)).release();
          }
          longSparseArray.clear();
          tile = Closeables.wrap(null);
        } catch (Throwable thrown) {
          // Error reply layout is the simple class name, the toString text, then a detail string
          // built from the cause and the full stack trace. Every branch uses this same layout.
          tile = Lists.of(new String[] {
                  thrown.getClass().getSimpleName(), thrown.toString(), FieldHashes.concatFour(
                  "Cause: ", thrown.getCause(), ", Stacktrace: ", Log.getStackTraceString(thrown)) });
        }
        reply.send(tile);
        return;
      }

      case 1: {
        arguments = (List)args;
        Object arg = arguments.get(0);
        // getClass acts as a null check. It sits before the try, so a null first argument throws
        // NullPointerException out of onMessage and no reply is sent.
        arg.getClass();
        JobResult result = (JobResult)arg;
        try {
          NativeTarget nativeTarget = (NativeTarget)directProvider;
          tile = Closeables.wrap(nativeTarget.process(result));
        }
        catch (Throwable thrown) {
          tile = Lists.of(new String[] {
                  thrown.getClass().getSimpleName(), thrown.toString(), FieldHashes.concatFour(
                  "Cause: ", thrown.getCause(), ", Stacktrace: ", Log.getStackTraceString(thrown)) });
        }
        reply.send(tile);
        return;
      }

      case 2: {
        arguments = (List)args;
        Object arg = arguments.get(0);
        arg.getClass();
        JobResult result = (JobResult)arg;
        try {
          NativeTarget nativeTarget = (NativeTarget)directProvider;
          tile = Closeables.wrap(nativeTarget.processRaw(result));
        }
        catch (Throwable thrown) {
          tile = Lists.of(new String[] {
                  thrown.getClass().getSimpleName(), thrown.toString(), FieldHashes.concatFour(
                  "Cause: ", thrown.getCause(), ", Stacktrace: ", Log.getStackTraceString(thrown)) });
        }
        reply.send(tile);
        return;
      }

      case 3: {
        arguments = (List)args;
        Object arg = arguments.get(0);
        arg.getClass();
        // Unboxing to long is also outside the try, so a null or wrongly typed argument throws
        // instead of replying.
        long sessionIdAsLong = (Long)arg;
        try {
          NativeTarget nativeTarget = (NativeTarget)directProvider;
          nativeTarget.seek(sessionIdAsLong);
          tile = Closeables.wrap(null);
        } catch (Throwable thrown) {
          tile = Lists.of(new String[] {
                  thrown.getClass().getSimpleName(), thrown.toString(), FieldHashes.concatFour(
                  "Cause: ", thrown.getCause(), ", Stacktrace: ", Log.getStackTraceString(thrown)) });
        }
        reply.send(tile);
        return;
      }

      case 4: {
        arguments = (List)args;
        Object arg = arguments.get(0);
        arg.getClass();
        boolean isEnabled = (Boolean)arg;
        try {
          NativeTarget nativeTarget = (NativeTarget)directProvider;
          nativeTarget.options.enabled = isEnabled;
          tile = Closeables.wrap(null);
        } catch (Throwable thrown) {
          tile = Lists.of(new String[] {
                  thrown.getClass().getSimpleName(), thrown.toString(), FieldHashes.concatFour(
                  "Cause: ", thrown.getCause(), ", Stacktrace: ", Log.getStackTraceString(thrown)) });
        }
        reply.send(tile);
        return;
      }

      // Any kind outside 0 to 4 lands here. Only the first argument is null-checked; the second is
      // passed to select as given, even if null.
      default: {
        arguments = (List)args;
        Object arg1 = arguments.get(0);
        arg1.getClass();
        String select1 = (String)arg1;
        String select2 = (String)arguments.get(1);
        try {
          NativeTarget nativeTarget = (NativeTarget)directProvider;
          tile = Closeables.wrap(nativeTarget.select(select1, select2));
        }
        catch (Throwable thrown) {
          tile = Lists.of(new String[] {
                  thrown.getClass().getSimpleName(), thrown.toString(), FieldHashes.concatFour(
                  "Cause: ", thrown.getCause(), ", Stacktrace: ", Log.getStackTraceString(thrown)) });
        }
        reply.send(tile);
        return;
      }
    }
  }
}
