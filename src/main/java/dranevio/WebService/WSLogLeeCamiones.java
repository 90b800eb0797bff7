/*
 * Fetches the tmpCamiones object from the pwsLogLeeCamiones SOAP operation on a worker thread and
 * returns it to a listener on the UI thread. The constructor keeps the URL and three integer keys.
 * doInBackground sends them after a one-second pause and stores either the result or an error flag
 * and message. onPostExecute turns those fields into a call to FinalCorrectoLeeCamiones or
 * FinalErrorLeeCamiones.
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

public class WSLogLeeCamiones extends AsyncTask<String, Integer, Integer> {

    //Objetos para la llamada al Web Service
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    //Variables de control de error
    boolean plErrWS = false;
    String pcErrWS = "";

    //Parametros de entrada
    Activity activity;
    int piEmpresa;
    int piDel;
    int piCam;

    String pcShURL;

    int piTer;
    float  pdDoc;
    String pcSer;
    String pcTip;
    int piCen;

    public String NAMESPACE;
    public String SOAP_ACTION;
    public WSLogLeeCamiones.AsyncResponse respuestaWS = null;

    public interface AsyncResponse {
        void FinalCorrectoLeeCamiones(SoapObject loCam);
        void FinalErrorLeeCamiones(String pcError);
    }
    /**
     * Stays null unless the response carries a non-blank tmpCamiones property;
     * FinalCorrectoLeeCamiones receives whatever it holds, null included.
     */
    SoapObject tmpCamiones;

    public WSLogLeeCamiones(String lcSH, Activity laEst, int liEmp, int liDel, int liCam) {
        pcShURL      = lcSH;
        activity     = laEst;
        // Kept as piEmpresa but sent on the wire under the name piEmp.
        piEmpresa      = liEmp;
        piDel        = liDel;
        piCam        = liCam;
        NAMESPACE =MdShared.NAMESPACE;
        SOAP_ACTION=MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... params) {

        request = new SoapObject(NAMESPACE, "pwsLogLeeCamiones");   //Nombre del metodo del servicio
        esperarXsegundos(1);

        request.addProperty("piEmp",piEmpresa);
        request.addProperty("piDel",piDel);
        request.addProperty("piCam",piCam);

        //Version de SOAP 1.1
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = false;
        // A placeholder until call() parses the reply into bodyIn; the instanceof and class checks
        // below read that parsed body.
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        //Parametro para instanciar el objeto Soap es la URL
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        // Network, fault and cast failures inside this block all end in the two catches, so the
        // worker never throws. The SOAP action is the MdShared prefix with the method name
        // appended directly.
        try {

            //El primer parametro es la accion SOAP
            androidHttpTransport.call(SOAP_ACTION + "pwsLogLeeCamiones", envelope);

            //Vienen con algun tipo de error devuelve un SoapObject Faul en el bodyIn
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);

                //Seteamos la variable para el error
                plErrWS = true;

            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;

                if (result.getClass() == SoapObject.class) {
                    // An empty or whitespace-only tmpCamiones is not an error: the success
                    // callback still runs, with tmpCamiones left null.
                    if (!result.getProperty("tmpCamiones").toString().trim().equals("")) {
                        tmpCamiones = (SoapObject) result.getProperty("tmpCamiones");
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
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();

        }
        // Reached on success and after either catch.
        androidHttpTransport.reset();

        return null;
    }

    @Override
    protected void onPostExecute(final Integer success) {


        super.onPostExecute(success);

        // plErrWS is cleared first. The listener then gets the prefix plus pcErrWS, e.g. a message
        // "timeout" becomes "ERROR EN LA CONEXION timeout".
        if (plErrWS) {
            plErrWS = false;
            try {
                // A null listener skips the callback, and any exception it throws is printed and
                // stops here.
                if (respuestaWS != null)
                    respuestaWS.FinalErrorLeeCamiones("ERROR EN LA CONEXION " + pcErrWS);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            //No hubo error
            try {
                if (respuestaWS != null)
                    respuestaWS.FinalCorrectoLeeCamiones(tmpCamiones);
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
