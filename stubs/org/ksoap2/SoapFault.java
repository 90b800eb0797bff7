// Stand-in for the ksoap2 library (not the real library): a SOAP 1.1 Fault of a reply body.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring == null ? "SoapFault " + faultcode : faultstring;
    }
}
