/*
 * Runs KokosConnector against the KokosGateway that TestHome starts, whose kokos.properties holds
 * a password the gateway refuses. One test expects executeAction to report the refused login as
 * status 500 with its message. The other expects executeFun to end in a CommunicationException
 * within 30 seconds.
 */
package com.telbetix.api.apiservice.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.telbetix.api.apiservice.TestHome;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class KokosConnectorTest {

    @Test
    void credentialsThatTheGatewayRefusesAnswerTheLoginError() {
        // The first call builds the temporary home and starts the gateway; later calls do nothing.
        TestHome.init();
        TelbetixInternalResponse response = new KokosConnector()
                .executeAction(new Action("clienti", "F(EXB;LOA10_SE;ELE) 1(;;) INPUT(OG(CNCLI) LI(*)) P(RPa(5))"), null);
        assertEquals(500, response.getStatus());
        assertEquals("Errore nel login", response.getMessage().getText());
    }

    @Test
    void aFunThatTheGatewayKeepsRefusingEndsInAnErrorAfterOneRetry() {
        TestHome.init();
        // assertTimeoutPreemptively aborts the call after 30 seconds, so a connector that keeps
        // retrying fails the test instead of hanging it. The call's own exception is passed on to
        // assertThrows.
        assertThrows(CommunicationException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> new KokosConnector().executeFun("F(EXB;LOA10_SE;ELE) 1(;;) INPUT(OG(CNCLI) LI(*)) P(RPa(5))")));
    }
}
