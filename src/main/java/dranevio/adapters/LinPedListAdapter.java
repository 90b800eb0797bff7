/*
 * Renders the lines of a sales document as list rows and lets the user cancel a line or restore
 * one that was already cancelled. getView fills each recycled row with the article code, quantity,
 * price, discount, a split into logistic units, a recovery tag and promotion labels. Lot header
 * rows get only a short summary and return early. The cancel button first rejects any line that
 * carries a promotion; otherwise AnulaLinea either moves the line locally (document type "F") or
 * asks the WSActuDoc service to remove it. A "0" reply from the service logs an incident through
 * WSLogGrabaInci and reloads the form. The click handlers, AnulaLinea and the async callbacks
 * share piSel, lcArt, the progress dialog and the settings that leeParametros loads.
 */
package dranevio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import dranevio.WebService.WSActuDoc;
import dranevio.WebService.WSLogGrabaInci;
import dranevio.app.FrmDocumentos;
import dranevio.app.FrmLineas;
import dranevio.app.R;
import dranevio.beans.Documento;
import dranevio.beans.LineaVta;
import dranevio.uti.ServicioGPS;

/**
 * The adapter is itself the callback receiver for both async services, so their results come back
 * to the methods at the end of this class.
 */
public class LinPedListAdapter  extends BaseAdapter implements WSActuDoc.AsyncResponse, WSLogGrabaInci.AsyncResponse{
	
	//Implementadas 2 interfaces asincronas
	
	
	
	
	private Activity activity;
	
	 /**
	  * These are the rows the list shows, kept as the list object the caller passed in, so
	  * positions in getView index straight into it.
	  */
	 private ArrayList<LineaVta>  tmpLinVta;
	 
	 /**
	  * Its type picks the cancel path in AnulaLinea, and its keys (exercise, series, centre,
	  * terminal, number) identify the document to both web services.
	  */
	 private Documento    loDoc=null;
		
	 
	 /**
	  * Created only on the web-service path of AnulaLinea. The callbacks call dismiss on it, so
	  * they depend on that path having run first.
	  */
	 private ProgressDialog progress;
	 /**
	  * Delivery date, truck and driver, kept here only so they can be sent with the incident log
	  * after a line is deleted remotely.
	  */
	 private String pcFechaReparto;
	 private String pcShEmpresa;
	 private String pcShDelegacion;
	 /**
	  * Built by leeParametros and null until the first cancel reads the shared preferences.
	  */
	 private String pcShURL;
	 
	 /**
	  * piSel holds the row of the last cancel click and is read later by FrmLineas.cargaAnulacion,
	  * even from the async callback. piSelD holds the row of the last restore click.
	  */
	 private int piSel,piSelD;
	 private int piCamion;
	 private int piRepartidor;
	 /**
	  * When true, the list is showing cancelled lines: it gets a different background, and the
	  * restore button replaces the cancel button.
	  */
	 private boolean plDel=false;
	 
	 /**
	  * Article code of the line being cancelled remotely, saved so the incident text can name it
	  * once the service replies.
	  */
	 private String lcArt;
	 
	 private ArrayList<LineaVta> tmpLinVtaRec = new ArrayList<LineaVta>();
	 
	 
	
	
	
	
	
     /**
      * Only stores the given references and flags; settings are not read until a line is
      * cancelled.
      */
     public  LinPedListAdapter(Documento oDoc,ArrayList<LineaVta> pLinea,Activity a,String pcFechaReparto,int piCamion,int piRepartidor,boolean lDel){
       
    	loDoc=oDoc;
    	tmpLinVta=pLinea;
    	
       	activity = a;
       	this.pcFechaReparto=pcFechaReparto;
       	this.piCamion=piCamion;
       	this.piRepartidor=piRepartidor;
       	plDel=lDel;
       	
            
     }
	@Override
	public int getCount() {
		
		return tmpLinVta.size();
	}

