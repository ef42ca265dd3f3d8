/*
 * Maps the setup part of an input panel response to its DTO and back. The six capability flags are
 * copied directly, and rules are rebuilt entry by entry. The field and combo-field maps are
 * converted value by value through InputField2DTOConverter, keeping their keys. Null maps to null
 * in both directions.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.inp.InputFieldDTO;
import com.telbetix.service.dto.inputpanel.InputPanelSetupResponseDTO;
import com.telbetix.service.dto.inputpanel.RuleDTO;

import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.Rule;
import it.zenviro.transformer.table.form.InputPanelSetupResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InputPanelSetupResponse2DTOConverter extends Telbetix2DTOConverter {

	public InputPanelSetupResponseDTO convert(InputPanelSetupResponse inputPanelSetupResponse) {
		if (inputPanelSetupResponse == null) {
			return null;
		}

		InputPanelSetupResponseDTO dto = new InputPanelSetupResponseDTO();

		dto.setAlwaysUpdate(inputPanelSetupResponse.isAlwaysUpdate());
		dto.setAutoInsert(inputPanelSetupResponse.isAutoInsert());
		dto.setCheck(inputPanelSetupResponse.isCheck());
		dto.setInsert(inputPanelSetupResponse.isInsert());
		dto.setUpdate(inputPanelSetupResponse.isUpdate());
		dto.setDelete(inputPanelSetupResponse.isDelete());

		// rules
		if (!inputPanelSetupResponse.getRules().isEmpty()) {
			// A LinkedHashMap keeps the rules in the source map's iteration order. Each rule's
			// function is stored as its enum constant name.
			dto.setRules(new LinkedHashMap<>());
			inputPanelSetupResponse.getRules().entrySet().stream()
					.forEach(e -> dto.getRules().put(e.getKey(), new RuleDTO(e.getValue().getName(),
							e.getValue().getFunction().name(), e.getValue().getParams())));
		}

		// fields
		InputField2DTOConverter telbetixInputField2DTOConverter = new InputField2DTOConverter();

		if (inputPanelSetupResponse.getFields() != null) {
			// A HashMap does not keep the source iteration order of the fields; lookups by key are
			// unaffected.
			Map<String, InputFieldDTO> fieldsDTO = new HashMap<>();
			inputPanelSetupResponse.getFields().entrySet()
					.forEach(entry -> fieldsDTO.put(entry.getKey(), telbetixInputField2DTOConverter.convert(entry.getValue())));

			dto.setFields(fieldsDTO);
		}

		// combo fields
		if (inputPanelSetupResponse.getComboFields() != null) {
			Map<String, InputFieldDTO> comboFieldsDTO = new HashMap<>();
			inputPanelSetupResponse.getComboFields().entrySet().forEach(
					entry -> comboFieldsDTO.put(entry.getKey(), telbetixInputField2DTOConverter.convert(entry.getValue())));

			dto.setComboFields(comboFieldsDTO);
		}

		return dto;
	}

	public InputPanelSetupResponse convertBack(InputPanelSetupResponseDTO dto) {
		if (dto == null) {
			return null;
		}

		InputPanelSetupResponse inputPanelSetupResponse = new InputPanelSetupResponse();
		inputPanelSetupResponse.setAlwaysUpdate(dto.isAlwaysUpdate());
		inputPanelSetupResponse.setAutoInsert(dto.isAutoInsert());
		inputPanelSetupResponse.setCheck(dto.isCheck());
		inputPanelSetupResponse.setInsert(dto.isInsert());
		inputPanelSetupResponse.setUpdate(dto.isUpdate());
		inputPanelSetupResponse.setDelete(dto.isDelete());

		// rules
		if (dto.getRules() != null && !dto.getRules().isEmpty()) {
			dto.getRules().entrySet().forEach(e -> inputPanelSetupResponse.getRules().put(e.getKey(),
					new Rule(e.getValue().getName(), e.getValue().getFunction(), e.getValue().getParams())));
		}

		// fields
		InputField2DTOConverter telbetixInputField2DTOConverter = new InputField2DTOConverter();

		// The map is allocated up front but attached only when the DTO has fields; otherwise the
		// response keeps its default fields.
		Map<String, InputField> fieldsDTO = new HashMap<>();
		if (dto.getFields() != null) {
			dto.getFields().entrySet().forEach(
					entry -> fieldsDTO.put(entry.getKey(), telbetixInputField2DTOConverter.convertBack(entry.getValue())));
			inputPanelSetupResponse.setFields(fieldsDTO);
		}

		// combo fields
		if (dto.getComboFields() != null) {

			// Combo fields follow the same key-preserving, value-by-value conversion as the
			// fields.
			Map<String, InputField> comboFieldsDTO = new HashMap<>();
			dto.getComboFields().entrySet().forEach(entry -> comboFieldsDTO.put(entry.getKey(),
					telbetixInputField2DTOConverter.convertBack(entry.getValue())));

			inputPanelSetupResponse.setComboFields(comboFieldsDTO);
		}

		return inputPanelSetupResponse;
	}

}
