/*
 * Converts a transformer tree node into its DTO form and back, recursing through the children so
 * one call maps a whole subtree. Each direction builds a fresh target and then maps content,
 * children, columns, row, messages, actions, setup and variables in that order. Each part goes to
 * its own converter, which is created anew on every call, including every recursive one. Optional
 * parts are skipped when null, so the target keeps its defaults for them.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.VariablesDTO;
import com.telbetix.service.dto.table.TelbetixColumnDTO;
import com.telbetix.service.dto.table.TelbetixRowDTO;
import com.telbetix.service.dto.tree.TelbetixTreeNodeDTO;

import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TelbetixTreeNode2DTOConverter extends Telbetix2DTODataStructureConverter<TelbetixTreeNode, TelbetixTreeNodeDTO> {
	@Override
	public TelbetixTreeNodeDTO convert(TelbetixTreeNode telbetixTreeNode) {
		TelbetixTreeNodeDTO telbetixTreeNodeDTO = new TelbetixTreeNodeDTO();
		TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
		if (null != telbetixTreeNode.getContent()) {
			telbetixTreeNodeDTO.setContent(telbetixObject2DTOConverter.convert(telbetixTreeNode.getContent()));
		}
		List<TelbetixTreeNodeDTO> childrenDTO = new LinkedList<TelbetixTreeNodeDTO>();
		// Depth-first recursion: each child's whole subtree is converted before the next sibling,
		// and the list keeps the node's child order.
		for (TelbetixTreeNode child : telbetixTreeNode.getChildren()) {
			childrenDTO.add(convert(child));
		}
		telbetixTreeNodeDTO.setChildren(childrenDTO);
		
		TelbetixColumn2DTOConverter telbetixColumn2DTOConverter = new TelbetixColumn2DTOConverter();
		// Columns are copied into a list in the node's iteration order, unlike convertBack, which
		// rebuilds them into a map keyed by column code.
		List<TelbetixColumnDTO> columns = new ArrayList<TelbetixColumnDTO>();
		for (Column column : telbetixTreeNode.getColumns()) {
			columns.add(telbetixColumn2DTOConverter.convert(column));
		}
		telbetixTreeNodeDTO.setColumns(columns);
		
		if(telbetixTreeNode.getRow() != null) {
			TelbetixRow2DTOConverter telbetixRow2DTOConverter = new TelbetixRow2DTOConverter();
			TelbetixRowDTO rowDTO = telbetixRow2DTOConverter.convert(telbetixTreeNode.getRow());
			telbetixTreeNodeDTO.setRow(rowDTO);
		}
		telbetixTreeNodeDTO.setMessages(convertMessages(telbetixTreeNode.getMessages()));
		
		telbetixTreeNodeDTO.setActions(convertAction(telbetixTreeNode.getActions()));
		
		Setup2DTOConverter setupConverter = new Setup2DTOConverter();
		telbetixTreeNodeDTO.setSetup(setupConverter.convert(telbetixTreeNode.getSetup()));
		
		// Variables are attached only when present and non-empty, so an empty set leaves the DTO's
		// variables unset rather than holding an empty VariablesDTO.
		if(telbetixTreeNode.getVariables() != null && !telbetixTreeNode.getVariables().isEmpty()) {
			VariablesDTO varDto = new VariablesDTO(telbetixTreeNode.getVariables());
			telbetixTreeNodeDTO.setVariables(varDto);
		}
		return telbetixTreeNodeDTO;
	}
	
	@Override
	public TelbetixTreeNode convertBack(TelbetixTreeNodeDTO telbetixTreeNodeDTO) {
		TelbetixTreeNode telbetixTreeNode = new TelbetixTreeNode();
		TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
		if (null != telbetixTreeNodeDTO.getContent()) {
			telbetixTreeNode.setContent(telbetixObject2DTOConverter.convertBack(telbetixTreeNodeDTO.getContent()));
		}
		// Children are rebuilt recursively and attached through add, in DTO list order.
		for (TelbetixTreeNodeDTO child : telbetixTreeNodeDTO.getChildren()) {
			telbetixTreeNode.add(convertBack(child));
		}
		
		if(telbetixTreeNodeDTO.getColumns() != null) {
			TelbetixColumn2DTOConverter telbetixColumn2DTOConverter = new TelbetixColumn2DTOConverter();
			for (TelbetixColumnDTO columnDTO : telbetixTreeNodeDTO.getColumns()) {
				Column column = telbetixColumn2DTOConverter.convertBack(columnDTO);
				// Keyed by code: if two column DTOs share a code, only the later one stays in the
				// map.
				telbetixTreeNode.getColumnsMap().put(column.getCode(), column);
			}
		}
		
		if(telbetixTreeNodeDTO.getRow() != null) {
			TelbetixRow2DTOConverter telbetixRow2DTOConverter = new TelbetixRow2DTOConverter();
			// The row is rebuilt from the DTO's cells rather than through a direct convertBack of
			// the row.
			Row row = new Row(telbetixRow2DTOConverter.convertBackToCells(telbetixTreeNodeDTO.getRow()), true);
			telbetixTreeNode.setRow(row);
		}
		telbetixTreeNode.setMessages(convertMessagesBack(telbetixTreeNodeDTO.getMessages()));
		telbetixTreeNode.setActions(convertActionsBack(telbetixTreeNodeDTO.getActions()));
		
		Setup2DTOConverter setupConverter = new Setup2DTOConverter();
		telbetixTreeNode.setSetup(setupConverter.convertBack(telbetixTreeNodeDTO.getSetup()));
		
		if(telbetixTreeNodeDTO.getVariables() != null && !telbetixTreeNodeDTO.getVariables().isEmpty()) {
			// Creates a variables holder only if the new node lacks one, then copies just the
			// three expression sets from the DTO.
			if(telbetixTreeNode.getVariables() == null) {
				telbetixTreeNode.setVariables(new TelbetixVariables());
			}
			telbetixTreeNode.getVariables().setSchExpressions(telbetixTreeNodeDTO.getVariables().getSchExpressions());
			telbetixTreeNode.getVariables().setSscExpressions(telbetixTreeNodeDTO.getVariables().getSscExpressions());
			telbetixTreeNode.getVariables().setComExpressions(telbetixTreeNodeDTO.getVariables().getComExpressions());
		}
		
		return telbetixTreeNode;
	}
}
