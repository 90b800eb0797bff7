/*
 * An Android form for editing one client record: two phone numbers, two sets of Monday-to-Sunday
 * day flags (the C and R checkboxes), and morning and afternoon opening and closing times.
 * onCreate takes the values from the intent extras, turns them into widget state, and reads the
 * connection settings from the "parametros" preferences. Aceptar first clears focus so the time
 * fields are normalized. GrabarModiCli then reads the widgets back into the same pc fields,
 * encodes them, and starts WSModiCli with this activity as its callback. The callback shows a
 * message through Aviso, and only acknowledging the success message closes the form with
 * RESULT_OK; Cancelar closes it with RESULT_CANCELED.
 */
package dranevio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import dranevio.WebService.WSModiCli;

public class FrmModiCli extends FragmentActivity implements WSModiCli.AsyncResponse {

    private Activity activity ;

    private Dialog customDialog;

    private Button btnCancelar ;
    private Button btnAceptar ;
    private TextView tvTitu ;
    private EditText etTelefono1 ;
    private EditText etTelefono2 ;
    private EditText etHmAper ;
    private EditText etMmAper ;
    private EditText etHmCie ;
    private EditText etMmCie ;
    private EditText etHtAper ;
    private EditText etMtAper ;
    private EditText etHtCie ;
    private EditText etMtCie ;
    private CheckBox chKCieL ;
    private CheckBox chKCieM ;
    private CheckBox chKCieX ;
    private CheckBox chKCieJ ;
    private CheckBox chKCieV ;
    private CheckBox chKCieS ;
    private CheckBox chKCieD ;
    private CheckBox chKRepL ;
    private CheckBox chKRepM ;
    private CheckBox chKRepX ;
    private CheckBox chKRepJ ;
    private CheckBox chKRepV ;
    private CheckBox chKRepS ;
    private CheckBox chKRepD ;

    /**
     * Created and shown in GrabarModiCli and dismissed in both web-service callbacks, so those
     * callbacks rely on GrabarModiCli having run first.
     */
    private ProgressDialog progress ;

    /**
     * Holds the phone text from the extras, then the edited text from the EditText when saving.
     */
    private String pcTlf1 = "" ;
    private String pcTlf2 = "" ;

    /**
     * Seven characters of '0' or '1', one per day from Monday (index 0, chLunesC) to Sunday (index
     * 6, chDomingoC); pcDiasR uses the same layout for the R checkboxes. Example: "1000001" marks
     * Monday and Sunday.
     */
    private String pcDiasC = "" ;
    private String pcDiasR = "" ;

    /**
     * Times are four-digit HHMM text, for example "0930" for 09:30; ManI/ManF are the morning
     * start and end, TarI/TarF the afternoon ones.
     */
    private String pcManI = "" ;
    private String pcManF = "" ;

    private String pcTarI = "" ;
    private String pcTarF = "" ;

    private String pcCli = "" ;
    /**
     * Shown padded to three digits in the title, so 7 appears as "007".
     */
    private int piDE = 0 ;
    /**
     * Read from preferences as text but passed through Integer.parseInt when saving, so it must
     * hold a whole number by then.
     */
    private String pcShEmpresa = "" ;
    private String pcShDelegacion = "" ;

