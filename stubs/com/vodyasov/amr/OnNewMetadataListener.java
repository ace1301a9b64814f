/*
 * Stand-in for the ICY metadata reader (com.vodyasov.amr), which is not served: told the station's
 * headers once and each new stream title.
 */
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {
    /** The icy-name, icy-description, icy-genre, icy-br and icy-url headers of the stream. */
    void onNewHeaders(String source, List<String> name, List<String> description, List<String> genre,
                      List<String> bitrate, List<String> url);

    void onNewStreamTitle(String source, String title);
}
