/*
 * Lets the user email a PDF whose file path arrives in the intent. The subject is pre-filled from
 * the document number, and the recipient from the document's address. Sending hands a share intent
 * to a chooser and closes the screen at once. The exit button also closes it, first deleting the
 * PDF when the "borrar" extra is true. AvisoSale shows a one-button dialog and holds the caller in
 * a nested message loop until that button is pressed.
 */
package dranevio.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;

import dranevio.beans.Documento;

public class FrmEnvioEmail extends Activity {
    //region 1 - Variables
    private Button btnEmail, btnSalir;
    private Dialog customDialog = null;
    private static String pcImagen;

    private String lcFilePDF;
    private EditText etAsunto, etMensaje;
    private EditText etReceptor;
    private Toolbar oToolbar;
    private Documento poDocumento;
    private TextView tvDocumento;
    private LinearLayout lyEmail;
    private boolean plBorra;
    //endregion

    //region 2 onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_envio_email);


        Bundle iBundle = getIntent().getExtras();

        // "PDF" must hold a file path, since SendEmail and the exit button both build a File from
        // it.
        this.lcFilePDF=iBundle.getString("PDF");
        this.poDocumento=iBundle.getParcelable("Documento");
        this.plBorra=iBundle.getBoolean("borrar",false);
        etReceptor=findViewById(R.id.etreceptor);
        etAsunto=findViewById(R.id.etasunto);
        etMensaje=findViewById(R.id.etMensaje);
        lyEmail=findViewById(R.id.lyEmail);
        btnSalir=findViewById(R.id.btnSalir);

        tvDocumento=findViewById(R.id.tvDocumento);
        oToolbar=findViewById(R.id.toolbar);

        btnSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this exit path deletes the file; after sending, the file stays in place.
                if(plBorra){
                    File f = new File(lcFilePDF);
                    f.delete();
                }

                finish();
            }
        });

        btnEmail=findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               SendEmail();
               // The activity closes as soon as the chooser has been launched, whatever the user
               // then picks.
               finish();
            }
        });

        tvDocumento.setText(poDocumento.getPcNum());
      // The address is copied only when it is neither empty nor the literal text "anyType{}".
      if (!poDocumento.getPcMail().equals("") && !poDocumento.getPcMail().equals("anyType{}")) {
            etReceptor.setText(poDocumento.getPcMail());
        }
        etAsunto.setText("Envio de documento " +poDocumento.getPcNum());

        cargaToolbar();

    }//onCreate
    //endregion


    //region 3 cargaToolbar

    private void cargaToolbar() {
        oToolbar = findViewById(R.id.toolbar);
        oToolbar.setTitle("Envio de documento");
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);

    }//cargaToolbar

    //endregion

    //region 4 SendEmail
    protected void SendEmail() {

        // The whole field becomes one recipient entry; several addresses typed into it are not
        // split.
        String[] recipients={etReceptor.getText().toString()};
        Intent email=new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//Permiso para abrir
        // setType clears the mailto: data set by the constructor, so the MIME type alone decides
        // which apps are offered.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString()); //le pasamos el asunto

        email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString()); //le pasamos el texto del email


        File f= new File(lcFilePDF);

        // The authority must match a FileProvider declared in the app manifest, and the file must
        // lie under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri contentUri= FileProvider.getUriForFile(this,"dranevio.app.provider",f);


        email.putExtra(Intent.EXTRA_STREAM, contentUri);

        try {
            // the user can choose the email client
            startActivity(Intent.createChooser(email, "Seleccione gestor email ..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No hay ningun gestor email instalado.",Toast.LENGTH_LONG).show();
        }

    }
    //endregion

     private void Salida(){
        this.finish();
    }

    public void AvisoSale(String cTitu,String cMensaje,String cMensaje2){
        // Handling any message on this handler throws, and that exception is what ends the nested
        // Looper.loop below.
        final Handler handler = new Handler(msg -> { throw new RuntimeException(); });
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);



        LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);

        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button aceptardialogButton = customDialog.findViewById(R.id.btAceptar);
        aceptardialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is only queued. The dismiss and Salida calls run first, then the
                // nested loop picks the message up, the handler throws, and AvisoSale returns to
                // its caller.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();
        // Blocks here until Aceptar's message makes the handler throw
        try {
            // Runs the current thread's message queue in place, so other events keep being handled
            // while the caller waits. The empty catch turns the handler's exception into a normal
            // return.
            Looper.loop();
        } catch (RuntimeException e) {

        }

    }//AvisoSale
}
