/*
 * Holds one record of four strings, an int code and two float amounts, and passes it between
 * Android components as a Parcelable. An instance is built empty and filled through setters, built
 * in one step with the seven-argument constructor, or rebuilt from a Parcel by CREATOR through the
 * protected Parcel constructor. writeToParcel and that constructor must handle the fields in the
 * same order and with matching types, because a Parcel stores values by position with no field
 * names.
 */
package dranevio.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Gasto implements Parcelable {
    private String pcFecha;
    private String pcHora;
    private String pcIncNom;
    private String pcIncSigno;
    private int piIncCod;
    private float pdCobrado;
    private float pdCobEfec;

    public Gasto(){}

    /**
     * Arguments map one to one onto the fields in declaration order. No value is checked, so null
     * strings and any float value are stored exactly as given.
     */
    public Gasto(String fecha, String hora, String incNom, String incSigno, int incCod, float cobrado, float cobEfec){
        this.pcFecha = fecha;
        this.pcHora = hora;
        this.pcIncNom = incNom;
        this.pcIncSigno = incSigno;
        this.piIncCod = incCod;
        this.pdCobrado = cobrado;
        this.pdCobEfec = cobEfec;
    }

    protected Gasto(Parcel in) {
        pcFecha = in.readString();
        pcHora = in.readString();
        pcIncNom = in.readString();
        pcIncSigno = in.readString();
        piIncCod = in.readInt();
        pdCobrado = in.readFloat();
        pdCobEfec = in.readFloat();
    }

    /**
     * Android looks up this static field by the exact name CREATOR when reading a Gasto back out
     * of a Parcel.
     */
    public static final Creator<Gasto> CREATOR = new Creator<Gasto>() {
        @Override
        public Gasto createFromParcel(Parcel in) {
            return new Gasto(in);
        }

        @Override
        public Gasto[] newArray(int size) {
            return new Gasto[size];
        }
    };

    public String getPcFecha() {
        return pcFecha;
    }

    public void setPcFecha(String pcFecha) {
        this.pcFecha = pcFecha;
    }

    public String getPcHora() {
        return pcHora;
    }

    public void setPcHora(String pcHora) {
        this.pcHora = pcHora;
    }

    public String getPcIncNom() {
        return pcIncNom;
    }

    public void setPcIncNom(String pcIncNom) {
        this.pcIncNom = pcIncNom;
    }

    public String getPcIncSigno() {
        return pcIncSigno;
    }

    public void setPcIncSigno(String pcIncSigno) {
        this.pcIncSigno = pcIncSigno;
    }

    public int getPiIncCod() {
        return piIncCod;
    }

    public void setPiIncCod(int piIncCod) {
        this.piIncCod = piIncCod;
    }

    public float getPdCobrado() {
        return pdCobrado;
    }

    public void setPdCobrado(float pdCobrado) {
        this.pdCobrado = pdCobrado;
    }

    public float getPdCobEfec() {
        return pdCobEfec;
    }

    public void setPdCobEfec(float pdCobEfec) {
        this.pdCobEfec = pdCobEfec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The layout is four strings, then the int, then the two floats. A new field needs a write
        // here and a read at the same position in the Parcel constructor, or every later value is
        // read into the wrong field.
        parcel.writeString(pcFecha);
        parcel.writeString(pcHora);
        parcel.writeString(pcIncNom);
        parcel.writeString(pcIncSigno);
        parcel.writeInt(piIncCod);
        parcel.writeFloat(pdCobrado);
        parcel.writeFloat(pdCobEfec);
    }
}
