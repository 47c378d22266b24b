// Stand-in for ksoap2-android (not on Maven Central): a plain SOAP 1.1 client, written from its callers in this app.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

import org.apache.commons.io.IOUtils;

/**
 * Posts the envelope to the URL (SOAP 1.1: text/xml, SOAPAction header) and parses the reply into
 * envelope.bodyIn.
 */
public class HttpTransportSE {

    private final String url;

    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " with no body");
            }
            byte[] reply = IOUtils.toByteArray(in);
            // SOAP 1.1 faults come back with HTTP 500 and a Fault body; parse() throws for those.
            envelope.parse(new ByteArrayInputStream(reply));
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
        } finally {
            conn.disconnect();
        }
    }
}
