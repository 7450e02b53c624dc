package de.galrivio.sopas.zero.api.sdv;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.zero.apiimpl.deviceimpl.memory.SimpleInMemoryDevice;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceComparer;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Static helpers that compare devices and SDV streams by first restoring each SDV into an
 * in-memory device, so every compare ends in DeviceComparer.
 */
public class ZASDVUtils
{
  /**
    * Compare the data of a device with an SDV file
    * 
    * @param deviceDescription
    * @param device
    * @param sdv
    * @param progressListener
    * @return list of differences
    * @throws IOException
    */
  public static List<IZADiffResult> compareDeviceWithSDV(IDeviceDescription deviceDescription, IDADevice device, InputStream sdv,
      IProgressListener progressListener) throws IOException
  {
    // Uses the same description for both the live device and the SDV.
    return compareDeviceWithSDV(deviceDescription, device, deviceDescription, sdv, progressListener);
  }


  /**
    * Compare the data of a device with an SDV file
    * 
    * @param deviceDescriptionDevice
    * @param device
    * @param deviceDescriptionSDV
    * @param sdv
    * @param progressListener
    * @return list of differences
    * @throws IOException
    */
  public static List<IZADiffResult> compareDeviceWithSDV(IDeviceDescription deviceDescriptionDevice, IDADevice device, IDeviceDescription deviceDescriptionSDV,
      InputStream sdv, IProgressListener progressListener) throws IOException
  {
    // Built from the SDV's description, so the SDV content is read with its own description rather
    // than the live device's.
    IDADevice l_device = new SimpleInMemoryDevice(deviceDescriptionSDV);
    // The stream is read by this call; a used stream cannot be compared again.
    IZASDVBackupRestoreResult l_result = ZASdvAccessFactory.getInstance().createSdvAccess().restoreDevice(l_device, sdv, progressListener);
    // Any restore error aborts the compare, so no partial diff list is ever returned.
    if (l_result.hasErrors())
    {

      if (l_result.getException() != null)
      {
        throw new IOException("Error while writing SDV file to virtual device for compare", l_result.getException());
      }
      else
      {
        throw new IOException("Error while writing SDV file to virtual device for compare");
      }

    }
    else
    {
      // The live device is compared first, so device1 values come from it and device2 values from
      // the SDV.
      return ZASDVUtils.compareDevices(deviceDescriptionDevice, device, deviceDescriptionSDV, l_device, progressListener);
    }
  }


  /**
    * Compare two streams
    * 
    * The difference between both streams are returned
    * 
    * @param deviceDescription
    * @param sdv1
    * @param sdv2
    * @param progListener
    * @return the differences
    * @throws IOException
    */
  public static List<IZADiffResult> compareSDV(IDeviceDescription deviceDescription, InputStream sdv1, InputStream sdv2, IProgressListener progListener)
      throws IOException
  {
    // Uses one description for both streams.
    return compareSDV(deviceDescription, sdv1, deviceDescription, sdv2, progListener);
  }


  /**
    * Compare two streams
    * 
    * The difference between both streams are returned
    * 
    * @param deviceDescription1
    * @param sdv1
    * @param deviceDescription2
    * @param sdv2
    * @param progListener
    * @return the differences
    * @throws IOException
    */
  public static List<IZADiffResult> compareSDV(IDeviceDescription deviceDescription1, InputStream sdv1, IDeviceDescription deviceDescription2,
      InputStream sdv2, IProgressListener progListener) throws IOException
  {
    IDADevice l_device1 = new SimpleInMemoryDevice(deviceDescription1);
    IDADevice l_device2 = new SimpleInMemoryDevice(deviceDescription2);
    ISdvAccess l_spcAccess = ZASdvAccessFactory.getInstance().createSdvAccess();
    // Both restores always run before any error check, and they share one progress listener.
    IZASDVBackupRestoreResult l_result1 = l_spcAccess.restoreDevice(l_device1, sdv1, progListener);
    IZASDVBackupRestoreResult l_result2 = l_spcAccess.restoreDevice(l_device2, sdv2, progListener);
    if (!l_result1.hasErrors() && !l_result2.hasErrors())
    {
      return ZASDVUtils.compareDevices(deviceDescription1, l_device1, deviceDescription2, l_device2, progListener);
    }
    else
    {
      // If both restores fail, only the cause from sdv1 is reported.
      if (l_result1.getException() != null)
      {
        throw new IOException("Error while writing SDV1", l_result1.getException());
      }
      else if (l_result2.getException() != null)
      {
        throw new IOException("Error while writing SDV2", l_result2.getException());
      }
      else
      {
        throw new IOException("Error while writing SDV files");
      }
    }
  }


