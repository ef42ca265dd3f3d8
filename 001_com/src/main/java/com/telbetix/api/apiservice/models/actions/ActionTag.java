/*
 * Enumerates four action tags, each mapped to a fixed marker string returned by getValue.
 */
package com.telbetix.api.apiservice.models.actions;

public enum ActionTag {
    SEZ("::SEZ"), SUB("::SUB"), MET("::A39.SUBMET"), FUN("::A39.SUBFUN");

    private String value;

    ActionTag(String value) {
	this.value = value;
    }

    public String getValue() {
	return value;
    }
}
