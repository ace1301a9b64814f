/*
 * Stand-in for the ICY metadata reader (com.vodyasov.amr), which is not served: the player the
 * reader says it is when it asks the server for the stream.
 */
package com.vodyasov.amr;

public enum UserAgent {
    WINDOWS_MEDIA_PLAYER("Windows-Media-Player/11.0.5721.5145");

    public final String header;

    UserAgent(String header) {
        this.header = header;
    }
}
