package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.framework.common.util.NumberCache;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Performs measurements of the channel to estimate the transfer rate
 * depending on the amount of data to be transfered.
 */
final class TransferRate {
    /**
     * Indicates the complexity of an operation.
     */
    private static final int LOAD_CLASSIFICATION_SIMPLE = 100;
    /**
     * Indicates the complexity of an operation.
     */
    private static final int LOAD_CLASSIFICATION_COMPLEX = 8000;
    /** Logger for this class. */
    protected static final Logger LOG = Logger.getLogger(TransferRate.class.getName());
    
    /**
     * The sopas variable index to be used to handle inquiries about the transfer rate.
     */
    static final ItemIdentifier SOPASINDEX_A = ItemIdentifier.createInstance(0, "DeviceIdent");
    /**
     * The other sopas variable index.
     */
    static final ItemIdentifier SOPASINDEX_B = ItemIdentifier.createInstance(1, "SOPASVersion");
    /** Indicates that measurment has never been taken. */
    private static final int NOT_INIZIALIZED = -1;
    /** Very slow communication speed in bytes per second. */
    static final int VERY_SLOW = 200;
    /** Default transfer rate. NOT a very slow speed. */
    static final int NORMAL = 1000;
    /** Very fast communication speed in bytes per second. */
    static final int VERY_FAST = 20000;
    /** Index for the data array for the length of data sent. */
    private static final int IDX_DATALENGTH = 0;
    /** Index for the data array for the duration of the measured read. */
    private static final int IDX_DURATION = 1;
    /** Index for the data array for the number of executed loops. */
    private static final int IDX_LOOPCOUNT = 2;
    /** Number of entries in the data array per read. */
    private static final int ENTRY_LENGTH = 3;
    
    /** Index of data array for entry of sopas variable A. */
    private static final int IDX_ENTRY_A = 0;
    /** Index of data array for entry of sopas variable B. */
    private static final int IDX_ENTRY_B = 1;
    /** Number of entries in the data array of this class. */
    private static final int NUMBER_OF_ENTRIES = 2;
    /** Variance of loopcount. */
    private static final float LOOPCNT_VARIANCE = 1.1f;

    /** Transfer rate in bytes per seconds. */
    private int m_value = NOT_INIZIALIZED;
    /** Contains the timing and data length parameters for measurement.  */
    private final Number[][] m_data = new Number[NUMBER_OF_ENTRIES][ENTRY_LENGTH];

    /** Maximum transfer duration in ms. Read only property. */
    private static int ms_maximumTransferDuration = Integer.parseInt(ETPrefs.getSystemSetting("Communication/MaximumTransferDuration"));

    private final IMeasureProcedure m_measureProcedure;
    
    /**
     * Construct new TransferRate.
     * @param transactionPool the {@link ITransactionPool}
     */
    TransferRate(ITransactionPool transactionPool) {
        this(new MeasureProcedureImpl(transactionPool));
    }

    /**
     * The measure procedure can be injected, so the rate calculation can run without a live
     * transaction pool.
     */
    TransferRate(IMeasureProcedure measureProcedure) {
        m_measureProcedure = measureProcedure;
    }
    