	@Override
	public Object getItem(int position) {
		return tmpLinVta.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	 /**
	  * Because Android reuses row views, every widget whose look depends on the line is set again
	  * on each call. Any exception is printed, and the view is returned as far as it was filled.
	  */
	 @Override
	    public View getView(int position, View view, ViewGroup parent) {
	        /**
	         * Reutilizando View que nos llega como parametro
	         */
	        View vi = view;
		 
	    	 try{

	        // Inflate the layout only when there is no view to reuse; otherwise the recycled view
	        // is refilled below.
	        if (view == null) {
                /**
                 * Recuperamos el LayoutInflater del Activity para “crear” la vista
                 */
	            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            /**
	             * Le pasamos como parametros:
	             * 1. El layout que queremos utilizar
	             * 2. La ViewGroup padre, en este caso ninguno
	             */ 
	            vi = inflater.inflate(R.layout.item_lineaspedido, null);
	        }

         	
	        /**
             * Hasta este punto tenemos un “layout” completamente inflado sobre el que tenemos
             * que ir colocando reforma dinámica.
             */
	        
	        LinearLayout linFondo=vi.findViewById(R.id.fondo);
	
            LineaVta linVta = tmpLinVta.get(position);
            
            final TextView tvDes = vi.findViewById(R.id.tvDescripcion);
            TextView tvcantidad = vi.findViewById(R.id.tvCantidad);
            
            TextView tvprecio= vi.findViewById(R.id.tvPrecio);

            TextView lblcantidad = vi.findViewById(R.id.textView1);
            

            TextView tvinf=vi.findViewById(R.id.tvInf);
            
            TextView lbLog= vi.findViewById(R.id.lblLog);
            TextView tvLog=vi.findViewById(R.id.tvLog);
            
            
            TextView lbRes=vi.findViewById(R.id.lblRes);
            TextView tvRes=vi.findViewById(R.id.tvRes);
            
            
            
            
            TextView tvlin = vi.findViewById(R.id.tvLin);
            
            TextView tvDto= vi.findViewById(R.id.tvDto);
            
            final TextView tvcodigo=vi.findViewById(R.id.tvCodigo);

            TextView tvprese=vi.findViewById(R.id.tvpres);

            
            TextView lbCod=vi.findViewById(R.id.textView3);
            TextView lbPres=vi.findViewById(R.id.textView4);
            TextView lbCan=vi.findViewById(R.id.textView1);
            TextView lbPre=vi.findViewById(R.id.textView2);
            TextView lbDto=vi.findViewById(R.id.textView5);
            
            TextView tvRecu=vi.findViewById(R.id.tvRecu);
            
           
            Button btnAnular=vi.findViewById(R.id.btnAnular);
            Button btnRecuperar=vi.findViewById(R.id.btnRecupera);
            
            
            
          

            
            
            
            //capturar evento al hacer click en boton
            btnAnular.setOnClickListener(new View.OnClickListener() {
                // The first failing check shows a warning and stops. Throughout this class a text
                // field equal to "anyType{}" counts as empty, the same as "".
                @Override
                public void onClick(View v) {
                             
                	piSel=position;
                	
                	
                	LineaVta linVta = tmpLinVta.get(position);
                	
                	
                    if(!linVta.getPcClaveAP().equals("") && ! linVta.getPcClaveAP().equals("anyType{}")){
                    	Aviso("AVISO","No se pueden eliminar agrupaciones promocionales");
                    	return;
                    }else if (!linVta.getPcClaveLP().equals("") && ! linVta.getPcClaveLP().equals("anyType{}")){
                    	Aviso("AVISO","No se pueden eliminar lotes promocionales");
                    	return;
                    }else if (linVta.getPiSubL()!=0){
                    	Aviso("AVISO","No se puede eliminar una sublinea");
                     	return ;
                    }else if(!linVta.getPcOfeCla().equals("") && ! linVta.getPcOfeCla().equals("anyType{}")){
                    	Aviso("AVISO","Linea afectada por una promocion. Contacte con administracion");
                    	return ;
                    }else if(!linVta.getPcPrECla().equals("") && ! linVta.getPcPrECla().equals("anyType{}")){
                    	Aviso("AVISO","Linea afectada por una promocion. Contacte con administracion");
                    	return ;
                    }else{
                    	// Reached only for a main line with no group, lot, offer or
                    	// external-promotion key.
                    	AnulaLinea(linVta);
                    	
                    }
                    
                	
                }
            });
	        
            
            //capturar evento al hacer click en boton
            btnRecuperar.setOnClickListener(new View.OnClickListener() {
                // The position indexes the static FrmLineas.tmpLinVtaRec, not tmpLinVta. The item
                // is read and appended to the active lines before it is removed, and then the
                // cancelled-lines view is reloaded.
                @Override
                public void onClick(View v) {
                             
                	piSelD=position;
                	
                	
                	
                	FrmLineas.tmpLineasVta.add(FrmLineas.tmpLinVtaRec.get(piSelD));
                	FrmLineas.tmpLinVtaRec.remove(piSelD);
                	FrmLineas.cargaLineasAnuladas(activity, true);
                	
                	
                	
                	
                	
                	
                	
                	
                }
            });
	        
	        // cMensa gathers the labels shown in tvinf, and cInci holds an incident text that is
	        // shown only when cMensa stays empty.
	        String cMensa="";
	        String cInci="";
	        String cFormatoUnid="%03d";
	        
	        String cColorInci="#C1098A";
	        String cColorPromo="#50C0D9";
	        
            
            
            int iLinea=linVta.getPiLin();
            int iSubLinea=linVta.getPiSubL();
            int iProm =linVta.getPiProm();
            int iOfeTip=linVta.getPiOfeTip();
            int iCoeTip=linVta.getPiCoeTip();
            int iPrETip=linVta.getPiPrETip();
            
            float dPrEVal=linVta.getPdPrEVal();
            
            String cClaveLP =linVta.getPcClaveLP();
            String cNumLote="";
            // The lot number is the six characters at index 2 to 7 of the lot key. A key shorter
            // than 8 characters throws here, and the outer catch returns the row only partly
            // filled.
            if (! cClaveLP.trim().equals("") && ! cClaveLP.trim().equals("anyType{}")){
            	
            	cNumLote=cClaveLP.substring(2, 8);
            }
            
            String cClaveAP =linVta.getPcClaveAP(); //agrupacion promocional
            
            // A null group key becomes "" so that the trim calls below do not throw.
            if (cClaveAP==null) cClaveAP="";
            
            String cNomAP="";
            // The group name is the text before the first tab. With no tab, indexOf gives -1 and
            // substring throws, which the outer catch handles.
            if ( !cClaveAP.trim().equals("") && ! cClaveAP.trim().equals("anyType{}")){
            	int iTab=cClaveAP.indexOf("\t");
            	
            	cNomAP=cClaveAP.substring(0, iTab);
            	
            }
            
            
          
            
            tvlin.setText(" " + String.format(Locale.getDefault(),  "%03d" , iLinea)  + " " );
            tvlin.setTextColor(Color.parseColor("#C1098A"));
            
            
            if (!cClaveAP.trim().equals("") && ! cClaveAP.trim().equals("anyType{}")){
            	tvDes.setText(linVta.getPcDes());
            	
            }else{
            	tvDes.setText(linVta.getPcDes());
            	
            }
            
            String cTipoArt=linVta.getPcTip();
            
            
            
            
            // An article "***" with a lot key on a main line is the lot header. Its labels are
            // hidden, its fields cleared, and the early return skips the message, background and
            // button setup below, which therefore keep whatever the reused view last showed.
            if (linVta.getPcArt().trim().equals("***") && !cClaveLP.trim().equals("") && ! cClaveLP.trim().equals("anyType{}")  && iSubLinea==0){
            	
            	lbCod.setVisibility(View.GONE);
                lbPres.setVisibility(View.GONE);
                lbCan.setVisibility(View.GONE);
                lbPre.setVisibility(View.GONE);
                lbDto.setVisibility(View.GONE);
                lbLog.setVisibility(View.GONE);
                
                tvDes.setTextColor(Color.parseColor(cColorPromo));
                tvcodigo.setText("(Lote Promocional " + cNumLote + ")" );
                
                tvprese.setText("");
                tvcantidad.setText("");
                tvprecio.setText("");
                tvDto.setText("");
                tvinf.setText("");
                tvLog.setText("");
                lbRes.setVisibility(View.GONE);
                tvRes.setVisibility(View.GONE);
                tvRecu.setText("");
                
                return vi;
            	
            }else{
            	
            	  // Normal rows bring back the labels that a lot header on a reused view may have
            	  // hidden.
            	  lbCod.setVisibility(View.VISIBLE);
                  lbPres.setVisibility(View.VISIBLE);
                  lbCan.setVisibility(View.VISIBLE);
                  lbPre.setVisibility(View.VISIBLE);
                  lbDto.setVisibility(View.VISIBLE);
            	
                  tvDes.setTextColor(Color.parseColor("#000000"));
                  
                  tvRecu.setText("");
                  
                  // Maps the recovery code to a tag: "C" shows (CAD), "D" (DET) and "O" (OTR). "R"
                  // shows (REC) only when the quantity is negative. Any other code leaves the tag
                  // empty.
                  if (linVta.getPcRecu()!=null && ! linVta.getPcRecu().trim().equals("") && ! linVta.getPcRecu().trim().equals("anyType{}")){
                	  
                      
                	  
                	  if (linVta.getPcRecu().trim().equals("R")){
                		  
                		  if (linVta.getPcRecu().trim().equals("FD") || linVta.getPdCan()<0){
                			  tvRecu.setText("(REC)");
                			  tvRecu.setTextColor(Color.parseColor("#0904B2"));
                			  
                		  }
                		  
                		  
                	  }
                	  
                      if (linVta.getPcRecu().trim().equals("C")){
                    	  tvRecu.setText("(CAD)");
                    	  tvRecu.setTextColor(Color.parseColor("#8A0829"));
                    	  
                      }
                      
                      if (linVta.getPcRecu().trim().equals("D")){
                    	  tvRecu.setText("(DET)");
                    	  tvRecu.setTextColor(Color.parseColor("#8A0829"));
                    	  
                      }
                      
                      if (linVta.getPcRecu().trim().equals("O")){
                    	  tvRecu.setText("(OTR)");
                    	  tvRecu.setTextColor(Color.parseColor("#8A0829"));
                    	  
                    	  
                      }
                	  
                  }
                  
                  tvcodigo.setText(linVta.getPcArt().trim());
                  tvprese.setText(String.format(Locale.getDefault(),"%d",linVta.getPiPrs()));
                  tvcantidad.setText(String.valueOf(linVta.getPdCan()));
                  tvprecio.setText(String.valueOf(linVta.getPdPre()));
                  lbPre.setText("Precio:");
                  lbPre.setTextColor(Color.parseColor("#000000"));
                  
                  // A provision value that is not empty, "anyType{}" or "0" takes precedence over
                  // the exclusive flag "1". Both replace the price with a red label.
                  if (linVta.getPcProvision()!=null && !linVta.getPcProvision().trim().equals("") && ! linVta.getPcProvision().trim().equals("anyType{}")  && ! linVta.getPcProvision().trim().equals("0")  ) {
                	  lbPre.setText("(Provision)");
                	  lbPre.setTextColor(Color.parseColor("#FD042E"));
                      tvprecio.setText("");
                      
                  }else if (linVta.getPcDepoExc()!=null && linVta.getPcDepoExc().trim().equals("1")) {
                	  lbPre.setText("(Exclusivo)");
                	  lbPre.setTextColor(Color.parseColor("#FD042E"));
                      tvprecio.setText("");
                  }
                  
                 
                  // Splits the quantity into whole logistic groups (dAgru) and a remainder
                  // (dResto). dDivi stays 0 when there is nothing to split by.
                  float dDivi=0,dAgru=0,dResto=0;
                  boolean lNeg=false;
                
                  float dCan;
                  dCan=linVta.getPdCan();
                 
                  
                  
                  
                  
                  
                  // The divisor is pdMulT × pdUCom × pdULog, and the value set first is replaced
                  // by the product that includes pdMulT. For example, 2 × 6 × 1 gives 12. A zero
                  // pdULog or pdUCom leaves the divisor at 0, which skips the split.
                  if (linVta.getPdULog()==0 || linVta.getPdUCom()==0){
                	     dDivi=0;
                  }else{
                	    dDivi=linVta.getPdUCom()*linVta.getPdULog();
                	    
                	    dDivi=linVta.getPdMulT()*linVta.getPdUCom()*linVta.getPdULog();
                	    
                  }
                  
                  
                  if (dDivi !=0){
                  
                
                
                		  // The split works on the size of the quantity and puts the sign back at
                		  // the end. For -25 with divisor 12: the size is 25, giving 2 groups and
                		  // a remainder of 1, which then become -2 and -1.
                		  if (dCan<0){
                			  lNeg=true; 
                			  // Subtracting dCan twice from itself gives -dCan.
                			  dCan=dCan-dCan-dCan;
                		  }
                		  
                		  // The int cast drops the fraction, and float % gives what is left. For
                		  // example, 30 with divisor 12 gives 2 groups and 6 left over.
                		  dAgru=(int)(dCan/dDivi);
                		  dResto=dCan%dDivi;
                		  if (lNeg){
                			  dAgru=-dAgru;
                			  dResto=-(dCan%dDivi);
                		  }
                		  
                      
                  }
                  
              	  // Articles of type "2" with a non-zero unit count show that count, padded to
              	  // three digits, in place of the group split, and the remainder is hidden.
              	  if (linVta.getPiUni() !=0 && cTipoArt.trim().equals("2")){
              		  lbLog.setText("Unid: ");
              		  tvLog.setText(String.format(Locale.getDefault(),cFormatoUnid,linVta.getPiUni()));
              		  lbLog.setVisibility(View.VISIBLE);
              		  tvLog.setVisibility(View.VISIBLE);
              		
              		  lbRes.setVisibility(View.GONE);
              		  tvRes.setVisibility(View.GONE);
              		  
              	  }else{
              		  lbLog.setText("U.Log:");
              		  
              		  // Groups and remainder show only when there is at least one full group. For
              		  // example, 5 with divisor 12 gives dAgru 0, so both are hidden even though
              		  // dResto is 5.
              		  if (dAgru !=0){
              		  lbRes.setVisibility(View.GONE);
              		  tvRes.setVisibility(View.GONE);
              	    	  
              	    	
              	    	  lbLog.setVisibility(View.VISIBLE);
              	    	  tvLog.setVisibility(View.VISIBLE);
              	    	  
              	    	  String cLog=String.format(Locale.getDefault(),"%.0f",dAgru);
              	    	  
              	    	  
              	    	  tvLog.setText(cLog);
              	    	  
              	    	  if (dResto !=0){
              	    		  lbRes.setVisibility(View.VISIBLE);
                    		  tvRes.setVisibility(View.VISIBLE);
                    		  
                    		  tvRes.setText(String.format(Locale.getDefault(),"%.0f",dResto));
              	    	  }
              	    	  
              		  }else{
              			  lbLog.setVisibility(View.GONE);
                    	  tvLog.setVisibility(View.GONE);
                    	  
                    	  lbRes.setVisibility(View.GONE);
                		  tvRes.setVisibility(View.GONE);
                    	  
              		  }
                	  
              		  
              		  
              	  }
                  
              	  // Colours are reset on every call so that a reused view does not keep colours
              	  // from another row.
              	  lbLog.setTextColor(Color.parseColor("#000000"));
              	  tvLog.setTextColor(Color.parseColor("#000000"));
              	  
              	  lbRes.setTextColor(Color.parseColor("#000000"));
              	  tvRes.setTextColor(Color.parseColor("#000000"));
              	  
              	  lblcantidad.setTextColor(Color.parseColor("#000000"));
              	  tvcantidad.setTextColor(Color.parseColor("#000000"));
              	  
              	  // A zero discount hides the discount field. Otherwise type "I" adds " (I)" after
              	  // the value and any other type adds " (%)".
              	  if (linVta.getPdDto()==0){
              		  lbDto.setVisibility(View.GONE);
              		  tvDto.setVisibility(View.GONE);
              		  
              	  }else{
              		  lbDto.setVisibility(View.VISIBLE);
              		  tvDto.setVisibility(View.VISIBLE);
              		  String cDto=String.valueOf(linVta.getPdDto());
              		  if ( linVta.getPcTipDto().trim().equals("I")){
              			  cDto=cDto + " (I)" ;
              		  }else{
              			  cDto=cDto + " (%)" ;
              		  }
              		  
              		  tvDto.setText(cDto);
              		  
              	  }
                
            	
            	
            }
            
            
            
            // The manual promotion codes 1 to 4 are labelled only when the line has neither key.
            // When both keys are present, the group label wins over the lot label.
            if ((cClaveLP.trim().equals("") || cClaveLP.trim().equals("anyType{}")) && (cClaveAP.trim().equals("") || cClaveAP.trim().equals("anyType{}")) ) {
            	
            	 if (iProm==1){
                 	cMensa=cMensa+"Prom.Int(Manual)";
                 }else if (iProm==2){
                 	 cMensa=cMensa+"Prom.Ext(Manual)";
                 }else if (iProm==3){
                 	 cMensa=cMensa+"Prom.Ext(Imp)(Manual))";
                 }else if (iProm==4){
                 	 cMensa=cMensa+"Prom.Ext(%)(Manual)";
                 }
            	
            	
            }else if (!cClaveAP.trim().equals("") && !cClaveAP.trim().equals("anyType{}") ){
            	
            	 cMensa=cMensa+"(Agrupacion promocional)";
            		
            		
            }else if (!cClaveLP.trim().equals("") && !cClaveLP.trim().equals("anyType{}") ){
            	
            	 cMensa=cMensa+"(Lote promocional)";
            	
            }
            
            
            // Background and buttons follow the list mode, and then external promotion type 12
            // overrides the background in either mode.
            if (plDel){
            	
            	linFondo.setBackgroundResource(R.drawable.degradado_cob);
            	btnAnular.setVisibility(View.GONE);
            	btnRecuperar.setVisibility(View.VISIBLE);
            }else{
            	
            	linFondo.setBackgroundResource(R.drawable.degradado_verdeclaro);
            	btnAnular.setVisibility(View.VISIBLE);
            	btnRecuperar.setVisibility(View.GONE);
            	
            }
            
            if (iPrETip==12){
            	 linFondo.setBackgroundResource(R.drawable.degradado_azulclaro);
            	
            }
            
            
            
          
            //Promociones externas
            if (iPrETip!=0){
	           	 // Type 4 shows its percentage value, and any other non-zero type gets a generic
	           	 // label. Labels are appended, so a row can read "(Agrupacion
	           	 // promocional)(Promocion Externa)(ATIPICO)".
	           	 if (iPrETip==4){
	               	 cMensa=cMensa+"(Prom.Ext Dto %  " + String.valueOf(dPrEVal) + " )";
	               
	           	 }else{
	           		 cMensa=cMensa+"(Promocion Externa)";
	           	 }
            }
            
            //lneas atipicas
            if (iOfeTip!=0) cMensa=cMensa+"(ATIPICO)";
            
            if (iCoeTip!=0) cMensa=cMensa+"(Condicion especial)";
            
            
            
            // With no promotion label, the row shows the incident text in its own colour if there
            // is one, and otherwise clears the field in black.
            if (cMensa.trim().equals("")){
           	 
         	   if (! cInci.trim().equals("") && ! cInci.trim().equals("anyType{}")){
         		
         		   tvinf.setTextColor(Color.parseColor(cColorInci));
         		   tvinf.setText(cInci);
         	   }else{  //linea de color normal y sin mensaje
         		  tvinf.setTextColor(Color.parseColor("#000000"));
         		  tvinf.setText("");
         	   }
         	   
            }else{
        	   
        	      //Color diferente si viene de opcion o connt promocional
         	     if ( (cClaveLP.trim().equals("") && cClaveAP.trim().equals("")) ||
         	    	(cClaveLP.trim().equals("anyType{}") && cClaveAP.trim().equals("anyType{}")) ) {
         	    	 // Green is used only when both keys are "" or both are "anyType{}". A mixed
         	    	 // pair falls to the promotion colour.
         	    	 tvinf.setTextColor(Color.parseColor("#43E11F"));
         	     }else{
         	    	 tvinf.setTextColor(Color.parseColor(cColorPromo));
         	     }
         	      
         	      tvinf.setText(cMensa);
         	      
         	   
         	     
               }    
           
            
            
            
            
	        
	        return vi;}
	 	    	catch (Exception e)
	 	    	 {System.err.println("Error occured: " + e.getMessage());
				  e.printStackTrace();   
	 	    	 }
	    	 // Reached only after an exception. vi is then the partly filled view, or null when
	    	 // there was no view to reuse and inflating failed.
	    	 return vi;
	    }
	 
	 
	 /**
	  * Cancels one line. Type "F" is handled locally at once. Any other type sends a delete
	  * request and waits for FinalCorrectoActuDoc or FinalErrorActuDoc.
	  */
	 private void AnulaLinea(LineaVta oLVta){
	    	
	    	
	    	// The settings are read again on each cancel. The web call below and the incident call
	    	// in the callback both use the URL and codes loaded here.
	    	leeParametros();
	    	
	    	// cTip is "A" only for type "A" and cProceso is "N" only for type "N"; both default to
	    	// "F". These checks do not trim, while the branch below does.
	    	String cTip="F";
	    	if (loDoc.getPcTip().equals("A")){
	    		cTip="A";
	    	}
	    	
	    	
	    	String cProceso="F"; //factura
	    	
	    	if (loDoc.getPcTip().equals("N")){
	    		cProceso="N"; //nota de entrega
	    	}
	    	
	    	
			
			// On this path no dialog is shown and no service is called. The line joins the
			// cancelled list, and FrmLineas.cargaAnulacion handles the row at piSel.
			if (loDoc.getPcTip().trim().equals("F")){  //Modificamos directamente la factura
				
				
				FrmLineas.tmpLinVtaRec.add(oLVta);
				
				FrmLineas.cargaAnulacion(piSel, activity);
				
				
			}else{  //numero de pedido
			
				
				// The dialog cannot be cancelled, so it stays up until a callback dismisses it.
				progress=new ProgressDialog(activity);
		        progress.setTitle("Conectando Web Service");
		        progress.setMessage("Por favor espere.......");
		        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
		        progress.setIndeterminate(true);
		        progress.show();
		        
		        // Saved now because the incident text is built in the callback, after this method
		        // has returned.
		        lcArt=oLVta.getPcArt().trim();
			
		       
		        // The company and delegation settings must hold whole numbers. parseInt throws on
		        // "" or other text, and by then the progress dialog is already showing. The "A"
		        // argument goes with the line and sub-line numbers that identify the row.
		        WSActuDoc wsRD = new WSActuDoc(pcShURL, activity,cProceso, cTip, Integer.parseInt(pcShEmpresa),
		        		Integer.parseInt(pcShDelegacion), loDoc.getPiEje() , loDoc.getPcSer(),loDoc.getPiCen(),loDoc.getPiTer(), loDoc.getPdNum(),oLVta.getPiLin() ,oLVta.getPiSubL(),"A",0,0);
		    
		        
		        // The callback is set before execute so the result reaches this adapter.
		        wsRD.respuestaWS = this;
		        wsRD.execute();
		    
		        
			
			}
	    	
			
		
	 }
	 
	 
	 
 private void leeParametros(){
		
		try{
		
		SharedPreferences prefe=activity.getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShURL= "http://" + prefe.getString("urlExterna", "") +  ":"  + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1")     ;
        
        pcShEmpresa=prefe.getString("empresa", ""); 
        pcShDelegacion=prefe.getString("delegacion","");
        
		}catch (Exception ex){
			
			Toast.makeText(activity,"leeParametros() " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	 
	 
	 @Override
	 public void FinalCorrectoActuDoc(String pcRes) {
		 
		 // "0" means the line was deleted. "1" (invoice not found) and "2" (line not found) show
		 // an error. Any other code only closes the dialog.
		 if (pcRes.equals("0")){
			 progress.dismiss();
			 
			 // The GPS position is read at this moment and sent with the incident log, together
			 // with the document and customer keys.
			 ServicioGPS gps=new ServicioGPS(this.activity);
			 
			 //Grabar una incidencia por linea borrada
			 
			 WSLogGrabaInci wsRD = new WSLogGrabaInci(this.pcShURL, this.activity, Integer.parseInt(this.pcShEmpresa), Integer.parseInt(this.pcShDelegacion), piCamion, piRepartidor, 998,
					 loDoc.getPiDev() , pcFechaReparto , "ARTICULO " + lcArt.trim()  + " ELIMINADO", "C" , "1", loDoc.getPcCli(), 0,0, gps.getLongitude(),
				      gps.getLatitude(), loDoc.getPiEje() , loDoc.getPcSer(),loDoc.getPiCen(),loDoc.getPiTer(),loDoc.getPdNum(),loDoc.getPcNum());
				    
				        
			 // The log result comes back to FinalCorrectoGrabaInc or FinalErrorGrabaInc and does
			 // not affect the message or reload below.
			 wsRD.respuestaWS = this;
			 wsRD.execute();
			 
			 
			 // Aviso matches this exact text to set FrmDocumentos.plResul, so changing the wording
			 // here breaks that link.
			 Aviso("Aviso","Documento modificado correctamente");
		
			// Uses piSel as it stands now. Another cancel click before the reply would have
			// changed it.
			FrmLineas.cargaAnulacion(piSel, this.activity);
			 
			 
			 
		 }else{
			 progress.dismiss();
			 if (pcRes.equals("1")){
				 Aviso("ERROR", "No se ha encontrado la factura");
			 }
			 if (pcRes.equals("2")){
				 Aviso("ERROR", "No se ha encontrado la linea");
			 }
			
			 
		 }
		 
		
		
	}
	
	
	 @Override
	public void FinalErrorActuDoc(String cMEnsaje) {
		
		// Service errors close the wait dialog and show the message text as it came back.
		progress.dismiss();
		Aviso("ERROR", cMEnsaje);
		
	}
	
	
    	
    	/**
    	 * Shows a modal dialog that can only be closed with its single button. A blank title is
    	 * replaced by the default one.
    	 */
    	public void Aviso(String cTitu,String cMensaje){
    		
    		final String cMensa=cMensaje;
    		
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		if (cTitu.trim().equals("")) cTitu="Teradroid (Distribuidora)";
    		
    		
    		
    		 builder.setTitle(cTitu);
    		 
    		 
    	   
    	 
    	// 2. Message
    		 builder.setMessage(cMensaje);
    		
    		
    		
    		 builder.setCancelable(false);
    		 
    		 
    		 builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener(){
 		 		  public void onClick(DialogInterface dialog, int id) {
 		               dialog.cancel();
 		               
 		            // Only the success message from FinalCorrectoActuDoc sets this flag, which
 		            // FrmDocumentos reads.
 		            if (cMensa.equals("Documento modificado correctamente")) FrmDocumentos.plResul=true;
 		               
 		               
 		 		  }
 		 
 		          });
 		
 		
 		 
 	     // Get the AlertDialog from create()
 	     AlertDialog dialog = builder.create();
 	     
 	     
 	     
 	     
 	     
 	     
 	    dialog.show();
 	     
    	
    	
    	}

	 
	 /**
	  * The incident-log reply is not checked; both callbacks only call dismiss on the dialog,
	  * which FinalCorrectoActuDoc has already closed.
	  */
	 @Override
		public void FinalCorrectoGrabaInc(String pcRes) {
		 
			progress.dismiss();
		 
		 
	 }
	 
	 
	 @Override
		public void FinalErrorGrabaInc(String cMEnsaje) {
		 
			progress.dismiss();
		 
		 
	 }
    
    
	

}
