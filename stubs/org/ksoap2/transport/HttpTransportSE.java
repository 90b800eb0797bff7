// Stand-in for the ksoap2 library (not the real library): posts a SOAP 1.1 request over
// HttpURLConnection and parses the reply with the platform's DOM parser.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;
    private String xmlVersionTag = "";
    private HttpURLConnection connection;
    /**
     * This stub never reads debug; in ksoap2 it keeps the request and response text for
     * inspection.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /** Sends the envelope's request; envelope.bodyIn becomes the reply SoapObject or SoapFault. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] out = (xmlVersionTag + envelope.write()).getBytes(StandardCharsets.UTF_8);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(out);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) throw new IOException("HTTP request failed, HTTP status: " + status);
            Document doc;
            try (InputStream is = in) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                doc = f.newDocumentBuilder().parse(is);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // XML parse errors reach the caller as IOException in this stub, whereas ksoap2's
                // call also declares XmlPullParserException.
                throw new IOException("HTTP status " + status + ": " + e, e);
            }
            NodeList bodies = doc.getElementsByTagNameNS(SoapSerializationEnvelope.ENV, "Body");
            if (bodies.getLength() == 0) throw new IOException("HTTP status " + status + ": no SOAP Body");
            envelope.parseBody((org.w3c.dom.Element) bodies.item(0));
        } catch (IOException e) {
            if (e.getMessage() == null) throw new IOException(e.toString(), e);
            throw e;
        }
    }

    public void reset() {
        if (connection != null) connection.disconnect();
        connection = null;
    }
}
