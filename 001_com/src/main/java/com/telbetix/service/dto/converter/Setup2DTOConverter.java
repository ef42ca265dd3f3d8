/*
 * Converts a setup to its DTO and back. The scalar properties are copied, and the two maps keyed
 * by SetupKey become maps keyed by string, then are restored on the way back. Null maps to null.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.SetupDTO;

import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Setup2DTOConverter {

	public SetupDTO convert(Setup setup) {

		if (setup == null)
			return null;

		SetupDTO dto = new SetupDTO();

		dto.setContext(setup.getContext());
		dto.setIsUsersSetupDisabled(setup.getIsUsersSetupDisabled());
		dto.setTitle(setup.getTitle());
		dto.setType(setup.getType());

		if (setup.getSetupAsXML() != null) {
			Map<String, String> hm = new HashMap<>();
			// Keys are stored as toString() text; convertBack parses them again with
			// SetupKey.valueOf, so each key written here must be text that valueOf accepts.
			setup.getSetupAsXML().keySet().stream().forEach(k -> hm.put(k.toString(), setup.getSetupAsXML().get(k)));

			dto.setSetupAsXML(hm);
		}

		if (setup.getAllSetupEntries() != null) {

			Map<String, List<SetupEntry>> hm = new HashMap<>();
			// The entry list for each key is fetched with getAllSetupEntries(k) rather than read
			// from the map value, and the lists themselves are passed through without conversion.
			setup.getAllSetupEntries().keySet().stream()
					.forEach(k -> hm.put(k.toString(), setup.getAllSetupEntries(k)));
			dto.setSetupEntriesByComponent(hm);
		}

		return dto;

	}

	public Setup convertBack(SetupDTO setupDto) {

		if (setupDto == null)
			return null;

		Setup setup = new Setup();

		setup.setContext(setupDto.getContext());
		setup.setIsUsersSetupDisabled(setupDto.getIsUsersSetupDisabled());
		setup.setTitle(setupDto.getTitle());
		setup.setType(setupDto.getType());

		if (setupDto.getSetupAsXML() != null) {

			// The reverse mapping sets entries one key at a time through setSetupAsXML and
			// setAllSetupEntries, rather than assigning whole maps.
			setupDto.getSetupAsXML().keySet().stream()
					.forEach(k -> setup.setSetupAsXML(SetupKey.valueOf(k), setupDto.getSetupAsXML().get(k)));
		}

		if (setupDto.getSetupEntriesByComponent() != null) {

			setupDto.getSetupEntriesByComponent().keySet().stream().forEach(
					k -> setup.setAllSetupEntries(SetupKey.valueOf(k), setupDto.getSetupEntriesByComponent().get(k)));
		}

		return setup;
	}
}
