/*
 * Models an API entity by its code and alias, with the HTTP methods it accepts and the fields it
 * exposes. Both constructors store their arguments and then call commonContructor. That method
 * fills the method list with GET, POST, PUT, DELETE and OPTIONS and loads the fields from a JSON
 * file found from the alias. Any failure while loading reaches the caller as a ParsingException
 * thrown from the constructor.
 */
package com.telbetix.api.apiservice.models.apiEntities;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class APIEntity {
	private String entityCode;
	private String entityAlias;
	private String entityParametro;
	private List<String> allowedHttpMethods;
	private List<APIEntityField> apiEntityFields;

	public APIEntity(String entityCode) {
		this.entityCode = entityCode;
		commonContructor();
	}

	public APIEntity(String entityCode, String entityText, String entityParametro) {
		this.entityCode = entityCode;
		this.entityAlias = entityText;
		setEntityParametro(entityParametro);

		// The alias is assigned before this call because initEntityFields uses it to locate the
		// file; the one-argument constructor reaches this point with a null alias.
		commonContructor();
	}

	private void commonContructor() {
		// The lists must exist before initEntityFields runs, since it appends to apiEntityFields.
		setApiEntityFields(new ArrayList<APIEntityField>());
		setAllowedHttpMethods(new ArrayList<String>());

		getAllowedHttpMethods().add(TelbetixApiConfig.AllowedMethods.GET.toString());
		getAllowedHttpMethods().add(TelbetixApiConfig.AllowedMethods.POST.toString());
		getAllowedHttpMethods().add(TelbetixApiConfig.AllowedMethods.PUT.toString());
		getAllowedHttpMethods().add(TelbetixApiConfig.AllowedMethods.DELETE.toString());
		getAllowedHttpMethods().add(TelbetixApiConfig.AllowedMethods.OPTIONS.toString());

		initEntityFields();
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getEntityAlias() {
		return entityAlias;
	}

	public void setEntityAlias(String entityText) {
		this.entityAlias = entityText;
	}

	public List<String> getAllowedHttpMethods() {
		return allowedHttpMethods;
	}

	public void setAllowedHttpMethods(List<String> allowedServices) {
		this.allowedHttpMethods = allowedServices;
	}

	public List<APIEntityField> getApiEntityFields() {
		return apiEntityFields;
	}

	public void setApiEntityFields(List<APIEntityField> apiEntityFields) {
		this.apiEntityFields = apiEntityFields;
	}

	private void setEntityParametro(String entityParametro) {
		this.entityParametro = entityParametro;
	}

	private void initEntityFields() {
		try {
			String filePath = TelbetixApiConfig.getFilePath(this.entityAlias);
			File entityFile = new File(filePath);
			// When the file is absent the entity keeps an empty field list and no error is raised.
			if (entityFile.exists() == true) {
				String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());
				JSONObject contentJson = ConversionUtils.stringToJson(content);

				JSONObject properties = (JSONObject) contentJson.get("properties");

				Iterator<String> keys = properties.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Entries whose value is not a JSON object are skipped; for example {"id":
					// {"alias": "Id"}, "n": 3} yields a single field with code "id" and alias
					// "Id".
					if (properties.get(key) instanceof JSONObject) {
						JSONObject field = (JSONObject) properties.get(key);
						String fieldCode = key;
						String fieldAlias = field.getString("alias");
						apiEntityFields.add(new APIEntityField(fieldCode, fieldAlias));
					}
				}
			}

		} catch (Exception e) {
			// A missing "properties" key or "alias" member, an unreadable file or malformed JSON
			// all end here, reported with the underlying message.
			String msg = "initEntityFields: error -> " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}
	}
}
