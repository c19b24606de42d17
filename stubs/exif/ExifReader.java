// androidx's ExifInterface under the name the decompiled files use; hands on to the framework's android.media.ExifInterface.
package exif;

import android.media.ExifInterface;
import java.io.IOException;
import java.io.InputStream;

public final class ExifReader extends ExifInterface {
    public ExifReader(InputStream input) throws IOException {
        super(input);
    }

    public int readInt(String tag, int defaultValue) {
        return getAttributeInt(tag, defaultValue);
    }
}
