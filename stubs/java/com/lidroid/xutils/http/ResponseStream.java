// Stand-in for xUtils 2's ResponseStream: the body of a response.
package com.lidroid.xutils.http;

import java.nio.charset.StandardCharsets;

public class ResponseStream {

    private final byte[] body;

    public ResponseStream(byte[] body) {
        this.body = body;
    }

    public String readString() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
