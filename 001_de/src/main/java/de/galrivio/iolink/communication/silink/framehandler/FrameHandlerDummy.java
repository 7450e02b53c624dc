/*
 * Simulates a device that answers service PDUs without a driver, using a static map from a
 * combined index/subindex key to stored response bytes. transferSlaveSPDU reads the index and
 * subindex from each request. A write replaces or clears a map entry. A read returns the stored
 * array after optional random changes, a rewrite of the status nibble and a trailing XOR checksum.
 * The stored arrays are changed in place and returned directly, so every change made during a read
 * stays visible to later reads, and all instances share the map.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

final class FrameHandlerDummy extends AbstractFrameHandler {

    /**
     * Drives the random changes made during reads; every instance shares this one generator.
     */
    private static final Random RANDOM = new Random();
    /**
     * Keyed by idFromIndex; on each read the high nibble of byte 0 is replaced and the last byte
     * is overwritten by the checksum.
     */
    private static final Map<Integer, byte[]> DUMMY_RESPONSES = new HashMap<Integer, byte[]>();

    /** SPDU */
    // @formatter:off
    private static final int    SPDU_WRITE_SUBINDEX16 = 0x30;
    private static final byte   SPDU_READ_FAILED      = (byte) 0xC0;
    private static final byte   SPDU_READ_OK          = (byte) 0xD0;
    private static final byte   SPDU_WRITE_OK         = (byte) 0x50;

    private static final byte[] SPDU_RESPONSE_WRITE_OK = new byte[] { (byte) 0x52, (byte) 0xFF };
    private static final byte[] SPDU_RESPONSE_READ_FAILED = new byte[] { (byte) 0xC4, 0, 0x33, (byte) 0xFF };
    /** END SPDU */
    // @formatter:on

    private static void createSPDUChecksum(byte[] pFrame) {
        // Clears the last byte first so that it does not fold into its own XOR; e.g. the
        // read-failed frame {0xC4, 0, 0x33, x} ends with 0xC4 ^ 0x00 ^ 0x33 = 0xF7.
        pFrame[pFrame.length - 1] = 0;
        for (int i = 0; i < pFrame.length - 1; i++) {
            pFrame[pFrame.length - 1] ^= pFrame[i];
        }
    }

    /**
     * Passes no driver to the superclass; responses come from the in-memory map.
     */
    public FrameHandlerDummy() {
        super(null);
    }

    /**
     * Puts the index above the low byte and the subindex in it, e.g. index 1702, subindex 2 gives
     * 1702 * 256 + 2 = 435714; reads mask the subindex to one byte, so it cannot overlap the index
     * bits.
     */
    private static Integer idFromIndex(int iIndex, int iSubIndex) {
        return (new Integer((iIndex << 8) | iSubIndex));
    }

    static {
        // @formatter:off
        DUMMY_RESPONSES.put(idFromIndex(16383, 0), new byte[] {
                (byte) 0xD1, 16, 0, 0, 0, 0, 3, 0, 0, 5, (byte) 0xFF, 15, 4, 0, 74, 113
        });
        // These seed entries are read back until a write replaces them; the last byte of each is a
        // slot for the checksum.
        DUMMY_RESPONSES.put(idFromIndex(1702, 2), new byte[] {
                1, 16, 'W', 'T', '1', '8', '-', '3', 0, 0, 0, 0, 1, 2, 3, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1702, 3), new byte[] {
                6, 18, 52, 86, 120, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1703, 1), new byte[] {
                6, 0, 0, 0, 0, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1705, 3), new byte[] {
                11, 'M','y',' ','S','e','n','s','o','r', 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1706, 2), new byte[] {
                6, 0, 0, 0, 17, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1711, 1), new byte[] {
                3, 1, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1711, 2), new byte[] {
                3, 4, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1710, 1), new byte[] {
                4, 4, 17,0
        });
        DUMMY_RESPONSES.put(idFromIndex(1710, 2), new byte[] {
                3, 4, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1704, 3), new byte[] {
                4, 0, (byte) 0xFC, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1720, 1), new byte[] {
                10, 0,(byte) 0xFF,1,(byte) 0xFF,2,(byte) 0xFF,3,(byte) 0xFF, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1720, 2), new byte[] {
                4, 1, 0x33, 0
        });
        DUMMY_RESPONSES.put(idFromIndex(1720, 4), new byte[] {
                3, 2, 0
        });

        // Bytes 2 to 37 stay zero until a read randomizes them, and byte 38 is left for the
        // checksum.
        byte []l_lightResponse = new byte[39];
        l_lightResponse[0] = 0x1;
        // byte 1 holds the frame length
        l_lightResponse[1] = (byte)l_lightResponse.length;

        DUMMY_RESPONSES.put(idFromIndex(1714, 1), l_lightResponse);
        // @formatter:on
    }

    @Override
    protected byte[] transferSlaveSPDU(byte[] pSpdu) throws FrameHandlerException {
        // A low nibble of 1 in the first byte means one extra header byte, so the index starts at
        // byte 2 instead of byte 1.
        int iReadStart = (pSpdu[0] & 0x0F) == 1 ? 2 : 1;
        int iIndex0 = (int) pSpdu[iReadStart];
        int iIndex1 = (int) pSpdu[iReadStart + 1] & 0xFF;
        // E.g. bytes 0x06, 0xA6 give index 1702; the high byte is not masked, so a value of 0x80
        // or more yields a negative index.
        int iIndex = iIndex0 << 8 | iIndex1;
        int iSubIndex = (int) pSpdu[iReadStart + 2] & 0xFF;
        // Only the high nibble is compared, so 0x30 to 0x3F all count as writes; any other command
        // is handled as a read.
        if ((pSpdu[0] & 0xF0) == SPDU_WRITE_SUBINDEX16) {
            // A write to 1703/1 clears bytes 1 to 4 of the stored entry instead of replacing it,
            // which removes event data set by an earlier read.
            if (iIndex == 1703 && iSubIndex == 1) {
                byte[] lDummy = DUMMY_RESPONSES.get(idFromIndex(iIndex, iSubIndex));
                for (int iSetAllZero = 4; iSetAllZero >= 1; iSetAllZero--) {
                    lDummy[iSetAllZero] = 0;
                }
            } else {
                // Copies the payload from byte 4 to the end behind a new length byte; e.g. an
                // 8-byte request stores {5, b4, b5, b6, b7}, and the last copied byte becomes the
                // checksum on the next read.
                byte[] lDummy = new byte[pSpdu.length - 3];
                System.arraycopy(pSpdu, 4, lDummy, 1, pSpdu.length - 4);
                lDummy[0] = (byte) lDummy.length;
                DUMMY_RESPONSES.put(idFromIndex(iIndex, iSubIndex), lDummy);
            }
            // The write answer is a shared constant returned without a checksum pass.
            return SPDU_RESPONSE_WRITE_OK;
        } else {
            byte[] pResponse = DUMMY_RESPONSES.get(idFromIndex(iIndex, iSubIndex));
            if (pResponse == null) {
                pResponse = SPDU_RESPONSE_READ_FAILED;
            } else {
                // With a one-in-two chance, byte 1 of 1711/1 becomes 0 to 32, and byte 1 of 1711/2
                // becomes 0 to 5.
                if (RANDOM.nextBoolean() && iIndex == 1711) {
                    switch (iSubIndex) {
                    case 1:
                        pResponse[1] = (byte) RANDOM.nextInt(33);
                        break;
                    case 2:
                        pResponse[1] = (byte) RANDOM.nextInt(6);
                        break;
                    default:
                        break;
                    }
                }
                // With a one-in-two chance, bytes 1 to 8 of 1720/1 get alternating values from 0
                // to 3 and from 0 to 255.
                if (RANDOM.nextBoolean() && iIndex == 1720) {
                    switch (iSubIndex) {
                    case 1:
                        //StartStopbit % 4
                        pResponse[1] = (byte) RANDOM.nextInt(4);
                        //Checksum % 256
                        pResponse[2] = (byte) RANDOM.nextInt(256);
                        //StartStopbit % 4
                        pResponse[3] = (byte) RANDOM.nextInt(4);
                        //Checksum % 256
                        pResponse[4] = (byte) RANDOM.nextInt(256);
                        //StartStopbit % 4
                        pResponse[5] = (byte) RANDOM.nextInt(4);
                        //Checksum % 256
                        pResponse[6] = (byte) RANDOM.nextInt(256);
                        //StartStopbit % 4
                        pResponse[7] = (byte) RANDOM.nextInt(4);
                        //Checksum % 256
                        pResponse[8] = (byte) RANDOM.nextInt(256);
                        break;
                    default:
                        break;
                    }
                }
                // Only a draw of exactly 1 out of 100 puts the event bytes into 1703/1; they stay
                // stored until a write to 1703/1 clears them.
                if (RANDOM.nextInt(100) == 1 && iIndex == 1703) {
                    switch (iSubIndex) {
                    case 1:
                        // EventLen 1 Byte
                        pResponse[1] = 1;
                        // Status Code
                        pResponse[2] = 0x24;
                        // Event-Qualifier
                        pResponse[3] = (byte)0xFF;
                        // EventCode
                        pResponse[4] = 9;
                        break;
                    default:
                        break;
                    }
                }

                // Ten percent chance; the loop stops before the last byte, which the checksum
                // fills.
                if (RANDOM.nextInt(100) < 10 && iIndex == 1714) {
                    switch (iSubIndex) {
                    case 1:
                        // Iterate from pResponse[2] .. pResponse[length-2]
                        for (int pnCount=2; pnCount < pResponse.length-1; pnCount++) {
                            pResponse[pnCount] =(byte) RANDOM.nextInt(256);
                        }
                        break;
                    default:
                        break;
                    }
                }

                // Keeps the low nibble and forces the high nibble to 0xD; e.g. a stored 0x06 is
                // sent as 0xD6.
                pResponse[0] = (byte) (SPDU_READ_OK | (pResponse[0] & 0x0F));
            }

            // Runs after all changes, on both a found entry and the shared failure frame, so the
            // checksum matches the bytes sent.
            createSPDUChecksum(pResponse);
            return pResponse;
        }
    }
}
