// Stand-in for ksoap2-android (org.ksoap2.SoapEnvelope), which no reachable registry serves.
// Written from this app's callers (lib/WebServiceKSoap2.java): only SOAP 1.1 is used.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The request object (a SoapObject) written into the Body. */
    public Object bodyOut;
    /** What the transport read from the reply Body: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
