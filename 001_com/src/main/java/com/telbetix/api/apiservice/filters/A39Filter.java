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

/**
 * A Container Request Filter that checks the Authorization header against the
 * keys configured for the connector (property "&lt;connector&gt;.a39Key", separated by "|").
 * <br><br>
 * If no key is configured, the request is allowed;
 * otherwise, it is allowed only when the header matches one of the keys.
 */
@Provider
@Priority(Priorities.AUTHENTICATION)
@A39
public class A39Filter implements ContainerRequestFilter {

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
            // Any exception before this assignment completes leaves _key empty, so the reply says
            // the endpoint is not accessible rather than unauthorized.
            _key = TelbetixApiProperties.getInstance(connectorName).getProperty(connectorName + ".a39Key").trim();
            //Effettuo controllo per abilitare/disabilitare la sicurezza
            validateToken(authorizationHeader, _key);
        }catch(Exception e){
            if (_key.isEmpty()){
                requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                        .entity("{\"Error\" : \"A39 endpoint not accessible\"}").build());
            }else{
                requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                        .entity("{\"Error\" : \"Unauthorized to access A39\"}").build());
            }

        }

    }

    private void validateToken(String token, String _key) throws NotAuthorizedException {

        String[] splittedKey = _key.split("\\|");
        // split never returns null and turns "" into one empty entry, which is the public case
        // below. A key made only of separators, such as "||", splits to no entries and rejects
        // every request.
        if(splittedKey == null || splittedKey.length == 0){
            throw new NotAuthorizedException(_message);
        }else if(splittedKey.length == 1 && splittedKey[0].equals("")){
            //Nessuna key passata, api pubblica
        }else if(!Arrays.asList(splittedKey).contains(token)){
            throw new NotAuthorizedException(_message);
        }
    }

}
