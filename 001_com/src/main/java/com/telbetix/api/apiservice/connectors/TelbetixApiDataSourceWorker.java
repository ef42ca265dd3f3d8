/*
 * Runs one FUN call through a connector and keeps its result as a table whose cells are plain
 * strings. call() fills each brace placeholder in the FUN with a key, opens a connection for the
 * resolved FUN, fetches the result and converts it. It closes the connection even when the fetch
 * fails. The table field is set only by call(), so the column and row accessors need call() to
 * have run first.
 */
package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;
import com.telbetix.data.models.Table;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.telbetix.connector.Connection;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelbetixApiDataSourceWorker extends TelbetixApi implements DataSourceWorkerInterface {
    private Table table;
    private String fun;
    private TelbetixConnector sc;
    /**
     * Matched to placeholders by position, so the list needs at least as many entries as the FUN
     * has placeholders.
     */
    private List<WorkerKey> keys = null;

    public TelbetixApiDataSourceWorker() {
        super();
    }

    public TelbetixApiDataSourceWorker(String fun, TelbetixConnector sc, List<WorkerKey> keys) {
        super();
        this.fun = fun;
        this.sc = sc;
        this.keys = keys;
    }

    public TelbetixConnector getSc() {
        return sc;
    }

    public void setSc(TelbetixConnector sc) {
        this.sc = sc;
    }

    public TelbetixApiDataSourceWorker(String fun) {
        super();
        this.fun = fun;
    }

    /**
     * Effettua la chiamata FUN:
     */
    @Override
    public void call() {
        // Replaces each {placeholder} in the FUN with the key at the same position
        Pattern p = Pattern.compile("\\{(.*?)\\}");
        Matcher m = p.matcher(fun);
        String tempfun = fun;
        int i = 0;
        // The matcher scans the original FUN while the replacements go into the copy. For example,
        // "F {a} {b}" with key values "X" and "Y" becomes "F X Y". A placeholder written twice is
        // replaced everywhere by its first key but still uses up a key position.
        while (m.find()) {
            tempfun = tempfun.replace("{" + m.group(1) + "}", keys.get(i).getValue());
            i++;
        }

        // The connection is opened with the resolved FUN, not the template.
        Connection connection = sc.openConnection(tempfun);
        try {
            // Only the fetch is timed; the conversion is not.
            long startTime = System.currentTimeMillis();
            TelbetixTable telbetixTable = getSc().getTelbetixTable(tempfun, connection);
            long endTime = System.currentTimeMillis();
            System.out.println("Worker Call time (" + tempfun + "): " + (endTime - startTime) + " ms");
            table = fromSmeuptableToTable(telbetixTable);
        } finally {
            // getTelbetixTable closes it itself where the FUN fails
            sc.closeConnection(connection);
        }

    }

    @Override
    public List<Column> getColumns() {
        return table.getColumns();
    }

    @Override
    public List<Row> getRows() {
        return table.getRows();
    }

    @Override
    public String getFun() {
        return fun;
    }

    @Override
    public Column getColumn(String code) {
        // Returns null when no column has this code.
        return table.getColumns().stream().filter(element -> element.getCode().equals(code)).findFirst().orElse(null);
    }

    @Override
    public int getColumnIndex(String code) {
        // When getColumn returns null, indexOf gives -1 unless the list holds a null.
        return this.table.getColumns().indexOf(this.getColumn(code));
    }

    /**
     * Builds the columns from the source column codes. It then reads each row's cells by those
     * codes in the same order, so every row has one value per column.
     */
    private Table fromSmeuptableToTable(TelbetixTable t) {
        Table table = new Table();
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < t.getColumns().size(); i++) {
            Column column = new Column(t.getColumn(i).getCode());
            columns.add(column);
        }
        table.setColumns(columns);

        List<Row> rows = new ArrayList<>();
        for (int j = 0; j < t.getRows().size(); j++) {
            List<String> fields = new ArrayList<>();
            for (int z = 0; z < t.getColumns().size(); z++) {
                String cellCode = t.getColumn(z).getCode();
                TelbetixObject cellObject = t.getRows().get(j).get(cellCode).getTelbetixObject();
                String testo = cellObject != null ? cellObject.getTesto() : "";
                // Uses the cell's text and falls back to its code when the text is null or blank.
                // For example, text "  " with code "A1" gives "A1". A cell without an object gives
                // "".
                String cellValue = (testo == null || "".equalsIgnoreCase(testo.trim())) ? (cellObject != null ? cellObject.getCodice() : "") : testo;
                fields.add(cellValue);
            }
            Row row = new Row(fields);
            rows.add(row);
        }
        table.setRows(rows);

        return table;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public List<WorkerKey> getKeys() {
        return keys;
    }

    public void setKeys(List<WorkerKey> keys) {
        this.keys = keys;
    }

}
