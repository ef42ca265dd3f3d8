/*
 * Holds the columns and rows that a data source returns. Both lists start empty and mutable, and
 * the constructor and setters store the lists they are given without copying them, so a caller's
 * later changes to those lists show through here.
 */
package com.telbetix.data.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns and rows that a data source returns.
 */
public class Table {

    private List<Column> columns = new ArrayList<>();
    private List<Row> rows = new ArrayList<>();

    public Table() {
    }

    public Table(List<Column> columns, List<Row> rows) {

        this.columns = columns;
        this.rows = rows;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public List<Row> getRows() {
        return rows;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }
}
