/*
 * Sends one pWSLogQuitaDoc request that identifies a document by eighteen values and returns the
 * service's text reply to a listener on the UI thread. The constructor only stores the URL and
 * those values. doInBackground pauses one second, adds them in a fixed order, passes pcCli through
 * MdShared.LPAD and turns the float into text. It then keeps the trimmed second response property
 * or an error flag and message. onPostExecute maps those fields to FinalCorrectoBorrarDoc or
 * FinalErrorBorrarDoc.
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

public class WSLogQuitaDoc extends AsyncTask<String, Integer, Integer> {

    //Objetos para la llamada al Web Service
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    //Variables de control de error
    boolean plErrWS = false;
    String pcErrWS = "";
    /**
     * Trimmed text of the second response property; remains null unless a SoapObject response was
     * parsed.
     */
    private String pcRes;
    private boolean plPuede;
    //Parametros de entrada
    Activity activity;
    String pcShURL;
    private int piEmp;
    private int piDel;
    private int piCam;
    private int piDin;
    private int piEje;
    private int piCen;
    private int piTer;
    private int piVto;
    private int piDev;
    private int piRutaRep;
    private int piOrdenRP;
    private String pcOperacion ;
    private String pcDocTip;
    private String pcCli ;
    private String pcSer;
    private String pcNum;
    private String pfFechaRep;
    private float pdNum;


    public String NAMESPACE;
    public String SOAP_ACTION;
    /**
     * Listener for the outcome; when null, onPostExecute calls nothing and the result is lost.
     */
    public WSLogQuitaDoc.AsyncResponse respuestaWS = null;

    public interface AsyncResponse {
        void FinalCorrectoBorrarDoc(String pcRes);
        void FinalErrorBorrarDoc(String pcError);
    }

    public WSLogQuitaDoc(String lcSH, Activity laEst, int liEmp, int liDel, int liCam, int liDin,
                             int liEje, int liCen, int liTer, int liVto, int liDev, int liRutaRep,
                         int liOrdenRP, String lcOperacion, String lcDocTip, String lcCli,
                         String lcSer, String lcNum, String lcFecha, float ldNum) {
        pcShURL      = lcSH;
        activity      = laEst;
        piEmp        = liEmp;
        piDel        = liDel;
        piCam        = liCam;
        piDin        = liDin;
        piEje        = liEje;
        piCen         =liCen ;
        piTer        = liTer;
        piVto        = liVto;
        piDev        = liDev;
        piRutaRep    = liRutaRep;
        piOrdenRP    = liOrdenRP;
        pcOperacion =lcOperacion;
        pcDocTip    =lcDocTip;
        pcCli      =lcCli;
        pcSer       = lcSer;
        pcNum      =lcNum;
        pfFechaRep   =lcFecha;
        pdNum       = ldNum;

        NAMESPACE =MdShared.NAMESPACE;
        SOAP_ACTION=MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... params) {

        request = new SoapObject(NAMESPACE, "pWSLogQuitaDoc");   //Nombre del metodo del servicio
        // One-second pause on the worker thread before any property is added to the request.
        esperarXsegundos(1);

        request.addProperty("piEmp",piEmp);
        request.addProperty("piDel",piDel);
        request.addProperty("piCam",piCam);
        request.addProperty("pcOperacion",pcOperacion);
        request.addProperty("pcDocTip",pcDocTip);
        // pcCli is sent through MdShared.LPAD with width 10; the other string fields go as given.
        request.addProperty("pcCli",MdShared.LPAD(pcCli,10));
        request.addProperty("piDin",piDin);
        request.addProperty("piEje",piEje);
        request.addProperty("pcSer",pcSer);

        request.addProperty("piCen",piCen);
        request.addProperty("piTer",piTer);
        // pdNum is sent as Float.toString text, e.g. 1234.0f becomes "1234.0" and 12345678.0f
        // becomes "1.2345678E7". A float is exact for whole numbers only up to 16,777,216.
        request.addProperty("pdNum",String.valueOf(pdNum));
        request.addProperty("pcNum",pcNum);
        request.addProperty("piVto",piVto);
        request.addProperty("piDev",piDev);
        // Two wire names differ from their fields: piRutaRep is sent as piRutRep, and pfFechaRep
        // as pcFechaRep below.
        request.addProperty("piRutRep",piRutaRep);
        request.addProperty("piOrdenRP",piOrdenRP);
        request.addProperty("pcFechaRep",pfFechaRep);

        //Version de SOAP 1.1
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        //Parametro para instanciar el objeto Soap es la URL
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        // SOAP faults, I/O errors and failed casts all reach the two catches, which record the
        // error in plErrWS and pcErrWS for onPostExecute.
        try {

            //El primer parametro es la accion SOAP
            androidHttpTransport.call(SOAP_ACTION + "pWSLogQuitaDoc", envelope);

            //Vienen con algun tipo de error devuelve un SoapObject Faul en el bodyIn
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);

                // On a fault body, every stored input is reset to 0 or an empty string, so the
                // task keeps none of the request data afterwards.
                piEmp        = 0;
                piDel        = 0;
                piCam        = 0;
                piDin        = 0;
                piEje        = 0;
                piCen         =0 ;
                piTer        = 0;
                piVto        = 0;
                piDev        = 0;
                piRutaRep    = 0;
                piOrdenRP    = 0;
                pcOperacion  ="";
                pcDocTip     ="";
                pcCli        ="";
                pcSer        ="";
                pcNum        ="";
                pfFechaRep   ="";
                pdNum        =0;
                //Seteamos la variable para el error
                plErrWS = true;

            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;

                if (result.getClass() == SoapObject.class) {
                    // getProperty is zero-based, so index 1 is the second child of the response;
                    // any exception from this lookup goes to the generic catch below.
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
            // String.valueOf keeps a null message as the literal text "null" instead of throwing.
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();

        }
        androidHttpTransport.reset();

        return null;
    }

    /**
     * On the UI thread; success is always null because doInBackground returns null.
     */
    @Override
    protected void onPostExecute(final Integer success) {
        //Instruccion que se va a ejecutar una vez que se termine de hacer la llamada al servicio y reciba datos

        super.onPostExecute(success);

        // The flag is cleared before FinalErrorBorrarDoc is called, with "ERROR EN LA CONEXION "
        // in front of pcErrWS.
        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null)
                    respuestaWS.FinalErrorBorrarDoc("ERROR EN LA CONEXION " + pcErrWS);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else {
            //No hubo error
            try {
                // Exceptions from the success listener are caught and discarded without printing,
                // unlike the error branch.
                if (respuestaWS != null)
                    respuestaWS.FinalCorrectoBorrarDoc(pcRes);
            } catch (Exception e2) {
            }
        }

    }

    //Metodo de Espera
    private void esperarXsegundos(int segundos) {
        // segundos * 1000 gives milliseconds, e.g. 1 gives 1000; an interrupt ends the sleep and
        // restores the thread's interrupt flag.
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
