/*
 * Opens an SPC archive, a zip stream decrypted with Blowfish as it is read, and walks its entries
 * forward through one shared ZipInputStream, m_in. The constructors require SpcInfo.xml as the
 * first entry and parse it, which leaves m_in just past that entry. readSpcMetaInfo, readDevice,
 * openDeviceData and openContribution all advance that same stream. When the reader was built from
 * a File, they reopen the file to scan earlier entries again; a reader built from a stream can
 * only move forward. Entry bodies are copied fully into memory before they are handed out, and
 * close releases m_in.
 */
package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcInfo;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SpcMetaInfos;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.ImportException;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Importer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBException;

/**
 * SpcReader is the default implementation of the ISpcReader interface.
 */
public class SpcReader implements ISpcReader {

    private static final Logger LOG = Logger.getLogger(SpcReader.class.getName());

    /**
     * Current position in the archive, shared by every read method. It is replaced by a fresh
     * stream whenever a file-backed reader starts over, which is why it is not final. It is null
     * only after the package-private constructor.
     */
    private ZipInputStream m_in;
    /**
     * Source file, or null when the reader was built from a stream or by the package-private
     * constructor; a null value turns off every rewind below.
     */
    private final File m_spc;

    /**
     * Creates a new SpcReader on a specified file. If the file is decoded and 
     * unzipped successfully and SpcInfo.xml can be created and parsed correctly,
     * this constructor completes.
     * @param srcSpc the file to read a Spc from.
     * @throws SpcException if the file does not exist, or the SpcInfo.xml does 
     * not exist or if an IOExcpetion occurred.
     */
    public SpcReader(File srcSpc) throws SpcException {

        m_spc = srcSpc;
        m_in = createZipInputStream(srcSpc);

        // If the SpcInfo check fails, the half-opened stream is closed before the exception is
        // passed on, so a failed constructor leaves no file handle open.
        try {
            ensureSpcInfo();
        } catch (SpcException se) {
            Safely.close(m_in);
            throw se;
        }
    }

    /**
     * Creates a new SpcReader on a specified InputStream.
     * If the stream is decoded and unzipped successfully and SpcInfo.xml 
     * can be created correctly, this constructor completes.
     * @param in the InputStream to create the SpcReader from.
     * @throws SpcException if the SpcInfo.xml does not exist or if an
     * IOExcpetion occurred.
     */
    public SpcReader(InputStream in) throws SpcException {

        // Without a file there is nothing to reopen, so entries passed over by one call are gone
        // for all later calls.
        m_spc = null;
        m_in = createZipInputStream(in);

        try {
            ensureSpcInfo();
        } catch (SpcException se) {
            Safely.close(m_in);
            throw se;
        }
    }
    
    /**
     * Package-private constructor without an underlying Spc.
     */
    SpcReader() {
        // m_in stays null here; close tolerates that, and the pattern methods need no stream.
        m_spc = null;
    }

    /**
     * Creates a new zip input stream on a decoded cipher input stream from 
     * the specified file.
     * @param src the Spc.
     * @return the zip input stream on the decoded file.
     */
    private ZipInputStream createZipInputStream(File src) throws SpcException {

        try {
            // The FileInputStream is wrapped by the returned zip stream and is released when m_in
            // is closed.
            FileInputStream l_fis = new FileInputStream(src);
            return createZipInputStream(l_fis);
        } catch (FileNotFoundException fne) {
            throw new SpcException("File not found.", fne.getCause());
        }
    }

    /**
     * Creates a zip input stream on a decoded cipher input stream from 
     * the specified input stream.
     * @param is the InputStream.
     * @return the decoded zip input stream.
     */
    private ZipInputStream createZipInputStream(InputStream is) throws SpcException {

        try {
            // Reader and writer take the key from the same SpcAccess.equals() bytes and use the
            // same transformation, so this stream reverses what SpcWriter produces.
            SecretKeySpec l_sks = new SecretKeySpec(SpcAccess.equals(), "Blowfish");
            Cipher l_cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            l_cipher.init(Cipher.DECRYPT_MODE, l_sks);

            // Nothing is read or decrypted yet; bytes are pulled through the cipher only when the
            // zip stream reads, so a corrupt or foreign source first shows up at getNextEntry.
            CipherInputStream l_cis = new CipherInputStream(is, l_cipher);
            return new ZipInputStream(l_cis);
        } catch (NoSuchAlgorithmException nsae) {
            throw new SpcException("ZipStream to Spc not openend correctly.", nsae.getCause());
        } catch (InvalidKeyException ike) {
            throw new SpcException("ZipStream to Spc not openend correctly.", ike.getCause());
        } catch (NoSuchPaddingException nspe) {
            throw new SpcException("ZipStream to Spc not openend correctly.", nspe.getCause());
        }
    }

