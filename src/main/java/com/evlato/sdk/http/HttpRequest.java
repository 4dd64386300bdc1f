/*
 * An immutable request built in steps. The Builder collects the url, headers, content type and
 * body. build copies the headers, so later addHeader calls on the same builder never change a
 * request already built. The copy is wrapped unmodifiable, so getHeaders cannot be used to alter
 * it.
 */
package com.evlato.sdk.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An immutable POST request: url, headers in insertion order, content type and body. */
public class HttpRequest {
    private final String url;
    private final Map<String, String> headers;
    private final String contentType;
    private final String body;

    private HttpRequest(Builder builder) {
        url = builder.url;
        // LinkedHashMap keeps the order in which headers were added.
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
        contentType = builder.contentType;
        body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }

    public static class Builder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String contentType;
        /**
         * Content type and body stay null unless set.
         */
        private String body;

        public Builder(String url) {
            this.url = url;
        }

        public Builder addHeader(String name, String value) {
            // Adding the same name again replaces its value but keeps its first position in the
            // order.
            headers.put(name, value);
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
