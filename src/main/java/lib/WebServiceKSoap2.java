/*
 * Calls a SOAP 1.1 service through kSOAP2 in the .NET style and keeps the response for later
 * reading as text, an object or an XML document. Invoque builds the request and either runs run()
 * on a new thread, waiting up to 30 seconds, or runs it inline. run() only reads the request, URL
 * and Action fields set by Invoque, and it reports back through the objResponse and ErrorInfo
 * fields. The getters read those fields, and getResponseXML parses and caches the document until
 * the next Invoque.
 */
package lib;

import android.util.Log;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class WebServiceKSoap2 implements Runnable {
	/**
	 * Milliseconds run() sleeps after the call returns, before reading the response.
	 */
	public static final Integer SLEEPDATA = 100;
	private String URL;
	private String Action;
	private String NAMESPACE;
	private SoapObject request;
	private Object objResponse;
	private Document doc;
	private Boolean NewThread;
	/**
	 * Set to "!" at construction and to "?" when a call starts, and replaced by run() when an
	 * error occurs.
	 */
	private String ErrorInfo;

	public WebServiceKSoap2(String WebService) {
		URL = WebService;
		NAMESPACE = "http://tempuri.org/";
		NewThread = true;
		ErrorInfo = "!";
	}

	public WebServiceKSoap2(String WebService, Boolean newThread) {
		URL = WebService;
		NAMESPACE = "http://tempuri.org/";
		NewThread = newThread;
		ErrorInfo = "!";
	}

	public WebServiceKSoap2(String WebService, String namespace, Boolean newThread) {
		URL = WebService;
		NAMESPACE = namespace;
		NewThread = newThread;
		ErrorInfo = "!";
	}

	public String getError() {
		return ErrorInfo;
	}

	/**
	 * Returns null when the response is a plain value rather than a complex object.
	 */
	public SoapObject getResponseObject() {
		return (objResponse instanceof SoapObject) ? (SoapObject) objResponse : null;
	}

	public String getResponseString() {
		if (objResponse == null)
			return null;
		if (objResponse instanceof String)
			return (String) objResponse;
		if (!(objResponse instanceof SoapPrimitive))
			return null;
		return ((SoapPrimitive) objResponse).toString();
	}

	public String getResponseErroString() {
		if (objResponse == null)
			return null;
		if (objResponse instanceof String)
			return (String) objResponse;
		if (!(objResponse instanceof SoapPrimitive))
			return null;

		String Text = ((SoapPrimitive) objResponse).toString();
		// For a response containing "<descricaoErro>X</descricaoErro>" the result is "X"; without
		// both tags the whole text is returned.
		int i = Text.indexOf("<descricaoErro>");
		int f = Text.lastIndexOf("</descricaoErro>");
		// Keeps the text between the first opening tag and the last closing tag.
		if ((i >= 0) && (f > 0))
			Text = Text.substring(i + "<descricaoErro>".length(), f);
		return Text;
	}

	// Usado em tipo Object->String
	public Document getResponseXML() throws Exception {
		// The document is parsed once per response; Invoque sets doc back to null so the next
		// response is parsed afresh.
		if ((doc == null) && (objResponse != null))
			doc = xmlUtil.XMLFromString(getResponseString(), xmlUtil.TrataString);
		return doc;
	}

	public String getResponseXMLvalue(String variavel) throws Exception {
		// Returns the text of the first element with the given tag, or null when there is none.
		NodeList value = getResponseXML().getElementsByTagName(variavel);
		if ((value != null) && (value.getLength() > 0))
			return value.item(0).getTextContent();
		return null;
	}

	public boolean getXMLvalueEquals(String variavel, String value) throws Exception {
		String val = getResponseXMLvalue(variavel);
		return (val != null) && val.equals(value);
	}

	public Boolean Invoque(String FuncaoWebService, Dictionary<String, Object> params) {
		try {
			ErrorInfo = "?";
			objResponse = null;
			doc = null;

			Action = NAMESPACE + FuncaoWebService;
			request = new SoapObject(NAMESPACE, FuncaoWebService);

			// The do-while is entered only when size() > 0, so nextElement() always has an element
			// on its first call.
			if ((params != null) && (params.size() > 0)) {
				Enumeration<String> e = params.keys();
				String key;
				do {
					key = e.nextElement();
					request.addProperty(key, params.get(key));
				} while (e.hasMoreElements());
			}

			if (NewThread) {
				Thread t = new Thread(this);
				t.start();
				// After 30 s the wait ends even if the call is still running; the response is then
				// still null and the call counts as failed.
				t.join(30000);
			} else
				run();

			if (objResponse == null) {
				// "?" here means run() neither set a response nor recorded an error within the
				// wait, which is reported as a time-out.
				if (ErrorInfo.equals("?"))
					ErrorInfo = "Time Out";
				return false;
			}
			return true;
		} catch (Exception ex) {
			// Appends to the current message instead of replacing it, so an earlier error from
			// run() is kept.
			ErrorInfo += "\n" + ((ex.getMessage() == null) ? ex.toString() : ex.getMessage());
			return false;
		}
	}

	public void run() {
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.debug = true;
			Log.d(Util.APP, "CALL " + URL + ": " + Action);
			androidHttpTransport.call(Action, envelope);
			Util.Sleep(SLEEPDATA);
			objResponse = envelope.getResponse();
		} catch (SoapFault sf) {
			ErrorInfo = Error.WS1 + sf.faultstring;
		} catch (IOException e) {
			ErrorInfo = Error.WS2 + ((e.getMessage() == null) ? e.toString() : e.getMessage());
		} catch (Exception e) {
			// An HTML page in place of SOAP output is reported as a missing web service, with the
			// URL added.
			if ((e.getMessage() != null) && e.getMessage().contains("START_TAG <html>"))
				ErrorInfo = Error.WS3 + "WebService no encontrado!\n" + URL;
			else
				ErrorInfo = Error.WS3 + ((e.getMessage() == null) ? e.toString() : e.getMessage());
		}
	}
}