  /**
    * Compares two devices
    * 
    * The differences are returned
    * 
    * @param deviceDescription
    * @param device1
    * @param device2
    * @param progressListener
    * @return the difference of both devices
    * @throws IOException
    */
  public static List<IZADiffResult> compareDevices(IDeviceDescription deviceDescription, IDADevice device1, IDADevice device2,
      IProgressListener progressListener) throws IOException
  {
    // Uses one description for both devices.
    return compareDevices(deviceDescription, device1, deviceDescription, device2, progressListener);
  }


  /**
    * Compares two devices
    * 
    * The differences are returned
    * 
    * @param deviceDescription1
    * @param device1
    * @param deviceDescription2
    * @param device2
    * @param progressListener
    * @return the difference of both devices
    * @throws IOException
    */
  public static List<IZADiffResult> compareDevices(IDeviceDescription deviceDescription1, IDADevice device1, IDeviceDescription deviceDescription2,
      IDADevice device2, IProgressListener progressListener) throws IOException
  {
    DeviceComparer l_deviceComparer = new DeviceComparer(deviceDescription1, device1, deviceDescription2, device2);
    return l_deviceComparer.compare(progressListener);
  }


  /**
    * Get parameter from the SDV file
    * 
    * @param sdv
    *          file
    * @return the devices parameter
    * @throws IOException
    *           if no device parameter occured
    */
  public static SDVInformation getSDVInformation(File sdv) throws IOException
  {
    // Only this file stream is closed in the finally block below.
    FileInputStream l_finStream = new FileInputStream(sdv);
    try
    {
      DeviceDocument l_sdv = new DeviceDocument(null);
      // The file is read through the decrypting stream; the XML is parsed from the decrypted
      // bytes.
      InputStream l_inStream = l_sdv.getDecryptedStream(l_finStream);
      XMLReader l_xmlReader = XMLReaderFactory.createXMLReader();
      // do not resolve external entities from the file
      l_xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      l_xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DeviceIdentContentHandler l_handler = new DeviceIdentContentHandler();
      l_xmlReader.setContentHandler(l_handler);
      // The whole document is parsed; there is no early stop after the ident is found.
      l_xmlReader.parse(new InputSource(l_inStream));
      SDVInformation l_deviceInformation = l_handler.getDeviceInformation();
      // A file without a DeviceInfo element leaves the ident null and counts as unreadable.
      if (l_deviceInformation.getDeviceIdent() != null)
      {
        return l_deviceInformation;
      }
      else
      {
        throw new IOException("Error reading device Ident");
      }
    }
    catch (Exception ex)
    {
      // Every failure leaves as an IOException with this message, including the missing-ident case
      // above, which is wrapped again here.
      throw new IOException("Error reading device Ident", ex);
    }
    finally
    {
      Safely.close(l_finStream);
    }
  }

  /**
    * Class for transfer the information of an SDV file.
    */
  public static class SDVInformation
  {
    private final IDeviceIdent          m_deviceIdent;
    private final List<String>          m_availableParameter;


    /**
     * The list is kept as passed, without a copy.
     */
    public SDVInformation(IDeviceIdent deviceIdent, List<String> availableParameter)
    {
      super();
      m_availableParameter = availableParameter;
      m_deviceIdent = deviceIdent;
    }


    /**
      * Gets the available parameter.
      * 
      * @return the available parameter
      */
    public List<String> getAvailableParameter()
    {
      return m_availableParameter;
    }


    /**
      * Gets the device ident.
      * 
      * @return the deviceIdent
      */
    public IDeviceIdent getDeviceIdent()
    {
      return m_deviceIdent;
    }


  }
  /**
    * Handler for sax.
    * 
    * Needed to get device parameter
    */
  private static class DeviceIdentContentHandler extends DefaultHandler
  {
    private IDeviceIdent m_deviceIdent;
    /**
     * Keeps document order; duplicate names are added again.
     */
    private List<String> m_availableParameters = new ArrayList<>();


    public DeviceIdentContentHandler()
    {
      super();
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
      // Matches on the qualified name, so a prefixed element name will not match.
      if (qName.equals("DeviceInfo"))
      {
        // If several DeviceInfo elements occur, the last one wins. A missing attribute gives null.
        m_deviceIdent = new DeviceIdent(attributes.getValue("Name"), attributes.getValue("Version"));
      }
      else if (qName.equals("Parameter"))
      {
        // The attribute is the lowercase "name"; a Parameter without it adds a null entry.
        m_availableParameters.add(attributes.getValue("name"));
      }
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
    }


    public SDVInformation getDeviceInformation()
    {
      // Hands over the handler's own list, so repeated calls share the same list object.
      return new SDVInformation(m_deviceIdent, m_availableParameters);
    }
  }

}
