/*
 * Records one delivery incident with the pWSLogGrabaInci SOAP operation on a background thread.
 * The constructor stores the incident, client, amounts, position and document keys. doInBackground
 * sends them after a one-second wait and keeps the trimmed second property of the reply in pcRes,
 * or sets plErrWS with a message on failure. onPostExecute passes pcRes unchanged to the success
 * callback, or passes the prefixed error text to the error callback.
 */
package dranevio.WebService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import dranevio.beans.MdShared;

public class WSLogGrabaInci extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";

    public interface AsyncResponse {
        void FinalCorrectoGrabaInc(String output);

        void FinalErrorGrabaInc(String output);
    }

    public AsyncResponse respuestaWS = null;

    /**
     * pdNum arrives as a float but is stored in a double field, so its text shows the widened
     * value, e.g. 0.1f is sent as "0.10000000149011612".
     */
    public WSLogGrabaInci(String pcShURL
            , Activity activity
            , int piEmpresa, int piDel, int piCam
            , int piRepartidor, int piInc, int piDE
            , String pcFechaRep, String pcIncNom, String pcIncTip, String pcIncSig
            , String pcCliente
            , float pdCobrado, float pdCobEfe
            , double pdLongitud, double pdLatitud
            , int piEje
            , String pcSer
            , int piCen, int piTer
            , float pdNum, String pcNum) {

        this.pcShURL = pcShURL;
        this.activity = activity;

        this.piEmp = piEmpresa;
        this.piDel = piDel;
        this.piCam = piCam;
        this.piRepartidor = piRepartidor;
        this.piInc = piInc;
        this.piDE = piDE;
        this.pcFechaRep = pcFechaRep;
        this.pcIncNom = pcIncNom;
        this.pcIncTip = pcIncTip;
        this.pcIncSig = pcIncSig;
        this.pcCliente = pcCliente;
        this.pdCobrado = pdCobrado;
        this.pdCobEfe = pdCobEfe;
        this.pdLongitud = pdLongitud;
        this.pdLatitud = pdLatitud;
        this.piEje = piEje;
        this.pcSer = pcSer;
        this.piCen = piCen;
        this.piTer = piTer;
        this.pdNum = pdNum;
        this.pcNum = pcNum;

        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION = MdShared.SOAP_ACTION;

    }

    String pcShURL;
    Activity activity;

    private int piEmp;
    private int piDel;
    private int piCam;

    private int piRepartidor;
    private int piInc;
    private int piDE;
    private String pcFechaRep;
    private String pcIncNom;
    private String pcIncTip;
    private String pcIncSig;
    private String pcCliente;
    private float pdCobrado;
    private float pdCobEfe;
    private double pdLongitud;
    private double pdLatitud;
    private int piEje;
    private String pcSer;
    private int piCen;
    private int piTer;
    private double pdNum;
    private String pcNum;

    public String NAMESPACE;
    public String SOAP_ACTION;
    private String pcRes;
    private boolean plPuede;

    @Override
    protected Integer doInBackground(String... strings) {

        // The operation name is also used to build the SOAP action passed to call.
        request = new SoapObject(NAMESPACE, "pWSLogGrabaInci");
        // Blocks the worker for one second before each request.
        esperarXsegundos(1);

        request.addProperty("piEmp", piEmp);
        request.addProperty("piDel", piDel);
        request.addProperty("piCam", piCam);
        request.addProperty("pcFechaRep", pcFechaRep);
        request.addProperty("piRepartidor", piRepartidor);
        request.addProperty("piInc", piInc);
        request.addProperty("pcIncNom", pcIncNom);
        request.addProperty("pcIncTip", pcIncTip);
        request.addProperty("pcIncSig", pcIncSig);
        // An empty client code is sent as empty text instead of going through MdShared.LPAD with
        // 10.
        if (pcCliente.equals("")) {
            request.addProperty("pcCliente", "");
        } else {

            request.addProperty("pcCliente", MdShared.LPAD(pcCliente, 10));
        }
        request.addProperty("piDE", piDE);
        // Amounts and coordinates are sent as dot-separated text from String.valueOf, independent
        // of locale.
        request.addProperty("pdCobrado", String.valueOf(pdCobrado));
        request.addProperty("pdCobEfe", String.valueOf(pdCobEfe));
        request.addProperty("pdLongitud", String.valueOf(pdLongitud));
        request.addProperty("pdLatitud", String.valueOf(pdLatitud));

        request.addProperty("piEje", piEje);
        request.addProperty("pcSer", pcSer);
        request.addProperty("piCen", piCen);
        request.addProperty("piTer", piTer);
        request.addProperty("pdNum", String.valueOf(pdNum));
        request.addProperty("pcNum", pcNum);

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            androidHttpTransport.call(SOAP_ACTION + "pWSLogGrabaInci", envelope);

            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                // Fallo WS
                envelope.setAddAdornments(false);
                // On a fault body, the stored inputs are reset and the error flag is set; pcErrWS
                // stays empty, so the message contains only the prefix.
                piEmp = 0;
                piDel = 0;
                piCam = 0;
                piRepartidor = 0;
                piInc = 0;
                piDE = 0;
                pcFechaRep = "";
                pcIncNom = "";
                pcIncTip = "";
                pcIncSig = "";
                pcCliente = "";
                pdCobrado = 0;
                pdCobEfe = 0;
                pdLongitud = 0;
                pdLatitud = 0;
                plErrWS = true;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;

                if (result.getClass() == SoapObject.class) {
                    // The trimmed second reply property is kept for the success callback; a reply
                    // with fewer properties throws and takes the error path.
                    pcRes = result.getProperty(1).toString().trim();
                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        } catch (SoapFault e) {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            plErrWS = true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // Runs after every outcome of the try, since both catches complete normally.
        androidHttpTransport.reset();

        return null;
    }

    /**
     * Runs on the UI thread and turns the flag and pcRes into one listener call when respuestaWS
     * is set.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorGrabaInc("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // OK
            try {
                if (respuestaWS != null) {
                    // Hands over the server's raw result without interpreting any code; an
                    // exception thrown by the callback is discarded without a stack trace.
                    respuestaWS.FinalCorrectoGrabaInc(pcRes);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Sleeps the worker; on interruption it restores the interrupt flag and returns early.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
