package com.telbetix.api.apiservice.interfaces;

import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Response;

/**
 * Contract for listing, describing, running and reloading API actions; every call receives the
 * connector that owns the action set.
 */
public interface ActionManagementInterface {

    /**
     * Return al the API actions without their parameters.
     * @param baseHttpServlet
     * @return
     */
    Response actions(TelbetixApiConnector baseHttpServlet);

    /**
     * Return all defined API actions including parameters
     * @param baseHttpServlet
     * @param alias
     * @return
     */
    Response availableActions(TelbetixApiConnector baseHttpServlet, String alias);

    /**
     * Run defined API action
     * @param request
     * @param baseHttpServlet
     * @return
     */
    Response runAction(ContainerRequestContext request, TelbetixApiConnector baseHttpServlet);

    /**
     * Reload action list
     * @param baseHttpServlet
     * @return
     */
    Response reloadActions(TelbetixApiConnector baseHttpServlet);
}
