/*
 * Copies an action's exec and type to a DTO and back; a null action or DTO maps to null in both
 * directions.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.TelbeTixActionDTO;

import it.zenviro.loocup.connector.reader.Action;

public class TelbeTixActionToDTOConverter {

	public TelbeTixActionDTO convert(Action action) {
		if (action == null) {
			return null;
		}

		TelbeTixActionDTO actionDTO = new TelbeTixActionDTO();
		actionDTO.setExec(action.getExec());
		actionDTO.setType(action.getType());

		return actionDTO;

	}

	public Action convertBack(TelbeTixActionDTO actionDTO) {

		if (actionDTO == null) {
			return null;
		}

		Action action = new Action();
		action.setExec(actionDTO.getExec());
		action.setType(actionDTO.getType());
		

		return action;

	}

}
