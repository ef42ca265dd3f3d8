/*
 * Catch-all that turns a RuntimeException into a 500 JSON reply. JAX-RS picks the mapper whose
 * type is the nearest superclass of the thrown exception. So if an exception type with its own
 * mapper extends RuntimeException, that more specific mapper still takes precedence.
 */
package com.telbetix.api.apiservice.httpExceptions;

import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseError;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class RuntimeExceptionMapper implements ExceptionMapper<RuntimeException>{

    private static final Logger LOGGER = LoggerFactory.getLogger(RuntimeExceptionMapper.class);

    public RuntimeExceptionMapper() {}

    @Override
    public Response toResponse(RuntimeException e) {

        LOGGER.error("Exception in RuntimeExceptionMapper", e);

        // A plain RuntimeException has no internal response to read. The operation is therefore
        // empty, and the text is getMessage(), which can be null.
        TelbetixHTTPResponse response = new TelbetixHTTPResponseError(TelbetixHTTPResponse.TelbetixHttpGravity.ERROR,
                "",
                e.getMessage(),
                99,
                Response.Status.INTERNAL_SERVER_ERROR,
                TelbetixHTTPResponse.TelbetixMessageMode.TN);

        return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .type(MediaType.APPLICATION_JSON)
                .entity(response)
                .build();

    }
}
