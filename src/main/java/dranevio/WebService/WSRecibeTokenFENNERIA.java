/*
 * Calls the pWSRecibeTokenFENNERIA SOAP operation in the background with the commerce number,
 * device id and user id, and hands back the token it returns. doInBackground waits a second, then
 * builds and sends the request. It records the outcome in the plErrWS, pcErrWS and pcToken fields.
 * onPostExecute reads those fields on the UI thread and calls one of the two AsyncResponse
 * methods. The caller must assign respuestaWS before execute for any result to reach it.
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

public class WSRecibeTokenFENNERIA extends AsyncTask<String, Integer, Integer>
{
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    /**
     * Receives the outcome on the UI thread; if left null, the call still runs but nothing is
     * reported.
     */
    public AsyncResponse respuestaWS = null;
    public String NAMESPACE;
    public String SOAP_ACTION;

    String pcShURL;
    Activity activity;

    String pcCommerceNumber;
    String pcUserID;
    String pcDeviceID;
    String pcToken;
    private float pdNum;
    private float pdNumAlb;

    //RECIBIR LOS DATOS
    public interface AsyncResponse
    {
        /**
         * Gets the trimmed token text on success; the error method gets a message prefixed with
         * "ERROR EN LA CONEXION ".
         */
        public void FinalCorrectoTokenFenneria(String pcTokenFenneria);
        public void FinalErrorTokenFenneria(String pcMensaje);
    }

    /**
     * The namespace and action prefix are copied from MdShared here, so reassigning those shared
     * values later does not change a task already built.
     */
    public WSRecibeTokenFENNERIA(String pcmsShURL, Activity activityvar,String pcmsCommerceNumber,String pcmsDeviceID,String pcmsUserID )
    {
        this.pcShURL = pcmsShURL;
        this.activity=activityvar;
        this.pcCommerceNumber = pcmsCommerceNumber;
        this.pcUserID = pcmsUserID;
        this.pcDeviceID = pcmsDeviceID;

        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION =  MdShared.SOAP_ACTION ;
    }

    @Override
    protected Integer doInBackground(String... parametros)
    {
        //NOMBRE DEL METODO
        request = new SoapObject(NAMESPACE, "pWSRecibeTokenFENNERIA");
          // Blocks the background thread for one second before the request is built; an interrupt
          // cuts the wait short.
          esperarXsegundos(1);

        //AÑADIR LOS PARAMETROS A LA SOLICITUD
        request.addProperty("pcCommerceNumber", this.pcCommerceNumber);    //PARAMETROS DE ENTRADA
        request.addProperty("pcDeviceID", this.pcDeviceID);
        request.addProperty("pcUserID", this.pcUserID);

         //crear el sobre con la version de SOAP
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = false;
        // Pre-sets bodyIn to a placeholder; a completed call replaces it with the parsed response
        // body that the checks below inspect.
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try
        {
            // The SOAP action header is the shared prefix with the operation name appended.
            androidHttpTransport.call(SOAP_ACTION + "pWSRecibeTokenFENNERIA", envelope); //LLAMADA AL WS
            // SE HAN PRODUCIDO ERRORES SOAP
            if (envelope.bodyIn instanceof SoapFault)
            {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
            }
            else //TODO OK
            {
                SoapObject rsa = (SoapObject) envelope.bodyIn;
                //CONTROL POR SI LO QUE LLEGA NO ES LO ESPERADO
                if (rsa.getClass() != SoapObject.class)
                {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
                else
                {
                    // The token is read by position, from the second property (index 1). If that
                    // index is absent, the exception is caught below and reported as an error.
                    pcToken = rsa.getProperty(1).toString().trim();
                }
            }
        }
        catch (SoapFault e) //ERROR DEL SOAPFAULT
        {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) //ERROR NORMAL
        {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        //RESETEAR EL TRANSPORTE
        androidHttpTransport.reset();
        // The Integer result is not used; the outcome reaches onPostExecute only through the
        // plErrWS, pcErrWS and pcToken fields.
        return null;
    }


    //POST EXECUTE
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (plErrWS)  //TIENE ERROR
        {
            plErrWS = false; //PONGO A FALSE POR SI VUELVE A USAR EL WEBSERVICE CON LA MISMA INSTANCIA

            try {
                if (respuestaWS != null) {
                    // Example: an exception with the message "timeout" produces "ERROR EN LA
                    // CONEXION timeout"; a null message becomes the text "null" through
                    // String.valueOf.
                    respuestaWS.FinalErrorTokenFenneria("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else //HA IDO BIEN
        {
            try {
                if (respuestaWS != null)
                {
                    // Any exception thrown by the listener here is swallowed without a trace.
                    respuestaWS.FinalCorrectoTokenFenneria(pcToken);
                }
            } catch (Exception io) {
            }
        }
    }

    private void esperarXsegundos(int tiempo)
    {
        try
        {
            // The argument is in seconds, converted to milliseconds: 1 gives 1000 ms.
            Thread.sleep(tiempo * 1000);
        }
        catch (InterruptedException e)
        {
            // Restaurar el estado de interrupción ...
            Thread.currentThread().interrupt();
        }

    }
}
