/*
 * Turns a NotFoundException into a 404 response whose body is a JSON TelbetixHTTPResponseError.
 * The operation and message text are read from the exception's TelbetixInternalResponse, so that
 * response must carry both, and the exception is logged with its stack trace before the body is
 * built.
 */
package com.telbetix.api.apiservice.httpExceptions;

import com.telbetix.api.apiservice.models.exceptions.NotFoundException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseError;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps NotFoundException to a 404 JSON error built the same way as the other mappers.
 */
@Provider
public class NotFoundExceptionMapper implements ExceptionMapper<NotFoundException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotFoundExceptionMapper.class);

    public NotFoundExceptionMapper() {}

    @Override
    public Response toResponse(NotFoundException e) {

        // Logged at error level, so each lookup miss also leaves its stack trace in the log.
        LOGGER.error("Exception in NotFoundExceptionMapper", e);

        TelbetixHTTPResponse response = new TelbetixHTTPResponseError(TelbetixHTTPResponse.TelbetixHttpGravity.ERROR,
                e.getTelbetixInternalResponse().getOperation(),
                e.getTelbetixInternalResponse().getMessage().getText(),
                99,
                Response.Status.NOT_FOUND,
                TelbetixHTTPResponse.TelbetixMessageMode.TN);

        // The 404 is set both inside the error body and on the Response itself, and the body is
        // declared as JSON.
        return Response.status(Response.Status.NOT_FOUND)
                .type(MediaType.APPLICATION_JSON)
                .entity(response)
                .build();

    }

}
