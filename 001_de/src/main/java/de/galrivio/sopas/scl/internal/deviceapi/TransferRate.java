package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.scl.CommunicationLoadClassification;
import de.galrivio.sopas.scl.internal.communication.NumberCache;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Estimates the link speed in bytes/s from timed reads of fixed device items. The rate feeds
 * getExpectedTransferDuration, which turns a load class into an expected duration in ms.
 */
final class TransferRate {

  private static final int LOAD_CLASSIFICATION_SIMPLE = 100;

  private static final int LOAD_CLASSIFICATION_COMPLEX = 8000;

  protected static final Logger LOG =  Logger.getLogger(TransferRate.class.getName());
  
  /**
   * Index that is used for the first transfer rate measurement.
   */
  final static ItemIdentifier SOPASINDEX_A = ItemIdentifier.createInstance(0, "DeviceIdent");

  /**
   * Index that is used for second transfer rate measurement.
   */
  final static ItemIdentifier SOPASINDEX_B = ItemIdentifier.createInstance(1, "SOPASVersion");

  /**
   * Constant for the state {@link TransferRate#m_value} if it is not initialized.
   */
  private final static int NOT_INIZIALIZED = -1;

  /**
   * Transfer rate used for very slow connections.
   */
  final static int VERY_SLOW = 200;

  /**
   * Transfer rate used as the common default.
   */
  final static int NORMAL = 1000;

  /**
   * Transfer rate used for very fast connections.
   */
  final static int VERY_FAST = 20000;

  /**
   * Index for datalength at the data field {@link TransferRate#m_data}.
   */
  private final static int IDX_DATALENGTH = 0;

  /**
   * Index for duration at the data field {@link TransferRate#m_data}.
   */
  private final static int IDX_DURATION = 1;

  /**
   * Index for loopcount at the data field {@link TransferRate#m_data}.
   */
  private final static int IDX_LOOPCOUNT = 2;

  /**
   * Number of entries that is used for the data field {@link TransferRate#m_data}.
   */
  private final static int ENTRY_LENGTH = 3;

  /**
   * Index for the first entry.
   */
  private final static int IDX_ENTRY_A = 0;

  /**
   * Index for the second entry.
   */
  private final static int IDX_ENTRY_B = 1;

  /**
   * Number of entries in the field {@link TransferRate#m_data}.
   */
  private final static int NUMBER_OF_ENTRIES = 2;

  /**
   * Tolerated difference regarding the loop count.
   */
  private final static float LOOPCNT_VARIANCE = 1.1f;

  /**
   * Internal helper that implements measurements.
   */
  private final IMeasureProcedure m_measureProcedure;

  /**
   * Data field that is used for the transfer rate calculation.
   */
  private final Number[][] m_data = new Number[NUMBER_OF_ENTRIES][ENTRY_LENGTH];

  /**
   * Transfer rate in bytes/s.
   */
  private int m_value = NOT_INIZIALIZED;

  /**
   * Maximum transfer duration in ms.
   */
  private static int ms_maximumTransferDuration = 6000;



  /**
   * Constructor.
   */
  TransferRate() {
    this(new MeasureProcedureImpl());
  }

  /**
   * Constructor.
   * @param measureProcedure
   *          internal helper that implements measurements.
   */
  TransferRate(final IMeasureProcedure measureProcedure) {
    m_measureProcedure = measureProcedure;
  }

  /**
   * Returns true if the transfer rate has been measured successfully and false otherwise.
   * 
   * @return true if the transfer rate has been measured successfully or false otherwise.
   */
  public boolean isInitialized() {
    if (NOT_INIZIALIZED != m_value) {
      return true;
    }
    return false;
  }

  /**
   * Returns the current value for the transfer rate.
   * 
   * @return the transfer rate, {@link #NOT_INIZIALIZED} if it is not initialized.
   */
  public int getValue() {
    return m_value;
  }

