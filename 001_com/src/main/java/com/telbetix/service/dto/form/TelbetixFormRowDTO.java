/*
 * One form row: its cells in a map keyed by string, plus a layout. Both are null until set, and
 * the map is stored as given.
 */
package com.telbetix.service.dto.form;

import java.util.Map;

public class TelbetixFormRowDTO {
	private Map<String, TelbetixFormCellDTO> cells;
	private TelbetixFormLayoutDTO layout;

	public Map<String, TelbetixFormCellDTO> getCells() {
		return cells;
	}

	public void setCells(Map<String, TelbetixFormCellDTO> cells) {
		this.cells = cells;
	}

	public TelbetixFormLayoutDTO getLayout() {
		return layout;
	}

	public void setLayout(TelbetixFormLayoutDTO layout) {
		this.layout = layout;
	}

}
