// Stand-in for ksoap2-android (not on Maven Central): a plain SOAP 1.1 client, written from its callers in this app.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * A SOAP envelope: bodyOut is written as the request body, bodyIn holds the parsed reply body.
 */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The object sent. */
    public Object bodyOut;

    /** The reply body after a call. */
    public Object bodyIn;

    /** The full request document. */
    public abstract String toXml();

    /** Reads the reply document and sets bodyIn; a SOAP fault throws. */
    public abstract void parse(InputStream in) throws IOException;
}
