/*
 * Builds an encrypted zip archive in which every byte passes through a Blowfish cipher stream
 * before reaching the given stream or file. Construction writes an SpcInfo.xml entry at once. Each
 * device, attachment or parameterset-based device then adds its data entries, followed by a
 * device_N.xml descriptor that names those entries. The shared m_deviceNumber counter ties these
 * names together, so each add call raises it before any helper reads it. close must be called to
 * write the archive comment and finish the zip.
 */
package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.IParametersetContentColabserialized;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcIdent;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.ZeroVersion;
import de.galrivio.sopas.zero.apiimpl.spc.meta.localization.Localization;
import de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset.Content;
import de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset.Parameterset;
import de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset.Parametersets;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Exporter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBException;

/**
 * Writer for SOPAS ET project files, written as an encrypted zip.
 */
public class SpcWriter implements ISpcWriter {

  private static final Logger LOG = Logger.getLogger(SpcWriter.class.getName());
  
  /**
   * Every entry goes through this one stream, one after another; putNextEntry closes the previous
   * entry, so entries cannot be written in parallel.
   */
  private final ZipOutputStream m_out;
  
  /**
   * Starts at -1 so the first add call raises it to 0, giving names such as device_0.data and
   * device_0.xml; every helper building an entry name during one add call reads the same value.
   */
  private int m_deviceNumber = -1;
  /**
   * Works like m_deviceNumber but independently, so the first scan job becomes scanjob_0.xml
   * however many devices were added.
   */
  private int m_scanJobNumber = -1;
  
  SpcWriter(OutputStream  out) throws SpcException {
    this(out, null);
  }
  
  SpcWriter(File destSpc) throws SpcException {
    this(destSpc, null);
  }
  
  /**
   * The stream must exist before addSpcInfo writes into it, which makes SpcInfo.xml always the
   * first entry of the archive.
   */
  SpcWriter(OutputStream  out, String creator) throws SpcException {
    m_out = createZipOutputStream(out);
    addSpcInfo(creator);
  }
  
  SpcWriter(File destSpc, String creator) throws SpcException {
    // Rejects a null destination with SpcException before any stream is opened.
    createFileAtGivenLocation(destSpc);
    
    m_out = createZipOutputStream(destSpc);
    addSpcInfo(creator);
  }

  
  
  /**
   * A missing file is created; an existing file is left as is here and has its content replaced
   * later, because the FileOutputStream opened on it truncates it.
   */
  private void createFileAtGivenLocation(File dest) throws SpcException {
    
    if (dest == null) {
      throw new SpcException("Location for Spc not specified.");
    }
    // If file does not exist, create the file.
    if (! dest.exists()) {
      try {
        dest.createNewFile();
      } catch (IOException e) {
        throw new SpcException("Cannot create file at specified location.", e);
      }
    }
  }
  
  @Override
  public void close() throws IOException {
    if (null != m_out) {
      // The comment is set before closing because the zip stream writes it at the end of the
      // archive when it finishes; closing the zip also closes the cipher stream and the
      // destination beneath it.
      m_out.setComment("SOPAS ET Project File.......");
      m_out.flush();
      m_out.close();
    }
  }

  @Override
  public void addDevice(IDADevice device, IDeviceDescription description) throws SpcException {
    try {
      // Passing null conflicts means a fresh list is made and then discarded; with no cancel
      // callback, a cancellation cannot arise here, so the exception is swallowed.
      addDevice(device, description, null, null);
    } catch (SpcCancelledException e) {
      // No cancel callback given, so cancellation is ignored.
    }
  }
  
  @Override
  public void addDevice(IDADevice device, IDeviceDescription description, SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
    addDevice(device, description, null, progressListener, cancelCallback);
  }
  
