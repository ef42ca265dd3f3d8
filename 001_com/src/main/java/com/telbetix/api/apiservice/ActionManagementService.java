/*
 * Exposes action-management REST routes under services/. Each route resolves a connector from the
 * connector-name header and delegates to the matching version's TelbetixApiActionManagement
 * instance. A missing header falls back to defaultConnectorName ("telbetix"), and the inherited
 * getConnector turns the name into one of the injected connectors. Routes with a {version} segment
 * pass it to ActionManagementResourceSelector.valueOf, while routes without one use latestVersion.
 * So GET services/v1/action-management/actions and GET services/action-management/actions reach
 * the same instance. Every route is marked @A39.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.filters.A39;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

@Path("services")/* @formatter:off */
public class ActionManagementService extends TelbetixApi {
	
	@Path("/{version}/action-management/actions")
    @GET
	@A39
    public Response actions(@PathParam("version") String version,
    						@HeaderParam("connector-name") String aConnectorName) {
    	
    	// A request without the header is served by the telbetix connector; a header naming
    	// anything other than telbetix, ditech or kokos hands the implementation a null connector.
    	if(aConnectorName == null) aConnectorName = defaultConnectorName;
		getConnector(aConnectorName);

    	// Enum.valueOf is exact and case-sensitive: a version segment of "V1" or "v2" throws
    	// IllegalArgumentException before any implementation code runs.
    	return ActionManagementResourceSelector.valueOf(version).getImpl().
    							actions(getConnector(aConnectorName));
    	
    	
    }
	
	@Path("/{version}/action-management/action/{key-field}")
    @GET
	@A39
    public Response availableActions(@PathParam("version") String version,
    							@HeaderParam("connector-name") String aConnectorName,
    							@PathParam("key-field") String aKeys) {    	
    	if(aConnectorName == null) aConnectorName = defaultConnectorName;
		return ActionManagementResourceSelector.valueOf(version).getImpl().
    							availableActions(getConnector(aConnectorName), aKeys);
	}
	
	/**
	 * The {key-field} segment is not bound to a parameter here; the whole request context is
	 * handed on instead, so its URI, headers and body travel with it.
	 */
	@Path("/{version}/action-management/runAction/{key-field}")
    @POST
	@A39
    public Response runAction(@PathParam("version") String version,
    						  @Context ContainerRequestContext requestContext ) {
    	// JAX-RS treats this headers map as case-insensitive, and getFirst takes only the first
    	// value when the header is repeated.
    	MultivaluedMap<String, String> headersMap = requestContext.getHeaders();
    	String aConnectorName = headersMap.getFirst("connector-name");
		if(aConnectorName == null) aConnectorName = defaultConnectorName;
    	return ActionManagementResourceSelector.valueOf(version).getImpl().
    							runAction(requestContext, getConnector(aConnectorName));    	
	}
	
	@Path("/{version}/action-management/reloadActions")
    @GET
	@A39
    public Response reloadActions(@PathParam("version") String version,
    						@HeaderParam("connector-name") String aConnectorName) {
    	 
    	if(aConnectorName == null) aConnectorName = defaultConnectorName;

    	return ActionManagementResourceSelector.valueOf(version).getImpl().
    							reloadActions(getConnector(aConnectorName));
    	
    	
    }
    
    //// Default latest version
	
	@Path("/action-management/actions")
    @GET
	@A39
    public Response actions(@HeaderParam("connector-name") String aConnectorName) {
    	
    	if(aConnectorName == null) aConnectorName = defaultConnectorName;
		getConnector(aConnectorName);

    	// latestVersion is "v1", so these unversioned routes share the instances of the versioned
    	// ones.
    	return ActionManagementResourceSelector.valueOf(latestVersion).getImpl().
    							actions(getConnector(aConnectorName));
    	
    	
    }
	
	@Path("/action-management/action/{key-field}")
    @GET
	@A39
    public Response availableActions(@HeaderParam("connector-name") String aConnectorName,
    							@PathParam("key-field") String aKeys) {    	
    	if(aConnectorName == null) aConnectorName = defaultConnectorName;
		return ActionManagementResourceSelector.valueOf(latestVersion).getImpl().
    							availableActions(getConnector(aConnectorName), aKeys);
	}
	
	@Path("/action-management/runAction/{key-field}")
    @POST
	@A39
    public Response runAction(@Context ContainerRequestContext requestContext ) {
    	MultivaluedMap<String, String> headersMap = requestContext.getHeaders();
    	String aConnectorName = headersMap.getFirst("connector-name");
		if(aConnectorName == null) aConnectorName = defaultConnectorName;

    	return ActionManagementResourceSelector.valueOf(latestVersion).getImpl().
    							runAction(requestContext, getConnector(aConnectorName));    	
	}
	
	@Path("/action-management/reloadActions")
    @GET
	@A39
    public Response reloadActions(@HeaderParam("connector-name") String aConnectorName) {
    	 
    	if(aConnectorName == null) aConnectorName = defaultConnectorName;

    	return ActionManagementResourceSelector.valueOf(latestVersion).getImpl().
    							reloadActions(getConnector(aConnectorName));
    	
    	
    }
    
}/* @formatter:on */
