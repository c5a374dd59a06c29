// Stands in for the recording library's record of one HTTP call kept in a session.
package com.recorder.sdk.core.analytics.header;

import java.util.List;

public final class SessionEventData {

    public final String url;
    public final String method;
    public final List<?> requestHeaders;
    public final List<?> responseHeaders;
    public final String protocol;
    public final int statusCode;
    public final long startTime;
    public final long duration;
    public final String name;
    public final boolean cached;
    public final String source;

    public SessionEventData(String url, String method, List<?> requestHeaders, List<?> responseHeaders, String protocol,
                            int statusCode, long startTime, long duration, String name, boolean cached, String source) {
        this.url = url;
        this.method = method;
        this.requestHeaders = requestHeaders;
        this.responseHeaders = responseHeaders;
        this.protocol = protocol;
        this.statusCode = statusCode;
        this.startTime = startTime;
        this.duration = duration;
        this.name = name;
        this.cached = cached;
        this.source = source;
    }
}
