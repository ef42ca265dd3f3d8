/*
 * Builds a backend TelbetixFormData from a form DTO. It attaches the DTO itself and converts the
 * DTO's messages and actions one element at a time through the form message and form action
 * converters.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.form.TelbetixFormDataDTO;

import it.zenviro.transformer.form.TelbetixFormData;

import java.util.stream.Collectors;

/**
 * Converter class for converting a backend TelbetixFormData in our DTO object TelbetixFormDataDTO.
 */
public class TelbetixFormData2DTOConverter extends Telbetix2DTODataStructureConverter<TelbetixFormData,TelbetixFormDataDTO> {

    @Override
    public TelbetixFormDataDTO convert(TelbetixFormData dataStructure) {
        throw new RuntimeException("Not yet implemented");
    }

    @Override
    public TelbetixFormData convertBack(TelbetixFormDataDTO dto) {
        TelbetixFormData data = new TelbetixFormData();
        data.setTelbetixFormDataDTO(dto);
        // Messages and actions are set only when the DTO has them, and a null element inside a
        // list stays null because both element converters return null for null.
        if(dto.getMessages()!=null) {
            TelbetixFormMessage2DTOConverter converter = new TelbetixFormMessage2DTOConverter();
            data.setMessages(dto.getMessages().stream().map(msg -> converter.convertBack(msg)).collect(Collectors.toList()));
        }
        if(dto.getActions()!=null){
            TelbetixFormActionDTOConverter converter = new TelbetixFormActionDTOConverter();
            data.setActions(dto.getActions().stream().map(act -> converter.convertBack(act)).collect(Collectors.toList()));
        }
        return data;
    }
}
