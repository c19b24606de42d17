/*
 * Base for codec wrappers that keep a codec's capabilities object, while subclasses supply format
 * info and build a renderer.
 */
package app.capture;

import android.content.Context;
import android.media.MediaCodecInfo;

import app.task.TaskException;
import media.FormatInfo;
import render.Renderer;
import text.FieldHashes;

import java.util.Objects;

public abstract class CodecHolder {
  public final Object capabilities;

  public CodecHolder(MediaCodecInfo mediaCodecInfo, String str) throws TaskException {
    try {
      MediaCodecInfo.CodecCapabilities capabilitiesForType =
          mediaCodecInfo.getCapabilitiesForType(str);
      Objects.requireNonNull(capabilitiesForType);
      this.capabilities = capabilitiesForType;
    } catch (RuntimeException e) {
      throw new TaskException(FieldHashes.concat("Unable to get CodecCapabilities for mime: ", str), e);
    }
  }

  public CodecHolder(Object capabilities) {
    this.capabilities = capabilities;
  }

  public abstract FormatInfo getFormatInfo();

  public abstract Renderer createRenderer(Context context);
}
