/*
 * Declares the entity operations, each returning a JAX-RS Response: listing available services,
 * introspecting an entity, reading a schema with a limit, and searching by text.
 */
package com.telbetix.api.apiservice.interfaces;

import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;

import javax.ws.rs.core.Response;

public interface EntityUtilitiesInterface {

    Response availableServices();

    Response entityIntrospect(TelbetixApiConnector baseHttpServlet, String entityName);

    Response entitySchema(TelbetixApiConnector baseHttpServlet, String library, String name, String limit);

    Response searchbytext(TelbetixApiConnector baseHttpServlet, String searchString);
}
