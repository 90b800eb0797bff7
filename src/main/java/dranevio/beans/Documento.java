/*
 * Mutable record of 77 values (40 Strings, 12 ints, 12 floats and 13 boolean flags) that Android
 * can flatten into a Parcel and rebuild, so an instance can be passed wherever the platform
 * accepts a Parcelable. Callers build it with the public no-argument constructor and fill it
 * through setters. The CREATOR rebuilds it through the protected Parcel constructor, which must
 * read values back in exactly the sequence writeToParcel wrote them. That wire sequence groups
 * values by type (all strings, then ints, floats and flags) and does not follow field declaration
 * order. Getters and setters do no validation, so any value, null strings included, passes through
 * unchanged.
 */
package dranevio.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Documento implements Parcelable {

    /**
     * Throughout this class the prefix matches the type: pc fields are String, pi int, pd float
     * and pl boolean. That type, not the field's position in this list, decides which section of
     * the Parcel the field is written in.
     */
    private String pcTip;
    private String pcSer;
    private String pcNum;

    private String pcCli;

    private String pcNoF;
    private String pcNoC;

    // DIRECCION DEL CLIENTE PREDETERMINADA
    private String pcDENSig;
    private String pcDENDom;
    private String pcDENNum;
    private String pcDENCod;
    private String pcDENPob;
    private String pcDENPed;
    private String pcDENPro;
    /**
     * pcDENPai has no counterpart in the block below, so this block parcels eight adjacent strings
     * and the next one seven.
     */
    private String pcDENPai;

    // DIRECCION DIFERENTE A LA PREDETERMINADA DEL CLIENTE
    private String pcDIFSig;
    private String pcDIFDom;
    private String pcDIFNum;
    private String pcDIFCod;
    private String pcDIFPob;
    private String pcDIFPed;
    private String pcDIFPro;

    // TELEFONOS ENTREGA
    private String pcTelf1;
    private String pcTelf2;
    private String pcTelfE1;
    private String pcTelfE2;
    private String pcContacto;

    // EMAIL
    private String pcMail;

    // ACCESO A CLIENTE
    private String pcDiasC;
    private String pcDiasR;
    private String pcManIN;
    private String pcTarIN;
    private String pcManFI;
    private String pcTarFI;

    private String pcForPago;

    /**
     * Held as a String, so nothing here parses or checks a date format; whatever text is set is
     * stored and parceled verbatim.
     */
    private String pcFechaDoc;

    /**
     * Ints default to 0. writeInt and readInt are lossless, so each value, including negatives,
     * comes back exactly after a round trip.
     */
    private int piEje;
    private int piCen;
    private int piTer;
    private int piVto;
    private int piDev;
    private  int piDin;
    private int piPos;

    private int piRut;
    private int piOrd;
    private int piLins;
    private int piAge;

    /**
     * As a float, this holds whole numbers exactly only up to 16,777,216 in magnitude. For
     * example, setPdNum(16777217) stores 16777216.
     */
    private float pdNum;

    /**
     * These floats keep binary approximations: setPdImp(0.1f) stores the nearest float, about
     * 0.100000001. That exact bit pattern, not a decimal value, is what survives the parcel round
     * trip.
     */
    private float pdImp;
    private float pdUIC;
    private float pdCob;
    private float pdEfe;
    private float pdPag;
    private float pdTar;

    /**
     * pdTal is declared before pdTra, but both the write and read sides handle pdTra first. Only
     * the pairing between those two methods matters, so this declaration order has no effect on
     * parceling.
     */
    private float pdApp;
    private float pdTal;
    private float pdTra;
    private float pdPic;
    private float pdOtr;

    /**
     * Flags default to false. Each one is parceled as a single byte in the final section of the
     * Parcel.
     */
    private boolean plObs;
    private boolean plRPd;
    private boolean plAlb;
    private boolean plEntregado;
    private boolean plCobradoEfe;
    private boolean plCobradoPag;
    private boolean plCobradoTar;
    private boolean plTieneCob;
    private boolean plQuitado;
    private boolean plBorrado;
    private boolean plBloqueado;

    /**
     * Two strings, parceled directly after pcFechaDoc and before the three observation strings.
     */
    private String pcCobroRPNum;
    private String pcCobroRPVto;

    private String pcObservacion1;
    private String pcObservacion2;
    private String pcObservacion3;

    private boolean plCobAlb;

    private boolean plVisitado;

    /**
     * Declared last, but parceled as the final int, right after piAge, and not after the flags.
     * plCobAlb and plVisitado are the last two bytes written and read.
     */
    private int piOrdPrs;

    /**
     * Leaves every String null, every number 0 and every flag false. Callers must use setters for
     * any value they need.
     */
    public Documento(){}


    /**
     * Rebuilds an instance from a Parcel positioned at data that writeToParcel produced. It reads
     * 40 strings, 12 ints, 12 floats and 13 bytes in that fixed sequence, because a Parcel carries
     * no field names. If a read is added, removed or reordered without the same change in
     * writeToParcel, every later value lands in the wrong field. For example, dropping the pcMail
     * read would put the mail text into pcDiasC and shift each later string by one.
     */
    protected Documento(Parcel in) {
        // readString returns null where writeString wrote null, so unset string fields stay null
        // after the round trip.
        pcTip = in.readString();
        pcSer = in.readString();
        pcNum = in.readString();

        pcCli = in.readString();

        pcNoF = in.readString();
        pcNoC = in.readString();

        pcDENSig = in.readString();
        pcDENDom = in.readString();
        pcDENNum = in.readString();
        pcDENCod = in.readString();
        pcDENPob = in.readString();
        pcDENPed = in.readString();
        pcDENPro = in.readString();
        pcDENPai = in.readString();

        pcDIFSig = in.readString();
        pcDIFDom = in.readString();
        pcDIFNum = in.readString();
        pcDIFCod = in.readString();
        pcDIFPob = in.readString();
        pcDIFPed = in.readString();
        pcDIFPro = in.readString();

        // The five strings read here match the five written in the same group of writeToParcel:
        // pcTelf1, pcTelf2, pcTelfE1, pcTelfE2 and pcContacto.
        pcTelf1 = in.readString();
        pcTelf2 = in.readString();
        pcTelfE1 = in.readString();
        pcTelfE2 = in.readString();
        pcContacto = in.readString();

        pcMail = in.readString();

        pcDiasC = in.readString();
        pcDiasR = in.readString();
        pcManIN = in.readString();
        pcTarIN = in.readString();
        pcManFI = in.readString();
        pcTarFI = in.readString();
        pcForPago = in.readString();

        pcFechaDoc = in.readString();

        pcCobroRPNum = in.readString();
        pcCobroRPVto = in.readString();

        pcObservacion1 = in.readString();
        pcObservacion2 = in.readString();
        pcObservacion3 = in.readString();

        // This is the 41st value read: the first int, following the 40 strings, and paired with
        // the first writeInt.
        piEje = in.readInt();
        piCen = in.readInt();
        piTer = in.readInt();
        piVto = in.readInt();
        piDev = in.readInt();
        piDin = in.readInt();
        piPos = in.readInt();

        piRut = in.readInt();
        piOrd = in.readInt();
        piLins = in.readInt();

        piAge = in.readInt();

        // piOrdPrs is read right after piAge to mirror the write side, even though its field is
        // declared after the flags.
        piOrdPrs = in.readInt();

        // The float section starts here: 12 readFloat calls, beginning with pdNum, match the 12
        // writeFloat calls.
        pdNum = in.readFloat();
        pdImp = in.readFloat();
        pdUIC = in.readFloat();
        pdCob = in.readFloat();
        pdEfe = in.readFloat();
        pdPag = in.readFloat();
        pdTar = in.readFloat();

        // Same order as writeToParcel
        pdApp = in.readFloat();
        pdTra = in.readFloat();
        pdTal = in.readFloat();
        pdPic = in.readFloat();
        pdOtr = in.readFloat();

        // Any nonzero byte becomes true. writeToParcel writes only 1 or 0, so plObs set to true
        // goes out as 1 and comes back true.
        plObs = in.readByte() != 0;
        plRPd = in.readByte() != 0;
        plAlb = in.readByte() != 0;
        plEntregado = in.readByte() != 0;
        plCobradoEfe = in.readByte() != 0;
        plCobradoPag = in.readByte() != 0;
        plCobradoTar = in.readByte() != 0;
        plTieneCob = in.readByte() != 0;
        plQuitado = in.readByte() != 0;
        plBorrado = in.readByte() != 0;
        plBloqueado = in.readByte() != 0;

        // These must stay the final two reads, matching the last two writeByte calls.
        plCobAlb = in.readByte() != 0;
        plVisitado = in.readByte() != 0;

    }

    /**
     * Android looks up this public static field, which must be named CREATOR, when unparceling.
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<Documento> CREATOR = new Creator<Documento>() {
        @Override
        public Documento createFromParcel(Parcel in) {
            return new Documento(in);
        }

        @Override
        public Documento[] newArray(int size) {
            // Returns an array of the requested size whose elements are all null. Callers or the
            // framework fill it afterwards.
            return new Documento[size];
        }
    };

    public String getPcTip() {
        return pcTip;
    }

    public void setPcTip(String pcTip) {
        this.pcTip = pcTip;
    }

    public String getPcSer() {
        return pcSer;
    }

    public void setPcSer(String pcSer) {
        this.pcSer = pcSer;
    }

    public String getPcNum() {
        return pcNum;
    }

    public void setPcNum(String pcNum) {
        this.pcNum = pcNum;
    }

    public String getPcCli() {
        return pcCli;
    }

    public void setPcCli(String pcCli) {
        this.pcCli = pcCli;
    }

    public String getPcNoF() {
        return pcNoF;
    }

    public void setPcNoF(String pcNoF) {
        this.pcNoF = pcNoF;
    }

    public String getPcNoC() {
        return pcNoC;
    }

    public void setPcNoC(String pcNoC) {
        this.pcNoC = pcNoC;
    }

    public int getPiEje() {
        return piEje;
    }

    public void setPiEje(int piEje) {
        this.piEje = piEje;
    }

    public int getPiCen() {
        return piCen;
    }

    public void setPiCen(int piCen) {
        this.piCen = piCen;
    }

    public int getPiTer() {
        return piTer;
    }

    public void setPiTer(int piTer) {
        this.piTer = piTer;
    }

    public int getPiVto() {
        return piVto;
    }

    public void setPiVto(int piVto) {
        this.piVto = piVto;
    }

    public int getPiDev() {
        return piDev;
    }

    public void setPiDev(int piDev) {
        this.piDev = piDev;
    }

    public int getPiDin() {
        return piDin;
    }

    public void setPiDin(int piDin) {
        this.piDin = piDin;
    }

    public int getPiPos() {
        return piPos;
    }

    public void setPiPos(int piPos) {
        this.piPos = piPos;
    }

    public int getPiRut() {
        return piRut;
    }

    public void setPiRut(int piRut) {
        this.piRut = piRut;
    }

    public int getPiOrd() {
        return piOrd;
    }

    public void setPiOrd(int piOrd) {
        this.piOrd = piOrd;
    }

    public float getPdNum() {
        return pdNum;
    }

    public void setPdNum(float pdNum) {
        this.pdNum = pdNum;
    }

    public float getPdImp() {
        return pdImp;
    }

    public void setPdImp(float pdImp) {
        this.pdImp = pdImp;
    }

    public float getPdUIC() {
        return pdUIC;
    }

    public void setPdUIC(float pdUIC) {
        this.pdUIC = pdUIC;
    }

    public float getPdCob() {
        return pdCob;
    }

    public void setPdCob(float pdCob) {
        this.pdCob = pdCob;
    }

    public float getPdEfe() {
        return pdEfe;
    }

    public void setPdEfe(float pdEfe) {
        this.pdEfe = pdEfe;
    }

    public float getPdPag() {
        return pdPag;
    }

    public void setPdPag(float pdPag) {
        this.pdPag = pdPag;
    }

    public float getPdTar() {
        return pdTar;
    }

    public void setPdTar(float pdTar) {
        this.pdTar = pdTar;
    }

    public boolean isPlObs() {
        return plObs;
    }

    public void setPlObs(boolean plObs) {
        this.plObs = plObs;
    }

    public boolean isPlRPd() {
        return plRPd;
    }

    public void setPlRPd(boolean plRPd) {
        this.plRPd = plRPd;
    }

    public boolean isPlAlb() {
        return plAlb;
    }

    public void setPlAlb(boolean plAlb) {
        this.plAlb = plAlb;
    }

    public boolean isPlEntregado() {
        return plEntregado;
    }

    public void setPlEntregado(boolean plEntregado) {
        this.plEntregado = plEntregado;
    }

    public boolean isPlCobradoEfe() {
        return plCobradoEfe;
    }

    public void setPlCobradoEfe(boolean plCobradoEfe) {
        this.plCobradoEfe = plCobradoEfe;
    }

    public boolean isPlCobradoPag() {
        return plCobradoPag;
    }

    public void setPlCobradoPag(boolean plCobradoPag) {
        this.plCobradoPag = plCobradoPag;
    }

    public boolean isPlCobradoTar() {
        return plCobradoTar;
    }

    public void setPlCobradoTar(boolean plCobradoTar) {
        this.plCobradoTar = plCobradoTar;
    }

    public boolean isPlTieneCob() {
        return plTieneCob;
    }

    public void setPlTieneCob(boolean plTieneCob) {
        this.plTieneCob = plTieneCob;
    }

    public String getPcDENSig() {
        return pcDENSig;
    }

    public void setPcDENSig(String pcDENSig) {
        this.pcDENSig = pcDENSig;
    }

    public String getPcDENDom() {
        return pcDENDom;
    }

    public void setPcDENDom(String pcDENDom) {
        this.pcDENDom = pcDENDom;
    }

    public String getPcDENNum() {
        return pcDENNum;
    }

    public void setPcDENNum(String pcDENNum) {
        this.pcDENNum = pcDENNum;
    }

    public String getPcDENCod() {
        return pcDENCod;
    }

    public void setPcDENCod(String pcDENCod) {
        this.pcDENCod = pcDENCod;
    }

    public String getPcDENPob() {
        return pcDENPob;
    }

    public void setPcDENPob(String pcDENPob) {
        this.pcDENPob = pcDENPob;
    }

    public String getPcDENPed() {
        return pcDENPed;
    }

    public void setPcDENPed(String pcDENPed) {
        this.pcDENPed = pcDENPed;
    }

    public String getPcDENPro() {
        return pcDENPro;
    }

    public void setPcDENPro(String pcDENPro) {
        this.pcDENPro = pcDENPro;
    }

    public String getPcDENPai() {
        return pcDENPai;
    }

    public void setPcDENPai(String pcDENPai) {
        this.pcDENPai = pcDENPai;
    }

    public String getPcDIFSig() {
        return pcDIFSig;
    }

    public void setPcDIFSig(String pcDIFSig) {
        this.pcDIFSig = pcDIFSig;
    }

    public String getPcDIFDom() {
        return pcDIFDom;
    }

    public void setPcDIFDom(String pcDIFDom) {
        this.pcDIFDom = pcDIFDom;
    }

    public String getPcDIFNum() {
        return pcDIFNum;
    }

    public void setPcDIFNum(String pcDIFNum) {
        this.pcDIFNum = pcDIFNum;
    }

    public String getPcDIFCod() {
        return pcDIFCod;
    }

    public void setPcDIFCod(String pcDIFCod) {
        this.pcDIFCod = pcDIFCod;
    }

    public String getPcDIFPob() {
        return pcDIFPob;
    }

    public void setPcDIFPob(String pcDIFPob) {
        this.pcDIFPob = pcDIFPob;
    }

    public String getPcDIFPed() {
        return pcDIFPed;
    }

    public void setPcDIFPed(String pcDIFPed) {
        this.pcDIFPed = pcDIFPed;
    }

    public String getPcDIFPro() {
        return pcDIFPro;
    }

    public void setPcDIFPro(String pcDIFPro) {
        this.pcDIFPro = pcDIFPro;
    }

    public String getPcTelf1() {
        return pcTelf1;
    }

    public void setPcTelf1(String pcTelf1) {
        this.pcTelf1 = pcTelf1;
    }

    public String getPcTelf2() {
        return pcTelf2;
    }

    public void setPcTelf2(String pcTelf2) {
        this.pcTelf2 = pcTelf2;
    }

    public String getPcTelfE1() {
        return pcTelfE1;
    }

    public void setPcTelfE1(String pcTelfE1) {
        this.pcTelfE1 = pcTelfE1;
    }

    public String getPcTelfE2() {
        return pcTelfE2;
    }

    public void setPcTelfE2(String pcTelfE2) {
        this.pcTelfE2 = pcTelfE2;
    }

    public String getPcContacto() {
        return pcContacto;
    }

    public void setPcContacto(String pcContacto) {
        this.pcContacto = pcContacto;
    }

    public String getPcMail() {
        return pcMail;
    }

    public void setPcMail(String pcMail) {
        this.pcMail = pcMail;
    }

    public String getPcDiasC() {
        return pcDiasC;
    }

    public void setPcDiasC(String pcDiasC) {
        this.pcDiasC = pcDiasC;
    }

    public String getPcDiasR() {
        return pcDiasR;
    }

    public void setPcDiasR(String pcDiasR) {
        this.pcDiasR = pcDiasR;
    }

    public String getPcManIN() {
        return pcManIN;
    }

    public void setPcManIN(String pcManIN) {
        this.pcManIN = pcManIN;
    }

    public String getPcTarIN() {
        return pcTarIN;
    }

    public void setPcTarIN(String pcTarIN) {
        this.pcTarIN = pcTarIN;
    }

    public String getPcManFI() {
        return pcManFI;
    }

    public void setPcManFI(String pcManFI) {
        this.pcManFI = pcManFI;
    }

    public String getPcTarFI() {
        return pcTarFI;
    }

    public void setPcTarFI(String pcTarFI) {
        this.pcTarFI = pcTarFI;
    }

    public String getPcForPago() {
        return pcForPago;
    }

    public void setPcForPago(String pcForPago) {
        this.pcForPago = pcForPago;
    }

    public int getPiLins() {
        return piLins;
    }

    public void setPiLins(int piLins) {
        this.piLins = piLins;
    }

    public String getPcFechaDoc() {
        return pcFechaDoc;
    }

    public void setPcFechaDoc(String pcFechaDoc) {
        this.pcFechaDoc = pcFechaDoc;
    }

    public boolean isPlQuitado() {
        return plQuitado;
    }

    public void setPlQuitado(boolean plQuitado) {
        this.plQuitado = plQuitado;
    }

    public boolean isPlBorrado() {
        return plBorrado;
    }

    public void setPlBorrado(boolean plBorrado) {
        this.plBorrado = plBorrado;
    }

    public boolean isPlBloqueado() {
        return plBloqueado;
    }

    public void setPlBloqueado(boolean plBloqueado) {
        this.plBloqueado = plBloqueado;
    }

    public float getPdApp() {
        return pdApp;
    }

    public void setPdApp(float pdApp) {
        this.pdApp = pdApp;
    }

    public float getPdTal() {
        return pdTal;
    }

    public void setPdTal(float pdTal) {
        this.pdTal = pdTal;
    }

    public float getPdTra() {
        return pdTra;
    }

    public void setPdTra(float pdTra) {
        this.pdTra = pdTra;
    }

    public float getPdPic() {
        return pdPic;
    }

    public void setPdPic(float pdPic) {
        this.pdPic = pdPic;
    }

    public float getPdOtr() {
        return pdOtr;
    }

    public void setPdOtr(float pdOtr) {
        this.pdOtr = pdOtr;
    }

    public String getPcCobroRPNum() {
        return pcCobroRPNum;
    }

    public void setPcCobroRPNum(String pcCobroRPNum) {
        this.pcCobroRPNum = pcCobroRPNum;
    }

    public String getPcCobroRPVto() {
        return pcCobroRPVto;
    }

    public void setPcCobroRPVto(String pcCobroRPVto) {
        this.pcCobroRPVto = pcCobroRPVto;
    }

    public String getPcObservacion1() {
        return pcObservacion1;
    }

    public void setPcObservacion1(String pcObservacion1) {
        this.pcObservacion1 = pcObservacion1;
    }

    public String getPcObservacion2() {
        return pcObservacion2;
    }

    public void setPcObservacion2(String pcObservacion2) {
        this.pcObservacion2 = pcObservacion2;
    }

    public String getPcObservacion3() {
        return pcObservacion3;
    }

    public void setPcObservacion3(String pcObservacion3) {
        this.pcObservacion3 = pcObservacion3;
    }

    public boolean isPlCobAlb() {
        return plCobAlb;
    }

    public void setPlCobAlb(boolean plCobAlb) {
        this.plCobAlb = plCobAlb;
    }

    public int getPiAge() {
        return piAge;
    }

    public void setPiAge(int piAge) {
        this.piAge = piAge;
    }

    public boolean isPlVisitado() {
        return plVisitado;
    }

    public void setPlVisitado(boolean plVisitado) {
        this.plVisitado = plVisitado;
    }

    public int getPiOrdPrs() {
        return piOrdPrs;
    }

    public void setPiOrdPrs(int piOrdPrs) {
        this.piOrdPrs = piOrdPrs;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel. The
     * CONTENTS_FILE_DESCRIPTOR bit is needed only when one is.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 77 values grouped by type, and the order here is the contract the Parcel
     * constructor reads against. The flags argument i is not consulted, so the output is the same
     * whatever flags the caller passes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // String section: 40 writes, nulls included. Adding a string field means adding a write
        // here and a read at the same position in the constructor.
        parcel.writeString(pcTip);
        parcel.writeString(pcSer);
        parcel.writeString(pcNum);

        parcel.writeString(pcCli);

        parcel.writeString(pcNoF);
        parcel.writeString(pcNoC);

        parcel.writeString(pcDENSig);
        parcel.writeString(pcDENDom);
        parcel.writeString(pcDENNum);
        parcel.writeString(pcDENCod);
        parcel.writeString(pcDENPob);
        parcel.writeString(pcDENPed);
        parcel.writeString(pcDENPro);
        parcel.writeString(pcDENPai);

        parcel.writeString(pcDIFSig);
        parcel.writeString(pcDIFDom);
        parcel.writeString(pcDIFNum);
        parcel.writeString(pcDIFCod);
        parcel.writeString(pcDIFPob);
        parcel.writeString(pcDIFPed);
        parcel.writeString(pcDIFPro);

        // Telephone and contact strings, written in the order the constructor reads them back.
        parcel.writeString(pcTelf1);
        parcel.writeString(pcTelf2);
        parcel.writeString(pcTelfE1);
        parcel.writeString(pcTelfE2);
        parcel.writeString(pcContacto);

        parcel.writeString(pcMail);

        parcel.writeString(pcDiasC);
        parcel.writeString(pcDiasR);
        parcel.writeString(pcManIN);
        parcel.writeString(pcTarIN);
        parcel.writeString(pcManFI);
        parcel.writeString(pcTarFI);
        parcel.writeString(pcForPago);

        parcel.writeString(pcFechaDoc);

        // pcCobroRPNum and pcCobroRPVto follow pcFechaDoc and come before the three observation
        // strings, matching the read side.
        parcel.writeString(pcCobroRPNum);
        parcel.writeString(pcCobroRPVto);

        parcel.writeString(pcObservacion1);
        parcel.writeString(pcObservacion2);
        parcel.writeString(pcObservacion3);

        // Int section: piEje is the first value after pcObservacion3, and 12 ints follow in total.
        parcel.writeInt(piEje);

        parcel.writeInt(piCen);
        parcel.writeInt(piTer);
        parcel.writeInt(piVto);
        parcel.writeInt(piDev);
        parcel.writeInt(piDin);
        parcel.writeInt(piPos);

        parcel.writeInt(piRut);
        parcel.writeInt(piOrd);
        parcel.writeInt(piLins);

        parcel.writeInt(piAge);

        // piOrdPrs is written here, directly after piAge, which is where the constructor expects
        // it.
        parcel.writeInt(piOrdPrs);

        // Float section: 12 values, beginning with pdNum.
        parcel.writeFloat(pdNum);

        parcel.writeFloat(pdImp);
        parcel.writeFloat(pdUIC);
        parcel.writeFloat(pdCob);
        parcel.writeFloat(pdEfe);
        parcel.writeFloat(pdPag);
        parcel.writeFloat(pdTar);

        // pdTra goes before pdTal, mirroring the reader, although the fields are declared in the
        // other order.
        parcel.writeFloat(pdApp);
        parcel.writeFloat(pdTra);
        parcel.writeFloat(pdTal);
        parcel.writeFloat(pdPic);
        parcel.writeFloat(pdOtr);

        // Each flag is written as byte 1 for true or 0 for false, which the constructor turns back
        // into a boolean with != 0. Writing any other nonzero value would still read back as true.
        parcel.writeByte((byte) (plObs ? 1 : 0));
        parcel.writeByte((byte) (plRPd ? 1 : 0));
        parcel.writeByte((byte) (plAlb ? 1 : 0));
        parcel.writeByte((byte) (plEntregado ? 1 : 0));
        parcel.writeByte((byte) (plCobradoEfe ? 1 : 0));
        parcel.writeByte((byte) (plCobradoPag ? 1 : 0));
        parcel.writeByte((byte) (plCobradoTar ? 1 : 0));
        parcel.writeByte((byte) (plTieneCob ? 1 : 0));
        parcel.writeByte((byte) (plQuitado ? 1 : 0));
        parcel.writeByte((byte) (plBorrado ? 1 : 0));
        parcel.writeByte((byte) (plBloqueado ? 1 : 0));

        // These last two bytes close the Parcel data for this object. Any new field written after
        // them needs a matching read after plVisitado in the constructor.
        parcel.writeByte((byte) (plCobAlb ? 1 : 0));
        parcel.writeByte((byte) (plVisitado ? 1 : 0));
    }
}
