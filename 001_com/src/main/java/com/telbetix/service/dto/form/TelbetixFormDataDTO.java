/*
 * Form data DTO that adds column and row lists to the inherited messages, variables, debug info
 * and actions, with a fixed type name and JSON output.
 */
package com.telbetix.service.dto.form;

import com.telbetix.service.dto.TelbetixDataStructureDTOInterface;

import java.util.List;

import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;

public class TelbetixFormDataDTO extends TelbetixFormDataStructureDTO implements TelbetixDataStructureDTOInterface {

	private List<TelbetixFormColumnDTO> columns;
	private List<TelbetixFormRowDTO> rows;

	public List<TelbetixFormColumnDTO> getColumns() {
		return columns;
	}

	public void setColumns(List<TelbetixFormColumnDTO> columns) {
		this.columns = columns;
	}

	public List<TelbetixFormRowDTO> getRows() {
		return rows;
	}

	public void setRows(List<TelbetixFormRowDTO> rows) {
		this.rows = rows;
	}

	@Override
	public String getType() {
		return "TelbetixFormData";
	}

	/**
	 * Creates a new Jsonb instance on each call and serializes this object through its getters.
	 */
	public String toJson() {
		Jsonb jsonb = JsonbBuilder.create();
		return jsonb.toJson(this);
	}

}
