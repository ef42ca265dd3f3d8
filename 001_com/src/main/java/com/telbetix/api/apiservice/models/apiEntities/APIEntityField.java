/*
 * Pairs a field's code, the key under the entity file's "properties", with its alias; APIEntity
 * builds these through the two-argument constructor, while the no-argument one leaves both values
 * null.
 */
package com.telbetix.api.apiservice.models.apiEntities;

public class APIEntityField {
	private String entityFieldCode;
	private String entityFieldAlias;

	public String getEntityFieldCode() {
		return entityFieldCode;
	}

	public void setEntityFieldCode(String entityFieldCode) {
		this.entityFieldCode = entityFieldCode;
	}

	public String getEntityFieldAlias() {
		return entityFieldAlias;
	}

	public void setEntityFieldAlias(String entityFieldText) {
		this.entityFieldAlias = entityFieldText;
	}

	public APIEntityField() {

	}

	public APIEntityField(String entityFieldCode, String entityFieldAlias) {
		this.entityFieldCode = entityFieldCode;
		this.entityFieldAlias = entityFieldAlias;
	}
}
