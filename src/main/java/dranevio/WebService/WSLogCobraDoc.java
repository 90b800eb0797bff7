/*
 * Sends one document-payment record to the pWSLogCobraDoc SOAP operation on a background thread
 * and reports the server's answer to the caller. The constructor only stores the inputs. After
 * execute, doInBackground builds the request, waits one second, calls the service and records the
 * outcome in plErrWS, pcErrWS and pcResp. onPostExecute then runs on the UI thread, reads that
 * state and calls one method of the AsyncResponse listener, turning the numeric reply code into a
 * message. The listener must be assigned to respuestaWS before the task finishes, or the result is
 * dropped.
 */
package dranevio.WebService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import dranevio.beans.MdShared;

public class WSLogCobraDoc extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Set by doInBackground on any failure and read by onPostExecute to pick the error callback;
     * pcErrWS holds the detail text, which stays empty when the server answers with a fault body.
     */
    boolean plErrWS = false;
    String pcErrWS = "";

    /**
     * Implemented by the caller and invoked on the UI thread; one of the two methods is called per
     * run when respuestaWS is set.
     */
    public interface AsyncResponse {
        void FinalCorrectoCobraDoc(String output);

        void FinalErrorCobraDoc(String output);
    }

    /**
     * When this is still null at onPostExecute, the outcome is discarded without notice.
     */
    public AsyncResponse respuestaWS = null;

    /**
     * Only stores the arguments; nothing goes over the network until execute runs doInBackground.
     * Namespace and action prefix are copied from MdShared here, so reassigning the MdShared
     * values afterwards does not affect this instance.
     */
    public WSLogCobraDoc(String pcShURL
            , Activity activity
            , int piEmpresa, int piDel, int piCam
            , int piRepartidor, int piDin
            , int piEje
            , int piCen, int piTer
            , String pcFechaRep, String pcCli, String pcSer
            , String pcCobroRPNum
            , float pdNum
            , float pdCobrado, float pdCobEfe, float pdCobTar, float pdCobMov, float pdCobTal, float pdCobPag, float pdCobTra, float pdCobPic, float pdCobOtr
            , double pdLongitud, double pdLatitud
            , boolean plObsoleto
            , boolean plCobroRP
            , String pfCobroRPVto) {

        this.pcShURL = pcShURL;
        this.activity = activity;

        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.piCam = piCam;
        this.piRepartidor = piRepartidor;

        this.piDin = piDin;
        this.piEje = piEje;

        this.piCen = piCen;
        this.piTer = piTer;

        this.pcFechaRep = pcFechaRep;
        this.pcCli = pcCli;
        this.pcSer = pcSer;
        this.pcCobroRPNum = pcCobroRPNum;

        this.pdNum = pdNum;

        this.pdCobrado = pdCobrado;
        this.pdCobEfe = pdCobEfe;
        this.pdCobTar = pdCobTar;
        this.pdCobMov = pdCobMov;
        this.pdCobTal = pdCobTal;
        this.pdCobPag = pdCobPag;
        this.pdCobTra = pdCobTra;
        this.pdCobPic = pdCobPic;
        this.pdCobOtr = pdCobOtr;

        this.pdLongitud = pdLongitud;
        this.pdLatitud = pdLatitud;

        this.plObsoleto = plObsoleto;
        this.plCobroRP = plCobroRP;
        this.pfCobroRPVto = pfCobroRPVto;

        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION = MdShared.SOAP_ACTION;

    }

    String pcShURL;
    Activity activity;

    private int piEmpresa;
    private int piDel;
    private int piCam;
    private int piRepartidor;
    private int piDin;
    private int piEje;
    private int piCen;
    private int piTer;
    private String pcFechaRep;
    private String pcCli;
    private String pcSer;
    private String pcCobroRPNum;

    private float pdNum;
    private float pdCobrado;
    private float pdCobEfe;
    private float pdCobTar;
    private float pdCobMov;
    private float pdCobTal;
    private float pdCobPag;
    private float pdCobTra;
    private float pdCobPic;
    private float pdCobOtr;

    private double pdLongitud;
    private double pdLatitud;

    private boolean plObsoleto;

    private boolean plCobroRP;
    private String pfCobroRPVto;

    /**
     * Public, so a caller can replace them after construction as long as it does so before
     * execute.
     */
    public String NAMESPACE;
    public String SOAP_ACTION;
    private String pcNum;
    /**
     * Trimmed second property of the response; set only when the reply parses as a plain
     * SoapObject, and read in onPostExecute.
     */
    private String pcResp;
    private int piDev;
    private int piVto;

    /**
     * Runs on a worker thread: fills the request, calls the service synchronously and leaves the
     * outcome in fields for onPostExecute. The returned Integer is always null and is not read by
     * onPostExecute.
     */
    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(NAMESPACE, "pWSLogCobraDoc");
        // Blocks the worker for one second before every call.
        esperarXsegundos(1);

        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("piCam", piCam);
        request.addProperty("pcFechaRep", pcFechaRep);
        request.addProperty("piRepartidor", piRepartidor);
        // The client code goes through MdShared.LPAD with 10 before sending; the other text fields
        // are sent as given.
        request.addProperty("pcCliente", MdShared.LPAD(pcCli, 10));
        request.addProperty("piDE", piDin);
        request.addProperty("piEje", piEje);
        request.addProperty("pcSer", pcSer);
        request.addProperty("piCen", piCen);
        request.addProperty("piTer", piTer);
        // Decimals are sent as text from String.valueOf, which uses a dot regardless of device
        // locale, e.g. 12.5f becomes "12.5" and 3f becomes "3.0".
        request.addProperty("pdNum", String.valueOf(pdNum));
        // Booleans and ints are added as native values and encoded by the ksoap2 serializer.
        request.addProperty("plObsoleto", plObsoleto);
        request.addProperty("pdCobrado", String.valueOf(pdCobrado));
        request.addProperty("pdCobEfe", String.valueOf(pdCobEfe));
        request.addProperty("pdCobTar", String.valueOf(pdCobTar));
        request.addProperty("pdCobMov", String.valueOf(pdCobMov));
        request.addProperty("pdCobTal", String.valueOf(pdCobTal));
        request.addProperty("pdCobPag", String.valueOf(pdCobPag));
        request.addProperty("pdCobTra", String.valueOf(pdCobTra));
        request.addProperty("pdCobPic", String.valueOf(pdCobPic));
        request.addProperty("pdCobOtr", String.valueOf(pdCobOtr));
        request.addProperty("plCobroRP", plCobroRP);
        request.addProperty("pcCobroRPNum", pcCobroRPNum);
        request.addProperty("pfCobroRPVto", pfCobroRPVto);
        request.addProperty("pdLongitud", String.valueOf(pdLongitud));
        request.addProperty("pdLatitud", String.valueOf(pdLatitud));

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // SOAP 1.1 envelope without .NET conventions; bodyIn is replaced by the parsed response
        // when call returns.
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;


        try {
            // Synchronous HTTP request; the SOAP action is the shared prefix followed by the
            // operation name.
            androidHttpTransport.call(SOAP_ACTION + "pWSLogCobraDoc", envelope);

            // A fault returned in the body marks the run as failed without a message, so the UI
            // sees only the connection prefix.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                // Fallo WS
                envelope.setAddAdornments(false);
                plErrWS = true;

            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Exact class check, so subclasses of SoapObject are reported as an envelope
                // error; a body that is not a SoapObject at all makes the cast throw and lands in
                // the generic catch.
                if (result.getClass() == SoapObject.class) {
                    // Index 1 is the second property of the reply; a reply with fewer properties
                    // throws and is reported as a connection error.
                    pcResp = result.getProperty(1).toString().trim();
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
        // Reached after every outcome of the try, since both catches complete normally.
        androidHttpTransport.reset();

        return null;
    }

    /**
     * Runs on the UI thread after doInBackground and converts the recorded state into a single
     * listener call.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null) {
                    // For example, a timeout yields "ERROR EN LA CONEXION " followed by the
                    // exception message.
                    respuestaWS.FinalErrorCobraDoc("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // OK
            try {
                if (respuestaWS != null) {
                    // Respuesta procedimiento remoto
                    // 0 Proceso no ejecutado.
                    // 1 Camion no existe.
                    // 2 Documento no encontrado.
                    // 3 Cobro realizado correctamente.
                    if (pcResp.trim().equals("0")) {
                        // pcResp cannot be null here, because the success path always assigns it
                        // before plErrWS could stay false.
                        respuestaWS.FinalErrorCobraDoc("!!ERROR!! Proceso no ejecutado.");
                    } else if (pcResp.trim().equals("1")) {
                        respuestaWS.FinalErrorCobraDoc("!!ERROR!! Camion no existe.");
                    } else if (pcResp.trim().equals("2")) {
                        respuestaWS.FinalErrorCobraDoc("!!ERROR!! Documento no encontrado.");
                    } else if (pcResp.trim().equals("3")) {
                        respuestaWS.FinalCorrectoCobraDoc("Cobro realizado correctamente.");
                    } else {
                        // Any other code, such as "4" or an empty reply, ends here as an
                        // unidentified error.
                        respuestaWS.FinalErrorCobraDoc("!!ERROR!! No identificado.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sleeps the calling thread; if interrupted, it restores the interrupt flag and returns early
     * instead of throwing.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Formats with a comma decimal separator and drops a zero fraction: 1.5f gives "1,5", 2.0f
     * gives "2" and 0.0f gives "0".
     */
    private String FloatToString(float dVal) {

        String cVal = String.valueOf(dVal);

        if (cVal.equals("0.0")) {
            cVal = "0";
        } else {
            String[] cPartes = cVal.split("\\.");
            if (!cPartes[1].equals("0") && !cPartes[1].equals("00")) {
                cVal = cPartes[0] + "," + cPartes[1];
            } else {
                cVal = cPartes[0];
            }
        }

        return cVal;
    }

    /**
     * Same conversion for doubles, e.g. 3.25 gives "3,25" and 7.0 gives "7".
     */
    private String DoubleToString(double dVal) {

        String cVal = String.valueOf(dVal);

        if (cVal.equals("0.0")) {
            cVal = "0";
        } else {
            String[] cPartes = cVal.split("\\.");
            if (!cPartes[1].equals("0") && !cPartes[1].equals("00")) {
                cVal = cPartes[0] + "," + cPartes[1];
            } else {
                cVal = cPartes[0];
            }
        }

        return cVal;
    }


}
