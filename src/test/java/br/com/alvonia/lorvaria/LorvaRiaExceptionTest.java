package br.com.alvonia.lorvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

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
        return null;
    }

    @Test
    public void successCodesReturnNormally() throws Exception {
        for (int code : new int[] {0, 4, 5, 6, 7, 8, 14, 15}) {
            LorvaRiaException.throwByErrorCode(code);
        }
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

    @Test
    public void everyMappedCodeCarriesItsOwnCodeAndADescription() throws Exception {
        for (Field f : IPPCompConstants.class.getFields()) {
            int code = f.getInt(null);
            if (code == 14 || code == 15) continue;
            LorvaRiaException e = thrown(code);
            if (e == null) fail(f.getName() + " did not throw");
            assertEquals(f.getName(), code, e.getErrorCode());
            assertNotEquals(f.getName(), "Error " + code, e.getDescription());
        }
    }
}
