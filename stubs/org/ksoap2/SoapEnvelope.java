// Stand-in for the ksoap2 library (not the real library): only the members this app calls.
package org.ksoap2;

/** SOAP envelope: the version and the body read back by the transport. */
public class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public int version;
    /** After a call: the reply body, a SoapObject or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
