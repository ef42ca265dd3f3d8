/*
 * Copies each column attribute one to one between the backend Column and TelbetixColumnDTO,
 * adjusting a few values on the way. Going to the DTO, a blank canonical form or one that is only
 * a semicolon is dropped, and the tooltip is set only when true. Going back, a null Ogg becomes an
 * empty string, and the canonical form and tooltip are copied as they are.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.table.TelbetixColumnDTO;

import it.zenviro.transformer.table.Column;

import org.apache.commons.lang.StringUtils;

/**
 * Converter class for converting Telbetix column and TelbetixColumnDTO both ways
 */
public class TelbetixColumn2DTOConverter {

    /**
     * Convert from Telbetix Column backend object to my dto TelbetixColumnDTO
     * @param column
     * @return
     */
    public TelbetixColumnDTO convert(Column column){
        // Expects a non-null column, because its getters are called without a check.
        TelbetixColumnDTO columnDTO = new TelbetixColumnDTO();
        columnDTO.setCode(column.getCode());
        columnDTO.setText(column.getText());
        columnDTO.setLun(column.getLun());
        columnDTO.setFill(column.getFill());
        columnDTO.setDpy(column.getDpy());
        columnDTO.setTip(column.getTip());
        columnDTO.setAut(column.getAut());
        columnDTO.seteTxt(column.getETxt());
        columnDTO.setGrp(column.getGrp());
        columnDTO.setOgg(column.getOgg());
        columnDTO.setIO(column.getIO());
        columnDTO.setGrp(column.getGrp());
        columnDTO.setExtension(column.getExtension());
        columnDTO.setFormula(column.getFormula());
        columnDTO.setTfk(column.getTfk());
        columnDTO.setPfk(column.getPfk());
        columnDTO.setSfk(column.getSfk());
        columnDTO.setCmp(column.getCmp());
        columnDTO.setGraphComp(column.getGraphComp());
        // The canonical form is copied only when it has real content: for " ; " the trimmed text
        // equals ";" and is skipped, as are null and whitespace, so the DTO keeps its own default.
        String cf = column.getCanonicalForm();
        if ( StringUtils.isNotBlank(cf) && ! cf.trim().equals(";") ){
            columnDTO.setCanonicalForm(cf);
        }
        columnDTO.setOavCanonicalForm(column.getOavCanonicalForm());
        // Only a true tooltip is written, so a false one leaves the DTO's default in place.
        if (column.getTooltip()) columnDTO.setTooltip(column.getTooltip());
        return columnDTO;
    }

    /**
     * Convert from TelbetixColumnDTO dto object to backend telbetix column object
     * @param columnDTO
     * @return
     */
    public Column convertBack(TelbetixColumnDTO columnDTO){
        Column column= new Column();
        column.setCode(columnDTO.getCode());
        column.setText(columnDTO.getText());
        column.setLun(columnDTO.getLun());
        column.setFill(columnDTO.getFill());
        column.setDpy(columnDTO.getDpy());
        column.setTip(columnDTO.getTip());
        column.setAut(columnDTO.getAut());
        column.setETxt(columnDTO.geteTxt());
        column.setGrp(columnDTO.getGrp());
        // A null Ogg from the DTO is stored as an empty string, so the backend column never
        // receives null here.
        column.setOgg(columnDTO.getOgg()!=null ? columnDTO.getOgg() : "");
        column.setIO(columnDTO.getIO());
        column.setGrp(columnDTO.getGrp());
        column.setExtension(columnDTO.getExtension());
        column.setFormula(columnDTO.getFormula());
        column.setTfk(columnDTO.getTfk());
        column.setPfk(columnDTO.getPfk());
        column.setSfk(columnDTO.getSfk());
        column.setCmp(columnDTO.getCmp());
        column.setGraphComp(columnDTO.getGraphComp());
        // A canonical form dropped during convert is not restored here; whatever the DTO holds is
        // written back as is.
        column.setCanonicalForm(columnDTO.getCanonicalForm());
        column.setOavCanonicalForm(columnDTO.getOavCanonicalForm());
        column.setTooltip(columnDTO.getTooltip());
        return column;
    }
}
