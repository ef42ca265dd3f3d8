/*
 * Wraps one remote function call as a worker for the data aggregator. call() fills the "{...}"
 * placeholders in the function with the values of its WorkerKey list, runs the result through the
 * connector's executeFun and converts the reply into a Table. The column and row accessors read
 * that table, so they need call() to have run first.
 */
package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;
import com.telbetix.data.models.Table;
import com.telbetix.data.models.WorkerKey;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class KokosDataSource extends TelbetixApi implements DataSourceWorkerInterface{
	private Table table;
	private String fun;
	private KokosConnector sc;
	
	private List<WorkerKey> keys = null;
	
	public KokosDataSource() {
	}
	
	
	public KokosDataSource(String fun, KokosConnector sc, List<WorkerKey> keys) {
		this.fun = fun;
		this.sc = sc;
		this.keys = keys;
	}
	
	
	public KokosConnector getSc() {
		return sc;
	}

	public void setSc(KokosConnector sc) {
		this.sc = sc;
	}


	public KokosDataSource(String fun) {
		this.fun = fun;
	}
	
	@Override
	public void call() {
		Pattern p = Pattern.compile("\\{(.*?)\\}");
		Matcher m = p.matcher(fun);
		String tempfun = fun;
		int i = 0;
		while (m.find()){
			
			// The matcher runs over the original fun, so replacements do not shift later matches;
			// the i-th placeholder takes the i-th key. For example, "f({a},{b})" with values 1 and
			// 2 becomes "f(1,2)".
			tempfun = tempfun.replace("{"+m.group(1)+"}", keys.get(i).getValue());
			i++;
		}
		long startTime = System.currentTimeMillis();
		// sc must already be set, through the three-argument constructor or setSc, before call()
		// runs.
		String response = sc.executeFun(tempfun);
		long endTime = System.currentTimeMillis();
		
		
		System.out.println("Worker Call time (" + tempfun + "): " + (endTime -startTime) + " ms");
		
		table = fromKokosJsonToTable(new JSONObject(response));
	}

	@Override
	public List<Column> getColumns() {
		return table.getColumns();
	}


	@Override
	public List<Row> getRows() {
		return table.getRows();
	}
	
	public String getFun() {
		return fun;
	}
	
	
	public Column getColumn(String code) {
		return table.getColumns().stream()
			    .filter(element -> element.getCode().equals(code))
			    .findFirst()
			    .orElse(null);
	}
	
	private Table fromKokosJsonToTable(JSONObject kokosJson) {
		Table table = new Table();
		
		List<Column> columns = new ArrayList<Column>();
		JSONArray kokosColumns = kokosJson.getJSONArray("columns");
		for (int i = 0; i < kokosColumns.length(); i++) {
			Column column = new Column(kokosColumns.getJSONObject(i).getString("code"));
			columns.add(column);
		}
		table.setColumns(columns);
		
		List<Row> rows = new ArrayList<Row>();
		JSONArray kokosRows = kokosJson.getJSONArray("rows");
		for (int j = 0; j < kokosRows.length(); j++) {
			List<String> fields = new ArrayList<String>();
			for (int z = 0; z < kokosColumns.length(); z++) {
				String cellCode = kokosColumns.getJSONObject(z).getString("code");
				// Cells follow the order of the columns array, and each value is
				// fields[code].telbetixObject.codice; a row missing any column's field throws
				// JSONException.
				String cellValue = kokosRows.getJSONObject(j).getJSONObject("fields").getJSONObject(cellCode).getJSONObject("telbetixObject").getString("codice");
				fields.add(cellValue);				
			}
			Row row = new Row(fields);
			rows.add(row);
		}
		table.setRows(rows);
		return table;
	}


	public void setFun(String fun) {
		this.fun = fun;
	}


	public List<WorkerKey> getKeys() {
		return keys;
	}


	public void setKeys(List<WorkerKey> keys) {
		this.keys = keys;
	}	
	
	
	public int getColumnIndex(String code) {
		// An unknown code gives -1: getColumn returns null, and the columns built by
		// fromKokosJsonToTable are never null.
		return table.getColumns().indexOf(getColumn(code));		
	}
}
