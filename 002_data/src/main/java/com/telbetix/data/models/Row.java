package com.telbetix.data.models;

import java.util.List;

/**
 * A row of a data source table: its field values in the order of the table's columns.
 */
public class Row {

    private List<String> fields;

    public Row(List<String> fields) {

        // The list is stored as passed, not copied.
        this.fields = fields;
    }

    public List<String> getFields() {
        return fields;
    }
}
