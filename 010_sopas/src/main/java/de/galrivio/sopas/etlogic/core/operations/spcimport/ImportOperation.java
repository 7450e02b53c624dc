/*
 * Holds the inputs shared by the SPC import operations in this package. A subclass receives all of
 * them once through the constructor and reads them back through the getters inside its own call,
 * which returns null because the type is Callable<Void>. Every field is final, so an operation
 * always works on the same device, reader and hooks. The class is package-private, so only
 * operations in this package extend it.
 */
package de.galrivio.sopas.etlogic.core.operations.spcimport;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.util.concurrent.Callable;

/**
 * Specifies the basis of an read-operation.
 */
abstract class ImportOperation implements Callable<Void> {

  // ---
  // FIELDS
  // ---

  private final IETDevice m_device;

  /**
   * The device info and reader are passed straight to ISpcReader.readDevice by the device import
   * subclasses.
   */
  private final ISpcDeviceInfo m_spcDeviceInfo;

  private final ISpcReader m_spcReader;

  private final SpcProgressListener m_spcProgressListener;

  private final SpcCancelCallback m_spcCancelCallback;

  /**
   * The AIR and legacy operations use the parameterset, while the Idefix operation never reads it;
   * the AIR operation treats null as nothing to import.
   */
  private final ISpcParameterset m_spcParameterset;

  // ---
  // CONSTRUCTORS
  // ---

  /**
   * Instantiates a new import operation.
   *
   * @param device              The device
   * @param spcDeviceInfo       The spc device info
   * @param spcReader           The spc reader
   * @param spcParameterset     The spc parameterset
   * @param spcProgressListener The spc progress listener
   * @param spcCancelCallback   The spc cancel callback
   */
  ImportOperation(IETDevice device,
                  ISpcDeviceInfo spcDeviceInfo,
                  ISpcReader spcReader,
                  ISpcParameterset spcParameterset,
                  SpcProgressListener spcProgressListener,
                  SpcCancelCallback spcCancelCallback) {
    // No argument is checked for null, so a missing value fails only when a subclass uses it in
    // call.
    m_device = device;
    m_spcDeviceInfo = spcDeviceInfo;
    m_spcReader = spcReader;
    m_spcParameterset = spcParameterset;
    m_spcProgressListener = spcProgressListener;
    m_spcCancelCallback = spcCancelCallback;
  }

  // ---
  // GETTERS/SETTERS
  // ---

  /**
   * Returns the device.
   *
   * @return the device
   */
  public IETDevice getDevice() {
    return m_device;
  }

  /**
   * Returns the spc device info.
   *
   * @return the spc device info
   */
  public ISpcDeviceInfo getSpcDeviceInfo() {
    return m_spcDeviceInfo;
  }

  /**
   * Returns the spc reader.
   *
   * @return the spc reader
   */
  public ISpcReader getSpcReader() {
    return m_spcReader;
  }

  /**
   * May return null; AirContainerImportOperation checks for that before reading.
   */
  public ISpcParameterset getSpcParameterset() {
    return m_spcParameterset;
  }

  /**
   * Returns the progress listener.
   *
   * @return the progress listener
   */
  public SpcProgressListener getSpcProgressListener() {
    return m_spcProgressListener;
  }

  /**
   * Returns the cancel callback.
   *
   * @return the cancel callback
   */
  public SpcCancelCallback getSpcCancelCallback() {
    return m_spcCancelCallback;
  }
}
