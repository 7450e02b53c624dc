/*
 * Runs TransferRate.measureTransferRate with a measure procedure that returns fixed data entries
 * for SOPASINDEX_A and for the other index, so no device is needed. Both reads move the same
 * number of bytes, and with equal lengths the rate from A must be kept.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.scl.CommunicationLoadClassification;

import org.junit.Test;

/** The transfer rate measured from two reads of the same length. */
public class TransferRateTest {

    @Test
    public void equalLengthsKeepTheFirstRate() throws Exception {
        TransferRate l_rate = new TransferRate(new TransferRate.IMeasureProcedure() {
            @Override
            public Number[] measure0(ItemIdentifier identifier, ITransactionPool transactionPool) {
                // 400 bytes each: A in 100 ms over 10 loops, B in 50 ms over 20 loops
                return identifier == TransferRate.SOPASINDEX_A
                        ? TransferRate.createDataEntry(400, 100, 10) : TransferRate.createDataEntry(400, 50, 20);
            }
        });

        // Measurement runs only through measure0, which ignores the pool, so null is passed.
        l_rate.measureTransferRate(null);

        // 4000 is A's rate, so B's faster result is not used when the lengths are equal.
        assertEquals(4000, l_rate.getValue());
        // The expected duration for a SIMPLE load classification is taken from the 4000 rate and
        // must come out as 25.
        assertEquals(25, l_rate.getExpectedTransferDuration(CommunicationLoadClassification.SIMPLE));
    }
}