  /**
   * This method tries to perform an measurement of the transfer rate.
   * 
   * It might be possible that no valid transfer rate can be obtained. The reason for this problem can
   * either be a device that is not responding any more or a device that is changing its configuration
   * and simultaneously returns data with extremely different sizes (unlikely).
   * 
   * @param transactionPool
   *          pool, which is used for communication.
   */
  void measureTransferRate(final ITransactionPool transactionPool) throws MeasurementFailedException {

    // Initialize value with NORMAL (that is the common case) so that it is
    // possible to call getExpectedTransferduration()
    // regardless whether the correct transfer rate has been detected yet or
    // not.
    m_value = NORMAL;

    try {

      // First measurement step
      m_data[IDX_ENTRY_A] = m_measureProcedure.measure0(SOPASINDEX_A, transactionPool);
      final float      l_durationA   =  ((Long) m_data[IDX_ENTRY_A][IDX_DURATION  ]).floatValue();
      final int        l_datalengthA = ((Integer) m_data[IDX_ENTRY_A][IDX_DATALENGTH]).intValue();
      
      LOG.log(Level.FINE, "duration A = " + l_durationA + " ; datalength A = " + l_datalengthA);

      // Average ms per read converted to bytes/s, e.g. 500 bytes in 50 ms gives 10000. Duration is
      // a float, so a zero duration yields Infinity (clamped to VERY_FAST) rather than an
      // exception.
      int l_transferRateA = (int) (1000f * l_datalengthA / l_durationA);
      int l_newValue;
      // Only rates strictly between VERY_SLOW and VERY_FAST pay for the second two-second
      // measurement. Rates at or beyond either bound are clamped to it.
      if (l_transferRateA >= VERY_FAST) {
        l_newValue = VERY_FAST;
        LOG.log(Level.FINE, "Measured very fast transfer rate: " + l_transferRateA + " Using default value: " + VERY_FAST);
      } else if (l_transferRateA <= VERY_SLOW) {
        l_newValue = VERY_SLOW;
        LOG.log(Level.FINE, "Measured very slow transfer rate: " + l_transferRateA + " Using default value: " + VERY_SLOW);
      } else {

        // Second measurement step
        m_data[IDX_ENTRY_B] = m_measureProcedure.measure0(SOPASINDEX_B, transactionPool);
        final int     l_loopCntA    = ((Integer) m_data[IDX_ENTRY_A][IDX_LOOPCOUNT]).intValue();
        final int     l_loopCntB    = ((Integer) m_data[IDX_ENTRY_B][IDX_LOOPCOUNT]).intValue();
        final float   l_durationB   =  ((Long) m_data[IDX_ENTRY_B][IDX_DURATION]).floatValue();
        final int     l_datalengthB = ((Integer) m_data[IDX_ENTRY_B][IDX_DATALENGTH]).intValue();
        final float l_loopCntRelation = (float) l_loopCntA / (float) l_loopCntB;
        // Each loop runs for about the same time, so loop counts within a factor of 1.1 mean
        // nearly equal per-read durations. A difference of such durations would be too small to
        // divide by.
        LOG.log(Level.FINE, "LoopCntRelation = " + l_loopCntRelation);

        // If loop count relation lies within the variance or the slope is not positive
        if ((l_loopCntRelation < LOOPCNT_VARIANCE && l_loopCntRelation > 1 / LOOPCNT_VARIANCE)
            || ((l_datalengthA - l_datalengthB) / (l_durationA - l_durationB) <= 0)) {
          // Single-point rate, capped at VERY_FAST but not raised to VERY_SLOW.
          l_newValue = Math.min(l_transferRateA, VERY_FAST);
        } else {
          LOG.log(Level.FINE, "duration B = " + l_durationB + " ; datalength B = " + l_datalengthB);
          // Slope between the two samples, which cancels the fixed per-request overhead. Example:
          // A is 400 bytes in 60 ms and B is 100 bytes in 30 ms, giving 300/30 = 10 bytes/ms =
          // 10000 bytes/s. Measurement A alone would give 6666.
          l_newValue = (int) (1000f * (l_datalengthA - l_datalengthB) / (l_durationA - l_durationB));
          final int l_thresholdValue = VERY_FAST;
          l_newValue = Math.min(l_newValue, l_thresholdValue);
        }
      }
      // Written only after all steps succeed. Until then m_value stays NORMAL.
      m_value = l_newValue;
    } 
    catch (MeasurementFailedException e) {
      // Marks the rate as unmeasured, so isInitialized() is false and expected durations become 0.
      m_value = NOT_INIZIALIZED;
      throw e;
    } 
    finally {
      // Runs on success and on failure, logging either the new rate or NOT_INIZIALIZED.
      LOG.log(Level.FINE, "Setting new value for transfer rate: " + m_value);
    }
  }

