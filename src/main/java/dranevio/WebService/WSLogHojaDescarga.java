/*
 * Fetches one SOAP object from the pWSLogHojaDescarga operation on a worker thread and hands it to
 * a listener on the UI thread. doInBackground sends the three integer keys and the date given to
 * the constructor. It then leaves either the tmpLogHojaDescarga object or an error flag and
 * message in fields. onPostExecute reads those fields and calls one of the two AsyncResponse
 * methods. respuestaWS must be set before the task finishes, or the outcome is dropped.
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

public class WSLogHojaDescarga extends AsyncTask<String, Integer, Integer> {

    //Objetos para la llamada al Web Service
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    //Variables de control de error
    boolean plErrWS = false;
    String pcErrWS = "";
    //Parametros de entrada
    Activity activity;
    int piEmp;
    int piDel;
    int piCam;
    private String pcFeaRep;
    String pcShURL;
    //Parametros de salida
     private Documento poDoc;
    public String pcCli;
    /**
     * Passed to FinalCorrectoConsultaDescarga; stays null when the response's tmpLogHojaDescarga
     * is blank, so the listener can receive null on success.
     */
    private SoapObject tmpDescarga;


    public String NAMESPACE;
    public String SOAP_ACTION;
    public AsyncResponse respuestaWS = null;

    public interface AsyncResponse {
        void FinalCorrectoConsultaDescarga(SoapObject loDescarga);
        void FinalErrorConsultaDescarga(String pcError);
    }

    public WSLogHojaDescarga(String lcSH, Activity laEst, int liEmp, int liDel, int liCam, String lcFec) {
        pcShURL      = lcSH;
        activity     = laEst;
        piEmp        = liEmp;
        piDel        = liDel;
        piCam        = liCam;
        pcFeaRep     = lcFec;

        NAMESPACE =MdShared.NAMESPACE;
        SOAP_ACTION=MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... params) {

        request = new SoapObject(NAMESPACE, "pWSLogHojaDescarga");   //Nombre del metodo del servicio
        // Holds the worker thread for 1 * 1000 = 1000 ms; an interrupt ends the wait early and
        // keeps the thread's interrupt flag set.
        esperarXsegundos(1);

        request.addProperty("piEmp",piEmp);
        request.addProperty("piDel",piDel);
        request.addProperty("piCam",piCam);
        request.addProperty("pcFecRep",pcFeaRep);


        //Version de SOAP 1.1
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        //Parametro para instanciar el objeto Soap es la URL
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        // Any exception from the call or from reading the response lands in the catches below,
        // which set plErrWS and pcErrWS. The action is MdShared.SOAP_ACTION followed directly by
        // the method name, with no separator added.
        try {

            //El primer parametro es la accion SOAP
            androidHttpTransport.call(SOAP_ACTION + "pWSLogHojaDescarga", envelope);

            //Vienen con algun tipo de error devuelve un SoapObject Faul en el bodyIn
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);

                //Seteamos la variable para el error
                plErrWS = true;

            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;

                // Only a body whose class is exactly SoapObject is read. A subclass becomes
                // "SoapEnvelope Error", and a body of another type makes the cast above throw into
                // the generic catch.
                if (result.getClass() == SoapObject.class) {
                    if (!result.getProperty("tmpLogHojaDescarga").toString().trim().equals("")) {
                        tmpDescarga = (SoapObject) result.getProperty("tmpLogHojaDescarga");
                    }
                } else {
                    plErrWS = true;   //Seteamos la variable para el error
                    pcErrWS = "SoapEnvelope Error";
                }
            }

        } catch (SoapFault e1) {
            plErrWS = true;
            pcErrWS = String.valueOf(e1.getMessage());
            e1.printStackTrace();
        } catch (Exception e) {
            plErrWS = true;
            // String.valueOf turns a null message into the text "null", so the listener would see
            // "ERROR EN LA CONEXION null".
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();

        }
        androidHttpTransport.reset();

        return null;
    }

    /**
     * Runs on the UI thread once doInBackground returns; success is always null here because
     * doInBackground returns null.
     */
    @Override
    protected void onPostExecute(final Integer success) {


        super.onPostExecute(success);

        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null)
                    respuestaWS.FinalErrorConsultaDescarga("ERROR EN LA CONEXION " + pcErrWS);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            //No hubo error
            try {
                if (respuestaWS != null)
                    respuestaWS.FinalCorrectoConsultaDescarga(tmpDescarga);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }


    //Metodo de Espera
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
