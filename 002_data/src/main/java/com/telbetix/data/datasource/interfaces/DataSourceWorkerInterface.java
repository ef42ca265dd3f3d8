package com.telbetix.data.datasource.interfaces;

import com.telbetix.data.models.WorkerKey;

import java.util.List;

/**
 * This interface extends default methods of DataSourceInterface interface and add a couple of important one.
 * --> call() allow to call the data source in order to retrieve data
 * --> getKeys() allow to retrieve the keys needed to perform the call and retrieving data
 * --> setFun allow to set the fun
 * --> setKeys allow to add the list of needed keys into the data source to make the call
 */
public interface DataSourceWorkerInterface extends DataSourceInterface {

    /**
     * This method trigger the data retrieving process.
     */
    void call();

    /**
     * This method allow to retrieve the list of key needed to make data recovery process.
     * @return List
     */
    List<WorkerKey> getKeys();

    /**
     * This method allow to set the fun.
     * @param fun String
     */
    void setFun(String fun);

    /**
     * This method allow to set the list of key needed to make data recovery process.
     * @param keys List
     */
    void setKeys(List<WorkerKey> keys);

    /**
     * Returns the index of the given column in this data source.
     * @param masterColumn String
     * @return int
     */
    int getColumnIndex(String masterColumn);
}
