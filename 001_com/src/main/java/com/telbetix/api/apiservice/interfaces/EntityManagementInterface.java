/*
 * Contract for entity management on the backend: a filtered list query, a lookup by keys, and
 * create, update and delete. Each operation takes the backend connector and an entity type, and
 * returns a finished JAX-RS Response.
 */
package com.telbetix.api.apiservice.interfaces;

import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;

import javax.ws.rs.core.Response;

public interface EntityManagementInterface {

    public Response entityManagement(TelbetixApiConnector connector, String aEntityType, String aWhere, String aSelect);

    public Response entityManagementById(TelbetixApiConnector connector, String aEntityType, String aKeys, String aSelect);

    public Response entityManagementPost(TelbetixApiConnector connector, String aEntityType, String aItem);

    public Response entityManagementPut(TelbetixApiConnector connector, String aEntityType, String aItem, String aKeys);

    public Response entityManagementDelete(TelbetixApiConnector connector, String aEntityType, String aKeys);

}
