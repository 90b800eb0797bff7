/*
 * Calls the "pWSActuDoc" SOAP 1.1 operation off the UI thread with the document key fields and
 * action given to the constructor, and hands the outcome to an optional listener. The constructor
 * only stores values and copies NAMESPACE and SOAP_ACTION from MdShared. doInBackground builds and
 * sends the request, then leaves either pcRes or the error flag and message in fields.
 * onPostExecute, which AsyncTask runs on the UI thread afterwards, reads those fields to pick the
 * listener method. respuestaWS has to be assigned before the task finishes, or the result is
 * dropped.
 */
package dranevio.WebService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import dranevio.beans.MdShared;

public class WSActuDoc extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    private String pcRes;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, where AsyncTask
     * makes those writes visible. onPostExecute clears the flag after reading it.
     */
    boolean plErrWS = false;
    String pcErrWS = "";
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    private String pcProceso;
    private String pcAlbFra;
    private int piEmp;
    private int piDel;
    private int piEje;
    private String pcSer;
    private int piCen;
    private int piTer;
    private double pdNum;
    private int piLinea;
    private int piSubLinea;
    private String pcAccion;
    private double pdLongitud;
    private double pdLatitud;
    public String NAMESPACE;
    public String SOAP_ACTION;

    private boolean plPuede;

    public WSActuDoc(String tcShURL, Activity appActivity, String tcProceso, String pcAlbFra, int piEmp, int piDel, int piEje, String pcSer, int piCen, int piTer, double pdNum, int piLinea, int piSubLinea, String pcAccion, double pdLongitud, double pdLatitud) {
        this.pcShURL = tcShURL;
        this.activity = appActivity;
        this.pcProceso = tcProceso;
        this.pcAlbFra = pcAlbFra;
        this.piEmp = piEmp;
        this.piDel = piDel;
        this.piEje = piEje;
        this.pcSer = pcSer;
        this.piCen = piCen;
        this.piTer = piTer;
        this.pdNum = pdNum;
        this.piLinea = piLinea;
        this.piSubLinea = piSubLinea;
        this.pcAccion = pcAccion;
        this.pdLongitud = pdLongitud;
        this.pdLatitud = pdLatitud;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        this.request = new SoapObject(NAMESPACE, "pWSActuDoc");
        // Blocks the worker thread for 1000 ms before any property is added or the call is made.
        esperarXsegundos(1);

        this.request.addProperty("pcProceso", this.pcProceso);
        this.request.addProperty("pcAlbFra", this.pcAlbFra);
        this.request.addProperty("piEmp", this.piEmp);
        this.request.addProperty("piDel", this.piDel);
        this.request.addProperty("piEje", this.piEje);
        this.request.addProperty("pcSer", this.pcSer);
        this.request.addProperty("piCen", this.piCen);
        this.request.addProperty("piTer", this.piTer);
        // pdNum goes as text, not as a typed number: 125 becomes "125.0".
        this.request.addProperty("pdNum", String.valueOf(this.pdNum));
        this.request.addProperty("piLinea", this.piLinea);
        this.request.addProperty("piSubLinea", this.piSubLinea);
        this.request.addProperty("pcAccion", this.pcAccion);

        this.envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(this.request);

        this.androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        this.androidHttpTransport.debug = false;
        try {
            // The SOAPAction is SOAP_ACTION with the operation name appended.
            this.androidHttpTransport.call(SOAP_ACTION + "pWSActuDoc", envelope);
            // A fault body raises the flag without setting pcErrWS, so the listener gets the
            // prefix followed by an empty message.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
            } else {
                SoapObject result = (SoapObject) this.envelope.bodyIn;
                // This is an exact class comparison, so a response of any SoapObject subclass is
                // treated as an error.
                if( result.getClass() == SoapObject.class ){
                    // Index 1 is the second property of the response. Any exception here lands in
                    // the generic catch below and is reported as an error.
                    pcRes = result.getProperty(1).toString().trim();
                } else{
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        } catch (SoapFault er) {
            this.plErrWS = true;
            // String.valueOf turns a null message into the text "null".
            this.pcErrWS = String.valueOf(er.getMessage());
            er.printStackTrace();
        } catch (Exception e) {
            this.plErrWS = true;
            this.pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // Runs after both a normal reply and a caught exception.
        this.androidHttpTransport.reset();
        // The return value is unused; the outcome reaches onPostExecute only through pcRes,
        // plErrWS and pcErrWS.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (this.plErrWS) {
        this.plErrWS = false;
            try{
                if (this.respuestaWS != null){
                    this.respuestaWS.FinalErrorActuDoc("ERROR EN LA CONEXION "+this.pcErrWS);
                }
            } catch (Exception ef){
                ef.printStackTrace();
            }
        } else {
            try{
                if (this.respuestaWS != null){
                    // Exceptions thrown by the listener on this path are swallowed without a
                    // trace.
                    this.respuestaWS.FinalCorrectoActuDoc(this.pcRes);
                }
            } catch (Exception ef){
            }
        }
    }

    /**
     * Sleeps tiSeg * 1000 ms. An interrupt ends the wait early, and the flag is set again so later
     * blocking calls on this thread still see it.
     */
    private void esperarXsegundos(int tiSeg) {
        try {
            Thread.sleep(tiSeg*1000);
        } catch (InterruptedException e) {
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Listener for the result. Per run at most one of these is called, and only when respuestaWS
     * is non-null.
     */
    public interface AsyncResponse {
        void FinalCorrectoActuDoc(String result);
        void FinalErrorActuDoc(String result);
    }
}
