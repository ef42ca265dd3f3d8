/*
 * Converts a layout input panel to its DTO and back. Debug info and layout setup are copied, and
 * each node layout is converted in list order with NodeLayoutInputFieldGroup2DTOConverter. A
 * single node converter is reused across the loop within each call.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.inp.InputFieldGroupDTO;
import com.telbetix.service.dto.layout.LayoutInputPanelDTO;
import com.telbetix.service.dto.layout.NodeLayoutDTO;

import it.zenviro.transformer.layout.LayoutInputPanel;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayoutInputPanel2DTOConverter {

	public LayoutInputPanel2DTOConverter() {
	}

	/**
	 * Converte un LayoutInputPanel nel corrispondente DTO
	 *
	 * @param input il LayoutInputPanel da convertire
	 * @return il LayoutInputPanelDTO convertito
	 */
	public LayoutInputPanelDTO convert(LayoutInputPanel input) {
		// There is no null check here, unlike the other converters, so a null input throws
		// NullPointerException.
		LayoutInputPanelDTO out = new LayoutInputPanelDTO();
		out.setDebugInfo(input.getDebugInfo());
		out.setLaySetup(input.getLaySetup());
		// A null node list stays unset instead of becoming an empty list.
		if (input.getNodeLayouts() != null) {
			// This converter is new and has no parent set, so each top-level node that has a
			// parent gets that parent converted separately by the node converter.
			NodeLayoutInputFieldGroup2DTOConverter c = new NodeLayoutInputFieldGroup2DTOConverter();
			List<NodeLayoutDTO<InputFieldGroupDTO>> nodeLayoutsDTO = new ArrayList<NodeLayoutDTO<InputFieldGroupDTO>>();
			for (Iterator<NodeLayout<InputFieldGroup>> iter = input.getNodeLayouts().iterator(); iter.hasNext();) {
				NodeLayout<InputFieldGroup> node = iter.next();
				nodeLayoutsDTO.add(c.convert(node));

			}
			
			out.setNodeLayouts(nodeLayoutsDTO);
		}
		return out;
	}

	/**
	 * Mirrors convert: there is no null check, a null node list stays unset, and each node is
	 * converted back in order.
	 */
	public LayoutInputPanel convertBack(LayoutInputPanelDTO input) {
		LayoutInputPanel out = new LayoutInputPanel();
		out.setDebugInfo(input.getDebugInfo());
		out.setLaySetup(input.getLaySetup());
		if (input.getNodeLayouts() != null) {
			NodeLayoutInputFieldGroup2DTOConverter c = new NodeLayoutInputFieldGroup2DTOConverter();
			List<NodeLayout<InputFieldGroup>> nodeLayouts = new ArrayList<NodeLayout<InputFieldGroup>>();
			for (Iterator<NodeLayoutDTO<InputFieldGroupDTO>> iter = input.getNodeLayouts().iterator(); iter.hasNext();) {
				NodeLayoutDTO<InputFieldGroupDTO> node = iter.next();
				nodeLayouts.add(c.convertBack(node));
			}
			
			out.setNodeLayouts(nodeLayouts);
		}
		return out;
	}
}
