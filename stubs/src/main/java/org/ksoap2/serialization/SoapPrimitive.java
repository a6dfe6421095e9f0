// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapPrimitive), written from this app's
// callers: an element with text only; toString() is that text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
