/*
 * Converts the update part of an input panel response to its DTO and back. The field list goes
 * through InputField2DTOConverter and the command list through InputButton2DTOConverter, one
 * element at a time and in order. A null list on one side leaves the matching list unset on the
 * other, and a null root maps to null.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.btn.InputButtonDTO;
import com.telbetix.service.dto.inp.InputFieldDTO;
import com.telbetix.service.dto.inputpanel.InputPanelUpdateResponseDTO;

import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.InputPanelUpdateResponse;

import java.util.List;
import java.util.stream.Collectors;

public class InputPanelUpdateResponse2DTOConverter extends Telbetix2DTOConverter {

	public InputPanelUpdateResponseDTO convert(InputPanelUpdateResponse inputPanelUpdateResponse) {

		if (inputPanelUpdateResponse == null) {
			return null;
		}

		InputPanelUpdateResponseDTO dto = new InputPanelUpdateResponseDTO();

		// input fields
		InputField2DTOConverter telbetixInputField2DTOConverter = new InputField2DTOConverter();

		if (inputPanelUpdateResponse.getFields() != null) {
			// Collectors.toList keeps the order and makes exactly one DTO per field, so three
			// fields give a list of three DTOs.
			List<InputFieldDTO> fieldsDTO = inputPanelUpdateResponse.getFields().stream()
					.map(f -> telbetixInputField2DTOConverter.convert(f)).collect(Collectors.toList());
			dto.setFields(fieldsDTO);
		}

		// input buttons
		InputButton2DTOConverter telbetixInputButton2DTOConverter = new InputButton2DTOConverter();

		// Commands are input buttons and are converted like the fields; a null command list leaves
		// the DTO's commands unset.
		if (inputPanelUpdateResponse.getCommands() != null) {

			List<InputButtonDTO> buttonsDTO = inputPanelUpdateResponse.getCommands().stream()
					.map(f -> telbetixInputButton2DTOConverter.convert(f)).collect(Collectors.toList());

			dto.setCommands(buttonsDTO);
		}

		return dto;
	}

	public InputPanelUpdateResponse convertBack(InputPanelUpdateResponseDTO dto) {

		if (dto == null)
			return null;

		InputPanelUpdateResponse inputPanelUpdateResponse = new InputPanelUpdateResponse();

		// Each nested converter is created only when its list exists, so a DTO without fields or
		// commands gives a response with those left at their defaults.
		if (dto.getFields() != null) {

			// input fields
			InputField2DTOConverter telbetixInputField2DTOConverter = new InputField2DTOConverter();
			List<InputField> fields = dto.getFields().stream().map(f -> telbetixInputField2DTOConverter.convertBack(f))
					.collect(Collectors.toList());
			inputPanelUpdateResponse.setFields(fields);
		}

		if (dto.getCommands() != null) {
			// input buttons
			InputButton2DTOConverter telbetixInputButton2DTOConverter = new InputButton2DTOConverter();
			List<InputButton> buttons = dto.getCommands().stream()
					.map(f -> telbetixInputButton2DTOConverter.convertBack(f)).collect(Collectors.toList());
			inputPanelUpdateResponse.setCommands(buttons);
		}

		return inputPanelUpdateResponse;
	}
}
