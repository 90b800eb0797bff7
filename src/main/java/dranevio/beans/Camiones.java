/*
 * Plain mutable holder for two int fields and two String fields that callers read and write only
 * through its getters and setters; every field starts at 0 or null until a setter runs, and
 * nothing here checks or links the values.
 */
package dranevio.beans;

public class Camiones {
    /**
     * The pi fields are ints and the pc fields are Strings; no setter checks the values, so zero,
     * negative or null is stored as given.
     */
    private int piCamion;
    private int piRepartidor;
    private String pcCamion;
    private String pcRepartidor;

    public int getPiCamion() {
        return piCamion;
    }

    public void setPiCamion(int piCamion) {
        this.piCamion = piCamion;
    }

    public int getPiRepartidor() {
        return piRepartidor;
    }

    public void setPiRepartidor(int piRepartidor) {
        this.piRepartidor = piRepartidor;
    }

    public String getPcCamion() {
        return pcCamion;
    }

    public void setPcCamion(String pcCamion) {
        this.pcCamion = pcCamion;
    }

    public String getPcRepartidor() {
        return pcRepartidor;
    }

    public void setPcRepartidor(String pcRepartidor) {
        this.pcRepartidor = pcRepartidor;
    }
}
