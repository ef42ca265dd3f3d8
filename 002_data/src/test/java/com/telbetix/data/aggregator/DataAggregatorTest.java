/*
 * Checks that DataAggregator.retrieveData nests each child worker's rows under the parent row they
 * belong to, using RowsWorker over fixed string rows. The tree has customers at the root, orders
 * beneath it keyed on CODE, and lines beneath orders keyed on NUM. Each key is created with only
 * its parent column, and RowsWorker filters on the key's value. The nested results asserted here
 * therefore require the aggregator to fill that value from each parent row before it calls the
 * child.
 */
package com.telbetix.data.aggregator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telbetix.data.datasource.DataSourceContext;
import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.data.models.WorkerNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class DataAggregatorTest {

    /** A worker over fixed rows; with a key, only the rows whose filter column holds the key's value. */
    static class RowsWorker implements DataSourceWorkerInterface {
        private final List<Column> columns;
        private final List<List<String>> data;
        private final String filterColumn;
        /**
         * Not final, because setKeys may replace the list; call reads keys.get(0) each time it
         * runs.
         */
        private List<WorkerKey> keys;
        /**
         * Stays null until call runs, so getRows before call returns null.
         */
        private List<Row> rows;

        RowsWorker(String[] columns, String filterColumn, List<WorkerKey> keys, String[]... data) {
            this.columns = Arrays.stream(columns).map(Column::new).collect(Collectors.toList());
            this.data = Arrays.stream(data).map(Arrays::asList).collect(Collectors.toList());
            this.filterColumn = filterColumn;
            this.keys = keys;
        }

        @Override
        public void call() {
            // A null filterColumn gives index -1, which never matters, because the keys list is
            // empty in that case and the filter stops at keys.isEmpty() before r.get.
            int filter = getColumnIndex(filterColumn);
            // Only the first key is used: with value C1, orders O1 and O2 are kept and O3 is
            // dropped.
            rows = data.stream().filter(r -> keys.isEmpty() || r.get(filter).equals(keys.get(0).getValue()))
                    .map(Row::new).collect(Collectors.toList());
        }

        @Override
        public List<Column> getColumns() {
            return columns;
        }

        @Override
        public List<Row> getRows() {
            return rows;
        }

        @Override
        public String getFun() {
            return "";
        }

        @Override
        public Column getColumn(String code) {
            return columns.stream().filter(c -> c.getCode().equals(code)).findFirst().orElse(null);
        }

        @Override
        public int getColumnIndex(String code) {
            // An unknown code finds no Column, and indexOf(null) then gives -1.
            return columns.indexOf(getColumn(code));
        }

        @Override
        public List<WorkerKey> getKeys() {
            return keys;
        }

        @Override
        public void setFun(String fun) {
        }

        @Override
        public void setKeys(List<WorkerKey> keys) {
            this.keys = keys;
        }
    }

    private static List<WorkerKey> key(String masterColumn) {
        // A mutable list holding one WorkerKey that names the parent column, CODE or NUM, with its
        // value left for the aggregator to fill.
        return new ArrayList<>(List.of(new WorkerKey(masterColumn)));
    }

    @Test
    void nestsEachWorkersRowsUnderTheParentRowTheyBelongTo() {
        RowsWorker customers = new RowsWorker(new String[] {"NAME", "CODE"}, null, new ArrayList<>(),
                new String[] {"Rossi", "C1"}, new String[] {"Verdi", "C2"});
        RowsWorker orders = new RowsWorker(new String[] {"NUM", "CUSTOMER"}, "CUSTOMER", key("CODE"),
                new String[] {"O1", "C1"}, new String[] {"O2", "C1"}, new String[] {"O3", "C3"});
        RowsWorker lines = new RowsWorker(new String[] {"ORDER", "ITEM"}, "ORDER", key("NUM"),
                new String[] {"O1", "A"}, new String[] {"O2", "B"}, new String[] {"O2", "C"});
        WorkerNode ordersNode = new WorkerNode(orders);
        ordersNode.setName("orders");
        WorkerNode linesNode = new WorkerNode(lines);
        linesNode.setName("lines");
        ordersNode.addChildWorker(linesNode);
        // Only ordersNode is added to the context; linesNode is reached as a child of ordersNode.
        DataSourceContext context = new DataSourceContext(new WorkerNode(customers)).addWorkerNode(ordersNode);

        JSONArray result = new JSONArray(new DataAggregator().retrieveData(context));

        // Traced: customer C1 gets orders O1 and O2, and O2 gets lines B and C; C2 matches no
        // order and gets an empty orders array, while O3, which belongs to C3, appears nowhere.
        assertEquals(2, result.length());
        assertEquals("C1", result.getJSONObject(0).getString("CODE"));
        JSONArray rossiOrders = result.getJSONObject(0).getJSONArray("orders");
        assertEquals(2, rossiOrders.length());
        assertEquals("O2", rossiOrders.getJSONObject(1).getString("NUM"));
        JSONArray o2Lines = rossiOrders.getJSONObject(1).getJSONArray("lines");
        assertEquals(2, o2Lines.length());
        assertEquals("C", o2Lines.getJSONObject(1).getString("ITEM"));
        assertEquals(0, result.getJSONObject(1).getJSONArray("orders").length());
    }
}
