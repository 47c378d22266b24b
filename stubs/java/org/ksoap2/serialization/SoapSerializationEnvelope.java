// Stand-in for ksoap2-android (not on Maven Central): a plain SOAP 1.1 client, written from its callers in this app.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a SoapObject as the SOAP 1.1 body (method element in its namespace, one child element per
 * property; with dotNet the children are in the method's namespace too, else unqualified) and
 * parses the reply body's first element into a SoapObject (text children become Strings, element
 * children nested SoapObjects).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** true for .NET services: property elements are namespace-qualified. */
    public boolean dotNet;

    /**
     * The version argument is ignored, so this stub always writes the SOAP 1.1 envelope namespace,
     * while ksoap2 chooses the envelope namespace from the version it is given.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
          .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV11).append("\">");
        sb.append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject so = (SoapObject) bodyOut;
            writeObject(sb, so.getName(), so, so.getNamespace(), true);
        } else if (bodyOut != null) {
            sb.append(escape(String.valueOf(bodyOut)));
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private void writeObject(StringBuilder sb, String element, SoapObject so, String ns, boolean top) {
        sb.append('<').append(element);
        if (top && ns != null && ns.length() > 0) {
            sb.append(" xmlns=\"").append(escape(ns)).append('"');
        } else if (!top && !dotNet) {
            sb.append(" xmlns=\"\"");
        }
        sb.append('>');
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < so.getPropertyCount(); i++) {
            so.getPropertyInfo(i, info);
            Object value = info.getValue();
            if (value instanceof SoapObject) {
                writeObject(sb, info.getName(), (SoapObject) value, ns, false);
                continue;
            }
            sb.append('<').append(info.getName());
            if (!dotNet) {
                sb.append(" xmlns=\"\"");
            }
            if (value == null) {
                sb.append(" xsi:nil=\"true\"/>");
            } else {
                sb.append('>').append(escape(String.valueOf(value))).append("</").append(info.getName()).append('>');
            }
        }
        sb.append("</").append(element).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (Exception e) {
            throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("SOAP reply has no Body");
        }
        Element first = firstChild(body, null);
        if (first == null) {
            bodyIn = null;
            return;
        }
        // A fault throws an IOException in this stub, whereas ksoap2's parse stores a SoapFault in
        // bodyIn and throws it only from getResponse.
        if ("Fault".equals(localName(first))) {
            Element faultString = firstChild(first, "faultstring");
            throw new IOException("SOAP fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        bodyIn = toSoapObject(first);
    }

    private static SoapObject toSoapObject(Element el) {
        SoapObject so = new SoapObject(el.getNamespaceURI(), localName(el));
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) n;
            // Text-only elements become plain Strings in this stub, where ksoap2 gives
            // SoapPrimitive values for them.
            Object value = firstChild(child, null) != null ? toSoapObject(child) : child.getTextContent();
            so.addProperty(localName(child), value);
        }
        return so;
    }

    private static Element firstChild(Element parent, String localName) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(localName((Element) n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Element el) {
        return el.getLocalName() != null ? el.getLocalName() : el.getTagName();
    }
}
