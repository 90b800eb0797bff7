/*
 * Sends SOAP operation pWSGeneraRectificativa with the identifying fields of one Documento and the
 * numbers of a list of LineaVta lines, then reports success or failure. The constructor stores
 * references to the Documento and the list, and doInBackground reads both later on a worker
 * thread. Any change made to them before that point is therefore what gets sent. doInBackground
 * builds the nested request, makes the HTTP call and records failures in plErrWS and pcErrWS;
 * onPostExecute then calls FinalCorrectoGrabaRec or FinalErrorGrabaRec on respuestaWS.
 */
package dranevio.WebService;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import dranevio.beans.Documento;
import dranevio.beans.LineaVta;
import dranevio.beans.MdShared;

public class WSGeneraRectificativa extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS=false;
    String pcErrWS="";
    /** Receives the WebService result in onPostExecute. */
    public AsyncResponse respuestaWS = null;
    //-----------Variables de entrada
    String pcShURL;
    Activity activity;
    int piEmp,piDel;
    private Documento poDoc; //Referencia al objeto documento

    private ArrayList<LineaVta> tmpLins; //Lineas rectificadas para generar las rectificativas
    /**
     * Container element for the line rows, built in doInBackground and attached to the request as
     * tmpLins.
     */
    SoapObject tmpLinVta;
    SoapObject requestENVROW;

    public String NAMESPACE;
    public String SOAP_ACTION;
    //-------------

    public WSGeneraRectificativa(String shURL, Activity activity,
                                 int iEmp, int iDel, Documento oDoc, ArrayList<LineaVta> pTmpLineas) {
        this.pcShURL = shURL;
        this.activity = activity;
        this.piEmp=iEmp;
        this.piDel=iDel;
        this.poDoc=oDoc;
        this.tmpLins=pTmpLineas;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION =MdShared.SOAP_ACTION;

    }

    @Override
    protected Integer doInBackground(String... params) {
        request = new SoapObject(NAMESPACE,"pWSGeneraRectificativa");
        esperarXsegundos(1);

        tmpLinVta = new SoapObject(MdShared.NAMESPACE, "pWSGeneraRectificativa_tmpLinsParam");
        for(int i=0;i<tmpLins.size();i++) {
            requestENVROW = new SoapObject(MdShared.NAMESPACE, "pWSGeneraRectificativa_tmpLinsRow");
            requestENVROW.addProperty("tmpiNLin",  tmpLins.get(i).getPiLin());
            tmpLinVta.addProperty("tmpLinsRow", requestENVROW);
        }

        request.addProperty("piEmp", this.piEmp);
        request.addProperty("piDel", this.piDel);
        // The document is identified by these five poDoc getters; pdNum is sent as String.valueOf
        // text, e.g. 150.0f gives "150.0".
        request.addProperty("piEje", this.poDoc.getPiEje());
        request.addProperty("pcSer", this.poDoc.getPcSer());
        request.addProperty("piTer", this.poDoc.getPiTer());
        request.addProperty("piCen", this.poDoc.getPiCen());
        request.addProperty("pdNum", String.valueOf(this.poDoc.getPdNum()));
        // The nested container is added after the scalar keys, which fixes its position in the
        // serialized request.
        request.addProperty("tmpLins", tmpLinVta);

        // SOAP 1.1 envelope in ksoap2's non-.NET mode; the preset Boolean in bodyIn is replaced by
        // the parsed body when call() returns.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(SOAP_ACTION + "pWSGeneraRectificativa", envelope);
            // A SoapFault body sets only the flag, and a body whose class is not exactly
            // SoapObject also counts as a failure.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS=true;
            } else {
                SoapObject rs = (SoapObject)envelope.bodyIn;

                if (rs.getClass()==SoapObject.class){
                }else{
                    plErrWS=true;
                    pcErrWS="SoapEnvelope Error";
                }
            }
        } catch (SoapFault e) {
            plErrWS=true;
            pcErrWS=String.valueOf(e.getMessage());
            e.printStackTrace();

        } catch (Exception e) {
            plErrWS=true;
            pcErrWS=String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer aVoid) {
        super.onPostExecute(aVoid);
        // Clears the flag before invoking the listener; exceptions thrown by either callback are
        // caught and printed.
        if (plErrWS){
            plErrWS=false;
            try{
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorGrabaRec("ERROR EN LA CONEXION "+pcErrWS);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                if (respuestaWS != null) {
                    respuestaWS.FinalCorrectoGrabaRec();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Sleeps segundos*1000 ms; an interruption restores the interrupt flag and ends the wait
     * early.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {

            Thread.currentThread().interrupt();
        }
    }

    /**
     * Caller's listener, notified on the UI thread when respuestaWS is set.
     */
    public interface AsyncResponse {
        void FinalCorrectoGrabaRec();
        void FinalErrorGrabaRec(String cError);
    }


}
