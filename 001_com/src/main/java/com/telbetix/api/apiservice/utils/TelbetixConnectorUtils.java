/*
 * Turns connector data into the API's own shapes. A connector message becomes a
 * TelbetixHTTPResponseMessage. A tree's direct children become JSON rows. A table becomes JSON
 * column descriptions plus rows keyed by column code. The methods share no state.
 */
package com.telbetix.api.apiservice.utils;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseMessage;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelbetixConnectorUtils {

	public static TelbetixHTTPResponseMessage HttpResponseMessageFromTelbetixMessage(TelbeTixMessage message) {
		
		// Only the gravity name "ERROR" selects MSG011 as the full text; any other gravity gets
		// MSG001. Both branches use level 50 and status 200.
		if ("ERROR".equals(message.getGravity().toString()) ) {
			
			// valueOf throws IllegalArgumentException if the connector's gravity or mode name is
			// not one of this API's enum constants.
			return new TelbetixHTTPResponseMessage(
					TelbetixHTTPResponse.TelbetixHttpGravity.valueOf(message.getGravity().toString()),
					message.getMessage(),
					TelbetixApiConfig.MSG011,
					50,
					HttpServletResponse.SC_OK,
					TelbetixHTTPResponse.TelbetixMessageMode.valueOf(message.getMode().toString())
					);
			
		}
		else {
			return new TelbetixHTTPResponseMessage(
					TelbetixHTTPResponse.TelbetixHttpGravity.valueOf(message.getGravity().toString()),
					message.getMessage(),
					TelbetixApiConfig.MSG001,
					50,
					HttpServletResponse.SC_OK,
					TelbetixHTTPResponse.TelbetixMessageMode.valueOf(message.getMode().toString())
					);
			
		}
			

	 
	}
	
	//TreeNode to Json
	public static JSONObject telbetixTreeToJson(TelbetixTreeNode telbetixTreeNode) {
		// Only the direct children of the given node are read; deeper nodes are ignored.
		JSONObject jsonData = new JSONObject();
		JSONArray jsonRows = new JSONArray();
		for (int j = 0; j < telbetixTreeNode.getChildCount(); j++) {
			TelbetixTreeNode rowNode = (TelbetixTreeNode) telbetixTreeNode.getChildAt(j);
			JSONObject jsonRow = new JSONObject();
			String cellCode = rowNode.getUserObject().getCodice();
			String cellValue = rowNode.getUserObject().getTesto();
			String execValue = rowNode.getUserObject().getExec();
			// A child with code A1, text Alpha and exec X becomes the row
			// {"A1":"Alpha","exec":"X"}. A code equal to "exec" is overwritten by the next put,
			// and org.json drops a key whose value is null.
			jsonRow.put(cellCode, cellValue);
			jsonRow.put("exec", execValue);
			jsonRows.put(jsonRow);
		}
		jsonData.put("rows", jsonRows);
		return jsonData;
	}
	
	
	//telbetixTable to Json
	public static JSONObject telbetixTableToJson(TelbetixTable telbetixTable) {
		// The columns array describes each column's metadata, and each row object maps every
		// column code to its displayed cell value.
		JSONObject jsonData = new JSONObject();
	    JSONArray jsonRows = new JSONArray();
	    JSONArray jsonColumns = new JSONArray();

	    
	    // Column metadata is copied field by field. An org.json put with a null value leaves that
	    // key out of the column object.
	    for (Column col : telbetixTable.getColumns()) {
	        JSONObject jsonColumn = new JSONObject();
	        jsonColumn.put("code", col.getCode());
	        jsonColumn.put("grp", col.getGrp());
	        jsonColumn.put("lun", col.getLun());
	        jsonColumn.put("canonicalForm", col.getCanonicalForm());
	        jsonColumn.put("io", col.getIO());
	        jsonColumn.put("text", col.getText());
	        jsonColumn.put("ogg", col.getOgg());
	   
	        jsonColumns.put(jsonColumn);
	    }
	    
	    for (int j = 0; j < telbetixTable.getRows().size(); j++) {
	    	Row row = (Row) telbetixTable.getRows().get(j);
	        JSONObject jsonRow = new JSONObject();
	       
	        for (Column column : telbetixTable.getColumns()) {
	        	
	        	String cellCode = column.getCode();

	            // Each row is read once per table column, looking up the cell by the column's
	            // code.
	            TelbetixObject cellObject = row.get(cellCode).getTelbetixObject();
	            String testo = cellObject != null ? cellObject.getTesto() : "";
	            // falls back to the code when the text is blank
	            String cellValue = (testo == null || "".equalsIgnoreCase(testo.trim())) && cellObject != null ? cellObject.getCodice() : testo;
	            jsonRow.put(cellCode, cellValue);	            

	        }
	        jsonRows.put(jsonRow);
	    }
	    jsonData.put("rows", jsonRows);
	    jsonData.put("columns", jsonColumns);
	    return jsonData;
	}
	
}
