/*
 * Defines the operations every connector exposes: its name, entity list access, entity queries and
 * writes, action loading and execution, aggregation, schema writing, introspection and text
 * search. TelbetixApiBaseConnector supplies the caching getters and setters for the entity and
 * action lists, and implementations such as KokosConnector provide the rest.
 */
package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Common methods of all Telbetix API connectors implement this interface
 */
public interface TelbetixApiConnector {

    public String getConnectorName();
    
    //entity part
    public List<APIEntity> getApiEntities();

    /**
     * Replaces the cached entity list; passing null makes the next getApiEntities call fetch it
     * again.
     */
    public void setApiEntities(List<APIEntity> list);

    /**
     * Fetches the entity list
     */
    public List<APIEntity> fetchEntityList();

    //query entity part
    public TelbetixInternalResponse queryEntityList(String vClass, String vWhere, String vSelect, Boolean getSchema);

    public TelbetixInternalResponse queryEntityById(String vClass, String keys, String vSelect, Boolean getSchema);

    public TelbetixInternalResponse queryEntityWrite(String vClass, Hashtable<String, String> aParameters, String aBody);
    
    public TelbetixInternalResponse queryEntityUpdate(String vClass, String aBody, String keys);

    public TelbetixInternalResponse queryEntityDelete(String vClass, String keys);

    //action part
    public List<Action> fetchActionList();
    
    /**
     * Returns the cached action list and loads it through fetchActionList only when none is
     * cached.
     */
    public List<Action> getActions();

    public void setActions(List<Action> list);

    /**
     * The transformer may be null; KokosConnector applies it only to "RawData" replies.
     */
    public TelbetixInternalResponse executeAction(Action action, TransformerInterfacePost transformer);

    /**
     * Runs the action's function tree through the data aggregator instead of making a single call.
     */
    public TelbetixInternalResponse executeAggregation(Action action);
    
    /**
     * Drops cached actions so that they are loaded again on next access.
     */
    public void reloadActions();


    //repair tool part
    public JSONObject writeEntitySchema(boolean writeJson, boolean overwriteAlias, String entityCode, String aEntityType, String aKeys);


    /**
     * Not every connector supports this; KokosConnector answers with a not-implemented response.
     */
    public TelbetixInternalResponse queryEntityIntrospection(String vClass, Hashtable<String, String> aParameters, String aBody);

    public TelbetixInternalResponse searchbytext(String textSearch);
}