  /**
   * Returns the duration that is expected to read the specified amount of data.
   * 
   * @param loadClassification
   *          for COMPLEX 8000 bytes are assumed, for SIMPLE 100 bytes.
   * @return duration that is expected to read the specified amount of data.
   */
  public int getExpectedTransferDuration(final CommunicationLoadClassification loadClassification) {
    // Before any successful measurement no estimate is given, rather than dividing by -1.
    if (getValue() == NOT_INIZIALIZED) {
      return 0;
    }
    final int l_maximumDataLength;
    if (loadClassification == CommunicationLoadClassification.COMPLEX) {
      l_maximumDataLength = LOAD_CLASSIFICATION_COMPLEX;
    } else if (loadClassification == CommunicationLoadClassification.SIMPLE) {
      l_maximumDataLength = LOAD_CLASSIFICATION_SIMPLE;
    } else {
      // Any other classification, including null, is rejected.
      throw new RuntimeException("Unexpected load classification");
    }
    // Example at NORMAL: COMPLEX gives 1000*8000/1000 = 8000 ms, capped to 6000. SIMPLE gives 100
    // ms.
    return Math.min(ms_maximumTransferDuration, (1000 * l_maximumDataLength / getValue()));
  }

  /**
   * helper method for measurement code
   */
  static Number[] createDataEntry(final int length, final long duration, final int loopCnt) {
    // Slot types must stay Integer, Long, Integer. measureTransferRate casts them exactly that way
    // and would throw ClassCastException otherwise.
    Number[] l_ret = new Number[ENTRY_LENGTH];
    l_ret[IDX_DATALENGTH] = NumberCache.getInstance().getInteger(length);
    l_ret[IDX_DURATION] = new Long(duration);
    l_ret[IDX_LOOPCOUNT] = NumberCache.getInstance().getInteger(loopCnt);
    return l_ret;
  }

  /**
   * Interface that contains a measurement procedure.
   */
  interface IMeasureProcedure {
    
    /**
     * Performs the measurement step for identifier.
     * 
     * @param identifier
     *          that is used for the measuring.
     * @param transactionPool
     *          pool which is used for communication.
     * @return data length, duration, loopcount.
     */
    Number[] measure0(ItemIdentifier identifier, ITransactionPool transactionPool) throws MeasurementFailedException;
  }

  /**
   * Implementation of the measuring procedure.
   */
  final static class MeasureProcedureImpl implements TransferRate.IMeasureProcedure {

    private static final int MEASURE_DURATION = 2000;

    private final static int MEASURE_TIMEOUT = 2000;

    /**
     * This method is responsible for one measurement step.
     * @see de.galrivio.sopas.scl.internal.deviceapi.TransferRate.IMeasureProcedure#measure0(ItemIdentifier, ITransactionPool)
     */
    @Override
    @SuppressWarnings("boxing")
    public Number[] measure0(final ItemIdentifier identifier, final ITransactionPool transactionPool) throws MeasurementFailedException {
      // Reads the same item repeatedly until at least MEASURE_DURATION ms have passed, always at
      // least once. Returns the size of the last response, the mean ms per read (truncated, e.g.
      // 2050 ms over 41 reads gives 50), and the read count.
      final long l_startTime = System.currentTimeMillis();
      final ByteBuffer l_buf = new ByteBuffer();
      int l_byteCnt = 0;
      int l_loopCnt = 0;
      do {
        ITransaction l_transaction = transactionPool.getReadVariablesTransaction(new ItemIdentifier[] {identifier}, MEASURE_TIMEOUT);

        l_loopCnt++;
        List<? extends TransactionResult> l_results = l_transaction.execute();

        // result type 2 is an error result
        if (!(l_results.size() == 1 && l_results.get(0).getType() != TransactionResult.TYPE_ERROR)) {
          LOG.log(Level.WARNING, "Unexpected result: " + l_results);
          throw new MeasurementFailedException();
        }
        RegularResult l_result = (RegularResult) l_results.get(0);
        // Cleared each pass so the size reflects only the latest response.
        l_buf.reset();
        l_result.getDataInto(l_buf);
        l_byteCnt = l_buf.getSize();
        // Checked after a completed read, so the loop can overrun MEASURE_DURATION by up to one
        // read. That read is still counted.
        if (System.currentTimeMillis() >= l_startTime + MEASURE_DURATION) {
          return TransferRate.createDataEntry(l_byteCnt, (long) ((double) (System.currentTimeMillis() - l_startTime) 
                                                           / (double) l_loopCnt), l_loopCnt);
        }
      } while (true);
    }
  }
}
