// Stand-in for Cumulus 1.x Form (a Bedrock form; answered with the client's response data).
package org.geysermc.cumulus;

import java.util.function.Consumer;

public interface Form {
    String getTitle();

    /** Takes the raw response data the client sent (null when the form was closed). */
    Consumer<String> getResponseHandler();
}
