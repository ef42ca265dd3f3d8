/*
 * Guards endpoints bound to the TelbetixApiRest annotation. The connector name comes from the
 * "connector-name" header, or is "telbetix" when the header is absent. That connector's
 * "restApiKey" property is a list separated by "|", and the Authorization header must equal one
 * entry exactly. Any failure in the try block aborts the request with 401, and the body depends on
 * whether a key was read.
 */
package com.telbetix.api.apiservice.filters;

import com.telbetix.api.apiservice.configurations.TelbetixApiProperties;

import java.io.IOException;
import java.util.Arrays;

import javax.annotation.Priority;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(Priorities.AUTHENTICATION)
@TelbetixApiRest
public class TelbetixApiRestFilter implements ContainerRequestFilter {

    /**
     * Used only as the exception message; the 401 bodies below do not include it.
     */
    private String _message = "Authorization is required";
    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // one instance filters every request, so the keys and the connector stay in locals
        String _key = "";
        try {
            // verify if connector name request header
            String connectorName = requestContext.getHeaderString("connector-name");
            if (connectorName == null) {
                connectorName = "telbetix";
            }
            String authorizationHeader = requestContext.getHeaderString("Authorization");
            // Only the whole value is trimmed, so in "a | b" the entries are "a " and " b". If
            // reading the key throws, _key stays empty and the reply says the endpoint is not
            // accessible.
            _key = TelbetixApiProperties.getInstance(connectorName).getProperty(connectorName + ".restApiKey").trim();

            // A request without the header is refused even when keys are configured.
            if (authorizationHeader == null) {
                throw new NotAuthorizedException(_message);
            }

            //Effettuo controllo per abilitare/disabilitare la sicurezza
            validateToken(authorizationHeader, _key);

        }catch(Exception e){
            // An empty key means the endpoint is closed; a non-empty key means the header did not
            // match.
            if ("".equals(_key)){
                requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                        .entity("{\"Error\" : \"Telbetix Rest API endpoint not accessible\"}").build());
            }else{
                requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                        .entity("{\"Error\" : \"Unauthorized to access Telbetix Rest API\"}").build());
            }
        }

    }

    private void validateToken(String authorizationHeader, String _key) throws Exception {
        String[] splittedKey = _key.split("\\|");
        // an empty key closes the endpoint: its one empty entry must not match an empty header
        if(_key.isEmpty() || splittedKey == null || splittedKey.length == 0){
            throw new NotAuthorizedException(_message);
        }else if(!Arrays.asList(splittedKey).contains(authorizationHeader)){
            throw new NotAuthorizedException(_message);
        }
    }

}
