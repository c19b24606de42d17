/*
 * An InputBuffer that passes its replacement mode to the superclass and carries one extra long.
 */
package metadata;

import buffer.InputBuffer;

public final class MetadataHolder extends InputBuffer
{
	public long value;

	public MetadataHolder(int bufferReplacementMode)
	{
		super(bufferReplacementMode);
	}
}
