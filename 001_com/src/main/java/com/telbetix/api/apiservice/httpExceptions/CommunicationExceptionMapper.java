/*
 * Turns a CommunicationException into an HTTP 500 JSON reply. It logs the exception with its stack
 * trace and copies the operation and message text from the exception's internal response into an
 * error body. It then sends that body with the same status it records inside it.
 */
package com.telbetix.api.apiservice.httpExceptions;

import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseError;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class CommunicationExceptionMapper implements ExceptionMapper<CommunicationException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationExceptionMapper.class);

    public CommunicationExceptionMapper() {}

    @Override
    public Response toResponse(CommunicationException e) {

        LOGGER.error("Exception in CommunicationExceptionMapper", e);

        // Code 99 and the TN mode are fixed values shared by every mapper here. Only the status
        // differs between them.
        TelbetixHTTPResponse response = new TelbetixHTTPResponseError(TelbetixHTTPResponse.TelbetixHttpGravity.ERROR,
                e.getTelbetixInternalResponse().getOperation(),
                e.getTelbetixInternalResponse().getMessage().getText(),
                99,
                Response.Status.INTERNAL_SERVER_ERROR,
                TelbetixHTTPResponse.TelbetixMessageMode.TN);

        return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .type(MediaType.APPLICATION_JSON)
                .entity(response)
                .build();

    }
}
