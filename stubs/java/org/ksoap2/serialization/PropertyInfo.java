// Stand-in for ksoap2-android (not on Maven Central): a plain SOAP 1.1 client, written from its callers in this app.
package org.ksoap2.serialization;

/**
 * Name (and value) of one property of a SoapObject, filled by SoapObject.getPropertyInfo.
 */
public class PropertyInfo {

    String name;
    Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
