/*
 * Asks the pWSRepartoCamion SOAP operation for the delivery summary of one company, branch and
 * driver, and passes it back through AsyncResponse. doInBackground sends the three ids and parses
 * the reply into fields: truck number, date, delivery count, three float totals, an order string,
 * and up to three nested SoapObject tables. onPostExecute then runs on the UI thread and calls
 * FinalCorrectoReparto with those fields, or calls FinalErrorReparto. Set respuestaWS before
 * execute to receive either call.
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

public class WSRepartoCamion extends AsyncTask<String, Integer, Integer>
{
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";
    public AsyncResponse respuestaWS = null;
    public String NAMESPACE;
    public String SOAP_ACTION;
    //VARIABLES
    String pcShURL;
    Activity activity;
     int piEmpresa;
     int piDel;
    int piWSRepartidor;
    int piWSCamion;
    private String pcRes;
     int piWSNumRepartos;
     float pdWSTotCobEFE;
     float pdWSTotCobPAG;
    float pdWSTotCobTAR;
    private String pcFecReparto;
    String pcOrden;
    private boolean plPuede;
    int piDE;
    SoapObject tmpRegis;
    SoapObject tmpGastos;
    SoapObject tmpInci;

    //RECIBIR LOS DATOS
    public interface AsyncResponse
    {
        /**
         * The three SoapObject arguments can be null when the reply did not carry those tables or
         * carried them empty.
         */
        public void FinalCorrectoReparto(int piWSCamion,int piWSNumRepartos, float pdWSTotCobEFE,float pdWSTotCobPAG, float pdWSTotCobTAR,SoapObject tmpRegistrosWS, String pcFecReparto, String pcOrden, SoapObject tmpGastosWS, SoapObject tmpInciWS);
        public void FinalErrorReparto(String pcMensaje);
    }

    /**
     * The three ids are stored as given and sent unchanged as piEmp, piDel and piRep. The
     * namespace and action prefix are copied from MdShared at construction.
     */
    public WSRepartoCamion(String pcmsShURL, Activity activityvar,int iEmpresa,int iDelegacion,int iRepar )
    {
        this.pcShURL = pcmsShURL;
        this.activity=activityvar;
        this.piEmpresa = iEmpresa;
        this.piDel = iDelegacion;
        this.piWSRepartidor = iRepar;

        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION =  MdShared.SOAP_ACTION ;
    }

    @Override
    protected Integer doInBackground(String... parametros)
    {
        //NOMBRE DEL METODO
        request = new SoapObject(NAMESPACE, "pWSRepartoCamion");
          // Waits one second on the background thread before the request is assembled.
          esperarXsegundos(1);

        //AÑADIR LOS PARAMETROS A LA SOLICITUD
        request.addProperty("piEmp", this.piEmpresa);    //PARAMETROS DE ENTRADA
        request.addProperty("piDel", this.piDel);
        request.addProperty("piRep", this.piWSRepartidor);

         //crear el sobre con la version de SOAP
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = false;
        // Placeholder value; a completed call overwrites bodyIn with the parsed reply examined
        // below.
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try
        {
            androidHttpTransport.call(SOAP_ACTION + "pWSRepartoCamion", envelope); //LLAMADA AL WS
            // SE HAN PRODUCIDO ERRORES SOAP
            if (envelope.bodyIn instanceof SoapFault)
            {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                // On a fault body, every numeric result is reset to zero, including the driver id
                // that was sent, and the record table is cleared before the error flag is raised.
                this.piWSCamion = 0;
                this.piWSNumRepartos = 0;
                this.pdWSTotCobEFE = 0;
                this.pdWSTotCobPAG = 0;
                this.pdWSTotCobTAR = 0;
                tmpRegis  = null;
                this.piWSRepartidor = 0;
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
                    // The scalar results are read by position from indexes 1 to 7 and parsed.
                    // Example: "12 " becomes 12 and "35.50" becomes 35.5f. Non-numeric text throws
                    // NumberFormatException, which the generic catch turns into an error callback.
                    this.piWSCamion = Integer.parseInt(rsa.getProperty(1).toString().trim());
                    this.pcFecReparto = rsa.getProperty(2).toString().trim();
                    this.piWSNumRepartos = Integer.parseInt(rsa.getProperty(3).toString().trim());
                    this.pdWSTotCobEFE = Float.parseFloat(rsa.getProperty(4).toString().trim());
                    this.pdWSTotCobPAG = Float.parseFloat(rsa.getProperty(5).toString().trim());
                    this.pdWSTotCobTAR = Float.parseFloat(rsa.getProperty(6).toString().trim());
                    this.pcOrden = rsa.getProperty(7).toString().trim();

                    // The record table is taken only when the truck number is non-zero; with 0 it
                    // keeps its previous value, null on a fresh instance.
                    if (this.piWSCamion != 0)
                    {
                        tmpRegis = (SoapObject) rsa.getProperty("tmpRegis");
                    }

                    //GASTOS
                    if (!rsa.getProperty("tmpGastos").toString().trim().equals(""))
                    {
                        // Taken only when the property's text form is non-blank. A missing
                        // property name makes getProperty throw, and that goes to the error path.
                        tmpGastos = (SoapObject) rsa.getProperty("tmpGastos");
                    }

                    //INCIDENCIAS
                    if (!rsa.getProperty("tmpInci").toString().trim().equals(""))
                    {
                        // Same rule as the expenses table: a blank text form leaves tmpInci null.
                        tmpInci = (SoapObject) rsa.getProperty("tmpInci");
                    }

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
        // The result value is unused; all data reaches onPostExecute through instance fields.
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
                    // The message is the fixed prefix followed by pcErrWS. Example: the message
                    // "Connection refused" gives "ERROR EN LA CONEXION Connection refused".
                    respuestaWS.FinalErrorReparto("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else //HA IDO BIEN
        {
            try {
                if (respuestaWS != null)
                {
                              respuestaWS.FinalCorrectoReparto(this.piWSCamion, this.piWSNumRepartos,this.pdWSTotCobEFE,this.pdWSTotCobPAG,pdWSTotCobTAR,this.tmpRegis, this.pcFecReparto,this.pcOrden, this.tmpGastos, this.tmpInci);
                }
            } catch (Exception io) {
                // Exceptions raised by the listener are printed rather than rethrown, so the UI
                // thread continues.
                io.printStackTrace();
            }
        }
    }

    private void esperarXsegundos(int tiempo)
    {
        try
        {
            // Seconds to milliseconds: 1 gives 1000.
            Thread.sleep(tiempo * 1000);
        }
        catch (InterruptedException e)
        {
            // Restaurar el estado de interrupción ...
            Thread.currentThread().interrupt();
        }

    }
}
