/*
 * Carries one record made of an int code, three strings and a boolean flag, and lets Android pass
 * it between components through a Parcel. An object is made with the five-argument constructor,
 * made empty and set field by field, or rebuilt by CREATOR through the protected constructor. That
 * constructor must read the fields in the order writeToParcel writes them.
 */
package dranevio.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Incidencia implements Parcelable {
    private int piCodigo;
    private String pcTexto;
    private String pcTipo;
    private String pcSigno;
    private boolean plAutomatico;

    public Incidencia(int cod, String tex, String tipo, String signo, boolean auto){
        this.piCodigo = cod;
        this.pcTexto= tex;
        this.pcTipo= tipo;
        this.pcSigno= signo;
        this.plAutomatico = auto;
    }
    public Incidencia() {
    }

    protected Incidencia(Parcel in) {
        piCodigo = in.readInt();
        pcTexto = in.readString();
        pcTipo = in.readString();
        pcSigno = in.readString();
        // The flag travels as one byte. True is written as 1 and read back as true because 1 != 0.
        // Any non-zero byte would also read as true, and only 0 gives false.
        plAutomatico = in.readByte() != 0;
    }

    public static final Creator<Incidencia> CREATOR = new Creator<Incidencia>() {
        @Override
        public Incidencia createFromParcel(Parcel in) {
            return new Incidencia(in);
        }

        @Override
        public Incidencia[] newArray(int size) {
            return new Incidencia[size];
        }
    };

    public int getPiCodigo() {
        return piCodigo;
    }

    public void setPiCodigo(int piCodigo) {
        this.piCodigo = piCodigo;
    }

    public String getPcTexto() {
        return pcTexto;
    }

    public void setPcTexto(String pcTexto) {
        this.pcTexto = pcTexto;
    }

    public String getPcTipo() {
        return pcTipo;
    }

    public void setPcTipo(String pcTipo) {
        this.pcTipo = pcTipo;
    }

    public String getPcSigno() {
        return pcSigno;
    }

    public void setPcSigno(String pcSigno) {
        this.pcSigno = pcSigno;
    }

    public boolean isPlAutomatico() {
        return plAutomatico;
    }

    public void setPlAutomatico(boolean plAutomatico) {
        this.plAutomatico = plAutomatico;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(piCodigo);
        parcel.writeString(pcTexto);
        parcel.writeString(pcTipo);
        parcel.writeString(pcSigno);
        parcel.writeByte((byte) (plAutomatico ? 1:0));
    }
}