    /**
     * Loads the {@link SpcInfo} entry from the spc.
     * @return a SpcInfo instance.
     * @throws SpcException if parsing the SpcInfo.xml failed.
     */
    private SpcInfo loadSpcInfo() throws SpcException {

        // Must run while m_in sits on the SpcInfo.xml entry; the whole entry is buffered and the
        // stream moves past it.
        InputStream l_spcInfoInputStream = createEntryInputStream();

        try {
            return SpcInfo.create(l_spcInfoInputStream);
        } catch (JAXBException jaxbe) {
            throw new SpcException("SpcInfo not marshalled.", jaxbe.getCause());
        }
    }

    /**
     * Writes the current Entry of the ZipStream into the given OutputStream
     * and closes the entry.
     * @param out the OutputStream where the zipInputStream is written to.
     * @return out.
     * @throws SpcException if reading the entry failed.
     */
    private OutputStream createEntryOutputStream(OutputStream out) throws SpcException {

        try {
            //read the data from the spc input stream and write it into the OutputStream
            byte[] l_buffer = new byte[64];
            int l_total = 0;
            // ZipInputStream.read returns -1 at the end of the current entry, not at the end of
            // the archive, so this loop copies exactly one entry; with 64-byte chunks a 1000-byte
            // entry takes 16 reads, the last one of 40 bytes.
            for (int l_count; (l_count = m_in.read(l_buffer)) > 0;) {
                out.write(l_buffer, 0, l_count);
                l_total += l_count;
            }

            LOG.log(Level.FINEST, "Number of bytes read from SpcInfo: " + l_total);

            // closeEntry leaves the stream ready for the next getNextEntry, whichever method makes
            // that call.
            m_in.closeEntry();
            return out;
        } catch (IOException ioe) {
            throw new SpcException("Entry outputstream not read correctly.", ioe.getCause());
        }
    }

    /**
     * Creates an in-memory-InputStream of the current ZipEntry from the 
     * ZipInputStream.
     * @return an InputStream on the bytes of the current entry.
     */
    private InputStream createEntryInputStream() throws SpcException {

        // The entry is copied completely into memory, so the returned stream stays readable after
        // m_in moves on or is replaced; memory use grows with the size of the entry.
        ByteArrayOutputStream l_byteOut = new ByteArrayOutputStream();
        createEntryOutputStream(l_byteOut);

        try {
            l_byteOut.close();
        } catch (IOException ioe) {
            throw new SpcException("Could not create EntryInputStream.", ioe.getCause());
        }

        return new ByteArrayInputStream(l_byteOut.toByteArray());
    }

    /**
     * Ensures that there is an SpcInfo.xml as first entry.
     * @throws SpcException if there is no SpcInfo.xml as first entry.
     */
    private void ensureSpcInfo() throws SpcException {

        try {
            // Called only right after a stream has been opened, so the entry fetched here is the
            // first one in the archive.
            ZipEntry l_entry = m_in.getNextEntry();

            // An archive with no entry at all and one whose first entry has another name are
            // rejected the same way.
            if ((l_entry == null) || !"SpcInfo.xml".equals(l_entry.getName())) {
                throw new SpcException("Missing SpcInfo.");
            }
        } catch (IOException ioe) {
            throw new SpcException("SpcInfo not read correctly.", ioe.getCause());
        }

        //this method will throw an exception if it cannot marshall the SpcInfo
        loadSpcInfo();
    }

    /** {@inheritDoc }. */
    @Override
    public void close() throws IOException {

        if (m_in != null) {
            m_in.close();
        }
    }

