/*
 * Exposes entity utility routes under services/ for listing available services, introspecting an
 * entity type, building a schema for one keyed entity and searching by text. Each route forwards
 * to the TelbetixApiEntityUtilities instance chosen by version. Routes with a {version} segment
 * use EntityUtilitiesResourceSelector.valueOf(version), and the duplicated routes without it use
 * latestVersion. Every route except availableServices fills a missing connector-name header with
 * defaultConnectorName before resolving the connector.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.filters.TelbetixApiRest;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("services")/* @formatter:off */
public class EntityUtilitiesService extends TelbetixApi {

	/**
	 * This route needs no connector, so it reads no connector-name header at all.
	 */
	@Path("/{version}/entity-utilities/availableServices")
	@GET
	@TelbetixApiRest
	public Response availableServices(@PathParam("version") String version) {

		return EntityUtilitiesResourceSelector.valueOf(version).getImpl().
				availableServices();

	}

	@Path("/{version}/entity-utilities/{entity-type}/introspect")
	@GET
	@TelbetixApiRest
	public Response entityIntrospect(@PathParam("version") String version,
			@HeaderParam("connector-name") String aConnectorName, @PathParam("entity-type") String aEntityType) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityUtilitiesResourceSelector.valueOf(version).getImpl().
				entityIntrospect(getConnector(aConnectorName), aEntityType);

	}

	/**
	 * The unannotated settings parameter receives the request body as a String and is forwarded
	 * with the entity type and key.
	 */
	@Path("/{version}/entity-utilities/{entity-type}/{key-field}/schema")
	@POST
	@TelbetixApiRest
	public Response entitySchema(@PathParam("version") String version,
			@HeaderParam("connector-name") String aConnectorName, @PathParam("entity-type") String aEntityType,
			@PathParam("key-field") String aKeys, String settings) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityUtilitiesResourceSelector.valueOf(version).getImpl().
				entitySchema(getConnector(aConnectorName), aEntityType, aKeys, settings);

	}

	/**
	 * This route sits directly under the version segment, outside entity-utilities, so its path is
	 * services/v1/searchbytext; a missing text query parameter reaches the implementation as null.
	 */
	@Path("/{version}/searchbytext")
	@GET
	@TelbetixApiRest
	public Response searchbytext(@PathParam("version") String version,
			@HeaderParam("connector-name") String aConnectorName, @QueryParam("text") String textSearch) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityUtilitiesResourceSelector.valueOf(version).getImpl().
				searchbytext(getConnector(aConnectorName), textSearch);

	}

	/**
	 * Unversioned routes look up latestVersion on every call, so renaming that constant without a
	 * matching enum constant makes each of them throw IllegalArgumentException.
	 */
	@Path("/entity-utilities/availableServices")
	@GET
	@TelbetixApiRest
	public Response availableServices() {

		return EntityUtilitiesResourceSelector.valueOf(latestVersion).getImpl().
				availableServices();

	}

	@Path("/entity-utilities/{entity-type}/introspect")
	@GET
	@TelbetixApiRest
	public Response entityIntrospect(@HeaderParam("connector-name") String aConnectorName,
			@PathParam("entity-type") String aEntityType) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityUtilitiesResourceSelector.valueOf(latestVersion).getImpl().
				entityIntrospect(getConnector(aConnectorName), aEntityType);

	}

	@Path("/entity-utilities/{entity-type}/{key-field}/schema")
	@POST
	@TelbetixApiRest
	public Response entitySchema(@HeaderParam("connector-name") String aConnectorName,
			@PathParam("entity-type") String aEntityType, @PathParam("key-field") String aKeys, String settings) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityUtilitiesResourceSelector.valueOf(latestVersion).getImpl().
				entitySchema(getConnector(aConnectorName), aEntityType, aKeys, settings);

	}

	/**
	 * The unversioned form is services/searchbytext, which cannot match the versioned template
	 * because that template needs two segments.
	 */
	@Path("/searchbytext")
	@GET
	@TelbetixApiRest
	public Response searchbytext(@HeaderParam("connector-name") String aConnectorName,
			@QueryParam("text") String textSearch) {

		if (aConnectorName == null)
			aConnectorName = defaultConnectorName;
		return EntityUtilitiesResourceSelector.valueOf(latestVersion).getImpl().
				searchbytext(getConnector(aConnectorName), textSearch);

	}

}
/* @formatter:on */
