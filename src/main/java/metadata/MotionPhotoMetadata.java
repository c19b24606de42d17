/*
 * Value object giving the start position and size of both a photo and a video, plus the photo's
 * presentation timestamp in microseconds. equals compares all five fields and hashCode mixes all
 * five, so equal instances hash alike. toString prints the fields in constructor order.
 */
package metadata;

import hashing.FieldHashes;

import media.MetadataEntry;

/** Metadata from a motion photo. */
public final class MotionPhotoMetadata implements MetadataEntry
{
	public final long photoStartPosition;
	public final long photoSize;
	public final long photoPresentationTimestampUs;
	public final long videoStartPosition;
	public final long videoSize;

	public MotionPhotoMetadata(
			long photoStartPosition,
			long photoSize,
			long photoPresentationTimestampUs,
			long videoStartPosition,
			long videoSize)
	{
		this.photoStartPosition = photoStartPosition;
		this.photoSize = photoSize;
		this.photoPresentationTimestampUs = photoPresentationTimestampUs;
		this.videoStartPosition = videoStartPosition;
		this.videoSize = videoSize;
	}

	@Override
	public boolean equals (Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// Null or any other class is unequal, before the cast that follows.
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		MotionPhotoMetadata other = (MotionPhotoMetadata) obj;
		return this.photoStartPosition == other.photoStartPosition
				&& this.photoSize == other.photoSize
				&& this.photoPresentationTimestampUs == other.photoPresentationTimestampUs
				&& this.videoStartPosition == other.videoStartPosition
				&& this.videoSize == other.videoSize;
	}

	@Override
	public int hashCode ()
	{
		// 527 is 31 * 17. The first four fields each pass through FieldHashes.accumulate with the
		// running result and multiplier 31.
		int result = FieldHashes.accumulate(this.photoStartPosition, 527, 31);
		result = FieldHashes.accumulate(this.photoSize, result, 31);
		result = FieldHashes.accumulate(this.photoPresentationTimestampUs, result, 31);
		result = FieldHashes.accumulate(this.videoStartPosition, result, 31);
		// The last field's Long.hashCode is added directly, with no multiplication by 31.
		return Long.hashCode(this.videoSize) + result;
	}

	@Override
	public String toString ()
	{
		return "Motion photo metadata: photoStartPosition=" + photoStartPosition
				+ ", photoSize=" + photoSize
				+ ", photoPresentationTimestampUs=" + photoPresentationTimestampUs
				+ ", videoStartPosition=" + videoStartPosition
				+ ", videoSize=" + videoSize;
	}

}
