package com.telbetix.api.apiservice;

import io.swagger.v3.jaxrs2.integration.resources.OpenApiResource;

import java.util.Collections;

import javax.ws.rs.Path;

/**
 * Serves the OpenAPI description of the service's resources, built by swagger from their
 * annotations, as /api/openapi.json or /api/openapi.yaml.
 */
@Path("/openapi.{type:json|yaml}")
public class OpenAPI extends OpenApiResource {

	public OpenAPI() {
		// The package comes from the class itself, so renaming the package keeps the scanned
		// resources in step.
		setResourcePackages(Collections.singleton(OpenAPI.class.getPackage().getName()));
	}
}
