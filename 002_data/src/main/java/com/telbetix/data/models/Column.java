package com.telbetix.data.models;

/**
 * A column of a data source table, identified by its code.
 */
public class Column {

    /**
     * Column does not override equals, so a list finds a column only by the same instance.
     */
    private String code;

    public Column(String code) {

        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