  @Override
  public void addDevice(IDADevice device, IDeviceDescription description, List<ISpcReadingConflict> conflicts, SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
    // Raised before any entry is named, so the data, CID and descriptor entries of this device all
    // share the new number.
    m_deviceNumber++;
    
    try {
      
      // The Exporter always receives a list; when the caller passes one, it collects the reading
      // conflicts for the caller.
      if (null == conflicts) {
        conflicts = new ArrayList<ISpcReadingConflict>();
      }
      
      // The data and CID entries are written first because the descriptor added last records their
      // names; the CID name is null when the device supplies no CID.
      String l_deviceDataZipEntryName = addDeviceData(device, description, conflicts, progressListener, cancelCallback);
      String l_deviceCidZipEntryName = addDeviceCID(device);
      
      String l_locationName = getLocationName(device);
      SpcIdent l_ident = createSpcIdent(device);
      DeviceInfo l_deviceInfo = new DeviceInfo(l_deviceDataZipEntryName, l_ident, l_locationName, device.getUID(), l_deviceCidZipEntryName);
      addDeviceXml(l_deviceInfo);
      
    } catch (DAException e) {
      // Only the cause of the DAException is passed on, not the DAException itself.
      throw new SpcException("DeviceInfo not added correctly to zip.", e.getCause());
    }
  } 
  
  
  /**
   * Writes the caller's stream as device_N.data without closing it, so the caller still owns that
   * stream.
   */
  public void addAttachment(String identName, String identVersion, long uid, InputStream inData) throws SpcException {
    m_deviceNumber++;
    
    String l_deviceDataZipEntryName = addAttachment(inData);
    
    SpcIdent l_ident = new SpcIdent(identName, identVersion);
    DeviceInfo l_deviceInfo = new DeviceInfo(l_deviceDataZipEntryName, l_ident, uid);
    addDeviceXml(l_deviceInfo);
  }
  
  
  /**
   * Writes one entry per parameterset, named device_N_i.data; for example, the third device (N=2)
   * with two parametersets yields device_2_0.data, device_2_1.data and then device_2.xml listing
   * both, with no plain device_2.data entry.
   */
  public void addDevice(String identName, String identVersion, String locationName, long uid, List<IParametersetContentColabserialized> parametersets, SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
    m_deviceNumber++;
    
    Parametersets l_parametersets = new Parametersets();
    List<ISpcParameterset> l_jaxbParametersets = new ArrayList<ISpcParameterset>();
    
    for(int i=0;i<parametersets.size();i++) {
      ByteArrayInputStream l_byteIn = new ByteArrayInputStream(parametersets.get(i).getBytes());
      
      String l_deviceDataZipEntryName = addParameterset(i, l_byteIn);
      ISpcParameterset l_parameterset = new Parameterset(parametersets.get(i).getId(), new Content(l_deviceDataZipEntryName), new Localization());
      
      l_jaxbParametersets.add(l_parameterset);
      Safely.close(l_byteIn);
    }
    
    l_parametersets.setParametersets(l_jaxbParametersets);
    
    
    SpcIdent l_ident = new SpcIdent(identName, identVersion);
    
    DeviceInfo l_deviceInfo = new DeviceInfo(l_ident, locationName, uid, l_parametersets);
    addDeviceXml(l_deviceInfo);
  }
  
  
  
  private String getLocationName(IDADevice device) throws DAException {
    String l_locationName = "";
    
    // A device without a LocationName variable gets an empty location name instead of an error.
    IDAVariable l_variable = device.getVariable("LocationName");
    if (l_variable == null) {
      LOG.log(Level.FINE, "Variable LocationName does not exist. Therefore returning an empty string as LocationName.");
      return l_locationName;
    }
    
    return l_variable.read().getString();
  }
  
  private SpcIdent createSpcIdent(IDADevice device) throws DAException {
    // Reads the DeviceIdent structure and takes its Name and Version children; a missing variable
    // or child is not checked here.
    IDANode l_node = device.getVariable("DeviceIdent").read();
    String l_name = l_node.getChild("Name").getString();
    String l_version = l_node.getChild("Version").getString();
    
    return new SpcIdent(l_name, l_version);
  }
  
  
  private void addDeviceXml(DeviceInfo deviceInfo) throws SpcException {
    // The descriptor shares the device number with the data entries it refers to, so it must be
    // added in the same add call after them.
    String l_zipEntryName = "device_" + m_deviceNumber + ".xml";
    InputStream l_in = null;
    try {
      l_in = DeviceInfo.createDeviceInfoStream(deviceInfo);
      addZipEntry(l_zipEntryName, l_in);
    } catch (JAXBException e) {
      throw new SpcException("Could not create InputStream for DeviceInfo '" + l_zipEntryName + "'.", e.getCause());
    } finally {
      // The stream made from the DeviceInfo is closed even when writing the entry fails.
      Safely.close(l_in);
    }
  }
  
  @Override
  public void addScanJobContribution(InputStream in) throws SpcException {
    m_scanJobNumber++;
    
    // Raising the counter before naming makes the first scan job scanjob_0.xml.
    addContribution("scanjob_" + m_scanJobNumber + ".xml", in);
  }
  
  
  @Override
  public void addContribution(String entryName, InputStream in) throws SpcException {
    // A null name or stream is skipped silently, so nothing is written and no error is raised.
    if ( (null == entryName) || (null == in) ) {
      return;
    }
    
    addZipEntry(entryName, in);
  }
  
  
  /**
   * Exports the device data and adds it as a zip entry.
   * @return the filename of the device data within the zip.
   */
  private String addDeviceData(IDADevice device, IDeviceDescription description, List<ISpcReadingConflict> conflicts, 
                               SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
    
    String l_zipEntryName = "device_" + m_deviceNumber + ".data";
    Exporter l_exporter = new Exporter(device, description, conflicts);
    InputStream l_inData = null;
    
    try {
      // The export may be cancelled through cancelCallback; SpcCancelledException passes straight
      // through, and the finally block still closes any data stream already obtained.
      l_inData = l_exporter.exportData(progressListener, cancelCallback);
      addZipEntry(l_zipEntryName, l_inData);
    } catch (IOException ex) {
      throw new SpcException("Could not create zip entry." , ex);
    } catch (DAException ex) {
      throw new SpcException("Could not create zip entry." , ex);
    } catch (SerializerException ex)  {
      throw new SpcException("Could not create zip entry." , ex);
    } finally {
      Safely.close(l_inData);
    }
    
    return l_zipEntryName;
  }
    
