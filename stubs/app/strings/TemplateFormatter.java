// Guava's Joiner under the name the decompiled RTSP code uses: joins parts with the separator; hands on to Guava.
package app.strings;

import com.google.common.base.Joiner;

import java.util.List;

public final class TemplateFormatter {
    private final Joiner joiner;

    public TemplateFormatter(String separator) {
        this.joiner = Joiner.on(separator);
    }

    public String format(List parts) {
        return joiner.join(parts);
    }
}
