/*
 * Serializable DTO describing one input field: its name, message, object, old and current value,
 * combo data, graphic component, function-key codes, row and column, style, tooltip and further
 * string settings. It has only getters and setters plus toString. Nothing is validated or derived,
 * and every field starts null.
 */
package com.telbetix.service.dto.inp;

import com.telbetix.service.dto.TelbeTixMessageDTO;
import com.telbetix.service.dto.TelbetixObjectDTO;

import it.zenviro.transformer.smeupobj.input.GraphComp;

import java.io.Serializable;
import java.util.List;

import javax.json.bind.annotation.JsonbPropertyOrder;

/**
 * JSON output lists name first; the remaining properties follow the serializer's default order.
 */
@JsonbPropertyOrder({"name"})
public class InputFieldDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name; // Name of the field
	private TelbeTixMessageDTO message; // Message for the field
	private TelbetixObjectDTO telbetixObject; // Object

	private String oldValue;
	private String value; // Currently inserted value

	// Auto Enter
	private Boolean autoEnter;
	private String io;
	
	// Combo
	private String comboFun; //ComboValues method
	private List<TelbetixObjectDTO> comboValues; //values of a combo field
	
	private GraphComp graphComp; //to customize the graphic component
	
	private String extension;
	
	
	// Action buttons pfkeys
	private String pfk;
	private String tfk;
	private String sfk;

	// Row and column are kept as strings, not numbers, and are left out of toString.
	private String row;
	private String col;
	
	// Protected rather than private, so these fields are reachable from subclasses and the same
	// package.
	protected String fieldStyle;
	protected String fieldClass;
	
	protected String tip;
	// Boxed Boolean, so it is null until set; setTooltip takes a primitive, so once set it cannot
	// go back to null through the setter.
	protected Boolean tooltip;
	
	// Kept apart from the autoEnter flag; neither setter checks the other.
	private String autoEnterOperation;
	
	protected String obb;
	protected String ctl;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOldValue() {
		return oldValue;
	}
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public TelbeTixMessageDTO getMessage() {
		return message;
	}
	public void setMessage(TelbeTixMessageDTO message) {
		this.message = message;
	}
	
	public TelbetixObjectDTO getTelbetixObject() {
		return telbetixObject;
	}
	
	public void setTelbetixObject(TelbetixObjectDTO telbetixObject) {
		this.telbetixObject = telbetixObject;
	}
	
	public String getComboFun() {
		return comboFun;
	}
	public void setComboFun(String comboFun) {
		this.comboFun = comboFun;
	}
	

	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getIo() {
		return io;
	}
	public void setIo(String io) {
		this.io = io;
	}
	public GraphComp getGraphComp() {
		return graphComp;
	}
	public void setGraphComp(GraphComp graphComp) {
		this.graphComp = graphComp;
	}
	public List<TelbetixObjectDTO> getComboValues() {
		return comboValues;
	}
	public void setComboValues(List<TelbetixObjectDTO> comboValues) {
		this.comboValues = comboValues;
	}
	// Returns the boxed value, so callers must handle null when autoEnter was never set.
	public Boolean isAutoEnter() {
		return autoEnter;
	}
	public void setAutoEnter(Boolean autoEnter) {
		this.autoEnter = autoEnter;
	}
	public String getPfk() {
		return pfk;
	}
	public void setPfk(String pfk) {
		this.pfk = pfk;
	}
	
	public String getTfk() {
		return tfk;
	}
	public void setTfk(String tfk) {
		this.tfk = tfk;
	}
	public String getSfk() {
		return sfk;
	}
	public void setSfk(String sfk) {
		this.sfk = sfk;
	}
	// Lists the fields from message through sfk; row, col, tip, tooltip, fieldStyle, fieldClass,
	// autoEnterOperation, obb and ctl are left out of the text.
	@Override
	public String toString() {
		return "InputFieldDTO [message=" + message + ", name=" + name + ", telbetixObject=" + telbetixObject + ", oldValue="
				+ oldValue + ", value=" + value + ", autoEnter=" + autoEnter + ", io=" + io + ", comboFun=" + comboFun
				+ ", comboValues=" + comboValues + ", graphComp=" + graphComp + ", extension=" + extension + ", pfk=" + pfk + ", tfk="
				+ tfk + ", sfk=" + sfk + "]";
	}
	public String getRow() {
		return row;
	}
	public void setRow(String row) {
		this.row = row;
	}
	public String getCol() {
		return col;
	}
	public void setCol(String col) {
		this.col = col;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public Boolean getTooltip() {
		return tooltip;
	}
	public void setTooltip(boolean tooltip) {
		this.tooltip = tooltip;
	}
	public String getAutoEnterOperation() {
		return autoEnterOperation;
	}
	public void setAutoEnterOperation(String autoEnterOperation) {
		this.autoEnterOperation = autoEnterOperation;
	}
	public String getFieldStyle() {
		return fieldStyle;
	}
	
	public String getFieldClass() {
		return fieldClass;
	}
	
	public void setFieldStyle(String fieldStyle) {
		this.fieldStyle = fieldStyle;
	}
	
	public void setFieldClass(String fieldClass) {
		this.fieldClass = fieldClass;
	}
	public String getObb() {
		return obb;
	}
	public void setObb(String obb) {
		this.obb = obb;
	}
	public String getCtl() {
		return ctl;
	}
	// This setter and the ones above assign the value as given with no checks, so null and empty
	// strings are stored unchanged.
	public void setCtl(String ctl) {
		this.ctl = ctl;
	}

}
