/*
 * Sends one SOAP call, operation pWSFinReparto, and reports only whether it succeeded. The call
 * carries the five integer keys, the user, the date string and the ten float amounts that the
 * constructor copied into fields, with the namespace and action prefix taken from MdShared. After
 * execute(), doInBackground runs on a worker thread: it builds the request, makes the blocking
 * HTTP call and records any failure in plErrWS and pcErrWS. onPostExecute then runs on the UI
 * thread and uses that flag to choose one AsyncResponse method. respuestaWS must be assigned
 * before the task finishes, or no callback runs.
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

public class WSFinReparto extends AsyncTask<String, Integer,Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Error flag set by doInBackground and read, then cleared, by onPostExecute; it stays false
     * only when the response body is exactly a SoapObject.
     */
    boolean plErrWS=false;
    /**
     * Text appended to the fixed prefix in the error callback; the SoapFault-body branch sets only
     * the flag, so in that case it keeps its current value.
     */
    String pcErrWS="";
    /** Receives the WebService result in onPostExecute. */
    public AsyncResponse respuestaWS = null;
    //-----------Variables de entrada
    String pcShURL;
    Activity activity;
    private int piEmp;
    private int piDel;
    private int piCamion;
    private int piRep1;
    private int piRep2;
    private String pcUsu;
    private String pcFechaReparto;
    private float pdTotCobros;
    private float pdCobEFE;
    private float pdCobTAR;
    private float pdCobMOV;
    private float pdCobTAL;
    private float pdCobPAG;
    private float pdCobTRA;
    private float pdCobPIC;
    private float pdCobOTR;
    private float pdEntregado;
    //-------------

    private boolean plPuede;
    private String pcRes;

    public String NAMESPACE;
    public String SOAP_ACTION;
    /** Constructor con parametros de entrada para pasar al WS **/
    public WSFinReparto(String shURL, Activity activity,
                        int iEmp, int iDel, int iCamion, int iRp1, int iRep2, String cUsu, String cFechaReparto,
                        float dTotCobros, float dCobEFE, float dCobTAR, float dCobMOV, float dCobTAL, float dCobPAG,
                        float dCobTRA, float dCobPIC, float dCobOTR, float dEntregado )
    {
        this.pcShURL = shURL;
        this.activity = activity;
        this.piEmp=iEmp;
        this.piDel=iDel;
        this.piCamion=iCamion;
        this.piRep1=iRp1;
        this.piRep2=iRep2;
        this.pcUsu=cUsu;
        this.pcFechaReparto=cFechaReparto;
        this.pdTotCobros=dTotCobros;
        this.pdCobEFE=dCobEFE;
        this.pdCobTAR=dCobTAR;
        this.pdCobMOV=dCobMOV;
        this.pdCobTAL=dCobTAL;
        this.pdCobPAG=dCobPAG;
        this.pdCobTRA=dCobTRA;
        this.pdCobPIC=dCobPIC;
        this.pdCobOTR=dCobOTR;
        this.pdEntregado=dEntregado;

        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION = MdShared.SOAP_ACTION;


    }

    @Override
    protected Integer doInBackground(String... params) {
        request = new SoapObject(NAMESPACE,"pWSFinReparto");
        // Waits one second on the worker thread before adding properties, so every call takes at
        // least that long.
        esperarXsegundos(1);
        // Properties are serialized in the order they are added, so this sequence is the element
        // order the server receives, with piRep1 and piRep2 last.
        request.addProperty("piEmp", this.piEmp);
        request.addProperty("piDel", this.piDel);
        request.addProperty("piCamion", this.piCamion);
        request.addProperty("pcUsu", this.pcUsu);
        request.addProperty("pcFechaReparto", this.pcFechaReparto);
        // Amounts travel as String.valueOf text, e.g. 12.5f becomes "12.5", while floats of 10^7
        // or more switch to exponent form such as "1.0E7".
        request.addProperty("pdTotCobros", String.valueOf(this.pdTotCobros));
        request.addProperty("pdCobEFE", String.valueOf(this.pdCobEFE));
        request.addProperty("pdCobTAR", String.valueOf(this.pdCobTAR));
        request.addProperty("pdCobMOV", String.valueOf(this.pdCobMOV));
        request.addProperty("pdCobTAL", String.valueOf(this.pdCobTAL));
        request.addProperty("pdCobPAG", String.valueOf(this.pdCobPAG));
        request.addProperty("pdCobTRA", String.valueOf(this.pdCobTRA));
        request.addProperty("pdCobPIC", String.valueOf(this.pdCobPIC));
        request.addProperty("pdCobOTR", String.valueOf(this.pdCobOTR));
        request.addProperty("pdEntregado", String.valueOf(this.pdEntregado));
        request.addProperty("piRep1", this.piRep1);
        request.addProperty("piRep2", this.piRep2);
        // SOAP 1.1 envelope in ksoap2's non-.NET mode; the Boolean placed in bodyIn is replaced by
        // the parsed response body when call() returns, which the instanceof check below relies
        // on.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        // Prefixes every request with an XML declaration stating UTF-8.
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            // The action header is the shared prefix followed by the same operation name used for
            // the request element.
            androidHttpTransport.call(SOAP_ACTION + "pWSFinReparto", envelope);
            // A SoapFault body marks the call as failed; its faultstring is read into a local but
            // not copied into pcErrWS.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS=true;
            } else {
                SoapObject rs = (SoapObject)envelope.bodyIn;

                // Success requires the body's runtime class to be exactly SoapObject, and any
                // other class is reported as "SoapEnvelope Error"; no response fields are read on
                // success.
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
        // The returned value is unused; onPostExecute receives null and works from the fields
        // instead.
        return null;

    }

    @Override
    protected void onPostExecute(Integer aVoid) {
        super.onPostExecute(aVoid);
        // Clears the flag, then passes the prefix plus pcErrWS to FinalErrorFinReparto; an
        // exception thrown by the listener is caught and printed.
        if (plErrWS){
            plErrWS=false;
            try{
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorFinReparto("ERROR EN LA CONEXION "+pcErrWS);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Exceptions from FinalCorrectoFinReparto are caught and dropped without logging.
            try{
                if (respuestaWS != null){
                    respuestaWS.FinalCorrectoFinReparto();
                }
            }catch (Exception e){
            }
        }


    }

    /**
     * Blocks the calling thread for segundos*1000 ms, e.g. 1 gives 1000 ms; if interrupted, it
     * restores the thread's interrupt flag and returns early instead of throwing.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {

            Thread.currentThread().interrupt();
        }
    }

    /**
     * Caller's listener; after each run, one of these methods is called on the UI thread when
     * respuestaWS is set.
     */
    public interface AsyncResponse {
        void FinalCorrectoFinReparto();
        void FinalErrorFinReparto(String cError);
    }

}
