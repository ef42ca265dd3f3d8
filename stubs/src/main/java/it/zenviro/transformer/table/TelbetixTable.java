// Stand-in for the maker's transformer library (see README.md): a grid answered by the business system.
package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns and rows of a grid, with the XML it was read from as debug information.
 */
public class TelbetixTable {

    private final List<Column> columns = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final List<TelbeTixMessage> messages = new ArrayList<>();
    private final String debugInfo;

    TelbetixTable(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public Column getColumn(int index) {
        return columns.get(index);
    }

    public List<Row> getRows() {
        return rows;
    }

    public List<TelbeTixMessage> getMessages() {
        return messages;
    }

    /** The buttons that come with the grid; the business system stand-in sends none. */
    public UIPopup getUIPopup() {
        return null;
    }

    public String getDebugInfo() {
        return debugInfo;
    }
}
