/*
 * One form message: a gravity level, a mode code, text, and the cell and row it refers to.
 */
package com.telbetix.service.dto.form;

public class TelbetixFormMessageDTO {
	public enum gravity {ERROR, WARN, INFO };
	/**
	 * The fields below share the names of these enum types, so their declarations qualify the type
	 * with the class name.
	 */
	public enum mode {TN,PN,TM,PM,HH,TS,PS,PT,TT};
	
	private TelbetixFormMessageDTO.gravity gravity;
	private TelbetixFormMessageDTO.mode mode;
	private String message;
	private String cellId;
	/**
	 * Primitive int, so an unset row index reads as 0.
	 */
	private int rowIndex;

	public TelbetixFormMessageDTO.gravity getGravity() {
		return gravity;
	}

	public void setGravity(TelbetixFormMessageDTO.gravity gravity) {
		this.gravity = gravity;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public TelbetixFormMessageDTO.mode getMode() {
		return mode;
	}

	public void setMode(TelbetixFormMessageDTO.mode mode) {
		this.mode = mode;
	}
}
