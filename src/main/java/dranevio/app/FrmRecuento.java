/*
 * Lets the user count cash against a total received in the launching Intent, adding notes and
 * coins until the counted sum reaches that total without passing it. Each denomination has a
 * button that adds one unit and an edit field whose typed count replaces the previous one. Both
 * paths keep three things in step: that denomination's counter field, the text in its EditText,
 * and the running sum dArqueo shown in tvArqueo. Every change is first checked by compara, which
 * refuses any sum above the total and opens the warning dialog built by Aviso. The bank button
 * fills the remaining gap in one step, clear resets the screen to zero, and cancel closes it.
 */
package dranevio.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * The activity is its own click listener for the fifteen denomination buttons and the bank button,
 * and its own editor-action listener for the fifteen count fields; clear and cancel get separate
 * anonymous listeners.
 */
public class FrmRecuento extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * dEfectivo is the total to reach and dArqueo is the sum counted so far. Both are float, and
     * compara compares them in whole cents.
     */
    private float dEfectivo,dArqueo;
    private Button btn500e,btn200e,btn100e,btn50e,btn20e,btn10e,btn5e,btn2e, btn1e;
    private Button btn50c,btn20c,btn10c,btn5c,btn2c,btn1c,btnClear,btnCancelar,btnBanco;
    /**
     * etBanco gets no editor listener, so it only displays the amount written by the bank button.
     */
    private EditText et500e,et200e,et100e,et50e,et20e,et10e,et5e,et2e, et1e;
    private EditText et50c,et20c,et10c,et5c,et2c,et1c,etBanco;
    /**
     * Each counter holds the confirmed number of units of one denomination, which is the amount
     * dArqueo currently includes for it. cambiaTexto needs the old value to subtract that
     * contribution before adding the new one.
     */
    private int iUnidad500e,iUnidad200e,iUnidad100e,iUnidad50e,iUnidad20e,iUnidad10e,iUnidad5e,iUnidad2e, iUnidad1e;
    private int iUnidad50c,iUnidad20c,iUnidad10c,iUnidad5c,iUnidad2c,iUnidad1c;
    /**
     * Formats amounts with exactly two decimals using the default locale's separator, so 12.5f is
     * shown as 12.50 or 12,50.
     */
    private DecimalFormat formato1 ;
    /**
     * Used only to hide the soft keyboard when a count field reports the Done action.
     */
    private InputMethodManager imm;
    private TextView lblArqueo,lblEntregar,tvArqueo,tvEntregar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent in = getIntent();
        Bundle b = in.getExtras();
        // Bundle.getFloat returns 0.0f when the key is absent; with a total of zero, compara
        // refuses any positive addition.
        dEfectivo = b.getFloat("totalAentregar");  //llega el total a entregar
        dArqueo = 0;

        iUnidad500e=0;
        iUnidad200e=0;
        iUnidad100e=0;
        iUnidad50e=0;
        iUnidad20e=0;
        iUnidad10e=0;
        iUnidad5e=0;
        iUnidad2e=0;
        iUnidad1e=0;

        iUnidad50c=0;
        iUnidad20c=0;
        iUnidad10c=0;
        iUnidad5c=0;
        iUnidad2c=0;
        iUnidad1c=0;

        // The layout must be set before the findViewById calls below, or those lookups find no
        // views.
        setContentView(R.layout.pantalla_recuento);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        lblArqueo = findViewById(R.id.lblArqueo);
        lblEntregar = findViewById(R.id.lblTotalEfectivo);
        tvArqueo = findViewById(R.id.txtArqueo);
        tvEntregar = findViewById(R.id.txtTotalEfectivo);
        formato1= new DecimalFormat("0.00");// para dejar mas decimales aumentar la columnas
        // tvEntregar is written only here, because the total stays fixed for the life of the
        // screen.
        tvEntregar.setText(formato1.format(dEfectivo));
        tvArqueo.setText(formato1.format(dArqueo));

        //Generamos los botones para controlar el recuento de efectivo.
        btn500e = findViewById(R.id.btn500Euro);
        btn200e = findViewById(R.id.btn200Euro);
        btn100e = findViewById(R.id.btn100Euro);
        btn50e = findViewById(R.id.btn50Euro);
        btn20e = findViewById(R.id.btn20Euro);
        btn10e = findViewById(R.id.btn10Euro);
        btn5e = findViewById(R.id.btn5Euro);
        btn2e = findViewById(R.id.btn2Euro);
        btn1e = findViewById(R.id.btn1Euro);

        btn50c = findViewById(R.id.btn50Cent);
        btn20c = findViewById(R.id.btn20Cent);
        btn10c = findViewById(R.id.btn10Cent);
        btn5c = findViewById(R.id.btn5Cent);
        btn2c = findViewById(R.id.btn2Cent);
        btn1c = findViewById(R.id.btn1Cent);
        btnClear = findViewById(R.id.btnClear);
        btnCancelar = findViewById(R.id.btnCancelar);
        btnBanco = findViewById(R.id.btnBanco);

        lblArqueo.setText("Arqueo: ");
        lblEntregar.setText("Total efectivo: ");

        btn500e.setOnClickListener(this);
        btn200e.setOnClickListener(this);
        btn100e.setOnClickListener(this);
        btn50e.setOnClickListener(this);
        btn20e.setOnClickListener(this);
        btn10e.setOnClickListener(this);
        btn5e.setOnClickListener(this);
        btn2e.setOnClickListener(this);
        btn1e.setOnClickListener(this);

        btn50c.setOnClickListener(this);
        btn20c.setOnClickListener(this);
        btn10c.setOnClickListener(this);
        btn5c.setOnClickListener(this);
        btn2c.setOnClickListener(this);
        btn1c.setOnClickListener(this);
        btnBanco.setOnClickListener(this);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        // Cancel only finishes the activity; no result or count is set here for the caller.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et500e=findViewById(R.id.edText500Euro);
        et200e=findViewById(R.id.edText200Euro);
        et100e=findViewById(R.id.edText100Euro);
        et50e=findViewById(R.id.edText50Euro);
        et20e=findViewById(R.id.edText20Euro);
        et10e=findViewById(R.id.edText10Euro);
        et5e=findViewById(R.id.edText5Euro);
        et2e=findViewById(R.id.edText2Euro);
        et1e=findViewById(R.id.edText1Euro);

        et50c=findViewById(R.id.edText50Cent);
        et20c=findViewById(R.id.edText20Cent);
        et10c=findViewById(R.id.edText10Cent);
        et5c=findViewById(R.id.edText5Cent);
        et2c=findViewById(R.id.edText2Cent);
        et1c=findViewById(R.id.edText1Cent);
        etBanco=findViewById(R.id.edTextBanco);

        // Every count field starts at "0" to match the zeroed counters.
        et500e.setText("0");
        et200e.setText("0");
        et100e.setText("0");
        et50e.setText("0");
        et20e.setText("0");
        et10e.setText("0");
        et5e.setText("0");
        et2e.setText("0");
        et1e.setText("0");

        et50c.setText("0");
        et20c.setText("0");
        et10c.setText("0");
        et5c.setText("0");
        et2c.setText("0");
        et1c.setText("0");
        etBanco.setText("0");

        //attaches listener
        et500e.setOnEditorActionListener(this);
        et200e.setOnEditorActionListener(this);
        et100e.setOnEditorActionListener(this);
        et50e.setOnEditorActionListener(this);
        et20e.setOnEditorActionListener(this);
        et10e.setOnEditorActionListener(this);
        et5e.setOnEditorActionListener(this);
        et2e.setOnEditorActionListener(this);
        et1e.setOnEditorActionListener(this);

        et50c.setOnEditorActionListener(this);
        et20c.setOnEditorActionListener(this);
        et10c.setOnEditorActionListener(this);
        et5c.setOnEditorActionListener(this);
        et2c.setOnEditorActionListener(this);
        et1c.setOnEditorActionListener(this);
    }//onCreate

    @Override
    public void onClick(View v) {//Asignamos las acciones a los botones del activity.

        int iUnidades=0;
        // Each denomination case follows the same steps. compara checks whether one more unit
        // keeps the sum within the total. Only if it does are dArqueo, the field text, the sum
        // label and the counter updated, and focus dropped. A refused press changes nothing except
        // showing the dialog.
        switch (v.getId()) {
            case R.id.btn500Euro:
                if(compara(dArqueo+500)){
                    dArqueo=dArqueo+500;
                    // The +1 is based on iUnidad500e, the count dArqueo already includes; a count
                    // typed but not confirmed is replaced by the result.
                    iUnidades = iUnidad500e + 1;
                    et500e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    // The counter is stored after the field text is set, so both end up holding
                    // the same number.
                    iUnidad500e=iUnidades;
                    // getCurrentFocus returns null when no view has focus, hence the check before
                    // clearing it.
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn200Euro:
                if(compara(dArqueo+200)){
                    dArqueo=dArqueo+200;
                    iUnidades = iUnidad200e + 1;
                    et200e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad200e=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn100Euro:
                if(compara(dArqueo+100)){
                    dArqueo=dArqueo+100;
                    iUnidades = iUnidad100e + 1;
                    et100e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad100e=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn50Euro:
                if(compara( dArqueo+50)){
                    dArqueo=dArqueo+50;
                    iUnidades = iUnidad50e + 1;
                    et50e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad50e=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn20Euro:
                if(compara(dArqueo+20)){
                    dArqueo=dArqueo+20;
                    iUnidades = iUnidad20e + 1;
                    et20e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad20e=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn10Euro:
                if(compara(dArqueo+10)){
                    dArqueo=dArqueo+10;
                    iUnidades = iUnidad10e + 1;
                    et10e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad10e=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn5Euro:
                if(compara(dArqueo+5)){
                    dArqueo=dArqueo+5;
                    iUnidades = iUnidad5e + 1;
                    et5e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad5e=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn2Euro:
                if(compara( dArqueo+2)){
                    dArqueo=dArqueo+2;
                    iUnidades = iUnidad2e + 1;
                    et2e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad2e=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn1Euro:
                if(compara(dArqueo+1)){
                    dArqueo=dArqueo+1;
                    iUnidades = iUnidad1e + 1;
                    et1e.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad1e=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn50Cent:
                // The cent amounts are double literals, so the sum is computed in double and cast
                // back to float. The check and the assignment repeat the same expression, so the
                // value stored is the value that passed. Example: 0.3f + 0.50 is about 0.80000001
                // and is stored as 0.8f.
                if(compara((float) (dArqueo+0.50))){
                    dArqueo=(float) (dArqueo+0.50);
                    iUnidades = iUnidad50c + 1;
                    et50c.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad50c=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn20Cent:
                if(compara((float) (dArqueo+0.20))){
                    dArqueo=(float) (dArqueo+0.20);
                    iUnidades = iUnidad20c + 1;
                    et20c.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad20c=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn10Cent:
                if(compara((float) (dArqueo+0.10))){
                    dArqueo=(float) (dArqueo+0.10);
                    iUnidades = iUnidad10c + 1;
                    et10c.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad10c=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn5Cent:
                if(compara((float) (dArqueo+0.05))){
                    dArqueo=(float) (dArqueo+0.05);
                    iUnidades = iUnidad5c + 1;
                    et5c.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad5c=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn2Cent:
                if(compara((float) (dArqueo+0.02))){
                    dArqueo=(float) (dArqueo+0.02);
                    iUnidades = iUnidad2c + 1;
                    et2c.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad2c=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            case R.id.btn1Cent:
                if(compara((float) (dArqueo+0.01))){
                    dArqueo=(float) (dArqueo+0.01);
                    iUnidades = iUnidad1c + 1;
                    et1c.setText(""+iUnidades);
                    tvArqueo.setText(formato1.format(dArqueo));
                    iUnidad1c=iUnidades;
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
            // The bank button adds no unit to any counter; it tops the sum up to the total in one
            // step.
            case R.id.btnBanco:
                if(compara(dArqueo+1)){
                    // dBanco is whatever remains to reach dEfectivo, so after the addition dArqueo
                    // equals the total. Pressing again then adds a remainder of zero.
                    float dBanco=dEfectivo - dArqueo;
                    // Unlike the labels, this text does not go through formato1, so it shows
                    // Float.toString output such as 7.5 rather than 7.50.
                    etBanco.setText(""+dBanco);
                    dArqueo=dArqueo+dBanco;
                    tvArqueo.setText(formato1.format(dArqueo));
                    if (getCurrentFocus() != null)
                        getCurrentFocus().clearFocus();
                }
                break;
        }
    }
    /**
     * Returns the screen to its starting state: every field back to "0", and dArqueo and every
     * counter back to zero. Calling setText raises no editor action, so this reset does not run
     * cambiaTexto; editor actions come only from the keyboard.
     */
    public void clear(){
        et500e.setText("0");
        et200e.setText("0");
        et100e.setText("0");
        et50e.setText("0");
        et20e.setText("0");
        et10e.setText("0");
        et5e.setText("0");
        et2e.setText("0");
        et1e.setText("0");

        et50c.setText("0");
        et20c.setText("0");
        et10c.setText("0");
        et5c.setText("0");
        et2c.setText("0");
        et1c.setText("0");
        etBanco.setText("0");

        dArqueo=0;
        // format(0) takes the long overload and still yields two decimals, 0.00.
        tvArqueo.setText(formato1.format(0));

        iUnidad500e=0;
        iUnidad200e=0;
        iUnidad100e=0;
        iUnidad50e=0;
        iUnidad20e=0;
        iUnidad10e=0;
        iUnidad5e=0;
        iUnidad2e=0;
        iUnidad1e=0;

        iUnidad50c=0;
        iUnidad20c=0;
        iUnidad10c=0;
        iUnidad5c=0;
        iUnidad2c=0;
        iUnidad1c=0;
        if (getCurrentFocus() != null)
            getCurrentFocus().clearFocus();

    }
    /**
     * Applies a typed count for one denomination. It reads v's text, swaps the old contribution
     * iUnidadAnterior*valor for iUnidadActual*valor in dArqueo when compara allows it, and returns
     * the count the caller should keep. On refusal it returns iUnidadAnterior so the caller
     * restores the field. Example: dArqueo is 45.50 with 2 notes of 20 counted, and 3 is typed;
     * 45.50 - 40 + 60 = 65.50. If the total is 60 this is refused and 2 is returned.
     */
    public int cambiaTexto(int iUnidadAnterior,TextView v,float valor,int actionId) {
        int iUnidadActual=0;
        String cUnidades=String.valueOf(v.getText());
        // An emptied field counts as zero units, which removes this denomination's whole
        // contribution from the sum.
        if (cUnidades.equals("")) {
            iUnidadActual = 0;
        }else {
            iUnidadActual = Integer.parseInt(String.valueOf(v.getText()));
        }
        // Subtracting the old contribution first lets the count go down as well as up; only the
        // resulting sum is compared with the total.
        if(compara((dArqueo - iUnidadAnterior*valor) + iUnidadActual * valor)){
            dArqueo=(dArqueo - iUnidadAnterior*valor) + iUnidadActual * valor;
            tvArqueo.setText(formato1.format(dArqueo));
        }
        else{
            // Falling back to the old count keeps the counter consistent with dArqueo, which was
            // left unchanged.
            iUnidadActual=iUnidadAnterior;
        }
        // The keyboard is hidden only for the Done action; other actions, such as Next, only lose
        // focus below.
        if (actionId == EditorInfo.IME_ACTION_DONE){
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        v.clearFocus();
        // The return value, not v's text, is what the caller stores and writes back.
        return iUnidadActual;
    }
    /**
     * Called for each editor action on a count field. Each case stores the count cambiaTexto
     * returns and writes it back into the field, which also normalises the text: an accepted "007"
     * becomes "7", and a refused value is replaced by the previous count. Returning false leaves
     * the action unconsumed, so the system's default handling still runs.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {//Procedimiento invocado cada vez que se cambia el valor de las Unidades.

        int iUnidades=0;
        switch (v.getId()){
            case R.id.edText500Euro:
                iUnidades=cambiaTexto(iUnidad500e,v,500,actionId);
                iUnidad500e=iUnidades;
                et500e.setText(""+iUnidades);
                break;
            case R.id.edText200Euro:
                iUnidades=cambiaTexto(iUnidad200e,v,200,actionId);
                iUnidad200e=iUnidades;
                et200e.setText(""+iUnidades);
                break;
            case R.id.edText100Euro:
                iUnidades=cambiaTexto(iUnidad100e,v,100,actionId);
                iUnidad100e=iUnidades;
                et100e.setText(""+iUnidades);
                break;
            case R.id.edText50Euro:
                iUnidades=cambiaTexto(iUnidad50e,v,50,actionId);
                iUnidad50e=iUnidades;
                et50e.setText(""+iUnidades);
                 break;
            case R.id.edText20Euro:
                iUnidades=cambiaTexto(iUnidad20e,v,20,actionId);
                iUnidad20e=iUnidades;
                et20e.setText(""+iUnidades);
                break;
            case R.id.edText10Euro:
                // 10 is written as a float here. The other whole-euro cases pass int literals,
                // which widen to float with the same value, so the arithmetic is the same.
                iUnidades=cambiaTexto(iUnidad10e,v,((float) 10.00),actionId);
                iUnidad10e=iUnidades;
                et10e.setText(""+iUnidades);
                break;
            case R.id.edText5Euro:
                iUnidades=cambiaTexto(iUnidad5e,v,5,actionId);
                iUnidad5e=iUnidades;
                et5e.setText(""+iUnidades);
                break;
            case R.id.edText2Euro:
                iUnidades=cambiaTexto(iUnidad2e,v,2,actionId);
                iUnidad2e=iUnidades;
                et2e.setText(""+iUnidades);
                break;
            case R.id.edText1Euro:
                iUnidades=cambiaTexto(iUnidad1e,v,1,actionId);
                iUnidad1e=iUnidades;
                et1e.setText(""+iUnidades);
                break;
            case R.id.edText50Cent:
                // Cent values are float approximations such as 0.01f, which is not exact. compara
                // rounds to whole cents, which absorbs this: three units of 0.01f give about 0.03,
                // and round(3.0000001) is 3 cents.
                iUnidades=cambiaTexto(iUnidad50c,v,(float) 0.5,actionId);
                iUnidad50c=iUnidades;
                et50c.setText(""+iUnidades);
                break;
            case R.id.edText20Cent:
                iUnidades=cambiaTexto(iUnidad20c,v,((float) 0.2),actionId);
                iUnidad20c=iUnidades;
                et20c.setText(""+iUnidades);
                break;
            case R.id.edText10Cent:
                iUnidades=cambiaTexto(iUnidad10c,v,((float) 0.10),actionId);
                iUnidad10c=iUnidades;
                et10c.setText(""+iUnidades);
                break;
            case R.id.edText5Cent:
                iUnidades=cambiaTexto(iUnidad5c,v,((float) 0.05),actionId);
                iUnidad5c=iUnidades;
                et5c.setText(""+iUnidades);
                break;
            case R.id.edText2Cent:
                iUnidades=cambiaTexto(iUnidad2c,v,((float) 0.02),actionId);
                iUnidad2c=iUnidades;
                et2c.setText(""+iUnidades);
                break;
            case R.id.edText1Cent:
                iUnidades=cambiaTexto(iUnidad1c,v,((float) 0.01),actionId);
                iUnidad1c=iUnidades;
                et1c.setText(""+iUnidades);
                break;
        }

        // No case consumes the action, including ids not listed here, which fall through the
        // switch untouched.
        return false;
    }

    /**
     * Returns true when the proposed sum, rounded to cents, is at most dEfectivo; equality is
     * allowed. On refusal it also opens the warning dialog, so each call that fails shows one dialog.
     */
    public boolean compara(float Arqueo){
        // Both sides are scaled to cents and rounded so float residue cannot tip the result.
        // Example: a total of 12.35f and a sum of 12.349999f both round to 1235, so the sum is
        // accepted as equal.
        if(Math.round(dEfectivo*100) >= Math.round(Arqueo*100)){
            return true;
        }
        else{
            // The dialog is shown before returning, so every caller that gets false has already
            // warned the user.
            Aviso("Aviso","Arqueo superior a total efectivo");
            return false;
        }
    }

    /**
     * Builds and shows a custom dialog from dialogo_explica with a title, one message row and an
     * accept button. Because setCancelable(false) ignores back presses and taps outside, the
     * accept button is the only way to close it.
     */
    public void Aviso(String cTitu,String cMensaje)
    {
        // Creamos el Dialogo Custom.
        final Dialog customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        // The window feature must be requested before setContentView, or Android throws when the
        // content is set.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_explica);
        //Rellenamos con datos personalizados.
        TextView tvTitu=customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        LinearLayout ly1=customDialog.findViewById(R.id.Ly1);
        ly1.setVisibility(View.VISIBLE);
        TextView tvMensa1=customDialog.findViewById(R.id.tvMsj1);
        tvMensa1.setText(cMensaje);
        //Configuramos el boton aceptar.
        LinearLayout lybtAcep=customDialog.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);
        Button bAceptar=customDialog.findViewById(R.id.btAceptar);
        bAceptar.setText("Aceptar");
        // The listener captures customDialog, which is why that variable is declared final.
        bAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        // show returns at once; compara continues and returns false while the dialog is still on
        // screen.
        customDialog.show();
    }
}
