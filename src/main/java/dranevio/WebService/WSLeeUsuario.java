/*
 * Looks up one user on a SOAP web service in the background and passes the account data to a
 * listener on the UI thread. The constructor stores the service URL, company, branch and user
 * name. doInBackground builds the pWSLeeUsuario request, calls the service, and either fills the
 * pcWS/piWS/pl fields from the reply or sets plErrWS and pcErrWS. onPostExecute reads those fields
 * and calls exactly one callback on respuestaWS, but only if respuestaWS has been set by the time
 * the task finishes.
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

public class WSLeeUsuario extends AsyncTask<String, Integer, Integer> {
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    /**
     * Set by doInBackground on any failure; onPostExecute reads it to choose the callback and then
     * clears it.
     */
    boolean plErrWS = false;
    String pcErrWS = "";

    String pcShURL;

    int piEmpresa;
    int piDel;
    String pcUsuario;
    String pcPass;

    private String pcRes;
    int piDE;
    private boolean plPuede;

    int piWSRepartidor;
    String pcWSNomUsu;
    String pcWSPass;
    int piWSPerfil;
    String pcWSRepartidor;
    String pcCobroRep;
    private float pdSaldo;
    boolean plWSModificaDoc;
    boolean plWSModCanCob;
    boolean plWSSupTotal;
    boolean plWSFinReparto;
    boolean plWSQuitaDoc;
    boolean plWSModificaEnv;

    Activity activity;

    /**
     * Exactly one of these methods runs per completed task, on the UI thread, and only when
     * respuestaWS is not null.
     */
    public interface AsyncResponse {
        void FinalCorrectoInicioSesion(String pcNomUsu, String pcPass, int piRepartidor, int piPerfil,
                                       String pcRepartidor, String pcCobroRep, float pdSaldo,
                                       boolean plQuitaDoc, boolean plFinReparto, boolean plModCanCob,
                                       boolean plSupTotal, boolean plModificaDoc, boolean plModificaEnv);

        void FinalErrorInicioSesion(String pcError);
    }

    public AsyncResponse respuestaWS = null;

    public String NAMESPACE;
    public String SOAP_ACTION;

    public WSLeeUsuario(String pcurl, Activity activity, int piEmpresa, int piDel, String cUsuario, String cPass) {
        this.pcShURL = pcurl;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDel = piDel;
        this.pcUsuario = cUsuario;
        this.pcPass = cPass;
        // The action URI sent later is SOAP_ACTION with the method name appended, so both values
        // must come from the same MdShared configuration.
        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION = MdShared.SOAP_ACTION;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(NAMESPACE, "pWSLeeUsuario");

        // Waits one second on the background thread before building the request, so the UI thread
        // is not blocked.
        esperarXsegundos(1);

        request.addProperty("piEmp", piEmpresa);
        request.addProperty("piDel", piDel);
        request.addProperty("pcUsuario", pcUsuario);

        // The reply body is read from bodyIn, which the call overwrites with either the parsed
        // SoapObject or a SoapFault.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            androidHttpTransport.call(SOAP_ACTION + "pWSLeeUsuario", envelope);
            // A fault in the body clears the name, password, profile, repartidor, cobro and
            // balance fields and marks the call as failed.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                pcWSNomUsu = "";
                pcWSPass = "";
                piWSPerfil = 0;
                piWSRepartidor = 0;
                pcWSRepartidor = "";
                pcCobroRep = "";
                pdSaldo = 0;
                plErrWS=true;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn ;
                // Reply properties are read by position, and index 0 is skipped. Indexes 1 to 7
                // fill the text, number and balance fields, and 8 to 13 fill the six flags. A
                // non-numeric value at index 3, 4 or 7 throws NumberFormatException, which is
                // caught below.
                if (result.getClass() == SoapObject.class) {
                    pcWSNomUsu = result.getProperty(1).toString().trim();
                    pcWSPass = result.getProperty(2).toString().trim();
                    piWSPerfil = Integer.parseInt(result.getProperty(3).toString().trim());
                    piWSRepartidor = Integer.parseInt(result.getProperty(4).toString().trim());
                    pcWSRepartidor = result.getProperty(5).toString().trim();
                    pcCobroRep = result.getProperty(6).toString().trim();
                    pdSaldo = Float.parseFloat(result.getProperty(7).toString().trim());

                    // Boolean.parseBoolean gives true only for "true" in any letter case, so "1"
                    // or "yes" becomes false.
                    plWSQuitaDoc = Boolean.parseBoolean(result.getProperty(8).toString().trim());
                    plWSFinReparto = Boolean.parseBoolean(result.getProperty(9).toString().trim());
                    plWSModCanCob = Boolean.parseBoolean(result.getProperty(10).toString().trim());
                    plWSSupTotal = Boolean.parseBoolean(result.getProperty(11).toString().trim());
                    plWSModificaDoc = Boolean.parseBoolean(result.getProperty(12).toString().trim());
                    plWSModificaEnv = Boolean.parseBoolean(result.getProperty(13).toString().trim());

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
        // Runs after both the success path and the error path.
        androidHttpTransport.reset();
        // The Integer result is unused because results reach onPostExecute through fields.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null) respuestaWS.FinalErrorInicioSesion("ERROR EN LA CONEXION " + pcErrWS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // The repartidor number is passed before the profile to match the interface
                // signature, which differs from the field order.
                if (respuestaWS != null) respuestaWS.FinalCorrectoInicioSesion(pcWSNomUsu, pcWSPass,
                        piWSRepartidor, piWSPerfil, pcWSRepartidor, pcCobroRep, pdSaldo,
                        plWSQuitaDoc,plWSFinReparto,plWSModCanCob,plWSSupTotal,
                        plWSModificaDoc,plWSModificaEnv);
            } catch (Exception ex) {}
        }
    }

    /**
     * Sleeps piSegundos seconds, so 1 gives 1000 ms. On interrupt the thread's interrupt flag is
     * restored and the method returns early.
     */
    private void esperarXsegundos(int piSegundos) {
        try {
            Thread.sleep(piSegundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
