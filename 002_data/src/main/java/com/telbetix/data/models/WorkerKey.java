/*
 * Describes one join key of a worker data source: the parent column to read, its resolved position
 * and the value taken from the current parent row. The aggregator resolves the index once per
 * worker, then overwrites the value from each parent row before each worker call.
 */
package com.telbetix.data.models;

public class WorkerKey {

    private String workerColumn;
    private String masterColumn;
    private String value = null;
    /**
     * Stays -1 until the aggregator sets it from the parent data source, and it must be set before
     * parent row fields are read by position.
     */
    int masterKeyColumnIndex = -1;

    public WorkerKey(String masterColumn) {

        this.masterColumn = masterColumn;
    }

    public WorkerKey(String workerColumn, String masterColumn) {

        this.workerColumn = workerColumn;
        this.masterColumn = masterColumn;
    }

    public WorkerKey(String workerColumn, String masterColumn, String value) {

        this.workerColumn = workerColumn;
        this.masterColumn = masterColumn;
        this.value = value;
    }

    public String getWorkerColumn() {
        return workerColumn;
    }

    public void setWorkerColumn(String workerColumn) {
        this.workerColumn = workerColumn;
    }

    public String getMasterColumn() {
        return masterColumn;
    }

    public void setMasterColumn(String masterColumn) {
        this.masterColumn = masterColumn;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMasterKeyColumnIndex() {
        return masterKeyColumnIndex;
    }

    public void setMasterKeyColumnIndex(int masterKeyColumnIndex) {
        this.masterKeyColumnIndex = masterKeyColumnIndex;
    }
}
