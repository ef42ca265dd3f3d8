/*
 * Converts an input panel response to its DTO and back, one part at a time, handing each nested
 * part to its own converter: setup response, update response, each input field, the table and the
 * setup. Messages and actions go through methods inherited from the base data-structure converter.
 * Each call builds fresh nested converters, so no state is kept between calls. Both directions
 * turn a null root into null. Variables are carried across only when present and non-empty.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.VariablesDTO;
import com.telbetix.service.dto.inp.InputFieldDTO;
import com.telbetix.service.dto.inputpanel.InputPanelResponseDTO;
import com.telbetix.service.dto.table.TelbetixTableDTO;

import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.InputPanelResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class InputPanelResponse2DTOConverter
		extends Telbetix2DTODataStructureConverter<InputPanelResponse, InputPanelResponseDTO> {

	@Override
	public InputPanelResponseDTO convert(InputPanelResponse inputPanelResponse) {
		// A null response yields null rather than an empty DTO, so callers must check the result
		// before using it.
		if (inputPanelResponse == null) {
			return null;
		}

		InputPanelResponseDTO dto = new InputPanelResponseDTO();

		// setup response
		InputPanelSetupResponse2DTOConverter inputPanelSetupResponse2DTOConverter = new InputPanelSetupResponse2DTOConverter();
		// The nested setup response is passed as it is; the nested converter returns null for a
		// null argument, which leaves the DTO's setup response null.
		dto.setSetupResponse(inputPanelSetupResponse2DTOConverter.convert(inputPanelResponse.getSetupResponse()));

		// update response
		InputPanelUpdateResponse2DTOConverter inputPanelUpdateResponse2DTOConverter = new InputPanelUpdateResponse2DTOConverter();
		dto.setUpdateResponse(inputPanelUpdateResponse2DTOConverter.convert(inputPanelResponse.getUpdateResponse()));

		// input fields
		List<InputFieldDTO> inputFieldsDTO = new ArrayList<>();
		InputField2DTOConverter telbetixInputField2DTOConverter = new InputField2DTOConverter();

		List<InputField> fields = inputPanelResponse.getFields();
		// A null field list is treated as empty, so the DTO always receives a list and never null.
		// forEachOrdered keeps the source order, so fields [a, b] become DTOs [a', b'].
		Optional.ofNullable(fields).orElse(Collections.emptyList()).stream()
				.map(field -> telbetixInputField2DTOConverter.convert(field))
				.forEachOrdered(fieldDTO -> inputFieldsDTO.add(fieldDTO));

		dto.setInputFields(inputFieldsDTO);

		// table
		TelbetixTable table = inputPanelResponse.getTable();
		// With no table, the DTO's table stays unset instead of holding an empty table DTO.
		if (table != null) {
			TelbetixTable2DTOConverter tableConverter = new TelbetixTable2DTOConverter();
			dto.setTable(tableConverter.convert(table));
		}

		// update
		dto.setUpdate(inputPanelResponse.getUpdate());

		// messages
		dto.setMessages(this.convertMessages(inputPanelResponse.getMessages()));

		// actions
		dto.setActions(this.convertAction(inputPanelResponse.getActions()));

		dto.setDebugInfoType(inputPanelResponse.getDebugInfoType());

		// setup
		Setup2DTOConverter setupConverter = new Setup2DTOConverter();
		// Setup2DTOConverter returns null for a null setup, so no check is needed here.
		dto.setSetup(setupConverter.convert(inputPanelResponse.getSetup()));

		// An empty variables object leaves the DTO's variables unset, just as a null one does;
		// only a non-empty one is wrapped in a VariablesDTO.
		if (inputPanelResponse.getVariables() != null && !inputPanelResponse.getVariables().isEmpty()) {
			VariablesDTO varDto = new VariablesDTO(inputPanelResponse.getVariables());
			dto.setVariables(varDto);
		}

		return dto;
	}

	@Override
	public InputPanelResponse convertBack(InputPanelResponseDTO dto) {

		if (dto == null)
			return null;

		InputPanelResponse inputPanelResponse = new InputPanelResponse();

		// setup response
		InputPanelSetupResponse2DTOConverter inputPanelSetupResponse2DTOConverter = new InputPanelSetupResponse2DTOConverter();
		inputPanelResponse.setSetupResponse(inputPanelSetupResponse2DTOConverter.convertBack(dto.getSetupResponse()));

		// update response
		InputPanelUpdateResponse2DTOConverter inputPanelUpdateResponse2DTOConverter = new InputPanelUpdateResponse2DTOConverter();
		inputPanelResponse.setUpdateResponse(inputPanelUpdateResponse2DTOConverter.convertBack(dto.getUpdateResponse()));

		// input fields
		List<InputField> inputFields = new ArrayList<>();
		InputField2DTOConverter telbetixInputField2DTOConverter = new InputField2DTOConverter();

		List<InputFieldDTO> fieldsDTO = dto.getInputFields();
		// Only a non-null list is mapped, but the model still receives an empty list when the DTO
		// carries none, which mirrors what convert does.
		if (fieldsDTO != null) {
			fieldsDTO.stream().map(fieldDTO -> telbetixInputField2DTOConverter.convertBack(fieldDTO))
					.forEachOrdered(field -> inputFields.add(field));
		}

		inputPanelResponse.setFields(inputFields);

		// table
		TelbetixTableDTO table = dto.getTable();
		if (table != null) {
			TelbetixTable2DTOConverter tableConverter = new TelbetixTable2DTOConverter();
			inputPanelResponse.setTable(tableConverter.convertBack(table));
		}

		// update
		inputPanelResponse.setUpdate(dto.getUpdate());

		// messages
		inputPanelResponse.setMessages(convertMessagesBack(dto.getMessages()));

		// actions
		inputPanelResponse.setActions(convertActionsBack(dto.getActions()));

		inputPanelResponse.setDebugInfoType(dto.getDebugInfoType());

		// setup
		Setup2DTOConverter setupConverter = new Setup2DTOConverter();
		inputPanelResponse.setSetup(setupConverter.convertBack(dto.getSetup()));

		// On the way back only the sch and ssc expression sets are copied, and a TelbetixVariables
		// is created first if the new response has none.
		if (dto.getVariables() != null && !dto.getVariables().isEmpty()) {

			if (inputPanelResponse.getVariables() == null) {
				inputPanelResponse.setVariables(new TelbetixVariables());
			}

			inputPanelResponse.getVariables().setSchExpressions(dto.getVariables().getSchExpressions());
			inputPanelResponse.getVariables().setSscExpressions(dto.getVariables().getSscExpressions());

		}

		return inputPanelResponse;
	}

}
