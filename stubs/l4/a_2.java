// media3's SubtitleParser.Factory under the name the decompiled extractors use; p is the factory that supports no format.
package l4;

public interface a_2 {
    a_2 p = new a_2() {
    };
}
