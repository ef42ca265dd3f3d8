/*
 * Links a worker data source to its child nodes, forming the tree the aggregator walks; each
 * node's results are nested under its name in every parent row.
 */
package com.telbetix.data.models;

import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;

import java.util.ArrayList;
import java.util.List;

public class WorkerNode {

    private DataSourceWorkerInterface worker;
    /**
     * Turns true on the first addChildWorker and is never reset.
     */
    private boolean hasChild = false;
    private List<WorkerNode> childNodes = new ArrayList<>();
    /**
     * JSON key for this node's results; null until setName.
     */
    private String name;

    public WorkerNode(DataSourceWorkerInterface worker) {

        this.worker = worker;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkerNode addChildWorker(WorkerNode child) {

        childNodes.add(child);

        this.hasChild = true;

        return this;
    }

    public WorkerNode getChildWorker(int index) {

        return childNodes.get(index);
    }

    public List<WorkerNode> getChildWorkers() {

        return childNodes;
    }

    public boolean hasChildWorker() {

        return hasChild;
    }

    public DataSourceWorkerInterface getWorker() {

        return worker;
    }
}
