// Stand-in for the maker's transformer library (see README.md): an object of the business system.
package it.zenviro.transformer.smeupobj;

/**
 * An object as the business system gives it: its code, its text and, for a tree node, the FUN
 * that it runs.
 */
public class TelbetixObject {

    private final String codice;
    private final String testo;
    private final String exec;

    public TelbetixObject(String codice, String testo, String exec) {
        this.codice = codice;
        this.testo = testo;
        this.exec = exec;
    }

    public String getCodice() {
        return codice;
    }

    public String getTesto() {
        return testo;
    }

    public String getExec() {
        return exec;
    }
}
