/*
 * Exposes create, read, update and delete routes for entity types under services/, forwarding each
 * request to the TelbetixApiEntityManagement instance chosen by version. Each route fills a
 * missing connector-name header with defaultConnectorName and resolves the connector through the
 * inherited getConnector. It then passes the path, query and body values on unchanged. Routes with
 * a {version} segment look the version up with EntityManagementResourceSelector.valueOf; the
 * second half repeats every route without that segment and uses latestVersion. For example, GET
 * services/v1/entity-management/orders?select=id and GET
 * services/entity-management/orders?select=id make the same call.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.filters.TelbetixApiRest;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("services")/* @formatter:off */
public class EntityManagementService extends TelbetixApi {

	/**
	 * Lists entities of one type; where and select arrive as raw query strings and are null when
	 * the request omits them.
	 */
	@Path("/{version}/entity-management/{entity-type}")
	@GET
	@TelbetixApiRest
	public Response entityManagement(@PathParam("version") String version,
			@HeaderParam("connector-name") String aConnectorName, @PathParam("entity-type") String aEntityType,
			@QueryParam("where") String aWhere, @QueryParam("select") String aSelect) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		// An unknown version name throws IllegalArgumentException from valueOf, and a connector
		// name outside telbetix, ditech and kokos hands the implementation a null connector.
		return EntityManagementResourceSelector.valueOf(version).getImpl().
				entityManagement(getConnector(aConnectorName), aEntityType, aWhere, aSelect);

	}

	/**
	 * The {key-field} segment reaches the implementation as a single decoded string, alongside the
	 * optional select query value.
	 */
	@Path("/{version}/entity-management/{entity-type}/{key-field}")
	@GET
	@TelbetixApiRest
	public Response entityManagementById(@PathParam("version") String version,
			@HeaderParam("connector-name") String aConnectorName, @PathParam("entity-type") String aEntityType,
			@PathParam("key-field") String aKeys, @QueryParam("select") String aSelect) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityManagementResourceSelector.valueOf(version).getImpl().
				entityManagementById(getConnector(aConnectorName), aEntityType, aKeys, aSelect);
	}

	/**
	 * The unannotated aItem parameter is the entity parameter, so it receives the whole request
	 * body as a String.
	 */
	@Path("/{version}/entity-management/{entity-type}")
	@POST
	@TelbetixApiRest
	public Response entityManagementPost(@PathParam("version") String version,
			@HeaderParam("connector-name") String aConnectorName, @PathParam("entity-type") String aEntityType,
			String aItem) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityManagementResourceSelector.valueOf(version).getImpl().
				entityManagementPost(getConnector(aConnectorName), aEntityType, aItem);

	}

	/**
	 * The body comes before the key both in this signature and in the delegated call; since both
	 * are Strings, swapping their order would silently pass the body as the key.
	 */
	@Path("/{version}/entity-management/{entity-type}/{key-field}")
	@PUT
	@TelbetixApiRest
	public Response entityManagementPut(@PathParam("version") String version,
			@HeaderParam("connector-name") String aConnectorName, @PathParam("entity-type") String aEntityType,
			String aItem, @PathParam("key-field") String aKeys) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityManagementResourceSelector.valueOf(version).getImpl().
				entityManagementPut(getConnector(aConnectorName), aEntityType, aItem, aKeys);

	}

	/**
	 * Deletion takes no body; the entity type and the {key-field} segment identify the target.
	 */
	@Path("/{version}/entity-management/{entity-type}/{key-field}")
	@DELETE
	@TelbetixApiRest
	public Response entityManagementDelete(@PathParam("version") String version,
			@HeaderParam("connector-name") String aConnectorName, @PathParam("entity-type") String aEntityType,
			@PathParam("key-field") String aKeys) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityManagementResourceSelector.valueOf(version).getImpl().
				entityManagementDelete(getConnector(aConnectorName), aEntityType, aKeys);

	}

	// Default latest version

	@Path("/entity-management/{entity-type}")
	@GET
	@TelbetixApiRest
	public Response entityManagement(@HeaderParam("connector-name") String aConnectorName,
			@PathParam("entity-type") String aEntityType, @QueryParam("where") String aWhere,
			@QueryParam("select") String aSelect) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		// latestVersion is "v1", so this route reaches the same instance as
		// services/v1/entity-management/{entity-type}.
		return EntityManagementResourceSelector.valueOf(latestVersion).getImpl().
				entityManagement(getConnector(aConnectorName), aEntityType, aWhere, aSelect);

	}

	/**
	 * A path such as services/entity-management/orders/17 matches this template and not the
	 * versioned list route, because that route needs the literal entity-management as its second
	 * segment.
	 */
	@Path("/entity-management/{entity-type}/{key-field}")
	@GET
	@TelbetixApiRest
	public Response entityManagementById(@HeaderParam("connector-name") String aConnectorName,
			@PathParam("entity-type") String aEntityType, @PathParam("key-field") String aKeys,
			@QueryParam("select") String aSelect) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityManagementResourceSelector.valueOf(latestVersion).getImpl().
				entityManagementById(getConnector(aConnectorName), aEntityType, aKeys, aSelect);

	}

	@Path("/entity-management/{entity-type}")
	@POST
	@TelbetixApiRest
	public Response entityManagementPost(@HeaderParam("connector-name") String aConnectorName,
			@PathParam("entity-type") String aEntityType, String aItem) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityManagementResourceSelector.valueOf(latestVersion).getImpl().
				entityManagementPost(getConnector(aConnectorName), aEntityType, aItem);

	}

	@Path("/entity-management/{entity-type}/{key-field}")
	@PUT
	@TelbetixApiRest
	public Response entityManagementPut(@HeaderParam("connector-name") String aConnectorName,
			@PathParam("entity-type") String aEntityType, String aItem, @PathParam("key-field") String aKeys) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityManagementResourceSelector.valueOf(latestVersion).getImpl().
				entityManagementPut(getConnector(aConnectorName), aEntityType, aItem, aKeys);

	}

	@Path("/entity-management/{entity-type}/{key-field}")
	@DELETE
	@TelbetixApiRest
	public Response entityManagementDelete(@HeaderParam("connector-name") String aConnectorName,
			@PathParam("entity-type") String aEntityType, @PathParam("key-field") String aKeys) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityManagementResourceSelector.valueOf(latestVersion).getImpl().
				entityManagementDelete(getConnector(aConnectorName), aEntityType, aKeys);

	}

}
/* @formatter:on */
