/*
 * Sends GET, URL-encoded POST and multipart upload requests over HttpURLConnection. The two
 * request methods run on the calling thread and return the response body or null. uploadFile runs
 * on a ThreadUtils worker and reports back on the main thread through its callback. Both POST
 * paths pass their parameters through withSecuryKey, which copies them and may add a signature
 * field. All three read results through readResponse, which accepts only status 200. FileUtils and
 * IOUtils here are the commons-io classes imported above, which take precedence over the
 * same-named classes in this package.
 */
package com.selmelia.wpchat.android.util;

import android.os.Handler;
import android.os.Looper;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 访问web服务器的HTTP工具
 */
public abstract class HttpUtils {

    private static final String CHARSET = "UTF-8";

    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 30000;

    /**
     * GET请求，返回内容；失败返回null
     */
    public static String requestURL(String url, int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            // Every failure ends in the catch and returns null, including a non-200 status raised
            // by readResponse; the finally block disconnects the connection either way.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } catch (Exception e) {
            LogUtils.error("请求失败：" + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POST表单(UTF-8)，返回内容；失败返回null，不抛异常。
     * accountId不为null时加上签名参数securyKey
     */
    public static String requestURLPost(String url, Map<String, String> params, String accountId) {
        HttpURLConnection conn = null;
        try {
            // The body is built before connecting, so its exact byte length is known for
            // fixed-length streaming.
            byte[] body = toFormString(withSecuryKey(params, accountId)).getBytes(CHARSET);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            // With the length fixed, the body streams out directly instead of being buffered by
            // the connection first.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                // Closing the output before readResponse completes the request body.
                out.close();
            }
            return readResponse(conn);
        } catch (Exception e) {
            LogUtils.error("请求失败：" + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 后台上传文件(multipart/form-data)，结果在主线程回调
     */
    public static void uploadFile(final String url, final Map<String, String> params, final String accountId,
            final Map<String, File> fileMap, final RequestCallBack<String> callBack) {
        // Network I/O runs off the calling thread; this method returns at once, and the result
        // arrives only through callBack.
        ThreadUtils.excute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                // Stays 0 unless getResponseCode has run. onFailure therefore gets 0 for
                // connection or write errors and the HTTP status for a non-200 response.
                int code = 0;
                try {
                    // A random boundary is unlikely to appear inside a field value or in file
                    // content.
                    String boundary = "----wpchat" + UUID.randomUUID().toString().replace("-", "");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Chunked mode with the default chunk size sends files without knowing the
                    // total length and without buffering them in memory.
                    conn.setChunkedStreamingMode(0);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    try {
                        // Each text part is written as a boundary line, a disposition naming the
                        // field, a content type, a blank line, the value (null becomes empty) and
                        // a CRLF.
                        for (Map.Entry<String, String> entry : withSecuryKey(params, accountId).entrySet()) {
                            out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
                            out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n").getBytes(CHARSET));
                            out.write(("Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                            out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes(CHARSET));
                            out.write("\r\n".getBytes(CHARSET));
                        }
                        if (fileMap != null) {
                            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                                File file = entry.getValue();
                                out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
                                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                                        + file.getName() + "\"\r\n").getBytes(CHARSET));
                                out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(CHARSET));
                                // commons-io copies the file bytes straight into the request
                                // stream.
                                FileUtils.copyFile(file, out);
                                out.write("\r\n".getBytes(CHARSET));
                            }
                        }
                        // The closing boundary carries a trailing "--", which ends the multipart
                        // body.
                        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
                    } finally {
                        out.close();
                    }

                    code = conn.getResponseCode();
                    final String ret = readResponse(conn);
                    // A Handler on the main looper moves the callback onto the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(ret);
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.error("上传失败：" + url, e);
                    // Copied into a final local so that the posted Runnable can capture it.
                    final int errorNo = code;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, errorNo, e.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Returns a new map and leaves the caller's map unchanged. The signature is computed from the
     * caller's original params, which may be null, and is added under "securyKey".
     */
    private static Map<String, String> withSecuryKey(Map<String, String> params, String accountId) {
        Map<String, String> ret = new HashMap<String, String>();
        if (params != null) {
            ret.putAll(params);
        }
        if (accountId != null) {
            ret.put("securyKey", SecurityUtils.getHttpParamsSecuryKey(params, accountId));
        }
        return ret;
    }

    private static String toFormString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Example: {a: "x y", b: null} yields "a=x+y" and "b=", joined by '&' in the map's
        // iteration order; URLEncoder turns spaces into '+'.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    /**
     * 读取返回内容，状态码不是200时抛异常
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        try {
            // Decodes the body as UTF-8, whatever charset the server declares.
            return IOUtils.toString(in, CHARSET);
        } finally {
            in.close();
        }
    }
}
