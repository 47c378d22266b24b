// Stand-in for ksoap2-android (not on Maven Central): a plain SOAP 1.1 client, written from its callers in this app.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element with a namespace, a name and ordered named properties. A property value is a
 * String (text element) or a nested SoapObject.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propNames = new ArrayList<String>();
    private final List<Object> propValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propNames.add(name);
        propValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propValues.size();
    }

    public Object getProperty(int index) {
        return propValues.get(index);
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        info.name = propNames.get(index);
        info.value = propValues.get(index);
    }

    /** name{prop=value; prop2=value2; } */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(name)).append('{');
        for (int i = 0; i < propValues.size(); i++) {
            sb.append(propNames.get(i)).append('=').append(propValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
