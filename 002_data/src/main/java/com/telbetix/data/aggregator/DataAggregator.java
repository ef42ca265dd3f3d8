package com.telbetix.data.aggregator;

import com.telbetix.data.datasource.DataSourceContext;
import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;
import com.telbetix.data.models.Table;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.data.models.WorkerNode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds one JSON array from a tree of data sources: each master row becomes an object, and each
 * worker's rows for that master row are nested inside it under the node name.
 */
public class DataAggregator {

    /**
     * This method allow to retrieve data from a lot of different sources, called dsWorkers. This data, which consists
     * of a table with columns and rows, are then aggregated together and a JSONArray of all data is returned.
     * @param dsContext DataSourceContext with the master data source and the worker nodes
     * @return String
     */
    public String retrieveData(DataSourceContext dsContext) {

        JSONArray finalResponse = null;

        DataSourceWorkerInterface masterDS = 
                dsContext.getMasterDS();

        // The master must be called before its columns and rows are read, because the table is
        // built from whatever the call produced.
        masterDS.call();

        Table masterTable = new Table(
                masterDS.getColumns(),
                masterDS.getRows());

        finalResponse = 
                tabletoJson(masterTable);

        // The child nodes put their results into finalResponse in place, so the string returned
        // below already holds the nested worker data.
        callChildNodes(
                masterTable,
                dsContext.getWorkerNodes(),
                masterDS,
                finalResponse);

        return finalResponse.toString();
    }

    /**
     * This method translate the Table into a JSONArray
     * @param table Table
     * @return JSONArray
     */
    public JSONArray tabletoJson(Table table) {

        JSONArray response = new JSONArray();

        for (Row row : table.getRows()) {

            JSONObject obj = new JSONObject();

            // Fields are matched to columns by position, so a row with fewer fields than there are
            // columns throws IndexOutOfBoundsException.
            for (int i = 0; i < table.getColumns().size(); i++) {

                Column column = table.getColumns().get(i);

                // Column codes become the object keys, so if two columns share a code the later
                // one overwrites the earlier value.
                obj.put(column.getCode(), row.getFields().get(i));
            }

            response.put(obj);
        }

        return response;
    }

    /**
     * This method is used to select appropriate key columns that are master key columns in worker data source. Every
     * worker could have a key coming from another Ds. This method find all needed indexes.
     * @param masterTable Table
     * @param nodes List
     * @param parentDS DataSourceWorkerInterface
     * @param tempResponse JSONArray
     */
    public void callChildNodes(Table masterTable,
                               List<WorkerNode> nodes,
                               DataSourceWorkerInterface parentDS,
                               JSONArray tempResponse) {

        // Select all keys in every child worker.
        for(WorkerNode node: nodes) {

            // The same worker instance is called again for every master row, so its keys, columns
            // and rows are overwritten on each pass.
            DataSourceWorkerInterface worker = 
                    node.getWorker();

            // Column index must be previously selected. This is because columns does not change during rows loop.
            for(WorkerKey key: worker.getKeys()) {

                String masterKeyColumn = 
                        key.getMasterColumn();

                // Resolved against parentDS, which is the worker whose table is passed as
                // masterTable, so the indexes refer to that table's columns.
                key.setMasterKeyColumnIndex(parentDS.getColumnIndex(masterKeyColumn));
            }

            // Retrieving every record of DataSource and use keys to select only right records.
            for(int i=0; i<masterTable.getRows().size(); i++) {

                JSONArray workerResponse = null;

                for(WorkerKey key: worker.getKeys()) {

                    // Every key gets its value from the current parent row before the call. For
                    // example, an index of 2 copies the third field of row i.
                    key.setValue(
                            masterTable.getRows().get(i).getFields().get(key.getMasterKeyColumnIndex()));
                }

                worker.call();

                Table table = new Table(
                        worker.getColumns(),
                        worker.getRows());

                workerResponse =
                        tabletoJson(table);

                if(node.hasChildWorker()) {

                    // Nested results are written into workerResponse before it is attached below,
                    // so grandchildren appear inside each child object.
                    callChildNodes(
                            table,
                            node.getChildWorkers(),
                            worker,
                            workerResponse);
                }

                // The row index i addresses tempResponse, which relies on tempResponse having been
                // built from masterTable's rows in the same order.
                tempResponse
                        .getJSONObject(i)
                        .put(node.getName(), workerResponse);
            }
        }
    }
}
