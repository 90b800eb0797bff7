/*
 * Plain mutable holder for one line of data: four strings, five ints, two booleans and seven
 * floats, each reached through its own getter and setter. It has no constructor of its own and
 * does not implement Parcelable, unlike the beans beside it, so it travels only as an ordinary
 * object reference. A new instance starts with null strings, zero numbers and false flags until
 * the setters run.
 */
package dranevio.beans;

public class LinDescarga {
    private String pcArt;
    private String pcDes;
    private String pcTip;
    private String pcNR;
    private int piPrs;
    /**
     * The Ini, Fin and plain variants of each quantity are stored independently, because no setter
     * derives one field from another. Setting piIniUni to 10 and piFinUni to 4 leaves piUni at 0
     * until setPiUni is called. The same holds for the Csm and Can floats and for the Recu values.
     */
    private int piIniUni;
    private int piFinUni;
    private int piUni;
    private int piRecuUni;
    private boolean plGUn;
    private boolean plEnv;
    private float pdIniCsm;
    private float pdIniCan;
    private float pdFinCsm;
    private float pdFinCan;
    private float pdCsm;
    private float pdCan;
    private float pdRecuCan;

    public String getPcArt() {
        return pcArt;
    }

    public void setPcArt(String pcArt) {
        this.pcArt = pcArt;
    }

    public String getPcDes() {
        return pcDes;
    }

    public void setPcDes(String pcDes) {
        this.pcDes = pcDes;
    }

    public String getPcTip() {
        return pcTip;
    }

    public void setPcTip(String pcTip) {
        this.pcTip = pcTip;
    }

    public String getPcNR() {
        return pcNR;
    }

    public void setPcNR(String pcNR) {
        this.pcNR = pcNR;
    }

    public int getPiPrs() {
        return piPrs;
    }

    public void setPiPrs(int piPrs) {
        this.piPrs = piPrs;
    }

    public int getPiIniUni() {
        return piIniUni;
    }

    public void setPiIniUni(int piIniUni) {
        this.piIniUni = piIniUni;
    }

    public int getPiFinUni() {
        return piFinUni;
    }

    public void setPiFinUni(int piFinUni) {
        this.piFinUni = piFinUni;
    }

    public int getPiUni() {
        return piUni;
    }

    public void setPiUni(int piUni) {
        this.piUni = piUni;
    }

    public int getPiRecuUni() {
        return piRecuUni;
    }

    public void setPiRecuUni(int piRecuUni) {
        this.piRecuUni = piRecuUni;
    }

    public boolean isPlGUn() {
        return plGUn;
    }

    public void setPlGUn(boolean plGUn) {
        this.plGUn = plGUn;
    }

    public boolean isPlEnv() {
        return plEnv;
    }

    public void setPlEnv(boolean plEnv) {
        this.plEnv = plEnv;
    }

    public float getPdIniCsm() {
        return pdIniCsm;
    }

    public void setPdIniCsm(float pdIniCsm) {
        this.pdIniCsm = pdIniCsm;
    }

    public float getPdIniCan() {
        return pdIniCan;
    }

    public void setPdIniCan(float pdIniCan) {
        this.pdIniCan = pdIniCan;
    }

    public float getPdFinCsm() {
        return pdFinCsm;
    }

    public void setPdFinCsm(float pdFinCsm) {
        this.pdFinCsm = pdFinCsm;
    }

    public float getPdFinCan() {
        return pdFinCan;
    }

    public void setPdFinCan(float pdFinCan) {
        this.pdFinCan = pdFinCan;
    }

    public float getPdCsm() {
        return pdCsm;
    }

    public void setPdCsm(float pdCsm) {
        this.pdCsm = pdCsm;
    }

    public float getPdCan() {
        return pdCan;
    }

    public void setPdCan(float pdCan) {
        this.pdCan = pdCan;
    }

    public float getPdRecuCan() {
        return pdRecuCan;
    }

    public void setPdRecuCan(float pdRecuCan) {
        this.pdRecuCan = pdRecuCan;
    }
}
