/*
 * Calls the private replaceVariables by reflection, because it cannot be called directly. Each
 * [name] placeholder in a FUN must take the value of the parameter with that name, repeated
 * placeholders included, and a placeholder with no matching parameter must become empty.
 */
package com.telbetix.api.apiservice.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telbetix.api.apiservice.models.actions.ActionParameter;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

class TelbetixApiActionManagementTest {

    @Test
    void replaceVariablesPutsEachParameterIntoItsPlaceholderAndEmptiesTheOthers() throws Exception {
        Method replaceVariables = TelbetixApiActionManagement.class.getDeclaredMethod("replaceVariables", List.class, String.class);
        replaceVariables.setAccessible(true);
        // The parameter named unused has no placeholder and changes nothing, while [extra] has no
        // parameter, so Eda([extra]) becomes Eda().
        String fun = (String) replaceVariables.invoke(new TelbetixApiActionManagement(),
                List.of(new ActionParameter("citta", "Milano"), new ActionParameter("unused", "x")),
                "F(EXB;LOA10_SE;ELE) INPUT(WHR(CITTA = '[citta]') Eda([extra])) P([citta])");
        assertEquals("F(EXB;LOA10_SE;ELE) INPUT(WHR(CITTA = 'Milano') Eda()) P(Milano)", fun);
    }
}
