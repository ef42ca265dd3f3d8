/*
 * Converts a TED data structure to TedDTO and back, field by field. Messages and actions go
 * through the inherited list helpers, setup goes through Setup2DTOConverter, and variables are
 * copied only when present and non-empty. Content is unescaped with Java rules on the way in and
 * escaped with ECMAScript rules on the way out. So a backend text holding a backslash followed by
 * n shows as a real line break in the DTO and is escaped again when sent back.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.VariablesDTO;
import com.telbetix.service.dto.ted.TedDTO;

import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.ted.TelbetixTED;
import it.zenviro.transformer.ted.TelbetixTEDImpl;

import org.apache.commons.lang3.StringEscapeUtils;

public class TelbetixTED2DTOConverter extends Telbetix2DTODataStructureConverter<TelbetixTED,TedDTO> {

    @Override
    public TedDTO convert(TelbetixTED data) {
        TedDTO dto = new TedDTO();
        dto.setMessages(convertMessages(data.getMessages()));
        dto.setActions(convertAction(data.getActions()));
        Setup2DTOConverter setupConverter = new Setup2DTOConverter();
        dto.setSetup(setupConverter.convert(data.getSetup()));
        if(data.getVariables()!=null && !data.getVariables().isEmpty()){
            VariablesDTO varDto = new VariablesDTO(data.getVariables());
            dto.setVariables(varDto);
        }
        dto.setContent(StringEscapeUtils.unescapeJava(data.getContent()));
        dto.setDescription(data.getDescription());
        dto.setLibrary(data.getLibrary());
        dto.setUpdate(data.isUpdate());
        dto.setRead(data.isRead());
        return dto;
    }

    @Override
    public TelbetixTED convertBack(TedDTO dto) {
        // A new TelbetixTEDImpl is filled here. Its variables are created only when the DTO brings
        // non-empty ones, and only the four expression groups are copied into them.
        TelbetixTED data = new TelbetixTEDImpl();
        data.setMessages(convertMessagesBack(dto.getMessages()));
        data.setActions(convertActionsBack(dto.getActions()));
        Setup2DTOConverter setupConverter = new Setup2DTOConverter();
        data.setSetup(setupConverter.convertBack(dto.getSetup()));
        if(dto.getVariables()!=null && !dto.getVariables().isEmpty()){
            if(data.getVariables()==null) data.setVariables(new TelbetixVariables());
            data.getVariables().setSchExpressions(dto.getVariables().getSchExpressions());
            data.getVariables().setSscExpressions(dto.getVariables().getSscExpressions());
            data.getVariables().setComExpressions(dto.getVariables().getComExpressions());
            data.getVariables().setLooExpressions(dto.getVariables().getLooExpressions());
        }

        data.setContent(StringEscapeUtils.escapeEcmaScript(dto.getContent()));
        data.setDescription(dto.getDescription());
        data.setLibrary(dto.getLibrary());
        data.setUpdate(dto.isUpdate());
        data.setRead(dto.isRead());
        return data;
    }
}
