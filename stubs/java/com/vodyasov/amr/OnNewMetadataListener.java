// Replacement for the com.vodyasov.amr stream metadata reader: its callbacks, both on the main thread.
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {

    /**
     * Once per connection: every response header as "Name: value", then the values of icy-url,
     * icy-name, icy-notice1/icy-notice2 and icy-genre.
     */
    void onNewHeaders(String url, List<String> headers, List<String> urls, List<String> names,
                      List<String> notices, List<String> genres);

    /** Each time the stream's StreamTitle changes. */
    void onNewStreamTitle(String url, String title);
}