    /** {@inheritDoc }. */
    @Override
    public ISpcMetaInfo readSpcMetaInfo() throws SpcException {

        List<ISpcDeviceInfo> l_deviceInfos = new ArrayList<ISpcDeviceInfo>();
        List<String> l_scanJobContributions = new ArrayList<String>();
        List<String> l_fileContributions = new ArrayList<String>();

        // A file-backed reader starts again from the first entry, so the listing is complete no
        // matter what earlier calls consumed. A stream-backed reader lists only the entries still
        // ahead of m_in, which after construction means everything after SpcInfo.xml.
        if (m_spc != null) {
            try {
                m_in.close();
            } catch (IOException ioe) {
                throw new SpcException("Could not read SPC from scratch.", ioe.getCause());
            }

            m_in = createZipInputStream(m_spc);
        }

        ZipEntry l_entry = null;

        try {
            // The loop runs to the end of the archive and leaves m_in exhausted, so later lookups
            // on a stream-backed reader find nothing; a file-backed reader rewinds.
            while ((l_entry = m_in.getNextEntry()) != null) {

                // The branch order puts each name in exactly one bucket. SpcInfo.xml and device
                // data are skipped without reading their bodies, because getNextEntry discards
                // whatever is left of the current entry. Only device XML bodies are parsed. Names
                // that match no pattern, such as device_0.cid.xml written by SpcWriter, count as
                // file contributions.
                if (isSpcInfoPattern(l_entry.getName())) {
                    continue;
                } else if (isDeviceDataPattern(l_entry.getName())) {
                    continue;
                } else if (isDeviceInfoPattern(l_entry.getName())) {

                    InputStream l_deviceInputStream = createEntryInputStream();

                    try {
                        ISpcDeviceInfo l_info = DeviceInfo.create(l_deviceInputStream);
                        l_deviceInfos.add(l_info);
                    } catch (JAXBException jaxbe) {
                        throw new SpcException("A DeviceInfo has not been marshalled correctly.", jaxbe.getCause());
                    }
                } else if (isScanJobPattern(l_entry.getName())) {
                    l_scanJobContributions.add(l_entry.getName());
                } else {
                    l_fileContributions.add(l_entry.getName());
                }
            }
        } catch (IOException ioe) {
            throw new SpcException("SpcMetaInfo not read correctly.", ioe.getCause());
        }

        // SpcMetaInfos takes file contributions before scan-job contributions, the reverse of the
        // order in which the lists are declared.
        return new SpcMetaInfos(l_deviceInfos, l_fileContributions, l_scanJobContributions);
    }

    /** {@inheritDoc }. */
    @Override
    public List<ISpcReadingConflict> readDevice(ISpcDeviceInfo info, IDADevice device, IDeviceDescription description) throws SpcException, SpcCancelledException {
        return readDevice(info, device, description, null, null);
    }

