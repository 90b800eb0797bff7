/*
 * Lists the documents and collections of a delivery that are still active and, for a chosen
 * payment type, carry a non-zero amount of that type. onCreate reads the type, truck, date and
 * both lists from the intent, wires the exit button and sets the toolbar. CargaDatos then builds
 * listaFin and hands it to DocAdapterS together with the date and the truck. Both lists go through
 * the same filter, and the documents come first, followed by the collections.
 */
package dranevio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import dranevio.adapters.DocAdapterS;
import dranevio.beans.Documento;

public class FrmListaDocs extends FragmentActivity {

    private Toolbar oToolbar;
    private ListView lvDocs;
    /**
     * listaFin holds the documents that pass the filter in their received order, followed by the
     * collections that pass it.
     */
    private ArrayList<Documento> listaDocs, listaCobs, listaFin;
    private Button btnSalir;

    /**
     * piTipo picks which amount must be non-zero, from 1 for getPdEfe() to 8 for getPdOtr(). Any
     * other value, including the default 0, applies no amount filter.
     */
    private int piTipo,piCamion;
    private String pcFechaReparto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listadoc);

        oToolbar = findViewById(R.id.toolbar);
        lvDocs = findViewById(R.id.lvDocumentos);
        btnSalir = findViewById(R.id.btnSalir);

        Bundle bundle = this.getIntent().getExtras();
        // Missing type or truck default to 0 and a missing date to an empty string, while the two
        // lists must be present.
        piTipo=bundle.getInt("tipo",0);
        piCamion=bundle.getInt("camion",0);
        pcFechaReparto=bundle.getString("fecha","");
        listaDocs=bundle.getParcelableArrayList("documentos");
        listaCobs=bundle.getParcelableArrayList("cobros");


        Eventos();
        cargaToolbar();
        CargaDatos();



    }

    private void CargaDatos() {

        float dEfe,dTar,dApp,dTal,dPag,dTra,dPic,dOtr;
        boolean lEntra=true;
        listaFin = new ArrayList<>();

        for (Documento doc:listaDocs) {
            // lEntra is reset for each document, so a rejection never carries over to the next
            // one.
            lEntra=true;
            // Any document for which isPlQuitado, isPlBloqueado or isPlBorrado is true is skipped,
            // whatever the type.
            if (!doc.isPlQuitado() && !doc.isPlBloqueado() && !doc.isPlBorrado()){
                dEfe= doc.getPdEfe();
                dTar= doc.getPdTar();
                dApp=doc.getPdApp();
                dTal=doc.getPdTal();
                dPag=doc.getPdPag();
                dTra=doc.getPdTra();
                dPic=doc.getPdPic();
                dOtr=doc.getPdOtr();
                // The float amount is compared exactly with 0. For example, with piTipo 2 a
                // document whose getPdTar() is 0 is left out, while one with 15.5 is kept.
                switch (piTipo){
                    case 1:{
                        if (dEfe==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 2:{
                        if (dTar==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 3:{
                        if (dApp==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 4:{
                        if (dTal==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 5:{
                        if (dPag==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 6:{
                        if (dTra==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 7:{
                        if (dPic==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 8:{
                        if (dOtr==0){
                            lEntra=false;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (lEntra){
                    listaFin.add(doc);
                }
            }
        }

        // The collections get the same rules and are appended after the documents, so they appear
        // below them in the list.
        for (Documento doc:listaCobs) {
            lEntra=true;
            if (!doc.isPlQuitado() && !doc.isPlBloqueado() && !doc.isPlBorrado()){
                dEfe= doc.getPdEfe();
                dTar= doc.getPdTar();
                dApp=doc.getPdApp();
                dTal=doc.getPdTal();
                dPag=doc.getPdPag();
                dTra=doc.getPdTra();
                dPic=doc.getPdPic();
                dOtr=doc.getPdOtr();
                switch (piTipo){
                    case 1:{
                        if (dEfe==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 2:{
                        if (dTar==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 3:{
                        if (dApp==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 4:{
                        if (dTal==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 5:{
                        if (dPag==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 6:{
                        if (dTra==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 7:{
                        if (dPic==0){
                            lEntra=false;
                        }
                        break;
                    }
                    case 8:{
                        if (dOtr==0){
                            lEntra=false;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (lEntra){
                    listaFin.add(doc);
                }
            }
        }
        // The adapter also receives the delivery date and the truck along with the filtered list.
        DocAdapterS adapter = new DocAdapterS(FrmListaDocs.this, listaFin, pcFechaReparto, piCamion);
        lvDocs.setAdapter(adapter);
    }

    private void Eventos(){

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void cargaToolbar(){
        try {
            // The toolbar is looked up again here. Any failure while styling it only shows a toast
            // with the text "1" and leaves the toolbar as it was.
            oToolbar = findViewById(R.id.toolbar);
            oToolbar.setTitle("Listado de documentos");
            oToolbar.setBackgroundColor(getResources().getColor(R.color.gris_toolbar));
            oToolbar.setLogo(R. drawable.ic_logo_tera_peque);


        }catch (Exception e) {
            Toast oToast= Toast.makeText(getApplicationContext(),"1", Toast.LENGTH_LONG);
            oToast.show();
        }

    }

}
