/*
 * An Android activity that shows a notice screen built from the launching intent's extras: a
 * title, three text lines and a notice type. onCreate reads and trims the texts, binds the views,
 * attaches the button listeners, then lets TestPantalla pick the colour theme and which controls
 * are visible. The theme is green when the type is "Verde" and red otherwise. When the first line
 * is the card-refund text, the screen asks for an invoice number and date with Yes/No buttons;
 * otherwise it shows a single accept button. Only Yes returns RESULT_OK, with "factura" and
 * "fecha" extras, while every other button returns RESULT_CANCELED.
 */
package dranevio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FrmMensaje  extends Activity{

    private Button btnSalir;
    private Button btnYES;
    private Button btnNO;
    private Button btnAceptar;

    private TextView tvtitulo;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    private EditText etFac;
    private EditText etFea;

    private LinearLayout lyDev1;
    private LinearLayout lyDev2;
    private LinearLayout lyButon;
    private LinearLayout lyButonA;
    private LinearLayout lyIni;
    private LinearLayout lyFin;

    private String pcTitulo="";
    private String pcTv1="";
    private String pcTv2="";
    private String pcTv3="";
    private String pcTipoAviso="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_mensaje);
        setTitle("AVISO");

        // The launching intent must carry an extras bundle, and any key missing from it reads back
        // as null.
        Bundle bundle = this.getIntent().getExtras();
        pcTitulo = bundle.getString("titulo");
        pcTv1 = bundle.getString("tv1");
        pcTv2 = bundle.getString("tv2");
        pcTv3 = bundle.getString("tv3");
        // The notice type is kept untrimmed and later matched exactly against "Verde" in
        // TestPantalla.
        pcTipoAviso = bundle.getString("Aviso");

        tvtitulo = findViewById(R.id.tvtitulo);
        tv1=findViewById(R.id.tv1);
        tv2=findViewById(R.id.tv2);
        tv3=findViewById(R.id.tv3);
        btnSalir = findViewById(R.id.btnSalir);
        btnYES = findViewById(R.id.btSi);
        btnNO=findViewById(R.id.btNo);
        btnAceptar=findViewById(R.id.btAceptar);
        etFac=findViewById(R.id.etFac);
        etFea=findViewById(R.id.etFechaFac);

        lyDev1=findViewById(R.id.lyDevolucion1);
        lyDev2=findViewById(R.id.lyDevolucion2);
        lyButon=findViewById(R.id.lyButon);
        lyButonA=findViewById(R.id.lyButonA);
        lyIni=findViewById(R.id.lyIni);
        lyFin=findViewById(R.id.lyFin);

        // Trimming lets padded text still match the refund literal in TestPantalla, so " Realizar
        // devolución con Tarjeta " counts as a refund. Null values skip the trim and go to setText
        // as they are.
        if (pcTitulo!=null) { pcTitulo=pcTitulo.trim(); }
        if (pcTv1!=null) { pcTv1=pcTv1.trim(); }
        if (pcTv2!=null) { pcTv2=pcTv2.trim(); }
        if (pcTv3!=null) { pcTv3=pcTv3.trim(); }

        tvtitulo.setText(pcTitulo);
        tv1.setText(pcTv1);
        tv2.setText(pcTv2);
        tv3.setText(pcTv3);

        // All four buttons get listeners here, even the ones TestPantalla then hides.
        Eventos();
        TestPantalla();
    }

    // Colours follow the notice type; the refund message shows the invoice fields and Yes/No buttons
    private void TestPantalla(){
        if (pcTipoAviso.equals("Verde")){
            Verde();
        } else
            Rojo();

        // The literal is on the left, so a null first line takes the else branch instead of
        // failing. The match is exact and case-sensitive.
        if ("Realizar devolución con Tarjeta".equals(pcTv1)){
            lyDev1.setVisibility(View.VISIBLE);
            lyDev2.setVisibility(View.VISIBLE);
            lyButon.setVisibility(View.VISIBLE);
            lyButonA.setVisibility(View.GONE);
        } else {
            lyDev1.setVisibility(View.GONE);
            lyDev2.setVisibility(View.GONE);
            lyButon.setVisibility(View.GONE);
            lyButonA.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the header and footer layouts and all three answer buttons are restyled, while btnSalir
     * keeps its layout style.
     */
    private void Verde(){
        lyIni.setBackgroundResource(R.drawable.degradado_verde);
        lyFin.setBackgroundResource(R.drawable.degradado_verde);
        btnYES.setBackgroundResource(R.drawable.efecto_btnverde);
        btnNO.setBackgroundResource(R.drawable.efecto_btnverde);
        btnAceptar.setBackgroundResource(R.drawable.efecto_btnverde);
    }

    private void Rojo(){
        lyIni.setBackgroundResource(R.drawable.degradado_rojo);
        lyFin.setBackgroundResource(R.drawable.degradado_rojo);
        btnYES.setBackgroundResource(R.drawable.efecto_btnrojo);
        btnNO.setBackgroundResource(R.drawable.efecto_btnrojo);
        btnAceptar.setBackgroundResource(R.drawable.efecto_btnrojo);
    }

    private void Eventos(){
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit, No and Accept all end the screen the same way, with no result data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent();
                Bundle bundle=new Bundle();
                // Both fields are returned trimmed and without checks, so an empty field comes
                // back as an empty string.
                bundle.putString("factura",etFac.getText().toString().trim());
                bundle.putString("fecha",etFea.getText().toString().trim());
                i.putExtras(bundle);
                setResult(RESULT_OK,i);
                finish();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }




}
