/*
 * Converts lists of backend actions and messages to DTO lists and back, as shared helpers for the
 * data-structure converters that extend it. Each method builds one element converter and maps the
 * list through it in order. A null list yields null rather than an empty list, so a missing part
 * stays missing on either side.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.TelbeTixActionDTO;
import com.telbetix.service.dto.TelbeTixMessageDTO;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Base converter for converting data from backend to our dto.
 */
public abstract class Telbetix2DTOConverter {

    /**
     * Example: a list of three actions becomes a new list of three action DTOs in the same order,
     * and the input list itself is left as it was.
     */
    public List<TelbeTixActionDTO> convertAction(List<Action> actions) {
        if(actions!=null){
            TelbeTixActionToDTOConverter converter = new TelbeTixActionToDTOConverter();
            return actions.stream().map(act -> converter.convert(act)).collect(Collectors.toList());
        } else {
            return null;
        }
    }

    public List<Action> convertActionsBack(List<TelbeTixActionDTO> actions) {
        if(actions!=null){
            TelbeTixActionToDTOConverter converter = new TelbeTixActionToDTOConverter();
            return actions.stream().map(act -> converter.convertBack(act)).collect(Collectors.toList());
        }
        else return null;
    }

    public List<TelbeTixMessageDTO> convertMessages(List<TelbeTixMessage> messages) {
        if(messages!=null){
            TelbeTixMessage2DTOConverter converter = new TelbeTixMessage2DTOConverter();
            return messages.stream().map(msg -> converter.convert(msg)).collect(Collectors.toList());
        }
        else return null;
    }

    public List<TelbeTixMessage> convertMessagesBack(List<TelbeTixMessageDTO> messages) {
        if(messages!=null){
            TelbeTixMessage2DTOConverter converter = new TelbeTixMessage2DTOConverter();
            return messages.stream().map(msg -> converter.convertBack(msg)).collect(Collectors.toList());
        }
        else return null;
    }
}
