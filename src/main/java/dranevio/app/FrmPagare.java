/*
 * Collects the pagaré number and due date for a document's payment. It reads the Documento parcel
 * and the amount text from the launching Intent, and fills both fields from the document unless
 * the value is the empty-element marker. Aceptar returns both trimmed values with RESULT_OK. Salir
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package dranevio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dranevio.beans.Documento;

/**
 * Pagaré data of a payment: its number and due date, handed back to FrmCobros as numPag and vtoPag.
 */
public class FrmPagare extends AppCompatActivity {
    private Toolbar oToolbar;
    private TextView tvTotal;
    private EditText etPagare, etVencimiento;
    private Button btnAceptar, btnSalir;

    private Documento poDoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_pagare);
        tvTotal = findViewById(R.id.tvTotal);
        etPagare = findViewById(R.id.etPagare);
        etVencimiento = findViewById(R.id.etVencimiento);
        btnAceptar = findViewById(R.id.btnAceptar);
        btnSalir = findViewById(R.id.btnSalir);

        //Valores de la anterior Activity
        Bundle bundle = this.getIntent().getExtras();
        // Requires the documento and importePagare extras; without them the following lines throw.
        poDoc = bundle.getParcelable("documento");
        // The amount is shown exactly as passed, with no formatting beyond the appended euro sign.
        tvTotal.setText(bundle.getString("importePagare") + " €");
        // The server's number and due date, if the document already has them ("anyType{}" is an
        // empty element, as WSLogCobraCob reads it).
        etPagare.setText(poDoc.getPcCobroRPNum().equals("anyType{}") ? "" : poDoc.getPcCobroRPNum());
        etVencimiento.setText(poDoc.getPcCobroRPVto().equals("anyType{}") ? "" : poDoc.getPcCobroRPVto());

        Eventos();
        cargaToolbar();
    }

    private void Eventos() {
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values must be non-blank after trimming; the due date is not checked
                // against any date format.
                if (etPagare.getText().toString().trim().equals("") || etVencimiento.getText().toString().trim().equals("")) {
                    Aviso("AVISO", "Introduzca el número y el vencimiento del pagaré");
                } else {
                    Intent data = new Intent();
                    data.putExtra("numPag", etPagare.getText().toString().trim());
                    data.putExtra("vtoPag", etVencimiento.getText().toString().trim());
                    // The result must be set before finish, or the caller receives no data.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrmPagare.this.finish();
            }
        });
    }

    private void cargaToolbar() {
        oToolbar = findViewById(R.id.toolbar);
        // The title shows the document's number from the parcel.
        oToolbar.setTitle("Pagaré " + poDoc.getPcNum());
        oToolbar.setLogo(R.drawable.ic_logo_tera_peque);
    }

    /**
     * Unlike the login screen, a blank title is shown as it is, with no fallback.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
