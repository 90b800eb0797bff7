/*
 * Sends one collection record for a document to a SOAP web service in the background and reports
 * the outcome to a listener on the UI thread. The constructor captures every value of the record.
 * doInBackground normalises three text fields, builds the pWSLogCobraCob request, calls the
 * service and keeps the first read reply property in pcResp, or sets plErrWS and pcErrWS on
 * failure. onPostExecute maps that reply code to a message. It calls FinalCorrectoCobraCob only
 * for code "3" and FinalErrorCobraCob for every other outcome, provided respuestaWS is set.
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

public class WSLogCobraCob extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    /**
     * Marks any failure in doInBackground. onPostExecute clears it after choosing the error
     * callback.
     */
    boolean plErrWS = false;
    String pcErrWS = "";

    String pcShURL;

    private int piEmpresa;
    private int piDel;
    private int piCam;
    private int piRepartidor;
    private int piDin;
    private int piEje;
    private int piCen;
    private int piTer;
    private int piVto;
    private int piDev;

    private String pcFechaRep;
    private String pcCli;
    private String pcSer;
    private String pcNum;
    private String pcCobroRPNum;
    /**
     * Raw status code taken from reply index 1. It is set only on a successful call, and
     * onPostExecute reads it only when plErrWS is false.
     */
    private String pcResp;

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

    Activity activity;

    /**
     * Exactly one method runs per completed task, on the UI thread, and only if respuestaWS is not
     * null.
     */
    public interface AsyncResponse {
        void FinalCorrectoCobraCob(String pcCobrada);

        void FinalErrorCobraCob(String pcError);
    }

    public WSLogCobraCob.AsyncResponse respuestaWS = null;

    public String NAMESPACE;
    public String SOAP_ACTION;

    public WSLogCobraCob(String pcShURL, Activity activity, int piEmpresa, int piDel, int piCam, int piRepartidor,
                         int piDin, int piEje, int piCen, int piTer, int piVto, int piDev,
                         String pcFechaRep, String pcCli, String pcSer, String pcNum, String pcCobroRPNum,
                         float pdNum, float pdCobrado, float pdCobEfe, float pdCobTar, float pdCobMov,
                         float pdCobTal, float pdCobPag, float pdCobTra, float pdCobPic, float pdCobOtr,
                         double pdLongitud, double pdLatitud, boolean plObsoleto, boolean plCobroRP,
                         String pfCobroRPVto) {
        // Objeto para usar el WebService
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
        this.piVto = piVto;
        this.piDev = piDev;
        this.pcFechaRep = pcFechaRep;
        this.pcCli = pcCli;
        this.pcSer = pcSer;
        this.pcNum = pcNum;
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

        // The action URI becomes SOAP_ACTION followed by the method name in the call below.
        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(NAMESPACE, "pWSLogCobraCob");

        // One-second wait on the background thread before the request is sent.
        esperarXsegundos(1);

        // "anyType{}" is the text ksoap2 gives for an empty element, so values copied from an
        // earlier SOAP reply are sent as empty strings instead. These three fields must not be
        // null, because equals runs on them outside the try block.
        if (pcSer.equals("anyType{}") ) pcSer = "";
        if (pfCobroRPVto.equals("anyType{}") ) pfCobroRPVto = "";
        if (pcCobroRPNum.equals("anyType{}") ) pcCobroRPNum = "";

        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("piCam", piCam);
        request.addProperty("pcFechaRep", pcFechaRep);
        request.addProperty("piRepartidor", piRepartidor);
        // The customer code is passed through MdShared.LPAD with length 10 before it is sent.
        request.addProperty("pcCli", MdShared.LPAD(pcCli, 10));

        request.addProperty("piDin", piDin);
        request.addProperty("piEje", piEje);
        request.addProperty("pcSer", pcSer);
        request.addProperty("piCen", piCen);
        request.addProperty("piTer", piTer);
        // Float and double amounts are sent as Java decimal strings, so 12.5f becomes "12.5" and
        // 10000000f becomes "1.0E7". Integer and boolean values are added as typed properties.
        request.addProperty("pdNum", String.valueOf(pdNum));
        request.addProperty("pcNum", pcNum);
        request.addProperty("piVto", piVto);
        request.addProperty("piDev", piDev);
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

        // SOAP 1.1 envelope in non-.NET mode. The call replaces bodyIn with the parsed reply or a
        // SoapFault.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            androidHttpTransport.call(SOAP_ACTION + "pWSLogCobraCob", envelope);
            // A fault returned in the body marks the call as failed without reading any
            // properties.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn ;
                // Only property index 1 is read from the reply. A reply without it throws, and the
                // generic catch below handles it.
                if (result.getClass() == SoapObject.class) {
                    pcResp = result.getProperty(1).toString().trim();
                } else {
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        } catch (SoapFault fault) {
            plErrWS = true;
            pcErrWS = String.valueOf(fault.getMessage());
            fault.printStackTrace();
        } catch (Exception exception) {
            plErrWS = true;
            pcErrWS = String.valueOf(exception.getMessage());
            exception.printStackTrace();
        }
        // The transport is reset on both the success path and the error path.
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        // Transport and parsing failures are prefixed with ERROR EN LA CONEXION and never reach
        // the reply-code mapping.
        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null) respuestaWS.FinalErrorCobraCob("ERROR EN LA CONEXION " + pcErrWS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                if (respuestaWS != null) {
                    // Codes "0", "1" and "2" each have their own error message, and only "3"
                    // counts as success. Any other value, for example "7", gives the
                    // unidentified-error message.
                    if (pcResp.trim().equals("0")) {
                        respuestaWS.FinalErrorCobraCob("!!ERROR!! Proceso no ejecutado.");
                    } else if (pcResp.trim().equals("1")) {
                        respuestaWS.FinalErrorCobraCob("!!ERROR!! Camion no existe.");
                    } else if (pcResp.trim().equals("2")) {
                        respuestaWS.FinalErrorCobraCob("!!ERROR!! Documento no encontrado.");
                    } else if (pcResp.trim().equals("3")) {
                        respuestaWS.FinalCorrectoCobraCob("Cobro realizado correctamente.");
                    } else {
                        respuestaWS.FinalErrorCobraCob("!!ERROR!! No identificado.");
                    }
                }
            } catch (Exception ex) {
                // An exception thrown by the listener is printed and otherwise ignored.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sleeps piSegundos seconds, so 1 gives 1000 ms. If interrupted, it restores the thread's
     * interrupt flag and returns early.
     */
    private void esperarXsegundos(int piSegundos) {
        try {
            Thread.sleep(piSegundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
