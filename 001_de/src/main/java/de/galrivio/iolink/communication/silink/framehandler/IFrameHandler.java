package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.ServicePDU;

/**
 * Interface for frame handlers to connect sensors with IO-Link directly via USB-to-IOL interfaces.
 */
public interface IFrameHandler {

  /**
   * Default cycle delay in milliseconds. Use this to change this value for all sensors. If you want to change this value
   * for a sensor only please use the sensor config.
   */
  int DEFAULT_CYCLE_DELAY = 100;

  /**
   * Starts the main cycle.
   *
   * @throws FrameHandlerException
   *           if the main cycle could not be started.
   */
  void startCycle() throws FrameHandlerException;

  /**
   * Stops the main cycle
   * 
   * @throws FrameHandlerException
   *           if the main cycle could not be stopped.
   */
  void stopCycle() throws FrameHandlerException;

  /**
   * Determines whether the main cycle is running or not.
   * 
   * @return {@code true} if running, {@code false} otherwise
   */
  boolean isCycleRunning();

  /**
   * @return the time delay between two cycles.
   */
  int getCycleDelay();

  /**
   * Sets the time delay between two cycles. Default value is {@link #DEFAULT_CYCLE_DELAY}
   * 
   * @param cycleDelay
   *          new time delay
   */
  void setCycleDelay(int cycleDelay);

  /**
   * Transfer Slave PDU (FrameHandler is Master)
   *
   * @param spdu
   *          - Service PDU to be transferred
   * @return received packet data
   * @throws FrameHandlerException
   *           if an error occurs while transferring the packet
   * @throws InterruptedException
   *           if your thread was interrupted while waiting for the service pdu
   * @see Frame23Handler
   */
  byte[] transferSPDU(byte[] spdu) throws FrameHandlerException, InterruptedException;

  /**
   * Transfer Slave PDU (FrameHandler is Master)
   *
   * @param spdu
   *          - Service PDU to be transferred
   * @throws FrameHandlerException
   *           if an error occurs while transferring the packet
   * @throws InterruptedException
   *           if your thread was interrupted while waiting for the service pdu
   * @return a service pdu instance
   */
  ServicePDU transferSPDU(ServicePDU spdu) throws FrameHandlerException, InterruptedException;

  /**
   * Reads the whole parameter set (index 16383, subindex 0)
   *
   * @return parameter set
   * @throws FrameHandlerException
   *           if a frame handler exception occurs
   * @throws InterruptedException
   *           if your thread was interrupted while waiting for the service pdu
   */
  byte[] readParameters() throws FrameHandlerException, InterruptedException;

  /**
   * Reads a diagnose code (index 16382, subindex i)
   *
   * @param i
   *          subindex to read.
   * @return diagnose codes
   * @throws FrameHandlerException
   *           if a frame handler exception occurs
   * @throws InterruptedException
   *           if your thread was interrupted while waiting for the service pdu
   */
  byte[] readDiagnosis(byte i) throws FrameHandlerException, InterruptedException;
  
  /**
   * Reads a parameter (e.g. index 1703, subindex 1
   * p.number = 0..99  -->  0x4000 + p.number
   * p.number = 100..199  -->  0x4800 + p.number
   * with index = (i + 0x4000 + offset) and subindex = j
   * Parameter number starts at zero (parameter 1 --> p.number = 0)
   * Parameters 100-199 have offset of 0x1 --> 0x4800 + 2*p.number 
   *
   * @param p
   *          parameter.
   * @return diagnose codes
   * @throws FrameHandlerException
   *           if a frame handler exception occurs
   * @throws InterruptedException
   *           if your thread was interrupted while waiting for the service pdu
   */
  byte readParameter(byte p) throws FrameHandlerException, InterruptedException;

  /**
   * Writes a diagnosis index (index 16382, subindex i)
   *
   * @param index
   *          diagnosis index
   * @param value
   *          diagnosis value
   */
  void writeDiagnosis(byte index, byte value) throws FrameHandlerException, InterruptedException;

  /**
   * Writes a parameter (e.g. index 1703, subindex 1
   * p.number = 0..99  -->  0x4000 + p.number
   * p.number = 100..199  -->  0x4800 + p.number
   * with index = (i + 0x4000 + offset) and subindex = j
   * Parameter number starts at zero (parameter 1 --> p.number = 0)
   * Parameters 100-199 have offset of 0x1 --> 0x4800 + 2*p.number 
   *
   * @param pIndex
   *          parameter index
   * @param pValue
   *          parameter value
   */
  void writeParameter(byte pIndex, byte pValue) throws FrameHandlerException, InterruptedException;

  /**
   * Sets input process data
   *
   * @param processIn
   *          input process data (pI)
   * @throws FrameHandlerException
   *           if something fails
   */
  void setProcessOut(byte[] processIn) throws FrameHandlerException;

  /**
   * Gets the output process data
   *
   * @param buffer
   *          output process data (pO)
   * @throws FrameHandlerException
   *           if something fails
   */
  void getProcessIn(byte[] buffer) throws FrameHandlerException;

  /**
   * @return the input process data length
   */
  int getProcessInLength();

  /**
   * @return the output process data length
   */
  int getProcessOutLength();

  /**
   * @return the total number of transfers to the master.
   */
  long getAndResetTransferCount();

  /**
   * Adds a listener for frame handler events
   *
   * @param listener
   *          frame handler listener
   */
  void addListener(IFrameHandlerListener listener);

  /**
   * Removes a listener for frame handler events
   *
   * @param listener
   *          frame handler listener
   */
  void removeListener(IFrameHandlerListener listener);
}
