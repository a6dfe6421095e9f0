// Stand-in for ksoap2-android (org.ksoap2.transport.HttpTransportSE), written from this app's
// callers (lib/WebServiceKSoap2.java): a SOAP 1.1 client over HttpURLConnection for .NET ASMX.
// POSTs <soap:Envelope><soap:Body><Method xmlns="ns"><param i:type="d:...">value</param>...
// and reads the reply Body into envelope.bodyIn (a SoapObject, or a SoapFault).
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    /** When true, requestDump and responseDump keep the last exchange. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeRequest(envelope).getBytes("UTF-8");
        if (debug)
            requestDump = new String(request, "UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Unlike ksoap2-android's HttpTransportSE, which also sends a ksoap2 User-Agent,
            // "Connection: close" and "Accept-Encoding: gzip" headers, this stub sends only these
            // three headers and the fixed length.
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setRequestProperty("Accept", "text/xml");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // The reply bytes are read as they arrive and never decompressed, whereas the library
            // unwraps a gzip-encoded reply before parsing it.
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (debug)
                responseDump = new String(reply, "UTF-8");

            if (status >= 200 && status < 300) {
                envelope.bodyIn = parseReply(reply);
                return;
            }
            // A non-2xx reply is an IOException unless its body is a SOAP Fault (ASMX answers a
            // fault with HTTP 500): then getResponse throws the SoapFault.
            Object body = null;
            try {
                body = parseReply(reply);
            } catch (Exception ignored) {
            }
            if (!(body instanceof SoapFault))
                throw new IOException("HTTP request failed, HTTP status: " + status);
            envelope.bodyIn = body;
        } finally {
            conn.disconnect();
        }
    }

    private static String writeRequest(SoapEnvelope envelope) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
          .append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV)
          .append("\" xmlns:i=\"").append(XSI)
          .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
        SoapObject method = (SoapObject) envelope.bodyOut;
        if (method != null) {
            sb.append('<').append(method.getName()).append(" xmlns=\"")
              .append(escape(method.getNamespace() == null ? "" : method.getNamespace())).append("\">");
            for (int i = 0; i < method.getPropertyCount(); i++) {
                String name = method.getPropertyName(i);
                Object value = method.getProperty(i);
                sb.append('<').append(name);
                if (value == null) {
                    sb.append(" i:nil=\"true\"/>");
                    continue;
                }
                sb.append(" i:type=\"d:").append(xsdType(value)).append("\">")
                  .append(escape(value.toString())).append("</").append(name).append('>');
            }
            sb.append("</").append(method.getName()).append('>');
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return "int";
        if (value instanceof Long)
            return "long";
        if (value instanceof Boolean)
            return "boolean";
        if (value instanceof Double)
            return "double";
        if (value instanceof Float)
            return "float";
        return "string";
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0)
                buf.write(b, 0, n);
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The Body's first element: a SoapFault for soap:Fault, else a SoapObject of its children. */
    private static Object parseReply(byte[] reply) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(new ByteArrayInputStream(reply), null);
        p.nextTag();
        // Anything but a SOAP envelope (e.g. an HTML error page) is reported with the tag found,
        // as in "expected: START_TAG {...}Envelope (position:START_TAG <html>@1:6 ...)".
        if (!SoapEnvelope.ENV.equals(p.getNamespace()) || !"Envelope".equals(p.getName()))
            throw new XmlPullParserException("expected: START_TAG {" + SoapEnvelope.ENV + "}Envelope (position:START_TAG <"
                    + p.getName() + ">@" + p.getLineNumber() + ":" + p.getColumnNumber() + ")");
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (!"Body".equals(p.getName())) {
                skip(p);
                continue;
            }
            if (p.nextTag() != XmlPullParser.START_TAG)
                return null;
            if (SoapEnvelope.ENV.equals(p.getNamespace()) && "Fault".equals(p.getName()))
                return readFault(p);
            Object body = readElement(p);
            if (body instanceof SoapObject)
                return body;
            return new SoapObject(p.getNamespace(), p.getName());
        }
        return null;
    }

    private static SoapFault readFault(XmlPullParser p) throws IOException, XmlPullParserException {
        String code = null, string = null, actor = null;
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String name = p.getName();
            if ("faultcode".equals(name))
                code = readText(p);
            else if ("faultstring".equals(name))
                string = readText(p);
            else if ("faultactor".equals(name))
                actor = readText(p);
            else
                skip(p);
        }
        return new SoapFault(code, string, actor);
    }

    /** Reads the element at START_TAG up to its END_TAG: text only → SoapPrimitive, i:nil → null. */
    private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
        String ns = p.getNamespace();
        String name = p.getName();
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = p.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(ns, name);
                String childName = p.getName();
                object.addProperty(childName, readElement(p));
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", p, null);
            }
        }
        if (object != null)
            return object;
        return nil ? null : new SoapPrimitive(text.toString());
    }

    private static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
        Object value = readElement(p);
        return value == null ? null : value.toString();
    }

    private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
            else if (event == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("unexpected end of document", p, null);
        }
    }
}
