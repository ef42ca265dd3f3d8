/*
 * Converts a whole table both ways by handing each part to its own converter. Columns go through
 * TelbetixColumn2DTOConverter and rows through TelbetixRow2DTOConverter, with the unselectable
 * flag carried separately. Messages and actions use the inherited list helpers, and setup uses
 * Setup2DTOConverter. Variables are copied only when present and non-empty, and the UI popup only
 * when it holds a tree node, which TelbetixTreeNode2DTOConverter converts. On the way back rows
 * are rebuilt from full cells, so each cell's css class, tooltip, cmp and message are kept.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.UIPopupDTO;
import com.telbetix.service.dto.VariablesDTO;
import com.telbetix.service.dto.table.TelbetixColumnDTO;
import com.telbetix.service.dto.table.TelbetixRowDTO;
import com.telbetix.service.dto.table.TelbetixTableDTO;

import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.util.LinkedList;
import java.util.List;

/**
 * Convert the TelbetixTable backend object in our dto object
 */
public class TelbetixTable2DTOConverter extends Telbetix2DTODataStructureConverter<TelbetixTable,TelbetixTableDTO>  {

    @Override
    public TelbetixTableDTO convert(TelbetixTable telbetixTable) {
        TelbetixTableDTO telbetixTableDTO = new TelbetixTableDTO();
        TelbetixColumn2DTOConverter telbetixColumn2DTOConverter = new TelbetixColumn2DTOConverter();
        List<TelbetixColumnDTO> columnsDTO = new LinkedList<>();
        // Columns are converted in the table's order into a LinkedList; the table must return a
        // non-null column list.
        for (Column column : telbetixTable.getColumns()) {
            TelbetixColumnDTO columnDTO = telbetixColumn2DTOConverter.convert(column);
            columnsDTO.add(columnDTO);
        }
        telbetixTableDTO.setColumns(columnsDTO);

        TelbetixRow2DTOConverter telbetixRow2DTOConverter = new TelbetixRow2DTOConverter();
        List<Row> rows =  telbetixTable.getRows();
        // Each Row is handed to the row converter as its map of column code to Cell.
        for (Row row : rows) {
            TelbetixRowDTO rowDTO = telbetixRow2DTOConverter.convert(row);
            // Unselectable is set only when true, leaving the DTO's default otherwise.
            if(row.isUnselectable()) rowDTO.setUnselectable(true);
            telbetixTableDTO.getRows().add(rowDTO);
        }
        telbetixTableDTO.setMessages(convertMessages(telbetixTable.getMessages()));
        telbetixTableDTO.setActions(convertAction(telbetixTable.getActions()));
        Setup2DTOConverter setupConverter = new Setup2DTOConverter();
        telbetixTableDTO.setSetup(setupConverter.convert(telbetixTable.getSetup()));
        if(telbetixTable.getVariables()!=null && !telbetixTable.getVariables().isEmpty()){
            VariablesDTO varDto = new VariablesDTO(telbetixTable.getVariables());
            telbetixTableDTO.setVariables(varDto);
        }

        // A popup without a tree node is not copied at all, so the DTO then has no popup.
        if (telbetixTable.getUIPopup()!=null && telbetixTable.getUIPopup().getTelbetixTreeNode()!=null){
            TelbetixTreeNode2DTOConverter treeConverter = new TelbetixTreeNode2DTOConverter();
            telbetixTableDTO.setUiPopup(new UIPopupDTO());
            telbetixTableDTO.getUiPopup().setTelbetixTreeNode(treeConverter.convert(telbetixTable.getUIPopup().getTelbetixTreeNode()));
        }

        return telbetixTableDTO;
    }

    /**
     * Convert our TelbetixTableDTO dto in to a Backend TelbetixTable.
     *
     *
     * @param telbetixTableDTO
     * @return
     */
    @Override
    public TelbetixTable convertBack(TelbetixTableDTO telbetixTableDTO) {
        TelbetixTableImpl  telbetixTable = new TelbetixTableImpl();
        TelbetixColumn2DTOConverter telbetixColumn2DTOConverter = new TelbetixColumn2DTOConverter();
        for (TelbetixColumnDTO columnDTO :  telbetixTableDTO.getColumns()) {
            Column column = telbetixColumn2DTOConverter.convertBack(columnDTO);
            // Columns are stored in the table's column map under their code rather than appended
            // to a list.
            telbetixTable.getColumnsMap().put(column.getCode(),column);
        }

        TelbetixRow2DTOConverter telbetixRow2DTOConverter = new TelbetixRow2DTOConverter();
        List<TelbetixRowDTO> rowsDTO =  telbetixTableDTO.getRows();
        for (TelbetixRowDTO rowDTO : rowsDTO) {
            // convertBackToCells is used instead of convertBack so each cell keeps its css class,
            // tooltip, cmp and message.
            Row r = new Row(telbetixRow2DTOConverter.convertBackToCells(rowDTO),true);
            // A null unselectable counts as false: null or FALSE gives false, and only TRUE gives
            // true.
            r.setUnselectable(rowDTO.getUnselectable()!=null && rowDTO.getUnselectable());
            telbetixTable.addRow(r);
        }

        telbetixTable.setMessages(convertMessagesBack(telbetixTableDTO.getMessages()));
        telbetixTable.setActions(convertActionsBack(telbetixTableDTO.getActions()));
        Setup2DTOConverter setupConverter = new Setup2DTOConverter();
        telbetixTable.setSetup(setupConverter.convertBack(telbetixTableDTO.getSetup()));
        if(telbetixTableDTO.getVariables()!=null && !telbetixTableDTO.getVariables().isEmpty()){
            // The variables object is created only if the new table has none; the four expression
            // groups are then copied into it.
            if(telbetixTable.getVariables()==null) telbetixTable.setVariables(new TelbetixVariables());
            telbetixTable.getVariables().setSchExpressions(telbetixTableDTO.getVariables().getSchExpressions());
            telbetixTable.getVariables().setSscExpressions(telbetixTableDTO.getVariables().getSscExpressions());
            telbetixTable.getVariables().setComExpressions(telbetixTableDTO.getVariables().getComExpressions());
            telbetixTable.getVariables().setLooExpressions(telbetixTableDTO.getVariables().getLooExpressions());
        }

        // This mirrors the popup step in convert: a new UIPopup is created only when the DTO popup
        // has a tree node.
        if (telbetixTableDTO.getUiPopup()!=null && telbetixTableDTO.getUiPopup().getTelbetixTreeNode()!=null){
            TelbetixTreeNode2DTOConverter treeConverter = new TelbetixTreeNode2DTOConverter();
            telbetixTable.setUIPopup(new UIPopup());
            telbetixTable.getUIPopup().setTelbetixTreeNode(treeConverter.convertBack(telbetixTableDTO.getUiPopup().getTelbetixTreeNode()));
        }

        return telbetixTable;
    }
}
