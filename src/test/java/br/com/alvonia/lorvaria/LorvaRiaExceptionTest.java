/*
 * Checks that LorvaRiaException.throwByErrorCode picks the class by code: 43 gives
 * LorvaRiaNoCardException, 2 gives LorvaRiaNotifyException, and 23 gives the base class with the
 * generic description "Error 23". toString is the class name, the code in parentheses and the
 * description.
 */
package br.com.alvonia.lorvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import br.com.alvonia.lorvaria.exceptions.LorvaRiaNoCardException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNotifyException;

public class LorvaRiaExceptionTest {

    private static LorvaRiaException thrown(int code) {
        try {
            LorvaRiaException.throwByErrorCode(code);
        } catch (LorvaRiaException e) {
            return e;
        }
        // Reached only if no exception is thrown; every code used here is expected to throw.
        return null;
    }

    @Test
    public void knownNotifyAndUnknownCodesThrowWithTheirDescriptions() {
        LorvaRiaException noCard = thrown(43);
        assertSame(LorvaRiaNoCardException.class, noCard.getClass());
        assertEquals("LorvaRiaNoCardException(43): No card present", noCard.toString());

        LorvaRiaException notify = thrown(2);
        assertSame(LorvaRiaNotifyException.class, notify.getClass());
        assertEquals(2, notify.getErrorCode());
        assertEquals("Notification to show to the cardholder", notify.getDescription());

        LorvaRiaException unknown = thrown(23);
        assertSame(LorvaRiaException.class, unknown.getClass());
        assertEquals("LorvaRiaException(23): Error 23", unknown.toString());
    }
}
