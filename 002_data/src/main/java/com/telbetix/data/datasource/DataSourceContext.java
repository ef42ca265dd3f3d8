package com.telbetix.data.datasource;

import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.data.models.WorkerNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the master data source and the data source workers:
 * --> add a new data source worker or a WorkerNode
 * --> get data source by index
 * --> get data source fun by index
 * --> get list of data source worker
 * --> get list of worker nodes
 */
public class DataSourceContext {

    /**
     * Only set from the WorkerNode passed to the constructor, so it is never null after
     * construction.
     */
    private DataSourceWorkerInterface master = null;
    private String masterFun = null;
    private List<DataSourceWorkerInterface> dataSourceWorkers = new ArrayList<>();
    private List<WorkerNode> workerNodes = new ArrayList<>();

    /**
     * The node's own child nodes are not copied here. Top-level worker nodes have to be added with
     * addWorkerNode.
     */
    public DataSourceContext(WorkerNode node) {

        // The master is required because retrieveData calls it without checking. A null node
        // throws NullPointerException here rather than this exception.
        if(node.getWorker() == null) {

            throw new IllegalArgumentException();
        }

        this.master =
                node.getWorker();
        this.masterFun =
                node.getWorker().getFun();
    }

    /**
     * This method allow to create your own data source instance by providing correct parameters.
     * @param dsClass String
     * @param fun String
     * @param keys List
     * @return DataSourceContext
     * @throws ClassNotFoundException Throw exception if the class to search is not correct
     * @throws InstantiationException Throw an exception is case it is not possible to create the instance
     * @throws IllegalAccessException Throw an exception is case you don't have permission to access this object/method
     */
    public DataSourceContext addDataSourceWorker(
            String dsClass,
            String fun,
            List<WorkerKey> keys)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {

        // A null or empty class name is rejected before reflection is attempted. A class that does
        // not implement DataSourceWorkerInterface causes a ClassCastException on the cast.
        if(dsClass != null && !dsClass.isEmpty()) {

            Class<?> vClass =
                    Class.forName(dsClass);
            // Needs a public no-argument constructor. Class.newInstance rethrows any checked
            // exception from that constructor without wrapping it.
            DataSourceWorkerInterface ds =
                    (DataSourceWorkerInterface) vClass.newInstance();

            ds.setFun(fun);
            ds.setKeys(keys);

            // Workers added here only go into dataSourceWorkers and are never called by
            // DataAggregator, which walks the workerNodes.
            dataSourceWorkers.add(ds);

            return this;

        } else {

            throw new IllegalArgumentException();
        }
    }

    /**
     * This method allow you to simply add an instance of a data source handler
     * @param ds DataSourceWorkerInterface
     * @return DataSourceContext
     */
    public DataSourceContext addDataSourceWorker(DataSourceWorkerInterface ds) {

        if(ds == null) {

            throw new IllegalArgumentException();
        }

        this.dataSourceWorkers.add(ds);

        return this;
    }

    /**
     * This method allow you to add a worker node that is just a particular worker that can have some child nodes.
     * @param node WorkerNode
     * @return DataSourceContext
     */
    public DataSourceContext addWorkerNode(WorkerNode node) {

        if(node == null) {

            throw new IllegalArgumentException();
        }

        this.workerNodes.add(node);

        return this;
    }

    /**
     * This method retrieve the instance object of the master Ds worker.
     * @return DataSourceWorkerInterface
     */
    public DataSourceWorkerInterface getMasterDS() {

        return master;
    }

    /**
     * This method retrieve the fun of the master data source.
     * @return String
     */
    public String getMasterFun() {

        return masterFun;
    }

    public DataSourceWorkerInterface getWorkerDs(int index) {

        return dataSourceWorkers.get(index);
    }

    /**
     * This method retrieve the fun defined inside a data source instance by providing right
     * index. A max index value equal to list size -1. It will throw an IndexOutOfBoundsException otherwise.
     * @param index int
     * @return String
     */
    public String getWorkerFun(int index) {

        return dataSourceWorkers.get(index).getFun();
    }

    /**
     * This method retrieve the data source instance by providing its index position in the list. A max index value
     * equal to list size -1. It will throw an IndexOutOfBoundsException otherwise.
     * @param index int
     * @return DataSourceWorkerInterface
     */
    public DataSourceWorkerInterface getWorker(int index) {

        return dataSourceWorkers.get(index);
    }

    /**
     * This method retrieve the data source instances list.
     * @return List
     */
    public List<DataSourceWorkerInterface> getWorkers() {

        // Returns the live list, so changes made by callers change this context.
        return dataSourceWorkers;
    }

    /**
     * This method retrieve the list of data source worker nodes.
     * @return List
     */
    public List<WorkerNode> getWorkerNodes() {

        return workerNodes;
    }
}
