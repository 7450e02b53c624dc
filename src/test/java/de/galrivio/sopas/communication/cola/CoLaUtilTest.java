/*
 * Checks two parsing rules of CoLaUtil: a per-hub map of addressing modes overrides the default
 * mode for a CoLa A answer that carries that hub's address, and cleanUpCola2Buffer cuts one framed
 * CoLa 2 answer out of the bytes read around it.
 */
package de.galrivio.sopas.communication.cola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;

/**
 * Rules of the CoLa telegram parsing that the links rely on.
 */
public class CoLaUtilTest {

    /**
     * Wraps the US-ASCII bytes of the text, so the test telegrams are compared byte for byte with
     * what the parser returns.
     */
    private static ByteBuffer ascii(String text) {
        return new ByteBuffer(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void addressingModeOfTheHubDecidesHowAnAnswerIsParsed() {
        HubAddress l_hub = HubAddress.create(1, new int[] {5});
        ByteBuffer l_answer = ascii("s{ 01 01 05}RA DeviceIdent 4 Test");

        // by default the word after the command is read as an index
        assertNull(((DataTelegram) CoLaUtil.deserializeCoLaATelegram(l_answer, AddressingMode.BY_INDEX)).m_sopasName);

        // With the hub mapped to BY_NAME, DeviceIdent is taken as the name and the rest stays as
        // data, including its leading space.
        DataTelegram l_telegram = (DataTelegram) CoLaUtil.deserializeCoLaATelegram(l_answer, AddressingMode.BY_INDEX,
                Collections.singletonMap(l_hub, AddressingMode.BY_NAME));
        assertEquals("DeviceIdent", l_telegram.m_sopasName);
        assertEquals(l_hub, l_telegram.m_hubAddress);
        assertEquals(ascii(" 4 Test"), l_telegram.m_data);
    }

    @Test
    public void cola2AnswerIsCutOutOfTheDataReadFromTheDevice() {
        // Two extra bytes come before the answer and two after it. The answer is the four 2s, then
        // the four-byte value 3, then exactly three bytes 'a','b','c', so the expected buffer is
        // 11 bytes long.
        byte[] l_read = {9, 9, 2, 2, 2, 2, 0, 0, 0, 3, 'a', 'b', 'c', 7, 7};

        assertEquals(new ByteBuffer(new byte[] {2, 2, 2, 2, 0, 0, 0, 3, 'a', 'b', 'c'}),
                CoLaUtil.cleanUpCola2Buffer(new ByteBuffer(l_read)));
    }
}
