/*
 * Copies raw data and its messages to a DTO and back, with messages going through the base class's
 * message converters. Neither direction checks for null, so a null argument throws
 * NullPointerException.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.raw.RawDataDTO;

import it.zenviro.transformer.RawData;

public class RawData2DTOConverter extends Telbetix2DTODataStructureConverter<RawData, RawDataDTO> {

	@Override
	public RawDataDTO convert(RawData data) {
		RawDataDTO dto = new RawDataDTO();
		dto.setData(data.getData());
		dto.setMessages(convertMessages(data.getMessages()));
		return dto;
	}

	@Override
	public RawData convertBack(RawDataDTO dto) {
		RawData data = new RawData();
		data.setData(dto.getData());
		data.setMessages(convertMessagesBack(dto.getMessages()));
		return data;
	}
}
