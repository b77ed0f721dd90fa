// Stand-in for xUtils 2's HttpUtils: synchronous HTTP GET or form POST over HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private int soTimeout = 15000;
    /**
     * Starts at 0, so failures aren't retried unless configured; xUtils 2 defaults to 3 retries.
     */
    private int retryCount;

    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    public void configRequestRetryCount(int count) {
        retryCount = count;
    }

    /** Retries up to the retry count on an I/O failure; a non-2xx status throws at once. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        for (int i = 0; ; i++) {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                // Connecting also uses the socket timeout; xUtils 2 configures its connection
                // timeout separately.
                c.setConnectTimeout(soTimeout);
                c.setReadTimeout(soTimeout);
                if (method == HttpRequest.HttpMethod.POST) {
                    byte[] body = params.toFormBody().getBytes("UTF-8");
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body);
                    }
                }
                int code = c.getResponseCode();
                if (code / 100 != 2) throw new HttpException("HTTP " + code + " " + url);
                try (InputStream in = c.getInputStream()) {
                    return new ResponseStream(in.readAllBytes());
                }
            } catch (IOException e) {
                if (i >= retryCount) throw new HttpException(e);
            } finally {
                if (c != null) c.disconnect();
            }
        }
    }
}