    private String pcShURL = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialogo_modicli);

        tvTitu = findViewById(R.id.tvtitu);
        btnCancelar   = findViewById(R.id.btncancelar);
        btnAceptar = findViewById(R.id.btnaceptar);

        etTelefono1 = findViewById(R.id.etTlf) ;
        etTelefono2 = findViewById(R.id.etTlf2);

        etHmAper = findViewById(R.id.ethmaper) ;
        etMmAper = findViewById(R.id.etmmaper);
        etHmCie = findViewById(R.id.ethmcie);
        etMmCie = findViewById(R.id.etmmcie);
        etHtAper = findViewById(R.id.ethtaper);
        etMtAper = findViewById(R.id.etmtaper);
        etHtCie = findViewById(R.id.ethtcie);
        etMtCie = findViewById(R.id.etmtcie);

        chKCieL = findViewById(R.id.chLunesC);
        chKCieM = findViewById(R.id.chMartesC);
        chKCieX = findViewById(R.id.chMiercolesC);
        chKCieJ = findViewById(R.id.chJuevesC);
        chKCieV = findViewById(R.id.chViernesC);
        chKCieS = findViewById(R.id.chSabadoC);
        chKCieD = findViewById(R.id.chDomingoC);

        chKRepL = findViewById(R.id.chLunesR);
        chKRepM = findViewById(R.id.chMartesR);
        chKRepX = findViewById(R.id.chMiercolesR);
        chKRepJ = findViewById(R.id.chJuevesR);
        chKRepV = findViewById(R.id.chViernesR);
        chKRepS = findViewById(R.id.chSabadoR);
        chKRepD = findViewById(R.id.chDomingoR);

        // The activity needs its extras; with no extras bundle is null and the next line throws
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();

        pcCli = bundle.getString("pcCli");
        piDE = bundle.getInt("piDe");

        pcTlf1 = bundle.getString("tlf1") ;
        pcTlf2 = bundle.getString("tlf2");

        pcDiasC = bundle.getString("diasC") ;
        pcDiasR = bundle.getString("diasR") ;

        pcManI = bundle.getString("manI") ;
        pcManF = bundle.getString("manF") ;

        pcTarI = bundle.getString("tarI") ;
        pcTarF = bundle.getString("tarF") ;

        // pcCli must be non-null here because trim() is called on it.
        tvTitu.setText("MODIFICAR CLIENTE " + pcCli.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE)) ;

        // The literal text "anyType{}" is handled like a missing value, so the phone field is
        // shown empty instead.
        if(pcTlf1 == null || pcTlf1.equals("anyType{}")) {
            pcTlf1 = "";
        }

        if(pcTlf2 == null || pcTlf2.equals("anyType{}")) {
            pcTlf2 = "";
        }

        etTelefono1.setText(pcTlf1) ;
        etTelefono2.setText(pcTlf2);

        // Each character of pcDiasC sets one checkbox, and only "1" counts as checked. There is no
        // null or length check here, so pcDiasC must have at least seven characters or substring
        // throws StringIndexOutOfBoundsException.
        if(pcDiasC.substring(0,1).equals("1")) {
            chKCieL.setChecked(true );
        } else {
            chKCieL.setChecked(false ) ;
        }

        if(pcDiasC.substring(1,2).equals("1")) {
            chKCieM.setChecked(true );
        } else {
            chKCieM.setChecked(false ) ;
        }

        if(pcDiasC.substring(2,3).equals("1")) {
            chKCieX.setChecked(true );
        } else {
            chKCieX.setChecked(false ) ;
        }

        if(pcDiasC.substring(3,4).equals("1")) {
            chKCieJ.setChecked(true );
        } else {
            chKCieJ.setChecked(false ) ;
        }

        if(pcDiasC.substring(4,5).equals("1")) {
            chKCieV.setChecked(true );
        } else {
            chKCieV.setChecked(false ) ;
        }

        if(pcDiasC.substring(5,6).equals("1")) {
            chKCieS.setChecked(true );
        } else {
            chKCieS.setChecked(false ) ;
        }

        if(pcDiasC.substring(6,7).equals("1")) {
            chKCieD.setChecked(true );
        } else {
            chKCieD.setChecked(false ) ;
        }

        // pcDiasR is decoded the same way into the R checkboxes and has the same seven-character
        // precondition.
        if(pcDiasR.substring(0,1).equals("1")) {
            chKRepL.setChecked(true );
        } else {
            chKRepL.setChecked(false ) ;
        }

        if(pcDiasR.substring(1,2).equals("1")) {
            chKRepM.setChecked(true );
        } else {
            chKRepM.setChecked(false ) ;
        }

        if(pcDiasR.substring(2,3).equals("1")) {
            chKRepX.setChecked(true );
        } else {
            chKRepX.setChecked(false ) ;
        }

        if(pcDiasR.substring(3,4).equals("1")) {
            chKRepJ.setChecked(true );
        } else {
            chKRepJ.setChecked(false ) ;
        }

        if(pcDiasR.substring(4,5).equals("1")) {
            chKRepV.setChecked(true );
        } else {
            chKRepV.setChecked(false ) ;
        }

        if(pcDiasR.substring(5,6).equals("1")) {
            chKRepS.setChecked(true );
        } else {
            chKRepS.setChecked(false ) ;
        }

        if(pcDiasR.substring(6,7).equals("1")) {
            chKRepD.setChecked(true );
        } else {
            chKRepD.setChecked(false ) ;
        }

        // A missing, empty or "anyType{}" time shows as "00" and "00". Otherwise the first two
        // characters become the hour and the next two the minutes, so "0930" gives "09" and "30",
        // and any present value must have at least four characters.
        if(pcManI == null || pcManI.equals("") || pcManI.equals("anyType{}")) {
            etHmAper.setText("00") ;
            etMmAper.setText("00");
        } else {
            etHmAper.setText(pcManI.substring(0,2)) ;
            etMmAper.setText(pcManI.substring(2,4));
        }

        if(pcManF == null || pcManF.equals("") || pcManF.equals("anyType{}")) {
            etHmCie.setText("00") ;
            etMmCie.setText("00");
        } else {
            etHmCie.setText(pcManF.substring(0,2)) ;
            etMmCie.setText(pcManF.substring(2,4));
        }

        if(pcTarI == null || pcTarI.equals("") || pcTarI.equals("anyType{}")) {
            etHtAper.setText("00") ;
            etMtAper.setText("00");
        } else {
            etHtAper.setText(pcTarI.substring(0,2)) ;
            etMtAper.setText(pcTarI.substring(2,4));
        }

        if(pcTarF == null || pcTarF.equals("") || pcTarF.equals("anyType{}")) {
            etHtCie.setText("00") ;
            etMtCie.setText("00");
        } else {
            etHtCie.setText(pcTarF.substring(0,2)) ;
            etMtCie.setText(pcTarF.substring(2,4));
        }

        // activity is only assigned here in the code shown.
        activity = this ;

        // The preference values must be loaded before a click on Aceptar reaches GrabarModiCli,
        // which uses them to build the request.
        leeParametros() ;

        Eventos();

    }

    /**
     * Fills pcShEmpresa, pcShDelegacion and pcShURL from the private "parametros" preferences; a
     * missing key becomes an empty string.
     */
    private void leeParametros() {

        try {
            SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
            pcShEmpresa=prefe.getString("empresa","");
            pcShDelegacion = prefe.getString("delegacion","") ;
            pcShURL = "http://" + prefe.getString("urlExterna","") + ":" + prefe.getString("puertoWS","") + prefe.getString("nombreWS","/wsa/wsa1") ;
        } catch (Exception e) {

            // On failure the error text is shown in a toast and the fields keep whatever values
            // they had.
            Toast oToast =
                    Toast.makeText(this,
                            "leeParametros() " + e.getMessage(), Toast.LENGTH_LONG);

            oToast.show();
        }
    }

    private void Eventos() {

        // Cancelar returns RESULT_CANCELED with an empty Intent and saves nothing.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });


        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The field still focused is left first, so its time is normalized like the others.
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();
                GrabarModiCli();
            }
        });

        // Each of the eight time fields gets the same focus handler: gaining focus selects all the
        // text so typing replaces it, and losing focus normalizes the entry.
        etHmAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // An emptied field becomes "00" and returns early, so parseInt never sees an
                    // empty string. Text that is not a whole number still makes parseInt throw
                    // NumberFormatException.
                    if(etHmAper.getText().toString().isEmpty()) {
                        etHmAper.setText("00");
                        return;
                    }

                    // An entry is padded to two digits and capped at 23. Examples: "7" becomes
                    // "07", "30" becomes "23". This runs when focus leaves the field, which Aceptar
                    // also makes happen before it reads the fields.
                    String pcHora = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etHmAper.getText().toString())) ;

                    if(Integer.parseInt(pcHora) > 23) {
                        pcHora = "23" ;
                    }

                    etHmAper.setText(pcHora);

                } else {
                    etHmAper.selectAll();
                }
            }
        });

        // Morning closing hour, with the same 0–23 rule as the opening hour.
        etHmCie.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if(etHmCie.getText().toString().isEmpty()) {
                        etHmCie.setText("00");
                        return;
                    }

                    String pcHora = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etHmCie.getText().toString())) ;

                    if(Integer.parseInt(pcHora) > 23) {
                        pcHora = "23" ;
                    }

                    etHmCie.setText(pcHora);

                } else {
                    etHmCie.selectAll();
                }
            }
        });

        // Afternoon opening hour, with the same padding and cap at 23.
        etHtAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if(etHtAper.getText().toString().isEmpty()) {
                        etHtAper.setText("00");
                        return;
                    }

                    String pcHora = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etHtAper.getText().toString())) ;

                    if(Integer.parseInt(pcHora) > 23) {
                        pcHora = "23" ;
                    }

                    etHtAper.setText(pcHora);

                } else {
                    etHtAper.selectAll();
                }
            }
        });

        // Afternoon closing hour, with the same padding and cap at 23.
        etHtCie.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if(etHtCie.getText().toString().isEmpty()) {
                        etHtCie.setText("00");
                        return;
                    }

                    String pcHora = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etHtCie.getText().toString())) ;

                    if(Integer.parseInt(pcHora) > 23) {
                        pcHora = "23" ;
                    }

                    etHtCie.setText(pcHora);

                } else {
                    etHtCie.selectAll();
                }
            }
        });

        // Minute fields use the same handler with a cap of 59. Examples: "5" becomes "05" and "75"
        // becomes "59".
        etMmAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if(etMmAper.getText().toString().isEmpty()) {
                        etMmAper.setText("00");
                        return;
                    }

                    // The "%02d" format pads only: "5" gives "05", while a three-digit entry such
                    // as "100" stays three digits until the cap replaces it with "59".
                    String pcHora = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMmAper.getText().toString())) ;

                    if(Integer.parseInt(pcHora) > 59) {
                        pcHora = "59" ;
                    }

                    etMmAper.setText(pcHora);

                } else {
                    etMmAper.selectAll();
                }
            }
        });

        // Morning closing minutes, capped at 59.
        etMmCie.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if(etMmCie.getText().toString().isEmpty()) {
                        etMmCie.setText("00");
                        return;
                    }

                    String pcHora = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMmCie.getText().toString())) ;

                    if(Integer.parseInt(pcHora) > 59) {
                        pcHora = "59" ;
                    }

                    etMmCie.setText(pcHora);

                } else {
                    etMmCie.selectAll();
                }
            }
        });

        // Afternoon opening minutes, capped at 59.
        etMtAper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if(etMtAper.getText().toString().isEmpty()) {
                        etMtAper.setText("00");
                        return;
                    }

                    String pcHora = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMtAper.getText().toString())) ;

                    if(Integer.parseInt(pcHora) > 59) {
                        pcHora = "59" ;
                    }

                    etMtAper.setText(pcHora);

                } else {
                    etMtAper.selectAll();
                }
            }
        });

        // Afternoon closing minutes, capped at 59.
        etMtCie.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if(etMtCie.getText().toString().isEmpty()) {
                        etMtCie.setText("00");
                        return;
                    }

                    String pcHora = String.format(Locale.getDefault(), "%02d", Integer.parseInt(etMtCie.getText().toString())) ;

                    if(Integer.parseInt(pcHora) > 59) {
                        pcHora = "59" ;
                    }

                    etMtCie.setText(pcHora);

                } else {
                    etMtCie.selectAll();
                }
            }
        });

    }

    /**
     * Collects the edited values into the pc fields and starts the web-service call. The work
     * happens in this order: show the progress dialog, read the widgets, encode them, then start
     * the request.
     */
    private void GrabarModiCli() {

        progress = new ProgressDialog(this);    //"this" is your current context
        progress.setTitle("Conectando Web Service");
        progress.setMessage("Por favor espere.......");
        // The dialog cannot be dismissed by the user; only the callbacks close it.
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setIndeterminate(true);
        progress.show();

        pcTlf1 = etTelefono1.getText().toString() ;
        pcTlf2 = etTelefono2.getText().toString() ;

        // Both day strings are rebuilt from scratch so that each ends with exactly seven
        // characters, in the Monday-to-Sunday order that onCreate decodes.
        pcDiasC = "" ;
        pcDiasR = "" ;

        if(chKCieL.isChecked()) {
            pcDiasC += "1" ;
        } else {
            pcDiasC+= "0" ;
        }

        if(chKCieM.isChecked()) {
            pcDiasC += "1" ;
        } else {
            pcDiasC+= "0" ;
        }

        if(chKCieX.isChecked()) {
            pcDiasC += "1" ;
        } else {
            pcDiasC+= "0" ;
        }

        if(chKCieJ.isChecked()) {
            pcDiasC += "1" ;
        } else {
            pcDiasC+= "0" ;
        }

        if(chKCieV.isChecked()) {
            pcDiasC += "1" ;
        } else {
            pcDiasC+= "0" ;
        }

        if(chKCieS.isChecked()) {
            pcDiasC += "1" ;
        } else {
            pcDiasC+= "0" ;
        }

        if(chKCieD.isChecked()) {
            pcDiasC += "1" ;
        } else {
            pcDiasC+= "0" ;
        }

        if(chKRepL.isChecked()) {
            pcDiasR += "1" ;
        } else {
            pcDiasR+= "0" ;
        }

        if(chKRepM.isChecked()) {
            pcDiasR += "1" ;
        } else {
            pcDiasR+= "0" ;
        }

        if(chKRepX.isChecked()) {
            pcDiasR += "1" ;
        } else {
            pcDiasR+= "0" ;
        }

        if(chKRepJ.isChecked()) {
            pcDiasR += "1" ;
        } else {
            pcDiasR+= "0" ;
        }

        if(chKRepV.isChecked()) {
            pcDiasR += "1" ;
        } else {
            pcDiasR+= "0" ;
        }

        if(chKRepS.isChecked()) {
            pcDiasR += "1" ;
        } else {
            pcDiasR+= "0" ;
        }

        if(chKRepD.isChecked()) {
            pcDiasR += "1" ;
        } else {
            pcDiasR+= "0" ;
        }

        // Hour and minute text is joined into HHMM, for example "09" + "05" gives "0905". This
        // gives four digits only because Aceptar cleared focus first and the handlers padded each
        // field to two digits.
        pcManI = etHmAper.getText().toString().trim() + etMmAper.getText().toString().trim() ;
        pcManF = etHmCie.getText().toString().trim() + etMmCie.getText().toString().trim() ;
        pcTarI = etHtAper.getText().toString().trim() + etMtAper.getText().toString().trim() ;
        pcTarF = etHtCie.getText().toString().trim() + etMtCie.getText().toString().trim() ;

        // Company and branch are parsed from the preference strings; an empty or non-numeric value
        // throws NumberFormatException before the request is created.
        WSModiCli wsRD = new WSModiCli(pcShURL,this, Integer.parseInt(pcShEmpresa),
                Integer.parseInt(pcShDelegacion ),pcCli,piDE,pcTlf1,pcTlf2,pcDiasC,pcDiasR,pcManI,pcManF,pcTarI,pcTarF);

        // The callback is set before execute() so that the result reaches FinalCorrectoGrabaCli or
        // FinalErrorGrabaCli on this activity.
        wsRD.respuestaWS = this;
        wsRD.execute();

    }

    /**
     * Called through WSModiCli.AsyncResponse when the save succeeds.
     */
    @Override
    public void FinalCorrectoGrabaCli(String pcRes) {

        progress.dismiss();

        // pcRes is not used. Accepting this message closes the form with RESULT_OK.
        Aviso("AVISO", "Cliente modificado correctamente.") ;

        return ;
    }

    /**
     * Called through WSModiCli.AsyncResponse when the save fails. The service's message is not
     * shown; a fixed error text is used, and the form stays open with its values so the user can
     * try Aceptar again.
     */
    @Override
    public void FinalErrorGrabaCli(String cMEnsaje) {

        progress.dismiss();

        Aviso("ERROR", "No se pudo modificar el cliente.") ;
        return ;
    }


    /**
     * Shows a modal message with one Aceptar button. A blank title falls back to the default
     * application title.
     */
    public void Aviso(String cTitu, String cMensaje) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(FrmModiCli.this);

        if(cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Distribuciones Ejemplo)");
        } else {
            builder.setTitle(cTitu);
        }

        builder.setMessage(cMensaje);
        // The dialog cannot be cancelled with the back button or by tapping outside, so the user
        // must press Aceptar.
        builder.setCancelable(false);

        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Success is recognised only by matching the exact text that FinalCorrectoGrabaCli
                // passes in. Changing either string means the form no longer returns RESULT_OK or
                // closes after a successful save.
                if(cMensaje.equals("Cliente modificado correctamente.")) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }

                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
