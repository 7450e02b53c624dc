package de.galrivio.sopas.zero.api.spc;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;

import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

/**
  * Interface to a <i>Writer</i> of <i>Secure Project Container</i> files.
  */
public interface ISpcWriter extends Closeable
{


  /**
    * Add devices to the SPC.
    * 
    * Method SPCWriter.addDevice should be called while all devices are connected.
    * 
    * @param device
    *          IDADevice with opened connection
    * @param deviceDescription
    * @throws SpcException
    */
  public void addDevice(IDADevice device, IDeviceDescription deviceDescription) throws SpcException;


  /**
    * Add devices to the SPC.
    * 
    * Method SPCWriter.addDevice should be called while the device is connected.
    * 
    * @param device
    *          IDADevice with opened connection
    * @param deviceDescription
    *          description for the device
    * @param progressListener
    * @param cancelCallback
    * @throws SpcException
    */
  public void addDevice(IDADevice device, IDeviceDescription deviceDescription, SpcProgressListener progressListener,
      SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException;


  /**
    * Add devices to the SPC.
    * 
    * Method SPCWriter.addDevice should be called while the device is connected.
    * 
    * @param device
    *          IDADevice with opened connection
    * @param deviceDescription
    *          description for the device
    * @param itemList
    *          list of reading conflicts
    * @param progressListener
    * @param cancelCallback
    * @throws SpcException
    */
  public void addDevice(IDADevice device, IDeviceDescription deviceDescription, List<ISpcReadingConflict> itemList, SpcProgressListener progressListener,
      SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException;


  /**
    * Add ScanJob contribution
    * 
    * @param spcContribution
    * @throws SpcException
    */
  public void addScanJobContribution(InputStream spcContribution) throws SpcException;


  /**
    * Add binary contribution with name
    * <p>
    * This content can then be accessed using the SPCReader by its name.
    * 
    * @param name
    *          unique name
    * @param spcContribution
    * @throws SpcException
    */
  public void addContribution(String name, InputStream spcContribution) throws SpcException;

}
