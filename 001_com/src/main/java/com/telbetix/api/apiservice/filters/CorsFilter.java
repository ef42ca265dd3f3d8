package com.telbetix.api.apiservice.filters;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

/**
 * Adds the CORS headers to every response, so that browser clients of other origins can call the
 * API with the connector-name and Authorization headers.
 */
@Provider
public class CorsFilter implements ContainerResponseFilter {

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        MultivaluedMap<String, Object> headers = responseContext.getHeaders();
        // The header is added, not replaced, so a value a resource already set stays beside this
        // one.
        headers.add("Access-Control-Allow-Origin", "*");
        // connector-name must stay listed, or browsers refuse to send that header from another
        // origin.
        headers.add("Access-Control-Allow-Headers", "origin, content-type, accept, authorization, connector-name");
        headers.add("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");
    }
}
