// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope), written from
// this app's callers: holds the request SoapObject and hands back the reply's result element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Parameters are written in the method's namespace, as .NET (ASMX) services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first element child of the Body's first element (for .NET, &lt;MethodResult&gt;): a
     * SoapPrimitive when it holds only text, else a SoapObject; null when there is none.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject response = (SoapObject) bodyIn;
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }
}
