/*
 * Posts the pWSLogGrabaModiCli SOAP operation with two integer keys, pcCli, piDE and eight text
 * fields. It reports the service's trimmed text reply to a listener on the UI thread. The
 * constructor stores the values, and doInBackground sends them after a one-second pause and fills
 * either pcRes or the error flag and message. onPostExecute then calls FinalCorrectoGrabaCli or
 * FinalErrorGrabaCli from those fields.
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

public class WSModiCli extends AsyncTask<String, Integer, Integer> {

    //Objetos para la llamada al Web Service
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    //Variables de control de error
    boolean plErrWS = false;
    String pcErrWS = "";
    /**
     * Reply passed to FinalCorrectoGrabaCli; taken from the second response property and trimmed,
     * null until then.
     */
    private String pcRes;
    private boolean plPuede;
    //Parametros de entrada
    Activity activity;
    String pcShURL;
    private int piEmp;
    private int piDel;
    private String pcCli;
    private int piDE;
    private String pcTlf1;
    private String pcTlf2;
    private String pcDiasC;
    private String pcDiasR;
    private String pcManI;
    private String pcManF;
    private String pcTarI;
    private String pcTarF;

    public String NAMESPACE;
    public String SOAP_ACTION;
    /**
     * Must be set before the task completes; a null listener means neither callback runs.
     */
    public AsyncResponse respuestaWS = null;

    public interface AsyncResponse {
        void FinalCorrectoGrabaCli(String pcRes);
        void FinalErrorGrabaCli(String pcError);
    }

    public WSModiCli(String lcSH, Activity laEst, int liEmp, int liDel, String lcCli, int liDE, String  lcTlf1, String  lcTlf2, String  lcDiasC, String  lcDiasR, String  lcManI, String  lcManF, String  lcTarI, String  lcTarF) {
        pcShURL      = lcSH;
        activity      = laEst;
        piEmp        = liEmp;
        piDel        = liDel;
        pcCli        = lcCli;
        piDE        = liDE;
        pcTlf1       =  lcTlf1;
        pcTlf2       =  lcTlf2;
        pcDiasC      =  lcDiasC;
        pcDiasR      =  lcDiasR;
        pcManI       =  lcManI;
        pcManF       =   lcManF;
        pcTarI       =  lcTarI;
        pcTarF       =  lcTarF;

        NAMESPACE =MdShared.NAMESPACE;
        SOAP_ACTION=MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... params) {

        request = new SoapObject(NAMESPACE, "pWSLogGrabaModiCli");   //Nombre del metodo del servicio
        // Waits 1000 ms on the worker thread before the properties are added.
        esperarXsegundos(1);

        request.addProperty("piEmp",piEmp);
        request.addProperty("piDel",piDel);
        // Only pcCli is reshaped, through MdShared.LPAD with width 10; every other value is sent
        // unchanged under its field name.
        request.addProperty("pcCli",MdShared.LPAD(pcCli,10));
        request.addProperty("piDE",piDE);
        request.addProperty("pcTlf1",pcTlf1);
        request.addProperty("pcTlf2",pcTlf2);
        request.addProperty("pcDiasC",pcDiasC);
        request.addProperty("pcDiasR",pcDiasR);
        request.addProperty("pcManI",pcManI);
        request.addProperty("pcManF",pcManF);
        request.addProperty("pcTarI",pcTarI);
        request.addProperty("pcTarF",pcTarF);

        //Version de SOAP 1.1
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = false;
        envelope.bodyIn = true;
        // bodyIn holds a placeholder until call() stores the parsed response in it.
        envelope.setOutputSoapObject(request);

        //Parametro para instanciar el objeto Soap es la URL
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        // The action sent is MdShared.SOAP_ACTION with the method name appended directly.
        // Exceptions from the call or from reading the reply go to the catches, never out of
        // doInBackground.
        try {

            //El primer parametro es la accion SOAP
            androidHttpTransport.call(SOAP_ACTION + "pWSLogGrabaModiCli", envelope);

            //Vienen con algun tipo de error devuelve un SoapObject Faul en el bodyIn
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);

                // A fault body clears all stored inputs to 0 or "" before flagging the error.
                piEmp =0;
                piDel =0;
                pcCli ="";
                piDE =0;
                pcTlf1  ="";
                pcTlf2  ="";
                pcDiasC ="";
                pcDiasR ="";
                pcManI  ="";
                pcManF  ="";
                pcTarI  ="";
                pcTarF  ="";

                //Seteamos la variable para el error
                plErrWS = true;

            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;

                // Only an exact SoapObject is read, and a subclass is reported as "SoapEnvelope
                // Error". Any exception from the getProperty(1) lookup below, which reads the
                // second child, falls into the generic catch.
                if (result.getClass() == SoapObject.class) {

                    pcRes = result.getProperty(1).toString().trim();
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
            // A null exception message is stored as the text "null" by String.valueOf.
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();

        }
        // Runs after the success path and after either catch.
        androidHttpTransport.reset();

        return null;
    }

    /**
     * Executes on the UI thread with success always null, since doInBackground returns null.
     */
    @Override
    protected void onPostExecute(final Integer success) {
        //Instruccion que se va a ejecutar una vez que se termine de hacer la llamada al servicio y reciba datos

        super.onPostExecute(success);

        // Error path: the flag is reset, then the listener gets the prefixed text, e.g. pcErrWS
        // "SoapEnvelope Error" becomes "ERROR EN LA CONEXION SoapEnvelope Error".
        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null)
                    respuestaWS.FinalErrorGrabaCli("ERROR EN LA CONEXION " + pcErrWS);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            //No hubo error
            try {
                // Exceptions from FinalCorrectoGrabaCli are caught and dropped without printing.
                if (respuestaWS != null)
                    respuestaWS.FinalCorrectoGrabaCli(pcRes);
            } catch (Exception e2) {
            }
        }

    }

    //Metodo de Espera
    private void esperarXsegundos(int segundos) {
        // The sleep length is segundos * 1000 ms; an interrupt cuts it short and re-sets the
        // interrupt flag.
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