    /** {@inheritDoc }. */
    @Override
    public List<ISpcReadingConflict> readDevice(ISpcDeviceInfo info, IDADevice device, IDeviceDescription description, SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {

        // The cast requires the info to be a DeviceInfo, as readSpcMetaInfo produces; any other
        // ISpcDeviceInfo implementation fails here with ClassCastException.
        DeviceInfo l_deviceInfo = (DeviceInfo) info;

        // Holds the name of the first entry seen in the forward pass. The rewind pass stops there,
        // because everything from that entry onward has already been checked.
        String l_readUntilEntry = null;
        ZipEntry l_entry = null;

        try {
            // The forward pass starts wherever m_in stands. Example: the archive holds
            // SpcInfo.xml, device_0.xml, device_0.data, device_1.xml and device_1.data, and m_in
            // is just after device_0.data. A request for device_0.data sees device_1.xml
            // (remembered) and device_1.data, then reaches the end. The rewind pass checks
            // SpcInfo.xml and device_0.xml and finds device_0.data before it reaches device_1.xml.
            while ((l_entry = m_in.getNextEntry()) != null) {

                if (l_deviceInfo.getData().equals(l_entry.getName())) {
                    // Importing starts on the matched entry and buffers it whole, so m_in is left
                    // just past the device data.
                    return importDeviceData(device, description, progressListener, cancelCallback);
                }

                if (l_readUntilEntry == null) {
                    l_readUntilEntry = l_entry.getName();
                }
            }

            m_in.close();

            // Only a file can be reopened; a stream-backed reader goes on to the not-found
            // exception.
            if (m_spc != null) {
                try {
                    m_in.close();
                } catch (IOException ioe) {
                    throw new SpcException("Could not reread SPC file.", ioe.getCause());
                }

                m_in = createZipInputStream(m_spc);

                // If the forward pass saw no entries, l_readUntilEntry is null, no name equals it,
                // and the whole file is scanned.
                while (((l_entry = m_in.getNextEntry()) != null) && (!l_entry.getName().equals(l_readUntilEntry))) {
                    if (l_deviceInfo.getData().equals(l_entry.getName())) {
                        return importDeviceData(device, description, progressListener, cancelCallback);
                    }
                }
            }

            throw new SpcException("Device not found exception.");
        } catch (IOException ioe) {
            throw new SpcException("Cannot Import data.", ioe.getCause());
        } catch (DAException dae) {
            throw new SpcException("Cannot Import data.", dae.getCause());
        } catch (ImportException ie) {
            throw new SpcException("Cannot Import data.", ie.getCause());
        }
    }

    /**
     * Imports the device data from the current position in the zip input stream.
     * @param device the IDADevice to import the data into.
     * @param description the current IDeviceDescription for the device.
     * @param progressListener the progress listener for received updates.
     *        <code>null</code> if updates should not be received at all.
     * @param cancelCallback the cancel callback for cancelling.
     *        <code>null</code> if cancel is not requested.
     * @return a list of reading conflicts that occurred.
     * @throws IOException if an I/O error occurred while reading from the zip input stream.
     * @throws DAException if the data could not be written to the device.
     * @throws ImportException if the data could not be read correctly.
     * @throws SpcException if creating an InputStream failed.
     */
    private List<ISpcReadingConflict> importDeviceData(IDADevice device, IDeviceDescription description, SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws IOException, DAException, ImportException, SpcException {

        // The current entry is buffered completely before Importer parses it, so the importer
        // never reads from m_in directly.
        InputStream l_in = createEntryInputStream();
        Importer l_importer = new Importer(description);
        return l_importer.importData(l_in, device, progressListener, cancelCallback);
    }

    /**
     * Opens the device data entry with the given name.
     * @param deviceDataFilename the name of the device data entry.
     * @return an InputStream on the device data entry.
     * @throws SpcException if the name is invalid or the entry was not found.
     */
    public InputStream openDeviceData(String deviceDataFilename) throws SpcException {

        // Only names of the form device_<digits>.data, with either case of d, are accepted,
        // because no other name could match in the scans below.
        if ((deviceDataFilename == null) || ("".equals(deviceDataFilename)) || (!isDeviceDataPattern(deviceDataFilename))) {
            throw new SpcException("Invalid devicedata contribution name.");
        }

        ZipEntry l_entry = null;
        // Unlike readDevice, only device data entries can become the stop mark, so the rewind pass
        // checks everything up to the first device data entry that the forward pass saw.
        String l_readUntilEntry = null;

        try {
            while ((l_entry = m_in.getNextEntry()) != null) {

                if (isDeviceDataPattern(l_entry.getName())) {
                    if (l_entry.getName().equals(deviceDataFilename)) {
                        // The returned stream is an in-memory copy, and m_in stays positioned for
                        // the next entry.
                        return createEntryInputStream();
                    }

                    if (l_readUntilEntry == null) {
                        l_readUntilEntry = l_entry.getName();
                    }
                }
            }

            // A stream-backed reader cannot go back and falls through to the not-found exception.
            if (m_spc != null) {
                try {
                    m_in.close();
                } catch (IOException ioe) {
                    throw new SpcException("Could not reread SPC file.", ioe.getCause());
                }

                m_in = createZipInputStream(m_spc);

                while (((l_entry = m_in.getNextEntry()) != null) && (!l_entry.getName().equals(l_readUntilEntry))) {
                    if (isDeviceDataPattern(l_entry.getName())) {
                        if (l_entry.getName().equals(deviceDataFilename)) {
                            return createEntryInputStream();
                        }
                    }
                }
            }

            throw new SpcException("DeviceData contribution entry not found.");
        } catch (IOException ioe) {
            throw new SpcException("SpcInfo not read correctly.", ioe.getCause());
        }
    }

    /** {@inheritDoc }. */
    @Override
    public InputStream openContribution(String file) throws SpcException {

        // Null and empty names are rejected; any other name can be looked up, including CID and
        // scan-job entries.
        if ((file == null) || ("".equals(file))) {
            throw new SpcException("Invalid contribution name.");
        }

        ZipEntry l_entry = null;
        String l_readUntilEntry = null;

        try {
            while ((l_entry = m_in.getNextEntry()) != null) {

                // SpcInfo, device XML and device data entries are never returned here and never
                // become the stop mark, so asking for device_0.xml, for example, always ends in
                // the not-found exception.
                if (isSpcInfoPattern(l_entry.getName())) {
                    continue;
                } else if (isDeviceInfoPattern(l_entry.getName())) {
                    continue;
                } else if (isDeviceDataPattern(l_entry.getName())) {
                    continue;
                }

                if (l_entry.getName().equals(file)) {
                    return createEntryInputStream();
                }

                // The first eligible entry passed marks where the rewind pass may stop.
                if (l_readUntilEntry == null) {
                    l_readUntilEntry = l_entry.getName();
                }
            }

            if (m_spc != null) {
                try {
                    m_in.close();
                } catch (IOException ioe) {
                    throw new SpcException("Could not reread SPC file.", ioe.getCause());
                }

                m_in = createZipInputStream(m_spc);

                // Applies the same exclusions as the forward pass, so both passes treat names the
                // same way.
                while (((l_entry = m_in.getNextEntry()) != null) && (!l_entry.getName().equals(l_readUntilEntry))) {
                    if (isSpcInfoPattern(l_entry.getName())) {
                        continue;
                    } else if (isDeviceInfoPattern(l_entry.getName())) {
                        continue;
                    } else if (isDeviceDataPattern(l_entry.getName())) {
                        continue;
                    }

                    if (l_entry.getName().equals(file)) {
                        return createEntryInputStream();
                    }
                }
            }

            throw new SpcException("Contribution entry " + file + " not found.");
        } catch (IOException ioe) {
            throw new SpcException("SpcInfo not read correctly.", ioe.getCause());
        }
    }

    /**
     * Checks whether the given Filename is a DeviceInfo pattern or not. The method is package local.
     * @param name zipentry name.
     * @return true if the name is a DeviceInfo name.
     */
    boolean isDeviceInfoPattern(String name) {

        if (name == null) {
            return false;
        } else {
            return name.matches("[dD]evice_\\d*[.]xml");
        }

    }

    /**
     * Checks whether the name is a ScanJob pattern.
     * @param name zipentry name.
     * @return true if the name is a ScanJob pattern.
     */
    boolean isScanJobPattern(String name) {

        if (name == null) {
            return false;
        } else {
            // \d+ demands at least one digit: scanjob_0.xml and Scanjob_7.xml match, but
            // scanjob_.xml does not.
            return name.matches("[sS]canjob_\\d+[.]xml");
        }

    }

    /**
     * Checks whether the given name is a Devicedata pattern or not. The method is package local.
     * @param name zipentry name.
     * @return true if the name is a DeviceData name.
     */
    boolean isDeviceDataPattern(String name) {

        if (name == null) {
            return false;
        } else {
            // Same shape as the device XML pattern with a .data suffix, so device_3.data and
            // Device_.data match.
            return name.matches("[dD]evice_\\d*[.]data");
        }

    }

    /**
     * Checks whether the name is a SpcInfo pattern.
     * @param name zipentry name.
     * @return true if the name is a SpcInfo pattern.
     */
    boolean isSpcInfoPattern(String name) {

        if (name == null) {
            return false;
        } else {
            // Case-sensitive, unlike the device and scan-job patterns, so spcinfo.xml is not
            // treated as the SpcInfo entry.
            return name.matches("SpcInfo.xml");
        }

    }
}
