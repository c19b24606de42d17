/*
 * Wraps one presentation time, and instances compare, hash and print by that value alone.
 */
package metadata;

import media.MetadataEntry;

/** Metadata for a thumbnail. */
public final class ThumbnailMetadata implements MetadataEntry
{

	/** Presentation time of the thumbnail, in microseconds. */
	public final long presentationTimeUs;

	public ThumbnailMetadata(long presentationTimeUs)
	{
		this.presentationTimeUs = presentationTimeUs;
	}

	@Override
	public boolean equals (Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		ThumbnailMetadata other = (ThumbnailMetadata) obj;
		return this.presentationTimeUs == other.presentationTimeUs;
	}

	@Override
	public int hashCode ()
	{
		int result = 17;
		// For presentationTimeUs 5 the result is 31 * 17 + 5 = 532. Long.hashCode XORs the high
		// and low 32 bits, so any non-negative value below 2^32 hashes to itself.
		result = 31 * result + Long.valueOf(presentationTimeUs).hashCode();
		return result;
	}

	@Override
	public String toString ()
	{
		return "ThumbnailMetadata: presentationTimeUs=" + presentationTimeUs;
	}

}
