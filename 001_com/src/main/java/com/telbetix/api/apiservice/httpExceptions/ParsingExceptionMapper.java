/*
 * Maps ParsingException to a 400 JSON reply, treating it as an error in the request. It logs the
 * exception and fills the error body from the operation and message text of the exception's
 * internal response. That body is returned with BAD_REQUEST.
 */
package com.telbetix.api.apiservice.httpExceptions;

import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseError;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class ParsingExceptionMapper implements ExceptionMapper<ParsingException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ParsingExceptionMapper.class);

    public ParsingExceptionMapper() {}

    @Override
    public Response toResponse(ParsingException e) {

        LOGGER.error("Exception in PayloadParseExceptionMapper", e);

        // Error bodies use gravity ERROR and code 99. The success replies in
        // TelbetixApiEntityManagement use INFO and code 50.
        TelbetixHTTPResponse response = new TelbetixHTTPResponseError(TelbetixHTTPResponse.TelbetixHttpGravity.ERROR,
                e.getTelbetixInternalResponse().getOperation(),
                e.getTelbetixInternalResponse().getMessage().getText(),
                99,
                Response.Status.BAD_REQUEST,
                TelbetixHTTPResponse.TelbetixMessageMode.TN);

        return Response.status(Response.Status.BAD_REQUEST)
                .type(MediaType.APPLICATION_JSON)
                .entity(response)
                .build();
    }

}
