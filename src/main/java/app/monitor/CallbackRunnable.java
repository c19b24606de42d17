/*
 * Each instance runs one of three callbacks and holds its two inputs in first and second as plain
 * Objects. Kind 0 waits on the Future in first and passes its value to r, or its failure to n, on
 * the SwitchingAdapter in second. Kind 1 moves a RequestMonitor's result into a ChainedFuture's
 * completer. Every other kind applies a Typeface to a FontCallback. Run casts first and second to
 * the types its kind expects, so a mismatch throws ClassCastException there.
 */
package app.monitor;

import android.graphics.Typeface;

import common.MathUtils;

import futures.ChainedFuture;
import futures.CompleterBackedFuture;
import futures.FutureCombiner;

import rtsp.RtspResponse;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import completer.CompleterFuture;

import font.FontCallback;

import listener.ListenerWrapper;

import strings.ToStringHelper;

import drm.SwitchingAdapter;

/**
 * Runnable whose work depends on {@link #kind}: 0 completes a future from another future,
 * 1 passes a future's outcome to a completer, any other value hands a typeface to a callback.
 */
public final class CallbackRunnable implements Runnable
{

	public final Object first;
	public final Object second;
	public final int kind;

	/**
	 * Always builds a kind 1 instance: the ChainedFuture goes in second and the RequestMonitor
	 * goes in first.
	 */
	public CallbackRunnable(ChainedFuture future, RequestMonitor input)
	{
		this.kind = 1;
		this.second = future;
		this.first = input;
	}

	@Override
	public final void run ()
	{
		switch (this.kind)
		{
			case 0:
			{
				SwitchingAdapter resultFuture = (SwitchingAdapter) this.second;
				Future future = (Future) this.first;
				Object obj;
				try
				{
					obj = MathUtils.awaitResult(future);
				}
				catch (ExecutionException executionException)
				{
					// Passes the cause, not the ExecutionException wrapper, and the return keeps r
					// from also being called.
					resultFuture.n(executionException.getCause());
					return;
				}
				catch (Throwable th)
				{
					// Any other Throwable raised while awaiting goes to n as it is.
					resultFuture.n(th);
					return;
				}
				resultFuture.r(obj);
				return;
			}
			case 1:
				try
				{
					// The finally block clears inputFuture on every path, so the ChainedFuture
					// drops the input afterwards. A CancellationException cancels it with false,
					// so no running task is interrupted.
					CompleterBackedFuture future = (ChainedFuture) this.second;
					Object d = FutureCombiner.getResult((RequestMonitor) this.first);
					CompleterFuture completer = future.completer;
					// With no completer the result or failure is simply not delivered.
					if (completer != null)
					{
						completer.set(d);
					}
				}
				catch (CancellationException e2)
				{
					((ChainedFuture) this.second).cancel(false);
				}
				catch (ExecutionException e3)
				{
					// Only the cause of the input's failure reaches setException.
					CompleterBackedFuture future2 = (ChainedFuture) this.second;
					Throwable cause = e3.getCause();
					CompleterFuture completer2 = future2.completer;
					if (completer2 != null)
					{
						completer2.setException(cause);
					}
				}
				finally
				{
					((ChainedFuture) this.second).inputFuture = null;
				}
				return;
			default:
			{
				// The target inside first must be a FontCallback, and second must be a Typeface.
				ListenerWrapper listener = (ListenerWrapper) this.first;
				Object obj2 = this.second;
				Typeface typeface = (Typeface) obj2;
				((FontCallback) listener.target).applyTypeface(typeface);
				return;
			}
		}
	}

	@Override
	public String toString ()
	{
		switch (this.kind)
		{
			case 0:
				// Only kind 0 builds a custom string, naming this class and appending the result
				// future as a value.
				ToStringHelper helper = new ToStringHelper(CallbackRunnable.class.getSimpleName());
				SwitchingAdapter resultFuture = (SwitchingAdapter) this.second;
				// The new node is linked after the helper's current tail and becomes the tail, so
				// it is printed last.
				RtspResponse response = new RtspResponse(4, false);
				((RtspResponse) helper.tail).next = response;
				helper.tail = response;
				response.value = resultFuture;
				return helper.toString();
			default:
				return super.toString();
		}
	}

	/**
	 * Takes any kind, so callers must match first and second to what run casts them to.
	 */
	public CallbackRunnable(int kind, Object first, Object second)
	{
		this.kind = kind;
		this.first = first;
		this.second = second;
	}
}
