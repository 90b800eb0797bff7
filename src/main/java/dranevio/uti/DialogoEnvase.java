/*
 * Edits one container line: the dialog shows the article code and description, four quantity
 * fields (delivered, collected, deposited, sold) and two price fields, and on accept returns the
 * parsed values through setOnSubmitListener. The caller fills the public fields before the dialog
 * is shown, because onCreate reads them through CargaDatos. Pressing Enter in a field reformats
 * it, runs fxMiraSuma to rebalance and check collected + deposited + sold against delivered, then
 * moves focus on with EnviaFocoNext. piFoco records the focused field for the minus button and the
 * focus chain, and the plRec/plDep/plVta flags tell fxMiraSuma which field was just confirmed.
 * While the sum does not match, the asterisk label is visible and accepting is refused.
 */
package dranevio.uti;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

import dranevio.app.R;
import dranevio.beans.LineaEnv;
import dranevio.beans.MdShared;

/**
 * Handles its own button clicks in onClick; the host Activity is kept in c to serve as the context
 * of the warning AlertDialog.
 */
@SuppressLint("SetTextI18n")
public class DialogoEnvase extends Dialog implements android.view.View.OnClickListener {
	
	/**
	 * Set to mark which quantity field was just confirmed with Enter; fxMiraSuma uses this to
	 * choose which other quantity to adjust, and with all three false it only checks the sum.
	 */
	private boolean plRec,plDep,plVta;
	/**
	 * 0 delivered, 1 collected, 2 deposited, 3 sold, 4 sale price, 5 etPreFia; the value 6 is only
	 * assigned in onCreate for new lines, and the focus listener of the delivered field then
	 * replaces it with 0.
	 */
	private int piFoco;

	public Activity c;
	public Dialog customDialog = null;
	public Button btnMenos, btYes, btCancelar, btPrimero, btUltimo;
	private TextView lblDes, lblRes,lblAste;
	private EditText etVenta, etDepo, etReco, etPreFia, etPreVen, etEntre;

	/**
	 * piDeciCan is the number of decimals for quantities, piDeciPre for prices; piPres is shown
	 * zero-padded to three digits next to the article code.
	 */
	public int piDeciCan,piDeciPre,piPres;
	public String pcDes,pcArti,pcSwDepo,pcGesCAM,pcModPre;
	/**
	 * Initial values copied into the fields by CargaDatos; the dialog never writes them back, and
	 * the results travel only through finDialogo.
	 */
	public float pdCanEnt,pdCanRec,pdCanDep,pdCanVen,pdPreVen,pdPreFia;
	/**
	 * For a new line the delivered field is enabled and focused first, and fxMiraSuma skips
	 * rebalancing while delivered is still larger than the sum.
	 */
	public boolean plNuevo;
	/**
	 * Not read here; returned to the listener unchanged on accept.
	 */
	public LineaEnv lEnv;
	
	public setOnSubmitListener myListener;

	/**
	 * Only stores references; the layout is built later in onCreate, so the public fields may be
	 * set between construction and show().
	 */
	public DialogoEnvase(Activity a, setOnSubmitListener myclick) {
		super(a);
		c=a;
		myListener = myclick;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnaceptar:
			ValidaLinea(); 
			break;
		case R.id.btncancelar:
			// Only notifies the listener with empty and zero values and a null line; this branch
			// does not dismiss the dialog itself.
			myListener.finDialogo("Cancelar", "",0,0,0,0,0,0,0,null);
			break;
		case R.id.btnMenos:
			PulsaMenos();
			break;
		default:
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_envases);
		lblDes = findViewById(R.id.tvDescripcion);
		lblRes = findViewById(R.id.tvRes);
		lblAste = findViewById(R.id.tvAste);
		
		etEntre = findViewById(R.id.etEntre);
		etReco = findViewById(R.id.etReco);
		etDepo = findViewById(R.id.etDepo);
		etVenta = findViewById(R.id.etVenta);
		etPreVen = findViewById(R.id.etPreven);
		etPreFia = findViewById(R.id.etPrefia);
		
		// Runs once all six fields are found and before Eventos attaches the listeners, so the
		// initial setText calls do not trigger the '#' watchers.
		CargaDatos();
		
