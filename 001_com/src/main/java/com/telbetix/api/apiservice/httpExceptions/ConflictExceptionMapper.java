/*
 * Maps ConflictException to a 409 JSON reply. It logs the exception first, then builds the error
 * body from the operation and message text held in the exception's internal response.
 */
package com.telbetix.api.apiservice.httpExceptions;

import com.telbetix.api.apiservice.models.exceptions.ConflictException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseError;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConflictExceptionMapper implements ExceptionMapper<ConflictException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotFoundExceptionMapper.class);

    public ConflictExceptionMapper() {}

    @Override
    public Response toResponse(ConflictException e) {

        LOGGER.error("Exception in NotFoundExceptionMapper", e);

        TelbetixHTTPResponse response = new TelbetixHTTPResponseError(TelbetixHTTPResponse.TelbetixHttpGravity.ERROR,
                e.getTelbetixInternalResponse().getOperation(),
                e.getTelbetixInternalResponse().getMessage().getText(),
                99,
                Response.Status.CONFLICT,
                TelbetixHTTPResponse.TelbetixMessageMode.TN);

        // The status given to the builder matches the CONFLICT passed into the body, so the HTTP
        // status and the reported status agree. TelbetixApiEntityManagement raises this exception
        // whenever a write does not report success.
        return Response.status(Response.Status.CONFLICT).type(MediaType.APPLICATION_JSON).entity(response).build();

    }

}
