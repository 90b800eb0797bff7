/*
 * Calls the "pWSConsultaEnvases" SOAP 1.1 operation off the UI thread with piEmp, piDel, pcCli,
 * piDE and pcFil from the constructor. It adds the document's key fields only when the document's
 * type code is "N". doInBackground resets those fields, fills the request and sends it, then keeps
 * the reply's "tmpArts" element in tmpEnv or records an error. onPostExecute runs afterwards on
 * the UI thread and calls one listener method when respuestaWS is set.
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

public class WSConsultaEnvases extends AsyncTask<String, Integer, Integer> {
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
    /**
     * pcCli is public and is read in doInBackground, so a value assigned after the constructor but
     * before execution is the one sent.
     */
    int piDel;public String pcCli;
    int piDE;
    String pcFil;

    private boolean plNE;
    private int piEje;
    private int piTer;
    private int piCen;
    private float pdNum;
    private String pcSer;
    /**
     * Holds the "tmpArts" element of the reply; it stays null when that element is blank.
     */
    private SoapObject tmpEnv;
    String pcPrc;

    private Documento poDoc;
    public String NAMESPACE;
    public String SOAP_ACTION;


    public WSConsultaEnvases(String tcShURL, Activity appActivity, int piEmpresa, int piDel, String pcCli, int piDE, String pcFil, Documento loDoc){
        this.pcShURL = tcShURL;
        this.activity = appActivity;
        this.piEmp = piEmpresa;
        this.piDel = piDel;
        this.pcCli = pcCli;
        this.piDE = piDE;
        this.pcFil = pcFil;
        this.poDoc = loDoc;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        this.request = new SoapObject(NAMESPACE, "pWSConsultaEnvases");
        esperarXsegundos(1);
        // Defaults sent for any type other than "N": plNE false, the numbers 0, pcSer empty, and
        // pdNum as "0.0".
        this.plNE = false;
        this.piEje = 0;
        this.piTer = 0;
        this.piCen = 0;
        this.pdNum = 0;
        this.pcSer = "";
        // poDoc and getPcTip() must be non-null here, since this runs outside the try.
        if (poDoc.getPcTip().equals("N")) {
            plNE = true; this.piEje = this.poDoc.getPiEje();
            this.piTer = this.poDoc.getPiTer();this.piCen = this.poDoc.getPiCen();
            this.pdNum = this.poDoc.getPdNum();
            this.pcSer = this.poDoc.getPcSer();
        }

        this.request.addProperty("piEmp", this.piEmp);
        this.request.addProperty("piDel", this.piDel);
        this.request.addProperty("pcCli", this.pcCli);
        this.request.addProperty("piDE", this.piDE);
        this.request.addProperty("pcFil", this.pcFil);
        // plNE is true exactly when the document fields below were filled from poDoc.
        this.request.addProperty("plNE",plNE);
        this.request.addProperty("piEje",this.piEje);
        this.request.addProperty("pcSer",this.pcSer);
        // pdNum is a float sent as text, e.g. 12.5f becomes "12.5".
        this.request.addProperty("pdNum",String.valueOf(this.pdNum));
        this.request.addProperty("piTer", this.piTer);
        this.request.addProperty("piCen", this.piCen);

        this.envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(this.request);
        this.androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        this.androidHttpTransport.debug = false;
        try {
            this.androidHttpTransport.call(SOAP_ACTION + "pWSConsultaEnvases", envelope);
            // A fault body raises only the flag and leaves pcErrWS empty.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
            } else {
                SoapObject result = (SoapObject) this.envelope.bodyIn;
                // This is an exact class comparison, so any SoapObject subclass is reported as an
                // error.
                if( result.getClass() == SoapObject.class ){
                    // A blank "tmpArts" leaves tmpEnv null, so a successful reply with nothing in
                    // it reaches the listener as null. A non-blank value that is not a SoapObject
                    // fails the cast and is reported through the catch as an error.
                    if (!result.getProperty("tmpArts").toString().trim().equals("")) {
                        tmpEnv = (SoapObject) result.getProperty("tmpArts");
                    }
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
        // The return value is unused; the outcome reaches onPostExecute only through tmpEnv,
        // plErrWS and pcErrWS.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (this.plErrWS) {
            this.plErrWS = false;
            try{
                if (this.respuestaWS != null) {
                    this.respuestaWS.FinalErrorConsulta("ERROR EN LA CONEXION "+this.pcErrWS);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            try{
                if (this.respuestaWS != null){
                    // The listener must accept a null tmpEnv here.
                    this.respuestaWS.FinalCorrectoConsulta(this.tmpEnv);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sleeps tiSeg * 1000 ms. An interrupt ends the wait early and restores the thread's interrupt
     * flag.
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
        void FinalCorrectoConsulta(SoapObject tmpEnv);
        void FinalErrorConsulta(String result);
    }
}
