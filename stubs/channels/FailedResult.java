// kotlinx's ChannelResult.Failed under the name the decompiled DataStore code uses.
package channels;

public class FailedResult {
}
