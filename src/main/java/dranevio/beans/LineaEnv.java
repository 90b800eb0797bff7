/*
 * Holds one line of twenty-two values (four strings, five boolean flags, four ints and nine
 * floats) and makes it Parcelable so Android can pass it between components. Callers create it
 * with the empty constructor and fill it with setters. The only other way to get one is CREATOR,
 * which rebuilds an instance from a Parcel through the protected constructor. writeToParcel and
 * that constructor share one fixed layout: strings first, then flags as bytes, then ints, then
 * floats. The two must stay in step or values land in the wrong fields.
 */
package dranevio.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class LineaEnv implements Parcelable {
    private String cAlb;
    private String cArt;
    private String cEnv;
    private String cEnt;
    /**
     * Each of these five flags is sent as a single byte, 1 for true and 0 for false, and is turned
     * back into a boolean by comparing the byte with zero.
     */
    private boolean lEEn;
    private boolean lDto;
    private boolean lDep;
    private boolean lImpo;
    private boolean lRet;
    private int iAlm;
    private int iPrs;
    private int iTiV;
    private int iSit;
    private float dEnt;
    private float dRec;
    private float dDep;
    private float dVen;
    private float dPre;
    private float dFia;
    private float dImpo;
    private float dTarD;
    private float dTarV;

    /**
     * This is the only public way to build one, so every field starts as null, 0, 0.0f or false
     * until its setter is called.
     */
    public LineaEnv() {
    }

    /**
     * Reads must follow writeToParcel exactly. If a float were read before the ints, for example,
     * the bits written for iAlm would be taken as dEnt and every later field would shift by one.
     */
    protected LineaEnv(Parcel in) {
        cAlb = in.readString();
        cArt = in.readString();
        cEnv = in.readString();
        cEnt = in.readString();
        lEEn = in.readByte() != 0;
        lDto = in.readByte() != 0;
        lDep = in.readByte() != 0;
        lImpo = in.readByte() != 0;
        lRet = in.readByte() != 0;
        iAlm = in.readInt();
        iPrs = in.readInt();
        iTiV = in.readInt();
        iSit = in.readInt();
        dEnt = in.readFloat();
        dRec = in.readFloat();
        dDep = in.readFloat();
        dVen = in.readFloat();
        dPre = in.readFloat();
        dFia = in.readFloat();
        dImpo = in.readFloat();
        dTarD = in.readFloat();
        dTarV = in.readFloat();
    }

    /**
     * Android finds this field by the name CREATOR. newArray only allocates the array and leaves
     * every slot null for the caller to fill.
     */
    public static final Creator<LineaEnv> CREATOR = new Creator<LineaEnv>() {
        @Override
        public LineaEnv createFromParcel(Parcel in) {
            return new LineaEnv(in);
        }

        @Override
        public LineaEnv[] newArray(int size) {
            return new LineaEnv[size];
        }
    };

    public String getcAlb() {
        return cAlb;
    }

    public void setcAlb(String cAlb) {
        this.cAlb = cAlb;
    }

    public String getcArt() {
        return cArt;
    }

    public void setcArt(String cArt) {
        this.cArt = cArt;
    }

    public String getcEnv() {
        return cEnv;
    }

    public void setcEnv(String cEnv) {
        this.cEnv = cEnv;
    }

    public String getcEnt() {
        return cEnt;
    }

    public void setcEnt(String cEnt) {
        this.cEnt = cEnt;
    }

    public boolean islEEn() {
        return lEEn;
    }

    public void setlEEn(boolean lEEn) {
        this.lEEn = lEEn;
    }

    public boolean islDto() {
        return lDto;
    }

    public void setlDto(boolean lDto) {
        this.lDto = lDto;
    }

    public boolean islDep() {
        return lDep;
    }

    public void setlDep(boolean lDep) {
        this.lDep = lDep;
    }

    public boolean islImpo() {
        return lImpo;
    }

    public void setlImpo(boolean lImpo) {
        this.lImpo = lImpo;
    }

    public boolean islRet() {
        return lRet;
    }

    public void setlRet(boolean lRet) {
        this.lRet = lRet;
    }

    public int getiAlm() {
        return iAlm;
    }

    public void setiAlm(int iAlm) {
        this.iAlm = iAlm;
    }

    public int getiPrs() {
        return iPrs;
    }

    public void setiPrs(int iPrs) {
        this.iPrs = iPrs;
    }

    public int getiTiV() {
        return iTiV;
    }

    public void setiTiV(int iTiV) {
        this.iTiV = iTiV;
    }

    public float getdEnt() {
        return dEnt;
    }

    public void setdEnt(float dEnt) {
        this.dEnt = dEnt;
    }

    public float getdRec() {
        return dRec;
    }

    public void setdRec(float dRec) {
        this.dRec = dRec;
    }

    public float getdDep() {
        return dDep;
    }

    public void setdDep(float dDep) {
        this.dDep = dDep;
    }

    public float getdVen() {
        return dVen;
    }

    public void setdVen(float dVen) {
        this.dVen = dVen;
    }

    public float getdPre() {
        return dPre;
    }

    public void setdPre(float dPre) {
        this.dPre = dPre;
    }

    public float getdFia() {
        return dFia;
    }

    public void setdFia(float dFia) {
        this.dFia = dFia;
    }

    public float getdImpo() {
        return dImpo;
    }

    public void setdImpo(float dImpo) {
        this.dImpo = dImpo;
    }

    public float getdTarD() {
        return dTarD;
    }

    public void setdTarD(float dTarD) {
        this.dTarD = dTarD;
    }

    public float getdTarV() {
        return dTarV;
    }

    public void setdTarV(float dTarV) {
        this.dTarV = dTarV;
    }

    /**
     * The accessors for iSit come after the floats in source, but its place in the Parcel is
     * fourth among the ints, right after iTiV, and both Parcel methods rely on that position.
     */
    public int getiSit() {
        return iSit;
    }

    public void setiSit(int iSit) {
        this.iSit = iSit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes four strings, five bytes, four ints and nine floats in that order. A new field
        // needs a write here and a read at the same position in the Parcel constructor.
        parcel.writeString(cAlb);
        parcel.writeString(cArt);
        parcel.writeString(cEnv);
        parcel.writeString(cEnt);
        parcel.writeByte((byte) (lEEn ? 1 : 0));
        parcel.writeByte((byte) (lDto ? 1 : 0));
        parcel.writeByte((byte) (lDep ? 1 : 0));
        parcel.writeByte((byte) (lImpo ? 1 : 0));
        parcel.writeByte((byte) (lRet ? 1 : 0));
        parcel.writeInt(iAlm);
        parcel.writeInt(iPrs);
        parcel.writeInt(iTiV);
        parcel.writeInt(iSit);
        parcel.writeFloat(dEnt);
        parcel.writeFloat(dRec);
        parcel.writeFloat(dDep);
        parcel.writeFloat(dVen);
        parcel.writeFloat(dPre);
        parcel.writeFloat(dFia);
        parcel.writeFloat(dImpo);
        parcel.writeFloat(dTarD);
        parcel.writeFloat(dTarV);
    }
}
