// Stand-in for the maker's transformer library (see README.md): a column of a grid.
package it.zenviro.transformer.table;

/**
 * A column as the business system describes it: code, text, object type (ogg), length, I/O flag
 * and group. Gson writes these fields into the entity schema.
 */
public class Column {

    private final String code;
    private final String text;
    private final String ogg;
    private final String lun;
    private final String io;
    private final String grp;

    public Column(String code, String text, String ogg, String lun, String io, String grp) {
        this.code = code;
        this.text = text;
        this.ogg = ogg;
        this.lun = lun;
        this.io = io;
        this.grp = grp;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getOgg() {
        return ogg;
    }

    public String getLun() {
        return lun;
    }

    public String getIO() {
        return io;
    }

    public String getGrp() {
        return grp;
    }

    public String getCanonicalForm() {
        return ogg;
    }
}
