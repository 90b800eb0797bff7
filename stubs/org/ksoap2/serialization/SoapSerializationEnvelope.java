// Stand-in for the ksoap2 library (not the real library): writes the request SoapObject as a
// SOAP 1.1 envelope and turns a reply document into SoapObject trees or a SoapFault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * This stub stores dotNet and addAdornments but never reads them, so the written envelope
     * ignores both; in ksoap2 both change how elements are written.
     */
    public boolean dotNet;
    private SoapObject bodyOut;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** The request envelope as text. */
    public String write() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
          .append("\"><v:Header/><v:Body>");
        sb.append("<n0:").append(bodyOut.getName()).append(" xmlns:n0=\"").append(bodyOut.getNamespace()).append("\">");
        writeProperties(sb, bodyOut);
        sb.append("</n0:").append(bodyOut.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject so) {
        for (int i = 0; i < so.getPropertyCount(); i++) {
            String n = so.getPropertyName(i);
            Object v = so.getProperty(i);
            if (v == null) {
                sb.append('<').append(n).append(" i:nil=\"true\"/>");
                continue;
            }
            sb.append('<').append(n).append('>');
            if (v instanceof SoapObject) {
                writeProperties(sb, (SoapObject) v);
            } else {
                sb.append(escape(v.toString()));
            }
            sb.append("</").append(n).append('>');
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sets bodyIn from the Body element of a reply: a SoapFault or the first child as SoapObject. */
    public void parseBody(Element body) {
        Element first = firstElement(body);
        if (first == null) {
            bodyIn = new SoapObject(null, "anyType");
        } else if ("Fault".equals(first.getLocalName())) {
            bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        } else {
            bodyIn = read(first);
        }
    }

    private static Element firstElement(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) return (Element) c;
        }
        return null;
    }

    private static String childText(Element e, String name) {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && name.equals(c.getLocalName())) return c.getTextContent();
        }
        return null;
    }

    /** An element with child elements, or an empty one, is a SoapObject; otherwise its text. */
    private static SoapObject read(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), "anyType");
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!(c instanceof Element)) continue;
            Element ce = (Element) c;
            String text = ce.getTextContent();
            boolean nil = "true".equals(ce.getAttributeNS(XSI, "nil"));
            // Leaf text is kept as a String here, whereas ksoap2 returns a SoapPrimitive for such
            // a value.
            Object v = firstElement(ce) != null || text.isEmpty() ? read(ce) : text;
            so.addProperty(ce.getLocalName(), nil ? null : v);
        }
        return so;
    }
}
