/*
 * Writes an SPC archive, a zip stream encrypted with Blowfish on the way out, in the form
 * SpcReader reads. Each constructor opens the encrypted zip and writes SpcInfo.xml at once,
 * because the reader rejects archives whose first entry is anything else. Devices and attachments
 * share one counter, m_deviceNumber, from which every device entry name is built; scan jobs have
 * their own counter. Each addDevice call writes the device data, then the optional CID, then the
 * device XML that names both, and close must be called to finish the zip.
 */
package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcIdent;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.ZeroVersion;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Exporter;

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
 * SpcWriter writes a configuration into an Spc file or output stream.
 */
public class SpcWriter implements ISpcWriter {

    private static final Logger LOG = Logger.getLogger(SpcWriter.class.getName());

    /**
     * Set by every constructor; entries are appended to it in the order of the calls.
     */
    private final ZipOutputStream m_out;

    /**
     * Number of the last device or attachment written. It starts at -1, so the first one becomes
     * device_0. Devices and attachments draw from this same counter, so adding a device, an
     * attachment and then a device yields device_0, device_1 and device_2.
     */
    private int m_deviceNumber = -1;
    /**
     * Same scheme for scanjob_<n>.xml entries, independent of the device counter.
     */
    private int m_scanJobNumber = -1;

    /**
     * Creates an SpcWriter instance on the given file. If the Spc file does not
     * exist, it is created, zipped and encrypted. Else the contents of the file 
     * are deleted and the file is recreated from scratch. If the creating the 
     * SpcInfo.xml is successful this constructor completes.
     * @param destSpc the Spc to write a configuration into.
     * @throws SpcException if the Spc cannot be created, or if creating the SpcInfo failed.
     */
    public SpcWriter(File destSpc) throws SpcException {

        // Rejects a null destination before any stream is opened.
        createFileAtGivenLocation(destSpc);
        m_out = createZipOutputStream(destSpc);
        // SpcInfo.xml has to be the first entry, so it is written before any add method can run.
        addSpcInfo();
    }

    /**
     * Creates an SpcWriter instance on the given OutputStream, which is 
     * zipped and encrypted. If the creating the SpcInfo.xml is successful 
     * this constructor completes.
     * @param out the OutputStream to write a configuration into.
     * @throws SpcException if the Spc cannot be created, or if creating the SpcInfo failed.
     */
    public SpcWriter(OutputStream out) throws SpcException {

        // Closing this writer closes the given stream too, through the zip and cipher layers.
        m_out = createZipOutputStream(out);
        addSpcInfo();
    }

    /**
     * Creates a file at the given location if it does not exist yet. 
     * @param dest the destination Spc.
     * @throws SpcException if no location is given or the file cannot be created.
     */
    private void createFileAtGivenLocation(File dest) throws SpcException {

        if (dest == null) {
            throw new SpcException("Location for Spc not specified.");
        } else {
            if (!dest.exists()) {
                try {
                    dest.createNewFile();
                } catch (IOException ioe) {
                    throw new SpcException("Cannot create file at specified location.", ioe);
                }
            }
        }
    }

    /** {@inheritDoc }. */
    @Override
    public void close() throws IOException {

        if (m_out != null) {
            // The archive comment is stored in the zip end record, which only close writes, so it
            // must be set before closing.
            m_out.setComment("SOPAS ET Project File.......");
            m_out.flush();
            m_out.close();
        }
    }

    /** {@inheritDoc }. */
    @Override
    public void addDevice(IDADevice device, IDeviceDescription description) throws SpcException {

        try {
            addDevice(device, description, null, null);
        } catch (SpcCancelledException sce) {
            // this exception cannot be thrown
        }

    }

    /** {@inheritDoc }. */
    @Override
    public void addDevice(IDADevice device, IDeviceDescription description, SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
        this.addDevice(device, description, null, progressListener, cancelCallback);
    }
    
