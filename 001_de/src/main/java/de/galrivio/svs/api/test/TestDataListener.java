package de.galrivio.svs.api.test;

import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.IData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/** A test data listener for the test framework. */
public class TestDataListener extends AbstractDataListener {
  private final static Logger LOGGER = Logger.getLogger(TestDataListener.class.getName());

  IData m_lastData = null;
  /**
   * Atomic so the count can be updated by the thread delivering frames and read by the test
   * thread.
   */
  AtomicInteger m_dataCount = new AtomicInteger(0);
  private CountDownLatch m_latch;

  /** Default constructor.
   * @param latch the {@link CountDownLatch} to be informed.
   */
  public TestDataListener(CountDownLatch latch) {
      m_latch = latch;
  }

  @Override
  public void handleIncomingData(IData data) {
      LOGGER.info("Frame number: " + data.getDepthMapData().getFrameNumber());
      m_dataCount.incrementAndGet();
      m_lastData = data;
      // Counted down only after the data is stored, so a test released by the latch sees this
      // frame through getData.
      m_latch.countDown();
  }

  @Override
  public int getDataCount() {
    return m_dataCount.get();
  }

  @Override
  public IData getData() {
      return m_lastData;
  }

  @Override
  public void reset() {
      // The latch is left as it is; call resetLatch to wait for further frames.
      m_lastData = null;
      m_dataCount.set(0);
  }

  /** Reset the latch to use for counting the incoming frames.
   * @param latch the {@link CountDownLatch} to be informed.
   */
  public void resetLatch(CountDownLatch latch) {
      // A CountDownLatch cannot be re-armed once it reaches zero, so a fresh one is swapped in for
      // each wait.
      m_latch = latch;
  }
}
