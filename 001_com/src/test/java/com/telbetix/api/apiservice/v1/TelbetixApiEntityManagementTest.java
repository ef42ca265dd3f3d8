/*
 * Checks that the entity write routes answer 200 or throw ConflictException depending on the Fld
 * text that the connector returns. answering builds the connector as a JDK dynamic proxy. Its
 * getApiEntities returns one entity mapped to customers, and every other method returns the same
 * 200 response, whose JSON nests the Fld under UiTelbetix, Righe and Riga.
 */
package com.telbetix.api.apiservice.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbetix.api.apiservice.TestHome;
import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.exceptions.ConflictException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.lang.reflect.Proxy;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TelbetixApiEntityManagementTest {

    /** A connector whose writes answer the given Fld, as the business system's UiTelbetix/Righe/Riga does. */
    private static TelbetixApiConnector answering(String fld) {
        TestHome.init();
        TelbetixInternalResponse written = new TelbetixInternalResponse();
        written.setJsonResponse(new JSONObject().put("UiTelbetix", new JSONObject().put("Righe",
                new JSONObject().put("Riga", new JSONObject().put("Fld", fld)))));
        written.setStatus(200);
        List<APIEntity> entities = List.of(new APIEntity("CNCLI", "customers", "CNCLI"));
        // Any method other than getApiEntities returns written, so calling a method whose return
        // type cannot hold a TelbetixInternalResponse would fail with ClassCastException; this
        // connector suits only resources that call getApiEntities and response-returning methods.
        return (TelbetixApiConnector) Proxy.newProxyInstance(TelbetixApiConnector.class.getClassLoader(),
                new Class<?>[] {TelbetixApiConnector.class},
                (proxy, method, args) -> method.getName().equals("getApiEntities") ? entities : written);
    }

    @Test
    void writesSucceedOnlyWhenTheFirstFieldOfTheAnswerSaysSuccess() {
        TelbetixApiEntityManagement resource = new TelbetixApiEntityManagement();
        // Traced cases: *SUCCESS|created and OK*SUCCESS give 200, while *ERROR|*SUCCESS and an
        // empty Fld throw, so *SUCCESS that appears only after the | does not count.
        assertEquals(200, resource.entityManagementPost(answering("*SUCCESS|created"), "customers", "{}").getStatus());
        assertEquals(200, resource.entityManagementPut(answering("OK*SUCCESS"), "customers", "{}", "C1").getStatus());
        assertThrows(ConflictException.class, () -> resource.entityManagementPost(answering("*ERROR|*SUCCESS"), "customers", "{}"));
        assertThrows(ConflictException.class, () -> resource.entityManagementDelete(answering(""), "customers", "C1"));
    }
}
