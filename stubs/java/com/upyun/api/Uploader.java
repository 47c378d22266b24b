// Stand-in for the UpYun form-upload SDK (not on Maven Central): uploads to the stand-in web server.
package com.upyun.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.upyun.api.utils.UpYunException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Form upload: posts policy, signature and the file as multipart/form-data to
 * &lt;url&gt;/&lt;bucket&gt;, where url is the system property "wpchat.upyun.url"
 * (default http://127.0.0.1:18080/upyun). The reply is JSON {"code":200,"url":"/saved/path"};
 * the saved path is returned. Blocking: call it off the UI thread.
 */
public class Uploader {

    public static final String URL_PROPERTY = "wpchat.upyun.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:18080/upyun";

    public static String upload(String policy, String signature, String bucket, String localFilePath)
            throws UpYunException {
        File file = localFilePath == null ? null : new File(localFilePath);
        if (file == null || !file.isFile()) {
            throw new UpYunException("no such file: " + localFilePath);
        }
        String base = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        String boundary = "----upyun" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + "/" + bucket).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            writeField(out, boundary, "policy", policy);
            writeField(out, boundary, "signature", signature);
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n");
            FileUtils.copyFile(file, out);
            write(out, "\r\n--" + boundary + "--\r\n");
            out.close();

            int status = conn.getResponseCode();
            InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String reply = body == null ? "" : IOUtils.toString(body, StandardCharsets.UTF_8);
            JSONObject json;
            try {
                json = new JSONObject(reply);
            } catch (JSONException e) {
                throw new UpYunException("bad reply (HTTP " + status + "): " + reply);
            }
            int code = json.optInt("code", status);
            if (code != 200 || json.isNull("url")) {
                throw new UpYunException(json.optString("message", "upload failed: " + reply));
            }
            return json.getString("url");
        } catch (IOException | JSONException e) {
            throw new UpYunException(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
        write(out, "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n");
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

}
