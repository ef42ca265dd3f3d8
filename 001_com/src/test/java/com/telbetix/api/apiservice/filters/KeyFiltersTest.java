/*
 * Drives A39Filter and TelbetixApiRestFilter with a ContainerRequestContext built as a dynamic
 * proxy. The proxy serves the connector-name and Authorization headers from a map and records the
 * response passed to abortWith. The keys come from the settings TestHome writes, where ditech's
 * restApiKey is empty. The last test runs a second request through the same filter instance while
 * the first one reads its Authorization header, so each must still be checked against its own
 * connector's keys.
 */
package com.telbetix.api.apiservice.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telbetix.api.apiservice.TestHome;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Authorization checks of the two filters, against the keys of the shipped settings. */
class KeyFiltersTest {

    @BeforeAll
    static void settings() {
        TestHome.init();
    }

    /** The response the filter aborts the request with, or null where it lets the request through. */
    private static Response filter(ContainerRequestFilter filter, String connector, String authorization) throws Exception {
        return filter(filter, connector, authorization, null);
    }

    /** As above, with during called while the filter reads the Authorization header, as another thread's request would be. */
    private static Response filter(ContainerRequestFilter filter, String connector, String authorization, Callable<?> during)
            throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("connector-name", connector);
        headers.put("Authorization", authorization);
        // A one-element array, because the lambda can only write through an effectively final
        // variable. It stays null when the filter never aborts.
        Response[] aborted = new Response[1];
        ContainerRequestContext request = (ContainerRequestContext) Proxy.newProxyInstance(KeyFiltersTest.class.getClassLoader(),
                new Class<?>[] {ContainerRequestContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("abortWith")) {
                        aborted[0] = (Response) args[0];
                    }
                    // The nested request runs just as this request's Authorization header is asked
                    // for, before its value is returned to the filter.
                    if (during != null && "Authorization".equals(args[0])) {
                        during.call();
                    }
                    // Any method other than getHeaderString answers null, abortWith included once
                    // it has recorded the response.
                    return method.getName().equals("getHeaderString") ? headers.get(args[0]) : null;
                });
        filter.filter(request);
        return aborted[0];
    }

    @Test
    void a39TakesAnyOfItsKeysAndEverythingWhereItHasNone() throws Exception {
        // With no connector-name, the telbetix-a39 key passes. A kokos request is expected to pass
        // with no Authorization at all.
        assertNull(filter(new A39Filter(), null, "telbetix-a39"));
        assertNull(filter(new A39Filter(), "kokos", null));
        // The telbetix REST key is not an A39 key, so it gets a 401 with a fixed JSON text; a
        // request with neither header gets a 401 too.
        Response refused = filter(new A39Filter(), "telbetix", "telbetix-key");
        assertEquals(401, refused.getStatus());
        assertEquals("{\"Error\" : \"Unauthorized to access A39\"}", refused.getEntity());
        assertEquals(401, filter(new A39Filter(), null, null).getStatus());
    }

    @Test
    void restApiTakesAnyOfItsKeysAndNeedsTheHeader() throws Exception {
        assertNull(filter(new TelbetixApiRestFilter(), null, "telbetix-key"));
        assertNull(filter(new TelbetixApiRestFilter(), "telbetix", "telbetix-key-2"));
        // Both keys joined by a pipe are refused, so the header must match one key whole.
        assertEquals(401, filter(new TelbetixApiRestFilter(), null, "telbetix-key|telbetix-key-2").getStatus());
        assertEquals(401, filter(new TelbetixApiRestFilter(), "kokos", null).getStatus());
        // ditech has an empty restApiKey, and an empty Authorization gets the closed-endpoint
        // message.
        Response closed = filter(new TelbetixApiRestFilter(), "ditech", "");
        assertEquals("{\"Error\" : \"Telbetix Rest API endpoint not accessible\"}", closed.getEntity(), "an empty key closes the routes");
    }

    @Test
    void eachRequestIsCheckedAgainstItsOwnConnectorsKeysWhileTheSharedFilterChecksAnother() throws Exception {
        TelbetixApiRestFilter rest = new TelbetixApiRestFilter();
        // The outer telbetix request carries kokos-key while a kokos request with the same key
        // runs through the same filter instance. The outer request must still get a 401.
        assertEquals(401, filter(rest, "telbetix", "kokos-key", () -> filter(rest, "kokos", "kokos-key")).getStatus());
        A39Filter a39 = new A39Filter();
        // Same for A39: a telbetix request with no key must stay refused while a kokos request
        // without a key is filtered in between.
        assertEquals(401, filter(a39, "telbetix", null, () -> filter(a39, "kokos", null)).getStatus());
    }
}