    /** {@inheritDoc }. */
    @Override
    public void addDevice(IDADevice device, IDeviceDescription description, List<ISpcReadingConflict> conflicts, SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {

        // The counter is raised before anything is written, so all entries of this device share
        // the new number; a failure later in the method still uses that number up.
        m_deviceNumber++;

        try {

            // A missing list is replaced by a local one, so Exporter always gets a list; conflicts
            // recorded in it are not visible to the caller.
            if (conflicts == null){
                conflicts = new ArrayList<ISpcReadingConflict>();
            }
            
            // The data and CID entries come first because their entry names are stored in the
            // DeviceInfo, which is written last as device_<n>.xml.
            String l_deviceDataZipEntryName = addDeviceData(device, description, conflicts, progressListener, cancelCallback);
            String l_deviceCidZipEntryName = addDeviceCID(device);
            String l_locationName = getLocationName(device);
            SpcIdent l_ident = createSpcIdent(device);

            DeviceInfo l_deviceInfo = new DeviceInfo(l_deviceDataZipEntryName, l_ident, l_locationName, device.getUID(), l_deviceCidZipEntryName);
            addDeviceXml(l_deviceInfo);
        } catch (DAException dbe) {
            throw new SpcException("DeviceInfo not added correctly to zip.", dbe.getCause());
        }
    }

    /**
     * Add attachment data to the Spc.
     * @param identName of the "virtual" device with which the attachment data belong
     * @param identVersion of the "virtual" device with which the attachment data belong
     * @param uid of the device with which the attachment data should be associated
     * @param inData the serialized attachment data
     * @throws SpcException if writing the attachment or its DeviceInfo failed.
     * @throws SpcCancelledException if the writing was cancelled.
     */
    public void addAttachment(final String identName, final String identVersion, final long uid, final InputStream inData) throws SpcException, SpcCancelledException {
      
      // Shares the device counter, so the attachment's device_<n>.data and device_<n>.xml never
      // collide with the entries of a real device.
      m_deviceNumber++;
      
      final String l_deviceDataZipEntryName = addAttachment(inData);
      final SpcIdent l_ident = new SpcIdent(identName, identVersion);
      // Attachments get no CID entry and an empty location name.
      final DeviceInfo l_deviceInfo = new DeviceInfo(l_deviceDataZipEntryName, l_ident, "", uid);
      addDeviceXml(l_deviceInfo);
    }

    /**
     * Gets the LocationName of the Device if it exists.
     * @param device the IDADevice.
     * @return the LocationName or empty string if not existing.
     * @throws DAException if an error occurred while reading the LocationName from the device.
     */
    private String getLocationName(IDADevice device) throws DAException {

        String l_locationName = "";
        // A device without a LocationName variable is stored with an empty location instead of
        // failing.
        IDAVariable l_variable = device.getVariable("LocationName");

        if (l_variable == null) {
            LOG.log(Level.FINE, "Variable LocationName does not exist. Therefore returning an empty string as LocationName.");
            return l_locationName;
        } else {
            return l_variable.read().getString();
        }
    }

    /**
     * Creates an SpcIdent from a given device.
     * @param device the IDADevice.
     * @return a SpcIdent instance.
     * @throws DAException if reading the DeviceIdent from the device failed.
     */
    private SpcIdent createSpcIdent(IDADevice device) throws DAException {

        // Reads the DeviceIdent structure once and takes the string values of its Name and Version
        // children.
        IDANode l_node = device.getVariable("DeviceIdent").read();
        String l_name = l_node.getChild("Name").getString();
        String l_version = l_node.getChild("Version").getString();
        return new SpcIdent(l_name, l_version);
    }

    /**
     * Adds a <code>DeviceInfo</code> to the Spc under the entry name 
     * device_<number>.xml.
     * @param deviceInfo the DeviceInfo to write into the Spc.
     * @throws SpcException if marshalling the DeviceInfo to the zip failed.
     */
    private void addDeviceXml(DeviceInfo deviceInfo) throws SpcException {

        // Uses the current counter, so it must run after the data and CID entries of the same
        // device, which carry the same number.
        String l_zipEntryName = "device_" + m_deviceNumber + ".xml";
        try {
            InputStream l_in = DeviceInfo.createDeviceInfoStream(deviceInfo);
            addZipEntry(l_zipEntryName, l_in);
        } catch (JAXBException jbe) {
            throw new SpcException("Could not create InputStream for DeviceInfo '" + l_zipEntryName + "'.", jbe.getCause());
        }
    }
  
    

    /** {@inheritDoc }. */
    @Override
    public void addScanJobContribution(InputStream in) throws SpcException {
        
        // Pre-incrementing makes the first scan job scanjob_0.xml, which
        // SpcReader.isScanJobPattern matches; a null stream still uses up a number, because
        // addContribution ignores it only afterwards.
        m_scanJobNumber++;
        addContribution("scanjob_" + m_scanJobNumber + ".xml", in);
    }
    
    /** {@inheritDoc }. */
    @Override
    public void addContribution(String entryName, InputStream in) throws SpcException {

        // A null name or stream is ignored silently rather than reported.
        if ((entryName == null) || (in == null)) {
            return;
        }

        addZipEntry(entryName, in);
    }

    /**
     * Adds the devicedata to the Spc under the entry name device_<number>.data.
     * @param device the device to store the configuration from.
     * @param description the current IDeviceDescription for the device.
     * @param conflicts the list of conflicts to be filled with entries.
     * @param progressListener the progress listener for received updates.
     *        <code>null</code> if updates should not be received at all.
     * @param cancelCallback the cancel callback for cancelling.
     *        <code>null</code> if cancel is not requested.
     * @return the location in the Spc.
     * @throws SpcCancelledException if the writing was cancelled by the cancel callback.
     */
    private String addDeviceData(IDADevice device, IDeviceDescription description, List<ISpcReadingConflict> conflicts, SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {

        // The returned name is recorded in the DeviceInfo, and SpcReader.readDevice later matches
        // archive entries against it.
        String l_zipEntryName = "device_" + m_deviceNumber + ".data";
        Exporter l_exporter = new Exporter(device, description, conflicts);
        try {
            // The exported device data is copied into the zip as one entry.
            InputStream l_inData = l_exporter.exportData(progressListener, cancelCallback);
            addZipEntry(l_zipEntryName, l_inData);
        } catch (IOException ioe) {
            throw new SpcException("Could not create zip entry.", ioe.getCause());
        } catch (DAException dbe) {
            throw new SpcException("Could not create zip entry.", dbe.getCause());
        } catch (SerializerException se) {
            throw new SpcException("Could not create zip entry.", se.getCause());
        }

        return l_zipEntryName;
    }

    /**
     * Adds the devicecid to the Spc under the entry name 
     * device_<number>.cid.xml.
     * @param device the device to store the configuration from.
     * @return the location in the Spc.
     */
    private String addDeviceCID(IDADevice device) throws SpcException {

        // A device without CID data gets no .cid.xml entry, and null is stored as the CID name in
        // its DeviceInfo.
        InputStream l_isCid = device.getCID();

        if (l_isCid == null) {
            return null;
        } else {
            String l_zipEntryName = "device_" + m_deviceNumber + ".cid.xml";
            addZipEntry(l_zipEntryName, l_isCid);
            return l_zipEntryName;
        }
    }

    /**
     * Uses the same naming as addDeviceData, so an attachment's data entry cannot be told apart
     * from a device's by name alone.
     */
    private String addAttachment(final InputStream inData) throws SpcException {
    
      final String l_zipEntryName = "device_" + m_deviceNumber + ".data";  
      addZipEntry(l_zipEntryName, inData);
      return l_zipEntryName;
    }

    /**
     * Adds the zipEntryName and the files InputStream -> write bytes into the spc.
     * @param zipEntryName the name of the ZipEntry.
     * @param in the InputStream to fill the file with.
     */
    private void addZipEntry(String zipEntryName, InputStream in) throws SpcException {

        // putNextEntry ends the previous entry, so no explicit closeEntry is needed between calls.
        // The input stream is read to its end but is never closed here, so whoever supplied it
        // must close it.
        ZipEntry l_zipEntry = new ZipEntry(zipEntryName);

        try {
            m_out.putNextEntry(l_zipEntry);

            byte[] l_buffer = new byte[1024];
            // Copies in chunks of up to 1024 bytes until read reports the end; a 2500-byte stream,
            // for example, is written as 1024, 1024 and 452 bytes.
            for (int l_count; (l_count = in.read(l_buffer)) > 0;) {
                m_out.write(l_buffer, 0, l_count);
            }
        } catch (IOException l_ioe) {
            throw new SpcException("Spc not written, because a zip entry was not added correctly.", l_ioe.getCause());
        }
    }

    /**
     * Adds SpcInfo version to the Spc under the entry name 
     * SpcInfo.xml.
     * @throws SpcException if marshalling the SpcInfo into the zip failed.
     */
    private void addSpcInfo() throws SpcException {
        try {
            // This SpcInfo is what SpcReader parses back in ensureSpcInfo when it checks the first
            // entry.
            SpcInfo l_spcInfo = new SpcInfo(ZeroVersion.ZERO_3_0_0);
            InputStream l_in = SpcInfo.createSpcInfoStream(l_spcInfo);

            addZipEntry("SpcInfo.xml", l_in);
        } catch (JAXBException jbe) {
            throw new SpcException("Could not create InputStream for SpcInfo.", jbe.getCause());
        }
    }

    /**
     * Creates an encrypted ZIP output stream from the specified file. The zip
     * output stream then is encrypted.
     * @param dest the Spc.
     * @return the encrypted zip output stream on the file.
     */
    private ZipOutputStream createZipOutputStream(File dest) throws SpcException {

        try {
            // FileOutputStream truncates an existing file, so any earlier content at dest is
            // replaced.
            FileOutputStream l_fos = new FileOutputStream(dest);
            return createZipOutputStream(l_fos);
        } catch (FileNotFoundException fne) {
            throw new SpcException("File not found.", fne.getCause());
        }
    }

    /**
     * Creates an encrypted ZIP output stream from an output stream.
     * @param out the OutputStream.
     * @return the encrypted zip output stream.
     */
    private ZipOutputStream createZipOutputStream(OutputStream out) throws SpcException {

        try {
            // Same key source and transformation as SpcReader.createZipInputStream, in encrypt
            // mode, so the reader can decrypt what is written here.
            SecretKeySpec l_sks = new SecretKeySpec(SpcAccess.equals(), "Blowfish");
            Cipher l_cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            l_cipher.init(Cipher.ENCRYPT_MODE, l_sks);
            // Everything the zip layer writes passes through the cipher before it reaches out.
            CipherOutputStream l_cis = new CipherOutputStream(out, l_cipher);

            return new ZipOutputStream(l_cis);
        } catch (NoSuchAlgorithmException nsae) {
            throw new SpcException("ZipOutputStream not created.", nsae.getCause());
        } catch (InvalidKeyException ike) {
            throw new SpcException("ZipOutputStream not created.", ike.getCause());
        } catch (NoSuchPaddingException nspe) {
            throw new SpcException("ZipOutputStream not created.", nspe.getCause());
        }
    }
}
