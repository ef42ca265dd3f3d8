package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.form.TelbetixFormActionDTO;

import it.zenviro.loocup.connector.reader.Action;

/**
 * A converter from TelbetixFormActionDTO dto class.
 */
public class TelbetixFormActionDTOConverter {

    /**
     * Convert from a backend action to a Form action dto
     * @param action
     * @return
     */
    public TelbetixFormActionDTO convert(Action action){
        // Only dto-to-backend is supported; calling this always throws.
        throw new RuntimeException("Not yet implemented");
    }

    /**
     * Convert from a Form action dto to a backend Telbetix Action
     * @param actionDto
     * @return
     */
        public Action convertBack(TelbetixFormActionDTO actionDto){
        // A null dto gives a null action, which the list mapping keeps as a null element.
        if(actionDto==null) return null;
        Action action =  new Action();
        // Only exec and type are carried over to the backend action.
        action.setExec(actionDto.getExec());
        action.setType(actionDto.getType());
        return action;
    }

}
