package com.telbetix.data.datasource.interfaces;

import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;

import java.util.List;

/**
 * This interface abstracts some important methods that usually are useful in each data source handler.
 */
public interface DataSourceInterface {

    /**
     * This method retrieves the list of columns of the data source.
     * @return List
     */
    List<Column> getColumns();

    /**
     * This method retrieve all records of the data source.
     * @return List
     */
    List<Row> getRows();

    /**
     * This method retrieve the fun of the data source.
     * @return String
     */
    String getFun();

    /**
     * This method retrieve the column of the data source with the given code.
     * @param code String
     * @return Column
     */
    Column getColumn(String code);
}
