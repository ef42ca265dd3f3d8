package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.inp.InputFieldGroupDTO;
import com.telbetix.service.dto.layout.NodeLayoutDTO;

import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Recursively converts a NodeLayout tree of InputFieldGroup content.
 */
public class NodeLayoutInputFieldGroup2DTOConverter {

	// Set on the converter of the children: the node they hang from, already converted, so that
	// a child does not convert its parent again (parentDTO for convert, parentNode for convertBack).
	private NodeLayoutDTO<InputFieldGroupDTO> parentDTO;

	private NodeLayout<InputFieldGroup> parentNode;

	public NodeLayoutInputFieldGroup2DTOConverter() {
	}

	/**
	 * Converte un NodeLayout di InputFieldGroup nel corrispondente DTO
	 *
	 * @param input il NodeLayout da convertire
	 * @return il NodeLayoutDTO convertito
	 */
	public NodeLayoutDTO<InputFieldGroupDTO> convert(NodeLayout<InputFieldGroup> input) {
		NodeLayoutDTO<InputFieldGroupDTO> out = new NodeLayoutDTO<InputFieldGroupDTO>();
		NodeLayoutInputFieldGroup2DTOConverter c = new NodeLayoutInputFieldGroup2DTOConverter();
		c.parentDTO = out;
		out.setId(input.getId());
		if (input.getChildren() != null) {
			List<NodeLayoutDTO<InputFieldGroupDTO>> children = new ArrayList<NodeLayoutDTO<InputFieldGroupDTO>>();
			for (Iterator<NodeLayout<InputFieldGroup>> iter = input.getChildren().iterator(); iter.hasNext();) {
				NodeLayout<InputFieldGroup> node = iter.next();
				children.add(c.convert(node));
			}
			
			out.setChildren(children);
		}
		out.setHorizontal(input.isHorizontal());
		out.setDim(input.getDim());
		out.setDebugInfo(input.getDebugInfo());
		// A child's parent is the node that converted it; only the node converted first has its
		// parent converted, by a converter of its own, as a separate copy.
		if (parentDTO != null) {
			out.setParent(parentDTO);
		} else if (input.getParent() != null) {
			out.setParent(new NodeLayoutInputFieldGroup2DTOConverter().convert(input.getParent()));	
		}
		
		out.setKey(input.getKey());
		// Attributes are copied entry by entry into the map the output already holds, so both
		// getAttributes results must be non-null.
		input.getAttributes().keySet()
				.forEach(k -> out.getAttributes().put(k, input.getAttributes().get(k)));
		out.setColumns(input.getColumns());
		if (input.getContent() != null) {
			InputFieldGroup2DTOConverter cc = new InputFieldGroup2DTOConverter();
			out.setContent(cc.convert(input.getContent()));	
		}
		
		out.setLeft(input.isLeft());
		out.setRight(input.isRight());
		out.setTop(input.isTop());
		out.setBottom(input.isBottom());
		return out;
	}

	/**
	 * Inverse of convert, with the same recursion into children and parent.
	 */
	public NodeLayout<InputFieldGroup> convertBack(NodeLayoutDTO<InputFieldGroupDTO> input) {
		NodeLayout<InputFieldGroup> out = new NodeLayout<InputFieldGroup>();
		NodeLayoutInputFieldGroup2DTOConverter c = new NodeLayoutInputFieldGroup2DTOConverter();
		c.parentNode = out;
		out.setId(input.getId());
		if (input.getChildren() != null) {
			List <NodeLayout<InputFieldGroup>> children = new ArrayList<NodeLayout<InputFieldGroup>>();
			for (Iterator<NodeLayoutDTO<InputFieldGroupDTO>> iter = input.getChildren().iterator(); iter.hasNext();) {
				NodeLayoutDTO<InputFieldGroupDTO> node = iter.next();
				children.add(c.convertBack(node));
			}
			out.setChildren(children);
		}
		out.setHorizontal(input.getHorizontal());
		out.setDim(input.getDim());
		out.setDebugInfo(input.getDebugInfo());
		if (parentNode != null) {
			out.setParent(parentNode);
		} else if (input.getParent() != null) {
			out.setParent(new NodeLayoutInputFieldGroup2DTOConverter().convertBack(input.getParent()));	
		}
		
		out.setKey(input.getKey());
		input.getAttributes().keySet()
				.forEach(k -> out.getAttributes().put(k, input.getAttributes().get(k)));
		out.setColumns(input.getColumns());
		if (input.getContent() != null) {
			InputFieldGroup2DTOConverter cc = new InputFieldGroup2DTOConverter();
			out.setContent(cc.convertBack(input.getContent()));	
		}
		
		out.setLeft(input.getLeft());
		out.setRight(input.getRight());
		out.setTop(input.getTop());
		out.setBottom(input.getBottom());
		return out;
	}
	
}
