/*
 * Calls the "pWSCambiaDocLog" SOAP 1.1 operation off the UI thread for one Documento, sending
 * piEmp, piDel, piCam and piCamDes from the constructor together with key fields read from the
 * document. doInBackground derives pcPrc and pcTip from the document's type code and sends the
 * request. It then stores either the trimmed second property of the reply in pcRes or an error
 * flag and message. onPostExecute then runs on the UI thread and passes one of them to respuestaWS
 * if it is set.
 */
package dranevio.WebService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import dranevio.beans.Documento;
import dranevio.beans.MdShared;

public class WSCambiaDocLog extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    String pcRes;
    boolean plErrWS = false;
    String pcErrWS = "";
    public AsyncResponse respuestaWS = null;
    String pcShURL;
    Activity activity;
    int piEmp;
    int piDel;
    int piCam;
    int piCamDes;
    int piTer;
    String pcPrc;
    float pdDoc;
    private Documento poDoc;
    SoapObject tmpCamiones;
    public String NAMESPACE;
    public String SOAP_ACTION;

    public WSCambiaDocLog(String tcShURL, Activity appActivity, int piEmpresa, int piDel, int piCam, int piCamDes, Documento oDoc){
        this.pcShURL = tcShURL;
        this.activity = appActivity;
        this.piEmp = piEmpresa;
        this.piDel = piDel;
        this.piCam = piCam;
        this.piCamDes = piCamDes;
        this.poDoc = oDoc;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        this.request = new SoapObject(NAMESPACE, "pWSCambiaDocLog");
        esperarXsegundos(1);
        String pcTip = "F";
        // Maps getPcTip() to the two codes sent. "N" gives pcPrc "N" and pcTip "F"; "A" gives "F"
        // and "A"; "F" gives "F" and "F"; any other code leaves pcPrc null and pcTip "F". poDoc
        // and getPcTip() must not be null, since these calls sit outside the try.
        if (poDoc.getPcTip().equals("N")) { pcPrc="N"; }
        if (poDoc.getPcTip().equals("A")||poDoc.getPcTip().equals("F")) { pcPrc="F"; }
        if (poDoc.getPcTip().equals("A")) { pcTip="A"; }
        poDoc.getPiTer();

        this.request.addProperty("pcPrc", pcPrc);
        this.request.addProperty("pcTip", pcTip);
        this.request.addProperty("piEmp", this.piEmp);
        this.request.addProperty("piDel", this.piDel);
        // piDLM carries the same value as piDel.
        this.request.addProperty("piDLM", this.piDel);
        this.request.addProperty("piEje", this.poDoc.getPiEje());
        this.request.addProperty("pcSer", this.poDoc.getPcSer());
        this.request.addProperty("piCen", this.poDoc.getPiCen());
        this.request.addProperty("piTer", this.poDoc.getPiTer());
        // The document number is sent as its String.valueOf text rather than as a typed value.
        this.request.addProperty("pdDoc", String.valueOf(this.poDoc.getPdNum()));
        // piCam and piCamDes come from the constructor, while route and order come from the
        // document.
        this.request.addProperty("piCam", this.piCam);
        this.request.addProperty("piCamDes", this.piCamDes);
        this.request.addProperty("piRut", this.poDoc.getPiRut());
        this.request.addProperty("piOrd", this.poDoc.getPiOrd());

        this.envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(this.request);

        this.androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        this.androidHttpTransport.debug = false;
        try {
            this.androidHttpTransport.call(SOAP_ACTION + "pWSCambiaDocLog", envelope);
            // A fault body raises only the flag; pcErrWS stays empty, so the listener sees just
            // the prefix.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
            } else {
                SoapObject result = (SoapObject) this.envelope.bodyIn;
                // This is an exact class comparison, so any SoapObject subclass in the response
                // counts as an error.
                if( result.getClass() == SoapObject.class ){
                    // Takes the second property (index 1), trimmed. Any exception here goes to the
                    // generic catch and becomes an error.
                    pcRes = result.getProperty(1).toString().trim();
                } else{
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        } catch (SoapFault er) {
            this.plErrWS = true;
            this.pcErrWS = String.valueOf(er.getMessage());
            er.printStackTrace();
        } catch (Exception e) {
            this.plErrWS = true;
            this.pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // Runs after both a normal reply and a caught exception.
        this.androidHttpTransport.reset();
        // The return value is unused; the outcome travels only through pcRes, plErrWS and pcErrWS.
        return null;
    }
    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (this.plErrWS) {
            // Cleared before the listener runs.
            this.plErrWS = false;
            try{
                if (this.respuestaWS != null){
                    this.respuestaWS.FinalErrorCambiaDoc("ERROR EN LA CONEXION "+this.pcErrWS);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            try{
                if (this.respuestaWS != null) {
                    // pcRes is always set on this path, because every branch that leaves it unset
                    // raises the error flag.
                    this.respuestaWS.FinalCorrectoCambiaDoc(this.pcRes);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Sleeps tiSeg * 1000 ms. On interrupt it returns early and sets the thread's interrupt flag
     * again.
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
     * Listener for the result. At most one method is called per run, and only when respuestaWS is
     * non-null.
     */
    public interface AsyncResponse {
        void FinalCorrectoCambiaDoc(String result);
        void FinalErrorCambiaDoc(String result);
    }
}
