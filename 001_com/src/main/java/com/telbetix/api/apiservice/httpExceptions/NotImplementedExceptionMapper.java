/*
 * Maps NotImplementedException to a 501 JSON reply. The exception is logged, and its internal
 * response supplies the operation and message text of the error body. The same NOT_IMPLEMENTED
 * status goes both into the body and onto the HTTP reply.
 */
package com.telbetix.api.apiservice.httpExceptions;

import com.telbetix.api.apiservice.models.exceptions.NotImplementedException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseError;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class NotImplementedExceptionMapper implements ExceptionMapper<NotImplementedException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotFoundExceptionMapper.class);

    public NotImplementedExceptionMapper() {}

    @Override
    public Response toResponse(NotImplementedException e) {

        LOGGER.error("Exception in NotImplementedExceptionMapper", e);

        // getTelbetixInternalResponse() and its getMessage() are read without null checks. The
        // exception must therefore carry both, or building the reply throws a NullPointerException
        // inside this mapper.
        TelbetixHTTPResponse response = new TelbetixHTTPResponseError(TelbetixHTTPResponse.TelbetixHttpGravity.ERROR,
                e.getTelbetixInternalResponse().getOperation(),
                e.getTelbetixInternalResponse().getMessage().getText(),
                99,
                Response.Status.NOT_IMPLEMENTED,
                TelbetixHTTPResponse.TelbetixMessageMode.TN);

        return Response.status(Response.Status.NOT_IMPLEMENTED)
                .type(MediaType.APPLICATION_JSON)
                .entity(response)
                .build();

    }

}
