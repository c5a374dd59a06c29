// Stands in for the recording library's view of one intercepted HTTP call.
package com.recorder.sdk.core.analytics.event;

import java.util.List;

public interface SessionEvent {
    String getUrl();

    String getMethod();

    /** Headers of the request (0) or of the response (1). */
    List<?> getHeaders(int which);

    String getProtocol();

    int getStatusCode();

    boolean isCached();

    String getSource();
}
