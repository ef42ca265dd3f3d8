/*
 * Carries the JAX-RS request and its parsed JSON parameters into a pre-transformer. The request is
 * set at construction; the parameters stay null until setJsonObjectParameters is called, so
 * readers must handle a missing body.
 */
package com.telbetix.api.apiservice.models.actions.pre;

import javax.ws.rs.container.ContainerRequestContext;

import org.json.JSONObject;

public class PreTransformerContext {

    private ContainerRequestContext request = null;
    private JSONObject jsonObjectParameters = null;

    public PreTransformerContext(ContainerRequestContext request) {
        this.request = request;
    }

    public ContainerRequestContext getRequest() {
        return request;
    }

    public void setRequest(ContainerRequestContext request) {
        this.request = request;
    }

    public JSONObject getJsonObjectParameters() {
        return jsonObjectParameters;
    }

    public void setJsonObjectParameters(JSONObject jsonObjectParameters) {
        this.jsonObjectParameters = jsonObjectParameters;
    }
}
