// The (Uri?, Throwable?) -> Unit function type PoseRecorder takes for a stopped recording; one type with events.ResultListener.
package results;

public interface StopCallback extends events.ResultListener {
}
