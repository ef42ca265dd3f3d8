/*
 * DTO for FBK data that carries only the inherited messages, reports a fixed type, and serializes
 * type before messages.
 */
package com.telbetix.service.dto.fbk;

import com.telbetix.service.dto.TelbeTixMessageDTO;
import com.telbetix.service.dto.TelbetixDataStructureDTO;

import java.util.List;

import javax.json.bind.annotation.JsonbPropertyOrder;

@JsonbPropertyOrder({ "type", "messages" })
public class FBKDTO extends TelbetixDataStructureDTO {

	private static final long serialVersionUID = 1L;

	@Override
	public String getType() {
		return "FBKData";
	}
	
	// Overridden only to delegate; it returns the inherited list unchanged.
	@Override
	public List<TelbeTixMessageDTO> getMessages() {
		return super.getMessages();
	}

	@Override
	public String toString() {
		return "FBKDTO [messages=" + getMessages() + "]";
	}
}