		btnMenos = findViewById(R.id.btnMenos);
		btnMenos.setOnClickListener(this);
		
		btYes = findViewById(R.id.btnaceptar);
		btYes.setOnClickListener(this);
		
		btCancelar = findViewById(R.id.btncancelar);
		btCancelar.setOnClickListener(this);
		
		Eventos();
		
		// Asks for the soft keyboard to open together with the dialog.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		// CargaDatos leaves the delivered field disabled; it is enabled again only for a new line.
		if (plNuevo){
			piFoco=6; // Entregado
			etEntre.setEnabled(true);
			etEntre.requestFocus();
		} else {
			piFoco=1; // Recogido
			etReco.requestFocus();
		}
	}

	@SuppressLint("SetTextI18n")
	private void Eventos() {
		
		// The focus listeners of all six fields share one pattern: when an enabled field gains
		// focus, it switches to the 12-key raw input type and records its own code in piFoco.
		etReco.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v,  boolean hasFocus) {
				if (etReco.isEnabled() && hasFocus){
					etReco.setRawInputType(Configuration.KEYBOARD_12KEY);
					piFoco = 1;				
				} 
			}
		});
		
		// Enter on an empty field returns false, so the key is passed on; otherwise the value is
		// reformatted if numeric (other text is left as typed), the line is rebalanced as a change
		// to collected, and focus moves on.
		etReco.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!etReco.getText().toString().trim().equals("")){
						if (MdShared.isNumerico(etReco.getText().toString().trim(),piDeciCan)){
							float dReco=StringTofloat(etReco.getText().toString().trim());
							etReco.setText(fFormataVer(dReco, piDeciCan));
						}
						plRec=true; plDep=false; plVta=false;
						fxMiraSuma();
						EnviaFocoNext();
						return true;
					}
				}
				return false;
			}
		});
		
		// The '#' key stands in for the decimal point, as the 12-key keypad offers no dot.
		etReco.addTextChangedListener(new TextWatcher() 
		{
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		    {
		    }
	
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    }
		    
		    public void afterTextChanged(Editable s) 
		    {
		    	// Convierte la almohadilla final en punto decimal
		        if (etReco.getText().toString().trim().length() > 0){
			        // setText re-enters afterTextChanged, but the new text ends in '.', so the
			        // recursion stops after one pass; for example "12#" becomes "12." with the
			        // cursor at the end.
			        if ( etReco.getText().toString().charAt(s.length() - 1) == '#'){
				        String mm = (s.toString().substring(0, s.length() - 1))+".";
				        etReco.setText(mm);
				        etReco.setSelection(etReco.length());
			        }
		        }
	        }
		});
		
		etDepo.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v,  boolean hasFocus) {
				if (etDepo.isEnabled() && hasFocus){
					etDepo.setRawInputType(Configuration.KEYBOARD_12KEY);
					piFoco = 2;
				} 
			}
		});
		
		// Same as collected, but it flags a change to deposited, so fxMiraSuma adjusts collected
		// or sold instead.
		etDepo.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!etDepo.getText().toString().trim().equals("")){
						if (MdShared.isNumerico(etDepo.getText().toString().trim(),piDeciCan)){
							float dDepo=StringTofloat(etDepo.getText().toString().trim());
							etDepo.setText(fFormataVer(dDepo, piDeciCan));
						}
						plRec=false; plDep=true; plVta=false;
						fxMiraSuma();
						EnviaFocoNext();
						return true;
					}
				}
				return false;
			}
		});
		
		etDepo.addTextChangedListener(new TextWatcher() 
		{
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		    {
		    }
	
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    }
		    
		    public void afterTextChanged(Editable s) 
		    {
		    	// Convierte la almohadilla final en punto decimal
		        if (etDepo.getText().toString().trim().length() > 0){
			        if ( etDepo.getText().toString().charAt(s.length() - 1) == '#'){
				        String mm = (s.toString().substring(0, s.length() - 1))+".";
				        etDepo.setText(mm);
				        etDepo.setSelection(etDepo.length());
			        }
		        }
	        }
		});
		
		etVenta.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v,  boolean hasFocus) {
				if (etVenta.isEnabled() && hasFocus){
					etVenta.setRawInputType(Configuration.KEYBOARD_12KEY);
					piFoco = 3; 				
				} 
			}
		});
		
		// Flags a change to sold, so fxMiraSuma adjusts collected or deposited.
		etVenta.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!etVenta.getText().toString().trim().equals("")){
						if (MdShared.isNumerico(etVenta.getText().toString().trim(),piDeciCan)){
							float dVenta=StringTofloat(etVenta.getText().toString().trim());
							etVenta.setText(fFormataVer(dVenta, piDeciCan));
						}
						plRec=false; plDep=false; plVta=true;
						fxMiraSuma();
						EnviaFocoNext();
						return true;
					}
				}
				return false;
			}
		});
		
		etVenta.addTextChangedListener(new TextWatcher() 
		{
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		    {
		    }
	
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    }
		    
		    public void afterTextChanged(Editable s) 
		    {
		    	// Convierte la almohadilla final en punto decimal
		        if (etVenta.getText().toString().trim().length() > 0){
			        if ( etVenta.getText().toString().charAt(s.length() - 1) == '#'){
				        String mm = (s.toString().substring(0, s.length() - 1))+".";
				        etVenta.setText(mm);
				        etVenta.setSelection(etVenta.length());
			        }
		        }
	        }
		});
		
		// Records 0 rather than 6, so once the delivered field has gained focus, the minus button
		// leaves it unchanged.
		etEntre.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v,  boolean hasFocus) {
				if (etEntre.isEnabled() && hasFocus){
						etEntre.setRawInputType(Configuration.KEYBOARD_12KEY);
						piFoco = 0;
				} 
			}
		});
		
		etEntre.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!etEntre.getText().toString().trim().equals("")){
						if (MdShared.isNumerico(etEntre.getText().toString().trim(),piDeciCan)){
							float dEntre=StringTofloat(etEntre.getText().toString().trim());
							etEntre.setText(fFormataVer(dEntre, piDeciCan));
						}
						// With all flags false, Enter in the delivered field only re-checks the
						// sum and adjusts nothing.
						plRec=false; plDep=false; plVta=false;
						fxMiraSuma();
						EnviaFocoNext();
						return true;
					}
				}
				return false;
			}
		});
		
		etEntre.addTextChangedListener(new TextWatcher() 
	{
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	    {
	    }
	
	    public void onTextChanged(CharSequence s, int start, int before, int count) 
	    {
	    }
	    
	    public void afterTextChanged(Editable s) 
	    {
	    	// Convierte la almohadilla final en punto decimal
	        if (etEntre.getText().toString().trim().length() > 0){
		        if ( etEntre.getText().toString().charAt(s.length() - 1) == '#'){
			        String mm = (s.toString().substring(0, s.length() - 1))+".";
			        etEntre.setText(mm);
			        etEntre.setSelection(etEntre.length());
		        }
	        }
	    }
	});		
		
		etPreVen.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v,  boolean hasFocus) {
				if (etPreVen.isEnabled() && hasFocus){
					etPreVen.setRawInputType(Configuration.KEYBOARD_12KEY);
					piFoco = 4; 				
				} 
			}
		});
		
		etPreVen.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!etPreVen.getText().toString().trim().equals("")){
						// Prices are validated and formatted with piDeciPre, not with the quantity
						// decimals.
						if (MdShared.isNumerico(etPreVen.getText().toString().trim(),piDeciPre)){
							float dPreVen=StringTofloat(etPreVen.getText().toString().trim());
							etPreVen.setText(fFormataVer(dPreVen, piDeciPre));
						}
						// Prices do not take part in the sum; this only refreshes the asterisk.
						plRec=false; plDep=false; plVta=false;
						fxMiraSuma();
						EnviaFocoNext();
						return true;
					}
				}
				return false;
			}
		});
		
		etPreVen.addTextChangedListener(new TextWatcher() 
		{
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		    {
		    }
	
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    }
		    
		    public void afterTextChanged(Editable s) 
		    {
		    	// Convierte la almohadilla final en punto decimal
		        if (etPreVen.getText().toString().trim().length() > 0){
			        if ( etPreVen.getText().toString().charAt(s.length() - 1) == '#'){
				        String mm = (s.toString().substring(0, s.length() - 1))+".";
				        etPreVen.setText(mm);
				        etPreVen.setSelection(etPreVen.length());
			        }
		        }
		    }
		});
		
		etPreFia.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v,  boolean hasFocus) {
				if (etPreFia.isEnabled() && hasFocus){
					etPreFia.setRawInputType(Configuration.KEYBOARD_12KEY);
					piFoco = 5; 				
				} 
			}
		});
		
		etPreFia.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (!etPreFia.getText().toString().trim().equals("")){
						if (MdShared.isNumerico(etPreFia.getText().toString().trim(),piDeciPre)){
							float dPreFia=StringTofloat(etPreFia.getText().toString().trim());
							etPreFia.setText(fFormataVer(dPreFia, piDeciPre));
						}
						plRec=false; plDep=false; plVta=false;
						fxMiraSuma();
						EnviaFocoNext();
						return true;
					}
				}
				return false;
			}
		});
		
		etPreFia.addTextChangedListener(new TextWatcher() 
		{
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		    {
		    }
	
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    }
		    
		    public void afterTextChanged(Editable s) 
		    {
		    	// Convierte la almohadilla final en punto decimal
		        if (etPreFia.getText().toString().trim().length() > 0){
			        if ( etPreFia.getText().toString().charAt(s.length() - 1) == '#'){
				        String mm = (s.toString().substring(0, s.length() - 1))+".";
				        etPreFia.setText(mm);
				        etPreFia.setSelection(etPreFia.length());
			        }
		        }
		    }
		});
	}
	
	/**
	 * Builds the code label from pcArti and the zero-padded piPres, for example "A12" and 7 give
	 * "(A12/007) ", then fills the fields. Each field is first set to zero and then overwritten,
	 * and the prices, first written with piDeciCan, end up shown with piDeciPre.
	 */
	private void CargaDatos() {
		String cPres = String.format(Locale.getDefault(),"%03d",piPres);
		String cCodigo = "("+pcArti.trim()+"/"+cPres+") ";
		lblDes.setText(pcDes);
		lblRes.setText(cCodigo);
		etEntre.setText(fFormataVer(0, piDeciCan));
		etReco.setText(fFormataVer(0, piDeciCan));
		etDepo.setText(fFormataVer(0, piDeciCan));
		etVenta.setText(fFormataVer(0, piDeciCan));
		etPreVen.setText(fFormataVer(0, piDeciCan));
		etPreFia.setText(fFormataVer(0, piDeciCan));
		
		etEntre.setText(fFormataVer(pdCanEnt, piDeciCan));
		etReco.setText(fFormataVer(pdCanRec , piDeciCan));
		etDepo.setText(fFormataVer(pdCanDep, piDeciCan));
		etVenta.setText(fFormataVer(pdCanVen, piDeciCan));
		etPreVen.setText(fFormataVer(pdPreVen, piDeciCan));
		etPreFia.setText(fFormataVer(pdPreFia, piDeciCan));
		// Delivered is read-only unless onCreate enables it for a new line.
		etEntre.setEnabled(false);
		// Los precios se muestran con los decimales de precio
		etPreVen.setText(fFormataVer(pdPreVen, piDeciPre));
		etPreFia.setText(fFormataVer(pdPreFia, piDeciPre));
		// Shows the asterisk at once if the loaded quantities do not already balance.
		plRec=false; plDep=false; plVta=false;
		fxMiraSuma();
	}

	@SuppressLint("SetTextI18n")
	private void ValidaLinea() {
		float dEnt=0,dRec=0,dDep=0,dVen=0,dFia=0,dPre=0;

		plRec=false; plDep=false; plVta=false;
		fxMiraSuma();
		if (lblAste.getVisibility()==View.VISIBLE){
			Aviso("No coinciden cantidades");
		}else{
			if (MdShared.isNumerico(etEntre.getText().toString().trim(),piDeciCan)){
				dEnt=StringTofloat(etEntre.getText().toString().trim());
			}
			if (MdShared.isNumerico(etReco.getText().toString().trim(),piDeciCan)){
				dRec=StringTofloat(etReco.getText().toString().trim());
			}
			if (MdShared.isNumerico(etDepo.getText().toString().trim(),piDeciCan)){
				dDep=StringTofloat(etDepo.getText().toString().trim());
			}
			if (MdShared.isNumerico(etVenta.getText().toString().trim(),piDeciCan)){
				dVen=StringTofloat(etVenta.getText().toString().trim());
			}
			if (MdShared.isNumerico(etPreVen.getText().toString().trim(),piDeciPre)){
				dPre=StringTofloat(etPreVen.getText().toString().trim());
			}
			if (MdShared.isNumerico(etPreFia.getText().toString().trim(),piDeciPre)){
				dFia=StringTofloat(etPreFia.getText().toString().trim());
			}
			// Article, presentation and lEnv are passed back exactly as the caller set them.
			myListener.finDialogo("Aceptar", pcArti,piPres,dEnt,dRec,dDep,dVen,dPre,dFia,lEnv);
		}
	}
	
	@SuppressLint("SetTextI18n")
	private void fxMiraSuma(){
		float dCanEntre=0,dCanReco=0,dCanDepo=0,dCanVenta=0,dTot;
		
		if (!plRec && !plDep && !plVta){
			if (MdShared.isNumerico(etEntre.getText().toString().trim(),piDeciCan)){
				dCanEntre=StringTofloat(etEntre.getText().toString().trim());
			}
			if (MdShared.isNumerico(etReco.getText().toString().trim(),piDeciCan)){
				dCanReco=StringTofloat(etReco.getText().toString().trim());
			}
			if (MdShared.isNumerico(etDepo.getText().toString().trim(),piDeciCan)){
				dCanDepo=StringTofloat(etDepo.getText().toString().trim());
			}
			if (MdShared.isNumerico(etVenta.getText().toString().trim(),piDeciCan)){
				dCanVenta=StringTofloat(etVenta.getText().toString().trim());
			}
			dTot=dCanReco+dCanDepo+dCanVenta;
			if (dTot==dCanEntre){
				lblAste.setVisibility(View.GONE);
			}else{
				lblAste.setVisibility(View.VISIBLE);
			}
		} else{
			if (plVta) {
				dCanReco=0; dCanDepo=0; dCanVenta=0; dCanEntre=0;
				if (MdShared.isNumerico(etEntre.getText().toString().trim(),piDeciCan)){
					dCanEntre=StringTofloat(etEntre.getText().toString().trim());
				}
				if (MdShared.isNumerico(etReco.getText().toString().trim(),piDeciCan)){
					dCanReco=StringTofloat(etReco.getText().toString().trim());
				}
				if (MdShared.isNumerico(etDepo.getText().toString().trim(),piDeciCan)){
					dCanDepo=StringTofloat(etDepo.getText().toString().trim());
				}
				if (MdShared.isNumerico(etVenta.getText().toString().trim(),piDeciCan)){
					dCanVenta=StringTofloat(etVenta.getText().toString().trim());
				}
				dTot=dCanReco+dCanDepo+dCanVenta;
				if (dTot!=dCanEntre){
					// For a new line with delivered still above the sum (e.g. delivered 10,
					// collected 2), nothing is adjusted and the asterisk stays while the user
					// keeps typing.
					if (dCanEntre<dTot || !plNuevo){
						// Acts only when exactly one of the two other quantities is non-zero; with
						// both zero or both non-zero, no field is changed.
						if (dCanReco==0 && dCanDepo!=0) {
							dCanDepo -= dCanVenta;
							if (dCanDepo < 0)
								dCanDepo = (dCanEntre - dCanVenta);
							etDepo.setText(fFormataVer(dCanDepo, piDeciCan));
						}
						if (dCanReco!=0 && dCanDepo==0) {
							dCanReco -= dCanVenta;
							if (dCanReco < 0)
								dCanReco = (dCanEntre - dCanVenta);
							etReco.setText(fFormataVer(dCanReco, piDeciCan));
						}
					}
				}
			}
			if (plDep){
				dCanReco=0; dCanDepo=0; dCanVenta=0; dCanEntre=0;
				if (MdShared.isNumerico(etEntre.getText().toString().trim(),piDeciCan)){
					dCanEntre=StringTofloat(etEntre.getText().toString().trim());
				}
				if (MdShared.isNumerico(etReco.getText().toString().trim(),piDeciCan)){
					dCanReco=StringTofloat(etReco.getText().toString().trim());
				}
				if (MdShared.isNumerico(etDepo.getText().toString().trim(),piDeciCan)){
					dCanDepo=StringTofloat(etDepo.getText().toString().trim());
				}
				if (MdShared.isNumerico(etVenta.getText().toString().trim(),piDeciCan)){
					dCanVenta=StringTofloat(etVenta.getText().toString().trim());
				}
				dTot=dCanReco+dCanDepo+dCanVenta;
				if (dTot!=dCanEntre){
					if (dCanEntre<dTot || !plNuevo){
						if (dCanReco == 0 && dCanVenta != 0) {
							dCanVenta -= dCanDepo;
							if (dCanVenta < 0)
								dCanVenta = (dCanEntre - dCanDepo);
							etVenta.setText(fFormataVer(dCanVenta, piDeciCan));
						}
						if (dCanReco != 0 && dCanVenta == 0) {
							dCanReco -= dCanDepo;
							if (dCanReco < 0)
								dCanReco = (dCanEntre - dCanDepo);
							etReco.setText(fFormataVer(dCanReco, piDeciCan));
						}
					}
				}
			}
			if (plRec){
				dCanReco=0; dCanDepo=0; dCanVenta=0; dCanEntre=0;
				if (MdShared.isNumerico(etEntre.getText().toString().trim(),piDeciCan)){
					dCanEntre=StringTofloat(etEntre.getText().toString().trim());
				}
				if (MdShared.isNumerico(etReco.getText().toString().trim(),piDeciCan)){
					dCanReco=StringTofloat(etReco.getText().toString().trim());
				}
				if (MdShared.isNumerico(etDepo.getText().toString().trim(),piDeciCan)){
					dCanDepo=StringTofloat(etDepo.getText().toString().trim());
				}
				if (MdShared.isNumerico(etVenta.getText().toString().trim(),piDeciCan)){
					dCanVenta=StringTofloat(etVenta.getText().toString().trim());
				}
				dTot=dCanReco+dCanDepo+dCanVenta;
				if (dTot!=dCanEntre){
					if (dCanEntre<dTot || !plNuevo){
						if (dCanVenta == 0 && dCanDepo != 0) {
							dCanDepo -= dCanReco;
							if (dCanDepo < 0)
								dCanDepo = (dCanEntre - dCanReco);
							etDepo.setText(fFormataVer(dCanDepo, piDeciCan));
						}
						if (dCanVenta != 0 && dCanDepo == 0) {
							dCanVenta -= dCanReco;
							if (dCanVenta < 0)
								dCanVenta = (dCanEntre - dCanReco);
							etVenta.setText(fFormataVer(dCanVenta, piDeciCan));
						}
					}
				}
			}
			// Uses the values read by the branch that ran, including any adjustment it wrote back,
			// so the asterisk reflects the fields as they now stand.
			dTot=dCanReco+dCanDepo+dCanVenta;
			if (dTot==dCanEntre) {
				lblAste.setVisibility(View.GONE);
			}else{
				lblAste.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Focus chain: collected → deposited (or sold if deposited is disabled) → sold → sale price →
	 * etPreFia → collected. A disabled price field sends focus back to collected, and so does
	 * leaving the delivered field (piFoco 0). piFoco itself is updated by the focus listener of
	 * the field that receives focus.
	 */
	private void EnviaFocoNext(){
		if  (piFoco==1){
			//Está en Recogido
			if (etDepo.isEnabled()) {
				etDepo.requestFocus();
			}else{
				etVenta.requestFocus();
			}
		}else if  (piFoco==2){
			//Está en Depositado
			etVenta.requestFocus();
		}else if  (piFoco==3 && etPreVen.isEnabled()){
			//Está en Venta
			etPreVen.requestFocus();
		} else if  (piFoco==4 && etPreFia.isEnabled()){
			//Está en precio venta
			etPreFia.requestFocus();
		}else if  (piFoco==6 && etEntre.isEnabled()){
			//Está en entregado
			etEntre.requestFocus();
		}else{
			//Resto de casos: vuelve a Recogido
			etReco.requestFocus();
		}		
	}
	
	/**
	 * Negates the value of the focused field in place, e.g. "3.00" becomes "-3.00", keeping its
	 * decimals. Non-numeric text and the delivered field are left unchanged, and the sum is not
	 * re-checked until the next Enter or accept.
	 */
	private void PulsaMenos() {
		float dCan;
		switch (piFoco) {
		case 0:
			break;
		case 1:
			if (MdShared.isNumerico(etReco.getText().toString().trim(),piDeciCan)){
				dCan=StringTofloat(etReco.getText().toString().trim());
				etReco.setText(fFormataVer(0 - dCan, piDeciCan));
			}
			break;
		case 2:
			if (MdShared.isNumerico(etDepo.getText().toString().trim(),piDeciCan)){
				dCan=StringTofloat(etDepo.getText().toString().trim());
				etDepo.setText(fFormataVer(0 - dCan, piDeciCan));
			}
			break;
		case 3:
			if (MdShared.isNumerico(etVenta.getText().toString().trim(),piDeciCan)){
				dCan=StringTofloat(etVenta.getText().toString().trim());
				etVenta.setText(fFormataVer(0 - dCan, piDeciCan));
			}
			break;
		case 4:
			if (MdShared.isNumerico(etPreVen.getText().toString().trim(),piDeciPre)){
				dCan=StringTofloat(etPreVen.getText().toString().trim());
				etPreVen.setText(fFormataVer(0 - dCan, piDeciPre));
			}
			break;
		case 5:
			if (MdShared.isNumerico(etPreFia.getText().toString().trim(),piDeciPre)){
				dCan=StringTofloat(etPreFia.getText().toString().trim());
				etPreFia.setText(fFormataVer(0 - dCan, piDeciPre));
			}
			break;			
		case 6:
			break;
		}
	}	
	
	/**
	 * Formats with a fixed count of 0 to 6 fraction digits; any other count is treated as 0.
	 * DecimalFormat rounds half-even and uses the default locale's separator, so 2.5 with 0
	 * decimals gives "2", and 1.234 with 2 decimals gives "1.23" or "1,23".
	 */
	private static String fFormataVer(float dNume,int iDeci){
		String cResul="";
		switch (iDeci){
		case 0:
			DecimalFormat formatter0 = new DecimalFormat("#####0");
			cResul=formatter0.format(dNume);
			break;			
		case 1:
			DecimalFormat formatter1 = new DecimalFormat("#####0.0");
			cResul=formatter1.format(dNume);
			break;
		case 2:
			DecimalFormat formatter2 = new DecimalFormat("#####0.00");
			cResul=formatter2.format(dNume);
			break;
		case 3:
			DecimalFormat formatter3 = new DecimalFormat("#####0.000");
			cResul=formatter3.format(dNume);
			break;
		case 4:
			DecimalFormat formatter4 = new DecimalFormat("#####0.0000");
			cResul=formatter4.format(dNume);
			break;
		case 5:
			DecimalFormat formatter5 = new DecimalFormat("#####0.00000");
			cResul=formatter5.format(dNume);
			break;
		case 6:
			DecimalFormat formatter6 = new DecimalFormat("#####0.000000");
			cResul=formatter6.format(dNume);
			break;
		default:
			DecimalFormat formatter = new DecimalFormat("#####0");
			cResul=formatter.format(dNume);
			break;
		}
		return cResul;
	}
	
	/**
	 * Accepts either separator by turning ',' into '.', so "1,5" gives 1.5; unparsable text
	 * becomes 0 instead of throwing.
	 */
	private float StringTofloat(String cValor){
		float dRes;
		try {
			dRes=Float.parseFloat(cValor.trim().replace(",", "."));
		}
		catch(NumberFormatException nfe) {
			dRes=0;
		}
		return dRes;
	}	

	@SuppressWarnings("unused")
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle("Reparto (Ejemplo)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The dialog reports its outcome here: cAccion is "Aceptar" with the parsed values, or
	 * "Cancelar" with empty text, zeros and a null line.
	 */
	public interface setOnSubmitListener {
		public void finDialogo(String cAccion, String cArti, int iPres, float dEnt, float dRec, float dDep, float dVen,float dPre,float dFia,LineaEnv lEnv);
	}
}