    /**
     * @return whether transfer rate was initialized yet.
     */
    public boolean isInitialized(){
        if (m_value != NOT_INIZIALIZED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return transfer rate in bytes per second.
     */
    public int getValue() {
        return m_value;
    }
    
    /**
     * Measures the connection performance. Note: this method can
     * take a lot of time to execute.
     */
    void measureTransferRate() {
        // m_value is set to NORMAL before measuring. If measure0 throws, the rate stays NORMAL and
        // isInitialized() returns true.
        m_value = NORMAL;
        try {
            //measurement A
            m_data[IDX_ENTRY_A] = m_measureProcedure.measure0(SOPASINDEX_A);
            // These casts depend on the entry layout built by createDataEntry: a Long duration and
            // Integer length and loop count.
            float durationA = ((Long)m_data[IDX_ENTRY_A][IDX_DURATION]).floatValue();
            int datalengthA =(Integer)m_data[IDX_ENTRY_A][IDX_DATALENGTH];

            LOG.log(Level.FINEST,"duration A = " + durationA + " ; datalength A = " + datalengthA);
            // converts duration from ms to s and determines number of bytes transferable in 1000 ms in good approximation
            int transferRateA = (int)(1000.0f * datalengthA / durationA);
            // The float division by the per-read duration in ms gives the rate; for example, 500
            // bytes in 100 ms gives 5000 B/s. A duration of 0 gives Infinity, which the int cast
            // turns into Integer.MAX_VALUE and then VERY_FAST. With a length of 0 as well the
            // result is NaN, which the cast turns into 0 and then VERY_SLOW.
            int newValue;
            // Rates at or beyond either limit are clamped. Only a rate in between triggers the
            // second measurement.
            if(transferRateA >= VERY_FAST){
                LOG.log(Level.FINEST,"Measured very fast transfer rate: " + transferRateA + " Using default value: " + VERY_FAST);
                newValue = VERY_FAST;
            } else if (transferRateA <= VERY_SLOW) {
                LOG.log(Level.FINEST,"Measured very slow transfer rate: " + transferRateA + " Using default value: " + VERY_SLOW);
                newValue = VERY_SLOW;
            } else { 
                //measurement B
                m_data[IDX_ENTRY_B] = m_measureProcedure.measure0(SOPASINDEX_B);
                int loopCntA = (Integer)m_data[IDX_ENTRY_A][IDX_LOOPCOUNT];
                int loopCntB = (Integer)m_data[IDX_ENTRY_B][IDX_LOOPCOUNT];
                float durationB = ((Long)m_data[IDX_ENTRY_B][IDX_DURATION]).floatValue();
                int datalengthB = (Integer)m_data[IDX_ENTRY_B][IDX_DATALENGTH];

                // loopCntB is at least 1 because measure0 loops at least once.
                float loopCntRelation = loopCntA / (float)loopCntB;

                LOG.log(Level.FINEST,"LoopCntRelation = " + loopCntRelation);
                // If the loop counts differ by less than a factor of 1.1 (a ratio strictly between
                // about 0.909 and 1.1), or the slope between A and B is not positive, the single-read
                // rate A is used. Otherwise the slope is used.
                if ((loopCntRelation < LOOPCNT_VARIANCE && loopCntRelation > (1/LOOPCNT_VARIANCE)) 
                        || !(((datalengthA - datalengthB)/(durationA - durationB)) > 0)){
                    newValue = Math.min(transferRateA, VERY_FAST);
                } else {
                    LOG.log(Level.FINEST,"duration B = " + durationB + " ; datalength B = " + datalengthB);
                    // converts times from ms to s and determines number of bytes transferable in 1000 ms by interpolation.
                    newValue = (int)(1000.0f * (datalengthA - datalengthB) / (durationA - durationB));
                    // Only the upper limit is applied at this point.
                    newValue = Math.min(newValue, VERY_FAST);
                }
            }
            m_value = newValue;
        } finally {
            LOG.log(Level.FINE,"Setting new value for transfer rate: " + m_value);
        }
    }

    /**
     * Returns the expected time needed for data transmission in milliseconds.
     * @param loadClassification - describes the complexity of an operation.
     * @return the expected time needed for data transmission in ms
     */
    public int getExpectedTransferDuration(CommunicationLoadClassification loadClassification) {
        // Before any measurement this returns 0 ms rather than dividing by the -1 marker.
        if (getValue() == NOT_INIZIALIZED) {
            // no measurement has been taken yet
            return 0;
        }

        int maximumDataLength;
        // SIMPLE is assumed to move 100 bytes and COMPLEX 8000 bytes. Any other classification
        // throws. For example, COMPLEX at 1000 B/s gives 1000 * 8000 / 1000 = 8000 ms, which is
        // then capped at the configured maximum.
        if (loadClassification == CommunicationLoadClassification.COMPLEX) {
            maximumDataLength = LOAD_CLASSIFICATION_COMPLEX;
        } else if (loadClassification == CommunicationLoadClassification.SIMPLE) {
            maximumDataLength = LOAD_CLASSIFICATION_SIMPLE;
        } else {
            throw new RuntimeException("Unexpected load classification");
        }
        // return the smaller estimation: we do not want to give the expected duration greater than the max transfer duration
        return Math.min(ms_maximumTransferDuration, 1000 * maximumDataLength / getValue());
    }
    
    /**
     * The entry layout is: data length as Integer, duration per read in ms as Long, and loop count
     * as Integer.
     */
    static Number[] createDataEntry(int length, long duration, int loopCnt) {
        Number[] ret = new Number[ENTRY_LENGTH];
        ret[IDX_DATALENGTH] = NumberCache.getInstance().getInteger(length);
        ret[IDX_DURATION] = new Long(duration);
        ret[IDX_LOOPCOUNT] = NumberCache.getInstance().getInteger(loopCnt);
        return ret;
    }

    interface IMeasureProcedure {
        Number[] measure0(ItemIdentifier item);
    }
    
    /**
     * Reads one variable repeatedly for at least MEASURE_DURATION ms and reports the average
     * duration of a read.
     */
    static final class MeasureProcedureImpl implements IMeasureProcedure {
        /** Time for measuring in ms. */
        private static final int MEASURE_DURATION = 400;
        /** Timeout for greedy reading. */
        private static final int MEASURE_TIMEOUT = 400;
        private final ITransactionPool m_transactionPool;

        MeasureProcedureImpl(ITransactionPool transactionPool) {
            m_transactionPool = transactionPool;
        }
        
        public Number[] measure0(ItemIdentifier item) {            
            long startTime = System.currentTimeMillis();
            ByteBuffer buf = new ByteBuffer();
            int loopCnt = 0;
            int length = 0;
            int timeout = MEASURE_TIMEOUT;
            // The do-while loop guarantees at least one read, so loopCnt is at least 1 for the
            // division below.
            do {
                loopCnt++;
                ITransaction tx = m_transactionPool.getReadVariablesTransaction(
                        new ItemIdentifier[] {item}, timeout);
                List<? extends TransactionResult> result = tx.execute();
                // result type 2 is not a regular result
                if(result.size() != 1 || result.get(0).getType() == 2) {
                    LOG.log(Level.WARNING, "Unexpected result: " + result);
                } else {
                    RegularResult regularResult = (RegularResult)result.get(0);
                    buf.reset();
                    regularResult.getDataInto(buf);
                    length = buf.getSize();
                }
            } while (System.currentTimeMillis()< (startTime + MEASURE_DURATION));
            
            // This is the average ms per read, using integer division; for example, 430 ms over 6
            // loops gives 71.
            long duration = (System.currentTimeMillis() - startTime) / loopCnt;
            
            return TransferRate.createDataEntry(length, duration, loopCnt);
        }
        
    }
}
