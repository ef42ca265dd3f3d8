// Stand-in for the maker's transformer library (see README.md): a row of a grid.
package it.zenviro.transformer.table;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cells of a row by column code.
 */
public class Row {

    private final Map<String, Cell> cells = new LinkedHashMap<>();

    public Cell get(String columnCode) {
        return cells.get(columnCode);
    }

    void put(String columnCode, Cell cell) {
        cells.put(columnCode, cell);
    }
}
