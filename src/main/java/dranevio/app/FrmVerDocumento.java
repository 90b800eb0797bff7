/*
 * Displays a document as PDF pages fetched from the web service. onCreate takes the Documento from
 * the intent extra "documento", shows its customer and number, builds the service URL from saved
 * preferences and calls leePDF. leePDF shows a progress dialog and starts WSLeeDocPDF with this
 * activity as its callback. On success FinalCorrectoPDF decodes the Base64 reply into a file under
 * the app's external files directory, renders each page to a bitmap and shows the pages with
 * previous/next buttons; on failure FinalErrorPDF shows the message. The saved file is deleted on
 * cancel, and its path is handed to FrmEnvioEmail for mailing.
 */
package dranevio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import dranevio.WebService.WSLeeDocPDF;
import dranevio.beans.Documento;
import dranevio.zoom.TouchImageView;

public class FrmVerDocumento extends AppCompatActivity implements WSLeeDocPDF.AsyncResponse{
    private Button btnCancelar,btnEmail;
    private ImageView btnSig,btnAnt;
    private TouchImageView ivPDF;
    private WebView wbPDF;
    /**
     * The saved PDF, set in FinalCorrectoPDF; the email button needs it and the cancel button
     * deletes it.
     */
    private File loFilePDF;
    private TextView tvCliente,tvDocumento;
    private Toolbar   oToolbar;
    private ProgressDialog progress;
    private String pcTipo,pcDoc,pcPro;
    /**
     * Index into listaPDF of the page on screen; it starts at 0, the field default.
     */
    private int liPosicion;
    /**
     * One screen-width bitmap per page, filled by pdfToBitmap.
     */
    private ArrayList<Bitmap> listaPDF;
    private LinearLayout lyBotones;
    ProgressDialog dialogAs;
    SoapObject request=null,request3=null,request2=null;
    private Documento poDoc;
    private String pcShURL;
    private String pcShEmpresa;
    private String pcShDelegacion;
    SharedPreferences prefe;
    SoapSerializationEnvelope envelope=null;
    HttpTransportSE androidHttpTransport=null;
    boolean plErrWS,plErrorDgExiWS=false;
    private boolean plInicioSesion=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_verdoc);
        // This is replaced by the dialog built in leePDF; the callbacks dismiss whichever instance
        // is current at that point.
        progress = new ProgressDialog(this);
        btnCancelar=findViewById(R.id.btnCancelar);
        ivPDF=findViewById(R.id.ivPDF);
        btnSig=findViewById(R.id.siguiente);
        btnAnt=findViewById(R.id.anterior);
        btnEmail=findViewById(R.id.btnEmail);
        tvCliente=findViewById(R.id.tvCliente);
        tvDocumento=findViewById(R.id.tvDocumento);
        lyBotones=findViewById(R.id.lyBotones);
        lyBotones.setVisibility(View.GONE);
        Bundle bundle= getIntent().getExtras();
        // The extra must be present, since getExtras() and the Documento are used without checks.
        poDoc=bundle.getParcelable("documento");
        // Header is the customer code, a slash, getPiDev() padded to three digits, then
        // getPcNoC(); for example, getPiDev() 7 prints as "007".
        tvCliente.setText(poDoc.getPcCli()+"/"+String.format(Locale.getDefault(),"%03d", poDoc.getPiDev())+"   "+poDoc.getPcNoC());
        tvDocumento.setText(poDoc.getPcNum());
        // The order matters: leePDF needs pcShURL, pcShEmpresa and pcShDelegacion, which
        // leeParametros sets.
        leeParametros();
        cargaToolbar();
        cargaEventos();
        leePDF();
    }
    private void leeParametros(){
        try {
            prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShEmpresa = prefe.getString("empresa", "");
            pcShDelegacion = prefe.getString("delegacion", "");
            pcShURL ="http://"+ prefe.getString("urlExterna", "")+":"+ prefe.getString("puertoWS", "")+
                    prefe.getString("nombreWS", "/wsa/wsa1");
        }catch (Exception ex){
            Toast.makeText(this, "leeParametros() "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private void cargaToolbar(){
        // Find the toolbar view inside the activity layout.
        oToolbar = findViewById(R.id.toolbar);

        // TITULO.
        oToolbar.setTitle("Visualizar documento");
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);

    }
    private void cargaEventos(){
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the downloaded copy before leaving; the field is still null if no reply
                // has arrived yet.
                if (loFilePDF != null) {
                    loFilePDF.delete();
                }
                finish();
            }
        });
        btnSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnAnt.setVisibility(View.VISIBLE);
                // On the last page this button only hides itself; otherwise it advances one page
                // and hides once it reaches the last. With three pages the index goes 0, 1, 2, and
                // the button disappears at 2.
                if (liPosicion==listaPDF.size()-1){
                    btnSig.setVisibility(View.GONE);
                } else {
                    liPosicion++;
                    ivPDF.setImageBitmap(listaPDF.get(liPosicion));
                    if (liPosicion==listaPDF.size()-1){
                        btnSig.setVisibility(View.GONE);
                    }
                }
            }
        });
        btnAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the next button: the next button becomes visible again, and this one
                // hides at index 0.
                btnSig.setVisibility(View.VISIBLE);
                if (liPosicion==0){
                    btnAnt.setVisibility(View.GONE);
                } else {
                    liPosicion--;
                    ivPDF.setImageBitmap(listaPDF.get(liPosicion));
                    if (liPosicion==0){
                        btnAnt.setVisibility(View.GONE);
                    }
                }
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Passes the saved PDF path and the document to the email screen. If loFilePDF
                    // is still null, getAbsolutePath throws, and the catch shows a toast instead.
                    Intent i = new Intent(FrmVerDocumento.this, FrmEnvioEmail.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("PDF", loFilePDF.getAbsolutePath());
                    bundle.putParcelable("Documento", poDoc);
                    i.putExtras(bundle);
                    startActivity(i);
                }catch (Exception ex) {
                    Toast.makeText(FrmVerDocumento.this, "17", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void FinalCorrectoPDF(String pcWSPDF) {
        progress.dismiss();
        String cHtml="<!DOCTYPE html><html><body bgcolor=\"#b4b4b4\"><img src=\"data:image/png;base64,"
                +pcWSPDF
                +"\" hspace=10 vspace=10><br>";

        //----------------------------------------
        // Il.lumina el Bitmap en el Objeto Imagen
        //----------------------------------------

        File oFile = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/PDF/");
        // mkdirs creates the whole MiBaseDeDatos/PDF path if any part of it is missing.
        if (!oFile.exists()){
            System.out.println("creando directorio: " + "MiBaseDeDatos");
            oFile.mkdirs();
        }

        // The file is named after the document number, so viewing the same document again
        // overwrites it.
        loFilePDF = new File(getExternalFilesDir(null)+"/MiBaseDeDatos/PDF/"+ poDoc.getPcNum()+".pdf");

        // Opening the stream truncates the file first. If decoding then throws, the file stays
        // empty, and pdfToBitmap renders no pages from it.
        try (FileOutputStream fos = new FileOutputStream(loFilePDF)) {

            //Convert Base64 string to byte array
            byte[] pdfBytes = Base64.getDecoder().decode(pcWSPDF);

            //Write byte array to file
            fos.write(pdfBytes);

            System.out.println("PDF File Saved");

        } catch(Exception e) {
            e.printStackTrace();
        }
        loFilePDF.getAbsolutePath();
        if (loFilePDF != null) {
            listaPDF = pdfToBitmap(loFilePDF);
            // Data that is not Base64 or not a PDF renders no page.
            if (listaPDF.isEmpty()) {
                Aviso("ERROR", "No se pudo mostrar el PDF del documento seleccionado");
                return;
            }
            ivPDF.setImageBitmap(listaPDF.get(0));
            // Navigation appears only for multi-page documents, and the previous button starts
            // hidden because the first page is showing.
            if (listaPDF.size()!=1){
                lyBotones.setVisibility(View.VISIBLE);
                btnAnt.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Sends the document keys to the service. Type "F" and "N" documents fill the first set of
     * keys, type "A" fills the set suffixed Al/Alb, and the unused set is zeroed.
     */
    private void leePDF(){
        progress = new ProgressDialog(this);
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
        int iCen = 0, iTer=0,iEje=0,iCAl=0,iTAl=0,iEAl=0;
        String cSer="",cSerAlb="";
        float dNum=0,dnumAlb=0;
        String cNum="";
        // pcPro stays "F" unless the type is "N"; that case asks with pcTipo "F" and pcPro "N".
        pcPro="F";
        // Any other type matches no case: every key stays zero or empty, and pcTipo keeps its
        // previous value.
        switch (poDoc.getPcTip()) {
            case "F":
                pcTipo="F";
                iCen = poDoc.getPiCen();
                iTer = poDoc.getPiTer();
                cSer = poDoc.getPcSer();
                iEje = poDoc.getPiEje();
                dNum = poDoc.getPdNum();

                iCAl = 0;
                iTAl = 0;
                iEAl = 0;
                cSerAlb = "";
                dnumAlb = 0;
                cNum = poDoc.getPcNum();

                break;
            case "A":
                pcTipo="A";
                iCen = 0;
                iTer = 0;
                cSer = "";
                iEje = 0;
                dNum = 0;

                iCAl = poDoc.getPiCen();
                iTAl = poDoc.getPiTer();
                iEAl = poDoc.getPiEje();
                cSerAlb = poDoc.getPcSer();
                dnumAlb = poDoc.getPdNum();
                cNum = poDoc.getPcNum();
                break;

            case "N":
                pcTipo="F";
                pcPro="N";
                iCen = poDoc.getPiCen();
                iTer = poDoc.getPiTer();
                cSer = poDoc.getPcSer();
                iEje = poDoc.getPiEje();
                dNum = poDoc.getPdNum();

                iCAl = 0;
                iTAl = 0;
                iEAl = 0;
                cSerAlb = "";
                dnumAlb = 0;
                cNum = poDoc.getPcNum();

        }
        // Company and delegation must be numeric strings, because Integer.parseInt throws
        // NumberFormatException otherwise, for example when those settings are empty.
        WSLeeDocPDF wsRD=new WSLeeDocPDF(pcShURL,FrmVerDocumento.this,
                pcTipo, pcPro,
                Integer.parseInt(pcShEmpresa),
                Integer.parseInt(pcShDelegacion),
                poDoc.getPcCli(),
                poDoc.getPiDin(),
                poDoc.getPiAge(),
                poDoc.getPcFechaDoc(),
                iEje, cSer,
                iCen, iTer,
                dNum,
                iEAl, cSerAlb,
                iCAl, iTAl,
                dnumAlb, cNum);

        // Registers this activity to receive FinalCorrectoPDF or FinalErrorPDF.
        wsRD.respuestaWS = this;
        wsRD.execute();
    }
    @Override
    public void FinalErrorPDF(String cMEnsaje) {
        // Closes the progress dialog before showing the service's error text.
        progress.dismiss();
        Aviso("ERROR",cMEnsaje);
    }

    /**
     * A blank or whitespace-only title falls back to a default title. The dialog cannot be
     * cancelled by back or an outside touch. Its Aceptar button also closes this screen, but only
     * when the message equals the exact no-delivery-started text.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Empresa Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (cMensaje.equals("No hay ningun reparto iniciado para este repartidor.")){
                    finish();
                }

                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Renders every page of the file in order. Any exception stops rendering and returns the pages
     * finished so far, which may be none.
     */
    private ArrayList<Bitmap> pdfToBitmap(File pdfFile) {

        ArrayList<Bitmap> bitmaps=new ArrayList<>();

        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            Bitmap bitmap;
            final int pageCount = renderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next is opened.
                PdfRenderer.Page page = renderer.openPage(i);


                // The page is rendered at the screen's width, the width it is first shown at, so
                // a 595 x 842 point page on a 1080 px wide screen becomes 1080 x 1528 px.
                int width = getResources().getDisplayMetrics().widthPixels;
                // Integer arithmetic rounds the height down: 1080 × 842 / 595 is 1528.3, which
                // becomes 1528.
                int height = width * page.getHeight() / page.getWidth();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);


                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                bitmaps.add(bitmap);

                page.close();

            }

            renderer.close();


        } catch (Exception e) {
            e.printStackTrace();
        }


        return bitmaps;

    }

}
