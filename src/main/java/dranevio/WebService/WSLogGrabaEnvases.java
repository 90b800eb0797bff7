/*
 * Uploads the container lines of one document to the pWSLogGrabaEnvases SOAP operation on a
 * background thread. doInBackground converts each LineaEnv into a row object, collects the rows
 * under one parameter object, adds the document header fields taken from Documento, and calls the
 * service after a one-second wait. Any reply that parses as a plain SoapObject counts as success;
 * its content is not read. onPostExecute then calls the success or error method of the listener in
 * respuestaWS based on plErrWS.
 */
package dranevio.WebService;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import dranevio.beans.Documento;
import dranevio.beans.LineaEnv;
import dranevio.beans.MdShared;

public class WSLogGrabaEnvases extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    boolean plErrWS = false;
    String pcErrWS = "";

    /**
     * The success callback takes no argument because the reply content is never examined.
     */
    public interface AsyncResponse {
        void FinalCorrectoGrabaEnv();

        void FinalErrorGrabaEnv(String output);
    }

    /**
     * Must be assigned before the task finishes; when it is null, the outcome is silently dropped.
     */
    public AsyncResponse respuestaWS = null;

    /**
     * Keeps references to oDoc and listaEnvases without copying; they are read later on the worker
     * thread, so changes made in the meantime are what gets sent.
     */
    public WSLogGrabaEnvases(String pcShURL
            , Activity activity
            , int piEmpresa
            , int piDel
            , Documento oDoc
            , ArrayList<LineaEnv> listaEnvases) {

        this.pcShURL = pcShURL;
        this.activity = activity;

        this.piEmp = piEmpresa;
        this.piDel = piDel;
        this.poDoc = oDoc;
        this.listaEnvases = listaEnvases;

        NAMESPACE = MdShared.NAMESPACE;
        SOAP_ACTION = MdShared.SOAP_ACTION;

    }

    String pcShURL;
    Activity activity;

    int piEmp;
    int piDel;

    private Documento poDoc;
    private ArrayList<LineaEnv> listaEnvases;

    public String NAMESPACE;
    public String SOAP_ACTION;
    /**
     * Rebuilt on every doInBackground; tmpLinEnv holds one tmpLinEnvRow child per list entry.
     */
    SoapObject tmpLinEnv,requestENVROW;

    @Override
    protected Integer doInBackground(String... strings) {

        request = new SoapObject(NAMESPACE, "pWSLogGrabaEnvases");
        esperarXsegundos(1);

        // Carga las líneas en el objeto soap con el ObjectArray
        // Estructura para pasar los líneas de los documentos de envases
        //
        // pWSLogGrabaEnvases_tmpLinEnvRow.soap
        //   tmpcAlb
        //   tmplDOS
        //   tmplEEn
        //   tmpiAlm
        //   tmpcArt
        //   tmpiPrs
        //   tmpcEnv
        //   tmpiTiV
        //   tmplDto
        //   tmplDep
        //   tmpdEnt
        //   tmpdRec
        //   tmpdDep
        //   tmpdVen
        //   tmpdPre
        //   tmpdFia
        //   tmplImpo
        //   tmpdImpo
        //   tmpdTarD
        //   tmpdTarV
        //   tmplRet
        //
        tmpLinEnv = new SoapObject(MdShared.NAMESPACE, "pWSLogGrabaEnvases_tmpLinEnvParam");
        // Each LineaEnv becomes a row, in list order; an empty list still sends an empty tmpLinEnv
        // parameter.
        for (int p = 0; p < listaEnvases.size(); p++) {
            // Rows use MdShared.NAMESPACE directly rather than the public NAMESPACE field, so
            // replacing that field changes only the outer request.
            requestENVROW = new SoapObject(MdShared.NAMESPACE, "pWSLogGrabaEnvases_tmpLinEnvRow");

            requestENVROW.addProperty("tmpcAlb",listaEnvases.get(p).getcAlb());    //tipo numero albaran
            // tmplDOS is sent as false for every row.
            requestENVROW.addProperty("tmplDOS",false);
            requestENVROW.addProperty("tmplEEn",listaEnvases.get(p).islEEn());     //si envase en albaran
            requestENVROW.addProperty("tmpiAlm",listaEnvases.get(p).getiAlm());    //almacen
            requestENVROW.addProperty("tmpcArt",listaEnvases.get(p).getcArt());    //codigo articulo
            requestENVROW.addProperty("tmpiPrs",listaEnvases.get(p).getiPrs());
            requestENVROW.addProperty("tmpcEnv",listaEnvases.get(p).getcEnv());    //codigo envase
            requestENVROW.addProperty("tmpiTiV",listaEnvases.get(p).getiTiV());
            requestENVROW.addProperty("tmplDto",listaEnvases.get(p).islDto());
            requestENVROW.addProperty("tmplDep",listaEnvases.get(p).islDep());
            // Decimal values are sent as dot-separated text from String.valueOf, e.g. 2.5 becomes
            // "2.5".
            requestENVROW.addProperty("tmpdEnt",String.valueOf(listaEnvases.get(p).getdEnt()));
            requestENVROW.addProperty("tmpdRec",String.valueOf(listaEnvases.get(p).getdRec()));
            requestENVROW.addProperty("tmpdDep",String.valueOf(listaEnvases.get(p).getdDep()));
            requestENVROW.addProperty("tmpdVen",String.valueOf(listaEnvases.get(p).getdVen()));
            requestENVROW.addProperty("tmpdPre",String.valueOf(listaEnvases.get(p).getdPre()));
            requestENVROW.addProperty("tmpdFia",String.valueOf(listaEnvases.get(p).getdFia()));
            requestENVROW.addProperty("tmplImpo",listaEnvases.get(p).islImpo());
            requestENVROW.addProperty("tmpdImpo",String.valueOf(listaEnvases.get(p).getdImpo()));
            requestENVROW.addProperty("tmpdTarD",String.valueOf(listaEnvases.get(p).getdTarD()));
            requestENVROW.addProperty("tmpdTarV",String.valueOf(listaEnvases.get(p).getdTarV()));
            requestENVROW.addProperty("tmplRet",listaEnvases.get(p).islRet());
            // Every row is added under the same property name, so the service receives them as
            // repeated elements.
            tmpLinEnv.addProperty("tmpLinEnvRow", requestENVROW);

        }

        // Tipo de documento: A, N o F por defecto
        String cAlbFra = "F";
        // Exact, case-sensitive match: "A" and "N" pass through, while anything else, such as "a"
        // or "B", is sent as "F".
        if (poDoc.getPcTip().equals("A")) {
            cAlbFra = "A";
        }
        if (poDoc.getPcTip().equals("N")) {
            cAlbFra = "N";
        }

        poDoc.getPiTer();

        request.addProperty("pcTip", cAlbFra);

        request.addProperty("piEmp", piEmp);
        request.addProperty("piDel", piDel);

        // piDlA carries the same delegation value as piDel.
        request.addProperty("piDlA", piDel);

        request.addProperty("piEje", poDoc.getPiEje());
        request.addProperty("pcSer", poDoc.getPcSer());
        request.addProperty("piCen", poDoc.getPiCen());
        request.addProperty("piTer", poDoc.getPiTer());
        request.addProperty("pdNum", String.valueOf(poDoc.getPdNum()));
        // plObsoleto is fixed to false for this operation.
        request.addProperty("plObsoleto", false);

        request.addProperty("tmpLinEnv", tmpLinEnv);

        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            // Synchronous call; the SOAP action is the shared prefix plus the operation name.
            androidHttpTransport.call(SOAP_ACTION + "pWSLogGrabaEnvases", envelope);

            // A fault body sets the error flag but leaves pcErrWS empty, so the UI message shows
            // only the prefix.
            if (envelope.bodyIn instanceof SoapFault) {
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                // Fallo WS
                envelope.setAddAdornments(false);
                plErrWS = true;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Exact class match with no further reading of the reply; subclasses are reported
                // as an envelope error.
                if (result.getClass() == SoapObject.class) {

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
        // Runs after success and after both caught failure kinds.
        androidHttpTransport.reset();

        return null;
    }

    /**
     * Runs on the UI thread and reports the flag set by doInBackground through one listener
     * method.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorGrabaEnv("ERROR EN LA CONEXION " + pcErrWS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // OK
            try {
                if (respuestaWS != null) {
                    respuestaWS.FinalCorrectoGrabaEnv();
                }
            } catch (Exception e) {
                e.printStackTrace();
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
