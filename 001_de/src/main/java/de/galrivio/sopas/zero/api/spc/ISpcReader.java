package de.galrivio.sopas.zero.api.spc;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

/**
  * Interface to the readout of information from an SPC file
  */
public interface ISpcReader extends Closeable
{
  /**
    * Read Meta info for device
    * 
    * @return List with device information
    * @throws SpcException
    */
  public ISpcMetaInfo readSpcMetaInfo() throws SpcException;


  /**
    * Read device information into the device dervice objects of the instantiated deviceInfo
    * 
    * @param deviceInfo
    * @param device
    * @param deviceDescription
    * @return List with conflicts or an empty list
    * @throws SpcException
    * @throws SpcCancelledException
    */
  public List<ISpcReadingConflict> readDevice(ISpcDeviceInfo deviceInfo, IDADevice device, IDeviceDescription deviceDescription) throws SpcException, SpcCancelledException;

  /**
   * Read device information into the device dervice objects of the instantiated deviceInfo
   * 
   * @param deviceInfo
   * @param device
   * @param deviceDescription
   * @param progListener  the progress listener or null
   * @param cancelCallback the cancel callback or null
   * @return List with conflicts or an empty list
   * @throws SpcException
   * @throws SpcCancelledException
   */
 public List<ISpcReadingConflict> readDevice(ISpcDeviceInfo deviceInfo, IDADevice device, IDeviceDescription deviceDescription, SpcProgressListener progListener,
      SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException;


  /**
    * Read device information into the device dervice objects of the instantiated deviceInfo
    * 
    * 
    * @param deviceInfo
    * @param device
    * @param deviceDescription
    * @param paramSet
    *          The parameter set to be used for reading
    * @param progListener  the progress listener or null
    * @param cancelCallback the cancel callback or null
    * @return List with conflicts or an empty list
    * @throws SpcException
    * @throws SpcCancelledException
    */
  public List<ISpcReadingConflict> readDevice(ISpcDeviceInfo deviceInfo, IDADevice device, IDeviceDescription deviceDescription, ISpcParameterset paramSet,
      SpcProgressListener progListener, SpcCancelCallback cancelCallback) throws SpcException,
      SpcCancelledException;


  /**
    * Open binary content stream from the SPC or secure SPC
    * 
    * Example:
    * <pre>
    * try (InputStream is = spcReader.openContribution("some_name.bin"))
    * {
    *   doMethodOnData(is);
    * }
    * </pre>
    * 
    * You can test the contributed files using ISpcMetaInfo.getFileContributions() or ISpcMetaInfo.getScanJobContributions()
    * 
    * @param name
    *          (path) to the file
    * @return a InputStream object that allows to read the binary data
    * @throws SpcException
    */
  public InputStream openContribution(String name) throws SpcException;

}
