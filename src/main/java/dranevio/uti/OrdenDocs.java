/*
 * Sorts Documento objects by a single field picked by the integer key given to the constructor, so
 * one comparator class serves several orderings. Each compare call switches on that key and
 * returns only -1, 0 or 1; a key without a case treats all documents as equal.
 */
package dranevio.uti;

import java.util.Comparator;

import dranevio.beans.Documento;

public class OrdenDocs implements Comparator<Documento> {

    /**
     * Sort key, expected 0 to 9; set once in the constructor and read on every compare, so one
     * instance always orders by the same field.
     */
    private int piOrden;

    public OrdenDocs(int piOrden) {
        this.piOrden = piOrden;
    }

    @Override
    public int compare(Documento doc1, Documento doc2) {
        // Keys 0, 1, 2 and 7 use the values' own compareTo, and a null value from doc1 throws
        // NullPointerException; keys 4, 5, 6, 8 and 9 compare with > and <.
        switch (piOrden) {
            case 0:
                // Ascending order; the compareTo result is collapsed to 1 or -1, so callers see
                // only its sign.
                if (doc1.getPcSer().compareTo(doc2.getPcSer())
                        > 0) {
                    return 1;
                } else if (doc1.getPcSer().compareTo(doc2.getPcSer())
                        < 0) {
                    return -1;
                } else {
                    return 0;
                }
            case 1:
                if (doc1.getPcFechaDoc().compareTo(doc2.getPcFechaDoc())
                        > 0) {
                    return 1;
                } else if (doc1.getPcFechaDoc().compareTo(doc2.getPcFechaDoc())
                        < 0) {
                    return -1;
                } else {
                    return 0;
                }
            case 2:
                if (doc1.getPcNum().compareTo(doc2.getPcNum())
                        > 0) {
                    return 1;
                } else if (doc1.getPcNum().compareTo(doc2.getPcNum())
                        < 0) {
                    return -1;
                } else {
                    return 0;
                }
            case 3:
                // Parses both client values as integers, so "9" sorts before "10", unlike text
                // order; a value that is not a plain integer throws NumberFormatException and
                // aborts the sort.
                if (Integer.parseInt(doc1.getPcCli())
                        > Integer.parseInt(doc2.getPcCli())) {
                    return 1;
                } else if (Integer.parseInt(doc1.getPcCli())
                        < Integer.parseInt(doc2.getPcCli())) {
                    return -1;
                } else {
                    return 0;
                }
            case 4:
                if (doc1.getPiRut() > doc2.getPiRut()) {
                    return 1;
                } else if (doc1.getPiRut() < doc2.getPiRut()) {
                    return -1;
                } else {
                    return 0;
                }
            case 5:
                if (doc1.getPiOrd() > doc2.getPiOrd()) {
                    return 1;
                } else if (doc1.getPiOrd() < doc2.getPiOrd()) {
                    return -1;
                } else {
                    return 0;
                }
            case 6:
                if (doc1.getPiEje() > doc2.getPiEje()) {
                    return 1;
                } else if (doc1.getPiEje() < doc2.getPiEje()) {
                    return -1;
                } else {
                    return 0;
                }
            case 7:
                // Orders by the same getPcSer value as key 0.
                if (doc1.getPcSer().compareTo(doc2.getPcSer())
                        > 0) {
                    return 1;
                } else if (doc1.getPcSer().compareTo(doc2.getPcSer())
                        < 0) {
                    return -1;
                } else {
                    return 0;
                }
            case 8:
                if (doc1.getPiCen() > doc2.getPiCen()) {
                    return 1;
                } else if (doc1.getPiCen() < doc2.getPiCen()) {
                    return -1;
                } else {
                    return 0;
                }
            case 9:
                if (doc1.getPdNum() > doc2.getPdNum()) {
                    return 1;
                } else if (doc1.getPdNum() < doc2.getPdNum()) {
                    return -1;
                } else {
                    return 0;
                }
            // Any unlisted key reports every pair equal, so a stable sort such as List.sort keeps
            // the input order.
            default:
                return 0;
        }
    }
}
