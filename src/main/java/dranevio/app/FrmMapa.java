/*
 * Shows one client on a Google map and offers to open Google Maps with the client's address.
 * onCreate reads the client name, address and coordinates from the intent and asks for the map
 * asynchronously. onMapReady stores the map in the static mapa field that NuevoMarcador and Menu3D
 * draw on, so those two may run only after it. A tap on the marker's info window asks for
 * confirmation through DialogoAviso, which blocks in a nested message loop until a button sets
 * plResul. A yes passes the marker snippet, which holds the address, to lanzarGoogleMaps.
 */
package dranevio.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dranevio.adapters.PopupAdapterMapa;

public class FrmMapa extends FragmentActivity implements OnMapReadyCallback {

    private Button btnSalir;
    private String pcCli;
    private String pcDir;
    private Dialog customDialog;
    private Handler handler;
    /**
     * Written by the dialog buttons just before the nested loop is broken, and read by the
     * info-window listener after DialogoAviso returns.
     */
    private boolean plResul;

    private LatLng poCoordenada;

    /**
     * Static, so it holds the map handed to the latest instance that reached onMapReady.
     */
    public static GoogleMap mapa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_mapa);

        Bundle bundle = this.getIntent().getExtras();

        btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pcCli=bundle.getString("cliente");
        pcDir=bundle.getString("direccion");
        // Missing coordinates default to 0, which puts the marker at latitude 0, longitude 0.
        poCoordenada= new LatLng(bundle.getDouble("latitud",0), bundle.getDouble("longitud",0));

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady. Nothing is drawn until then.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap map) {


        // With a null map the screen shows no marker and the camera is left where it is.
        if(map != null){
            mapa= map;
            // Showing the device location needs location permission; without it the Maps SDK
            // would throw a SecurityException, so without it the map shows only the client.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mapa.setMyLocationEnabled(true);
            // Info windows are drawn by PopupAdapterMapa instead of the default layout.
            mapa.setInfoWindowAdapter(new PopupAdapterMapa(getLayoutInflater()));


            mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(final Marker marker) {

                    // The call returns only after a button is pressed, so plResul already holds
                    // the answer on the next line.
                    DialogoAviso("Mapa de la Ruta",
                            "Se dispone a abrir Google Maps para establecer la ruta " +
                                    "al cliente seleccionado",
                            "¿Desea abrir Google Maps?",
                            true);

                    if (plResul){
                        lanzarGoogleMaps(marker.getSnippet());
                    }
                }
            });

            // The marker is labelled 1 and carries the client name as title and the address as
            // snippet. That snippet later becomes the Maps destination.
            NuevoMarcador(1, poCoordenada.latitude, poCoordenada.longitude, pcCli, pcDir);

            Menu3D(poCoordenada.latitude, poCoordenada.longitude);
        }
    }

    public void DialogoAviso(final String cTitu, final String cMensaje, final String cMensaje2,  final boolean lYesNo) {

        // The handler throws on the first message to break out of the nested Looper.loop() below,
        // making the dialog block until the user answers
        if (lYesNo) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }

        // A new dialog is built on every call, with only the yes/no row shown.
        customDialog = new Dialog(FrmMapa.this, R.style.Theme_Dialog_Translucent);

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

        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        Button btCancelar = customDialog.findViewById(R.id.btNo);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The answer is stored before the message is sent, so it is in place when the
                // nested loop unwinds.
                plResul = false;
                // The message reaches the handler created above, whose callback throws inside the
                // nested loop.
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });

        Button btAceptar = customDialog.findViewById(R.id.btSi);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plResul = true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        customDialog.show();
        if (lYesNo) {
            try {
                // The nested loop keeps handling events, including this dialog's clicks, while the
                // call stays on the stack. The handler's exception unwinds only to this catch, and
                // control then returns to the caller.
                Looper.loop();

            } catch (java.lang.RuntimeException e) {

            }
        }

    }

    private void Menu3D(double Latitud, double Longitud){

        // The camera animates to the point at zoom 19, turned 45 degrees and tilted 70 degrees for
        // a street-level 3D view.
        LatLng Coordenadas= new LatLng(Latitud, Longitud);

        CameraPosition camPos = new CameraPosition.Builder()
                .target(Coordenadas)
                .zoom(19)
                .bearing(45)
                .tilt(70)
                .build();

        CameraUpdate camUpd =
                CameraUpdateFactory.newCameraPosition(camPos);

        mapa.animateCamera(camUpd);

    }

    private void NuevoMarcador(int Orden, double Latitud, double Longitud, String Titulo, String Desc){

        // Text size is scaled by screen density, so with a density of 2 the label is 20 px.
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        LatLng Coordenadas= new LatLng(Latitud, Longitud);
        String cTexto=String.valueOf(Orden);
        MarkerOptions Marcador = new MarkerOptions();
        Bitmap bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.marcador_mapa);

        Bitmap.Config conf = bmp.getConfig();
        if(conf == null) {
            conf = Bitmap.Config.ARGB_8888;
        }
        // The decoded drawable is copied onto a new bitmap, which a Canvas can draw on. A null
        // config falls back to ARGB_8888 above.
        Bitmap bmpMutable = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), conf);
        Canvas canvas = new Canvas(bmpMutable);

        canvas.drawBitmap(bmp, 0, 0, null);
        Marcador
                .position(Coordenadas)
                .title(Titulo)
                .snippet(Desc)
                .visible(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize((int) (10 * scale));
        paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        paint.getTextBounds(cTexto, 0, cTexto.length(), bounds);
        // The label is centred horizontally and its baseline placed at a third of the height after
        // adding the text height. For example, a 60x90 bitmap with text 12 wide and 15 high gives
        // x 24 and y 35.
        int x = (bmpMutable.getWidth() - bounds.width())/2;
        int y = (bmpMutable.getHeight() + bounds.height())/3;
        canvas.drawText(cTexto, x, y, paint);
        Marcador.icon(BitmapDescriptorFactory.fromBitmap(bmpMutable));

        // The marker is added to the static map, so that map must already be set.
        mapa.addMarker(Marcador);
    }

    public void lanzarGoogleMaps(String Destino) {
        String  lcDirMapa = "";
        if(Destino!=null){
            // Spaces become plus signs for the place URL, so "A B C" becomes "A+B+C". A null
            // destination stays empty.
            lcDirMapa=Destino.replace(" ","+");
        }

        // A blank destination shows a toast instead of opening Maps.
        if (!lcDirMapa.trim().equals("")){
            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://www.google.es/maps/place/" + lcDirMapa));
            startActivity(viewIntent);
        }else{
            Toast oToast= Toast.makeText(this,"El cliente no tiene dirección", Toast.LENGTH_LONG);
            oToast.show();
        }
    }
}