  private String addDeviceCID(IDADevice device) throws SpcException {
    InputStream l_isCid = device.getCID();
    // Without a CID no entry is written, and the null return tells the caller to record no CID
    // name.
    if (null == l_isCid) {
      return null;
    } 
    
    String l_zipEntryName = "device_" + m_deviceNumber + ".cid.xml";
    
    try {
      addZipEntry(l_zipEntryName, l_isCid);
    } finally {
      // The CID stream is closed here, even on failure, because this method obtained it from the
      // device.
      Safely.close(l_isCid);
    }
    
    return l_zipEntryName;
  }
  

  private String addAttachment(InputStream inData) throws SpcException {
    String l_zipEntryName = "device_" + m_deviceNumber + ".data";
    addZipEntry(l_zipEntryName, inData);
    return l_zipEntryName;
  }
  
  private String addParameterset(int psNum, InputStream inData) throws SpcException {
    // The parameterset index keeps the names unique within one device number.
    String l_zipEntryName = "device_" + m_deviceNumber + "_" + psNum + ".data";
    addZipEntry(l_zipEntryName, inData);
    return l_zipEntryName;
  }
  
  private void addZipEntry(String zipEntryName, InputStream in) throws SpcException  {
    ZipEntry l_zipEntry = new ZipEntry(zipEntryName);
    try {
      // Reusing a name already written, such as a repeated addContribution name, makes
      // putNextEntry fail with a ZipException, which surfaces as SpcException.
      m_out.putNextEntry(l_zipEntry);
      
      byte[] l_buffer = new byte[1024];
      int l_count;
      // read returns -1 at the end of the stream, which ends the loop; the entry is left open
      // until the next putNextEntry or close finishes it.
      while ( (l_count = in.read(l_buffer)) > 0) {
        m_out.write(l_buffer, 0, l_count);
      }
      
    } catch (IOException l_e) {
      throw new SpcException("Spc not written, because a zip entry was not added correctly.", l_e.getCause());
    }
  }
  
  private void addSpcInfo(String creator) throws SpcException {
    try {
      // The archive is marked as version 3.0.0; the creator may be null when the short
      // constructors are used.
      SpcInfo l_spcInfo = new SpcInfo(ZeroVersion.ZERO_3_0_0, creator);
      InputStream l_in = SpcInfo.createSpcInfoStream(l_spcInfo);
      
      addZipEntry("SpcInfo.xml", l_in);
    } catch (JAXBException e) {
      throw new SpcException("Could not create InputStream for SpcInfo.", e.getCause());
    }
  }
  
  
  private ZipOutputStream createZipOutputStream(File dest) throws SpcException {
    try {
      // The FileOutputStream is not closed here on success because the returned zip stream now
      // owns it and closes it in close.
      FileOutputStream l_fos = new FileOutputStream(dest);
      return createZipOutputStream(l_fos);
    } catch (FileNotFoundException e) {
      throw new SpcException("File not found, details: " + e.getMessage(), e.getCause());
    }
  }
  
  private ZipOutputStream createZipOutputStream(OutputStream out) throws SpcException {
    // Create the cipher
    try {
      // The key bytes come from SpcAccess.readKey, and the same key and cipher settings are needed
      // to decrypt the archive before it can be unzipped.
      SecretKeySpec l_sks = new SecretKeySpec(SpcAccess.readKey(), "Blowfish");
      Cipher l_cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
      
      // Initialize the cipher for encryption
      l_cipher.init(Cipher.ENCRYPT_MODE, l_sks);
      
      // Output stream which encrypts the data
      CipherOutputStream l_cis = new CipherOutputStream(out, l_cipher);

      // The layering is zip on top of cipher on top of destination, so data is compressed first
      // and then encrypted.
      return new ZipOutputStream(l_cis);
    } catch (NoSuchAlgorithmException e) {
      throw new SpcException("ZipOutputStream not created.", e.getCause());
    } catch (InvalidKeyException e) {
      throw new SpcException("ZipOutputStream not created.", e.getCause());
    } catch (NoSuchPaddingException e) {
      throw new SpcException("ZipOutputStream not created.", e.getCause());
    }
  }
  
}
