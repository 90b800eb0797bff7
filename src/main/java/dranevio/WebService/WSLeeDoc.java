/*
 * Fetches the detail of one document from SOAP operation pWSLeeDocu and hands three result objects
 * back to the caller. The constructor stores the document keys and a type code. On a worker
 * thread, doInBackground sends them, keeps the three returned SoapObject properties in fields and
 * records failures in plErrWS and pcErrWS. onPostExecute then passes respuestaWS either the three
 * objects, any of which may be null, or an error text.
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

public class WSLeeDoc extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS=false;
    String pcErrWS="";
    /** Receives the WebService result in onPostExecute. */
    public WSLeeDoc.AsyncResponse respuestaWS = null;
    //-----------Variables de entrada
    String pcShURL;
    Activity activity;
    int piEmpresa;
    int piDel;
    int piEje;
    String pcSer;
    int piCen;
    int piTer;
    float pdDoc;
    String pcTip;
    //-------------

    //---------Variables de salida
    SoapObject tmpLinVta;
    SoapObject tmpLVTRZ;
    SoapObject tmpLinEnv;
    public String NAMESPACE;
    public String SOAP_ACTION;
    //-------------

    public WSLeeDoc(String shURL, Activity activity,int Empresa, int iDel,
                    int iEje, String pSer, int pCen, int pNumCli, float pNumFac, String pTip ) {
        this.pcShURL = shURL;
        this.activity = activity;
        this.piEmpresa=Empresa;
        this.piDel=iDel;
        this.piEje=iEje;
        this.pcSer=pSer;
        this.piCen=pCen;
        // pNumCli is kept as piTer and pNumFac as pdDoc, the names under which they are sent.
        this.piTer=pNumCli;
        this.pdDoc=pNumFac;
        this.pcTip=pTip;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION =MdShared.SOAP_ACTION;

    }

    @Override
    protected Integer doInBackground(String... params) {
        request = new SoapObject(NAMESPACE,"pWSLeeDocu");
        esperarXsegundos(1);
        request.addProperty("piEmp", this.piEmpresa);
        request.addProperty("piDel", this.piDel);
        request.addProperty("piEje", this.piEje);
        request.addProperty("pcSer", this.pcSer);
        request.addProperty("piCen", this.piCen);
        request.addProperty("piTer", this.piTer);
        // The float number travels as String.valueOf text, e.g. 1234.0f gives "1234.0".
        request.addProperty("pdDoc", String.valueOf(this.pdDoc));
        request.addProperty("pcTip", this.pcTip);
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
            androidHttpTransport.call(SOAP_ACTION + "pWSLeeDocu", envelope);
            // A SoapFault body sets only the flag, leaving pcErrWS at its current value for the
            // error message.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS=true;
            } else {
                SoapObject rs = (SoapObject)envelope.bodyIn;

                if (rs.getClass()==SoapObject.class){
                    // Each property is read by name; one whose text trims to empty is skipped and
                    // its field stays null, while a non-empty one is cast to SoapObject. A missing
                    // property makes getProperty throw and a non-SoapObject value fails the cast,
                    // and the generic catch turns either into an error.
                    if (!rs.getProperty("tmpLinVta").toString().trim().equals("")){
                        tmpLinVta= (SoapObject) rs.getProperty("tmpLinVta");
                    }
                    if (!rs.getProperty("tmpLVTRZ").toString().trim().equals("")){
                        tmpLVTRZ= (SoapObject) rs.getProperty("tmpLVTRZ");
                    }
                    if (!rs.getProperty("tmpLinEnv").toString().trim().equals("")){
                        tmpLinEnv= (SoapObject) rs.getProperty("tmpLinEnv");
                    }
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
        // Clears the flag and reports the prefixed message; listener exceptions are caught and
        // printed.
        if (plErrWS){
            plErrWS=false;

            try{
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorLeeDoc("ERROR EN LA CONEXION "+pcErrWS);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                if (respuestaWS != null) {
                    // The objects are passed in the order tmpLinVta, tmpLVTRZ, tmpLinEnv, matching
                    // the interface parameters.
                    respuestaWS.FinalCorrectoLeeDoc(tmpLinVta,tmpLVTRZ,tmpLinEnv);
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
        void FinalCorrectoLeeDoc(SoapObject tmpLinVta, SoapObject tmpLVTRZ, SoapObject tmpLinEnv);
        void FinalErrorLeeDoc(String cError);
    }


}
