/*
 * Base holder for the parts a form payload shares: messages, variables, debug info and actions. It
 * has plain getters and setters only, stores whatever lists are passed in as given, and every
 * field stays null until set.
 */
package com.telbetix.service.dto.form;

import com.telbetix.service.dto.DebugInfoDTO;

import java.util.List;

public class TelbetixFormDataStructureDTO {
	private List<TelbetixFormMessageDTO> messages;
	private List<TelbetixFormVariableDTO> variables;
	private DebugInfoDTO debugInfo;
	private List<TelbetixFormActionDTO> actions;

	public List<TelbetixFormMessageDTO> getMessages() {
		return messages;
	}

	public void setMessages(List<TelbetixFormMessageDTO> messages) {
		this.messages = messages;
	}

	public List<TelbetixFormVariableDTO> getVariables() {
		return variables;
	}

	public void setVariables(List<TelbetixFormVariableDTO> variables) {
		this.variables = variables;
	}

	public DebugInfoDTO getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(DebugInfoDTO debugInfo) {
		this.debugInfo = debugInfo;
	}

	public List<TelbetixFormActionDTO> getActions() {
		return actions;
	}

	public void setActions(List<TelbetixFormActionDTO> actions) {
		this.actions = actions;
	}

}
