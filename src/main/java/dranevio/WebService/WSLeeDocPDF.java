/*
 * Requests a PDF for a document from SOAP operation pWSLeeDocPDF and returns the response's pcPDF
 * text to the caller. The constructor stores the nineteen request values, among them two sets of
 * document keys, the second with Alb-suffixed names. On a worker thread, doInBackground sends them
 * all in a fixed order, keeps the trimmed pcPDF value in pcWSPDF and records failures in plErrWS
 * and pcErrWS. onPostExecute then calls FinalCorrectoPDF or FinalErrorPDF on respuestaWS.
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

public class WSLeeDocPDF extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS=false;
    String pcErrWS="";
    /** Receives the WebService result in onPostExecute. */
    public WSLeeDocPDF.AsyncResponse respuestaWS = null;
    //-----------Variables de entrada
    String pcShURL;
    Activity activity;
    String pcTipo;
    String pcPro;
    int piEmpresa;
    int piDel;
    String pcCli;
    int piDirEnv;
    int piAge;
    String pcFea;
    int piEje;
    String pcSer;
    int piCen;
    int piTer;
    private float pdNum;

    int piEjeAlb;
    String pcSerAlb;
    int piCenAlb;
    int piTerAlb;
    private float pdNumAlb;
    String pcNum;
    //-------------

    //---------Variables de salida
    String pcWSPDF;
    public String NAMESPACE;
    public String SOAP_ACTION;
    //-------------

    public WSLeeDocPDF(String shURL, Activity activity,String cTipo, String cPro, int iEmpresa, int iDel,
                       String cCli, int iDirEnv, int iAge, String cFea, int iEje, String cSer, int iCen,
                       int iTer, float dNum,
                       int iEjeAlb, String cSerAlb, int iCenAlb, int iTerAlb, float dNumAlb, String cNum ) {
        this.pcShURL = shURL;
        this.activity = activity;
        this.pcTipo=cTipo;
        this.pcPro=cPro;
        this.piEmpresa=iEmpresa;
        this.piDel=iDel;
        this.pcCli=cCli;
        this.piDirEnv=iDirEnv;
        this.piAge=iAge;
        this.pcFea=cFea;
        this.piEje=iEje;
        this.pcSer=cSer;
        this.piCen=iCen;
        this.piTer=iTer;
        this.pdNum=dNum;
        this.piEjeAlb=iEjeAlb;
        this.pcSerAlb=cSerAlb;
        this.piCenAlb=iCenAlb;
        this.piTerAlb=iTerAlb;
        this.pdNumAlb=dNumAlb;
        this.pcNum=cNum;
        this.NAMESPACE = MdShared.NAMESPACE;
        this.SOAP_ACTION =MdShared.SOAP_ACTION;

    }

    @Override
    protected Integer doInBackground(String... params) {
        request = new SoapObject(NAMESPACE,"pWSLeeDocPDF");
        esperarXsegundos(1);
        request.addProperty("pcTipo", this.pcTipo);
        request.addProperty("pcPro", this.pcPro);
        request.addProperty("piEmp", this.piEmpresa);
        request.addProperty("piDel", this.piDel);
        // The customer code is passed through MdShared.LPAD with width 10 before sending; the
        // other strings go as given.
        request.addProperty("pcCli", MdShared.LPAD(this.pcCli,10));
        request.addProperty("piDirEnv", this.piDirEnv);
        request.addProperty("piAge", this.piAge);
        request.addProperty("pcFea", this.pcFea);
        request.addProperty("piEje", this.piEje);
        request.addProperty("pcSer", this.pcSer);
        request.addProperty("piCen", this.piCen);
        request.addProperty("piTer", this.piTer);
        // Both float numbers are sent as String.valueOf text, e.g. 25.0f gives "25.0".
        request.addProperty("pdNum", String.valueOf(this.pdNum));
        request.addProperty("piEjeAlb", this.piEjeAlb);
        request.addProperty("pcSerAlb", this.pcSerAlb);
        request.addProperty("piCenAlb", this.piCenAlb);
        request.addProperty("piTerAlb", this.piTerAlb);
        request.addProperty("pdNumAlb", String.valueOf(this.pdNumAlb));
        request.addProperty("pcNum", this.pcNum);
        // SOAP 1.1 envelope in ksoap2's non-.NET mode; the Boolean placed in bodyIn is replaced by
        // the parsed body when call() returns, which the instanceof check below relies on.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            androidHttpTransport.call(SOAP_ACTION + "pWSLeeDocPDF", envelope);
            // Here a SoapFault body also sets a fixed message, so the callback text is the
            // connection prefix followed by that message.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS=true; pcErrWS="No se pudo obtener PDF del documento seleccionado";
            } else {
                SoapObject rs = (SoapObject)envelope.bodyIn;

                // On a body that is exactly a SoapObject, the pcPDF property is read by name,
                // converted with toString and trimmed; a missing property makes getProperty throw,
                // and the generic catch turns that into an error.
                if (rs.getClass()==SoapObject.class){
                    this.pcWSPDF=rs.getProperty("pcPDF").toString().trim();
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


        // The flag is cleared before the error callback; exceptions from FinalErrorPDF are
        // printed, while those from FinalCorrectoPDF are dropped silently.
        if (plErrWS){
            plErrWS=false;

            try{
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorPDF("ERROR EN LA CONEXION "+pcErrWS);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                if (respuestaWS != null) {
                    respuestaWS.FinalCorrectoPDF(pcWSPDF);
                }
            }catch (Exception e){
            }
        }

    }

    /**
     * Sleeps segundos*1000 ms, e.g. 1000 ms for the call in doInBackground; an interruption
     * restores the interrupt flag and ends the wait early.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {

            Thread.currentThread().interrupt();
        }
    }

    /**
     * Caller's listener; the PDF text arrives as the only argument of FinalCorrectoPDF.
     */
    public interface AsyncResponse {
        void FinalCorrectoPDF(String cPdf);
        void FinalErrorPDF(String cError);
    }


}
