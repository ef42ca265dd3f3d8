/*
 * Maps a backend row (column code to Cell) into a TelbetixRowDTO whose fields are OutputFieldDTOs
 * under the same codes, and maps it back in two ways. Each cell's object goes through
 * TelbetixObject2DTOConverter and its cmp through Cmp2DTOConverter, and the css class, tooltip and
 * message are copied with them. convertBack keeps only the objects, while convertBackToCells
 * rebuilds whole Cells. Both fill a LinkedHashMap, so entries come out in the order the DTO's
 * fields map gives them.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.table.OutputFieldDTO;
import com.telbetix.service.dto.table.OutputFieldMessageDTO;
import com.telbetix.service.dto.table.TelbetixRowDTO;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple converter to convert a Telbetix Row to a DTO Map of dto column and telbetix object.
 */
public class TelbetixRow2DTOConverter {

    /**
     * Convert from backend Telbetix Row (Map) to a Row dto
     * @param row
     * @return
     */
    public TelbetixRowDTO convert(Map<String, Cell> row) {
        TelbetixRowDTO rowDTO = new TelbetixRowDTO();
        TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
        Cmp2DTOConverter outputFieldCmp2DTOConverter = new Cmp2DTOConverter();
        OutputFieldDTO field = null;
        // Fields are put into the map the new DTO returns from getFields, in the order the row map
        // iterates; a cell with a null object gives a field with a null object.
        for(Map.Entry<String, Cell> entry : row.entrySet()) {
            field = new OutputFieldDTO (entry.getKey(), telbetixObject2DTOConverter.convert(entry.getValue().getTelbetixObject()));
            field.setCssClass(entry.getValue().getCssClass());
            field.setTooltip(entry.getValue().getTooltip());
            // Cmp and message are optional, and a field gets neither when the cell lacks it. A
            // message is copied as a new OutputFieldMessageDTO holding its text and type.
            if(entry.getValue().getCellCmp()!=null)
                field.setFieldCmp(outputFieldCmp2DTOConverter.convert(entry.getValue().getCellCmp()));
            if(entry.getValue().getCellMessage()!=null) {
                field.setFieldMessage(new OutputFieldMessageDTO());
                field.getFieldMessage().setMessage(entry.getValue().getCellMessage().getMessage());
                field.getFieldMessage().setType(entry.getValue().getCellMessage().getType());
            }
            rowDTO.getFields().put(
                    entry.getKey(),
                    field
            );
        }
        return rowDTO;
    }

    /**
     * Convert Back from a TelbetixRowDTO to a Backend Map of column code and telbetix object
     * @param rowDTO
     * @return
     */
    public Map<String,TelbetixObject> convertBack(TelbetixRowDTO rowDTO){
        Map<String,TelbetixObject> row = new LinkedHashMap<>();
        TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
        for(Map.Entry<String, OutputFieldDTO> entry : rowDTO.getFields().entrySet()) {
            // Only the object survives here; the css class, tooltip, cmp and message are dropped,
            // whereas convertBackToCells keeps them.
            row.put(
                    entry.getKey(),
                    telbetixObject2DTOConverter.convertBack(entry.getValue().getTelbetixObject())
            );
        }
        return row;
    }

    public Map<String,Cell> convertBackToCells(TelbetixRowDTO rowDTO){
        Map<String,Cell> row = new LinkedHashMap<>();
        TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
        Cmp2DTOConverter outputFieldCmp2DTOConverter = new Cmp2DTOConverter();
        Cell field = null;
        for(Map.Entry<String, OutputFieldDTO> entry : rowDTO.getFields().entrySet()) {
            // This mirrors convert: the object is rebuilt first, then the optional parts are
            // restored only when the field has them.
            field = new Cell(telbetixObject2DTOConverter.convertBack(entry.getValue().getTelbetixObject()));
            field.setCssClass(entry.getValue().getCssClass());
            field.setTooltip(entry.getValue().getTooltip());
            if(entry.getValue().getFieldCmp()!=null)
                field.setCellCmp(outputFieldCmp2DTOConverter.convertBack(entry.getValue().getFieldCmp()));
            if(entry.getValue().getFieldMessage()!=null) {
                // CellMessage takes the type first and the message text second.
                field.setCellMessage(new Cell.CellMessage(entry.getValue().getFieldMessage().getType(),entry.getValue().getFieldMessage().getMessage()));
            }
            row.put(
                    entry.getKey(),
                    field
            );
        }
        return row;
    }
}
