/*
 * Reads an SPC package, a ZIP archive stored behind Blowfish/ECB decryption whose first entry must
 * be SpcInfo.xml. Both public constructors build the decrypting ZipInputStream and parse that
 * first entry at once. A ZipInputStream only moves forward, so every lookup scans on from wherever
 * the shared m_in stands. A reader built from a File then reopens the file to search the entries
 * it skipped; a stream-backed reader cannot rewind. Each matched entry is copied whole into memory
 * before it is handed out.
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
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;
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

public class SpcReader implements ISpcReader {
	private final static Logger LOG = Logger.getLogger(SpcReader.class.getName());

	/**
	 * Shared forward-only cursor. Every lookup advances it, and file-backed readers replace it
	 * when they rewind, so each call starts wherever the previous one stopped.
	 */
	private ZipInputStream m_in;
	/**
	 * Null for stream-backed readers, which turns off every rewind.
	 */
	private final File m_spc;
	/**
	 * Set once at construction; readSpcMetaInfo takes the version from it.
	 */
	private SpcInfo m_spcInfo;

	public SpcReader(File srcSpc) throws SpcException {
		m_spc = srcSpc;
		m_in = createZipInputStream(srcSpc);

		// If SpcInfo.xml is missing or unreadable, the decrypting stream is closed before the
		// exception leaves, so a failed construction holds no open file.
		try {
			ensureSpcInfo();
		} catch (SpcException e) {
			Safely.close(m_in);
			throw e;
		}
	}

	public SpcReader(InputStream in) throws SpcException {
		m_spc = null;
		m_in = createZipInputStream(in);

		try {
			ensureSpcInfo();
		} catch (SpcException e) {
			Safely.close(m_in);
			throw e;
		}
	}

	/**
	 * Opens nothing, so m_in stays null; close allows for this through its null check.
	 */
	SpcReader() {
		m_spc = null;
	}

	private ZipInputStream createZipInputStream(File src) throws SpcException {
		try {
			// The FileInputStream ends up wrapped by the returned ZipInputStream, so closing m_in
			// also closes the file.
			final FileInputStream l_fis = new FileInputStream(src);
			return createZipInputStream(l_fis);
		} catch (FileNotFoundException e) {
			throw new SpcException("File not found.", e.getCause());
		}
	}

	private ZipInputStream createZipInputStream(InputStream is) throws SpcException {
		try {
			// Each call reads the key resource again. ECB decrypts every 8-byte block
			// independently, and NoPadding removes nothing, so the ZIP reader sees the decrypted
			// bytes as they are.
			final SecretKeySpec l_sks = new SecretKeySpec(SpcAccess.readKey(), "Blowfish");
			final Cipher l_cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
			l_cipher.init(Cipher.DECRYPT_MODE, l_sks);
			final CipherInputStream l_cis = new CipherInputStream(is, l_cipher);
			return new ZipInputStream(l_cis);
		} catch (NoSuchAlgorithmException e) {
			throw new SpcException("ZipStream to Spc not openend correctly.", e.getCause());
		} catch (InvalidKeyException e) {
			throw new SpcException("ZipStream to Spc not openend correctly.", e.getCause());
		} catch (NoSuchPaddingException e) {
			throw new SpcException("ZipStream to Spc not openend correctly.", e.getCause());
		}
	}

	/**
	 * m_in must already be positioned on the SpcInfo.xml entry. Reading it also closes the entry,
	 * which leaves m_in ready for getNextEntry.
	 */
	private SpcInfo loadSpcInfo() throws SpcException {
		final InputStream l_spcInfoInputStream = createEntryInputStream();
		try {
			return SpcInfo.create(l_spcInfoInputStream);
		} catch (JAXBException e) {
			throw new SpcException("SpcInfo not marshalled.", e.getCause());
		}
	}

	/**
	 * Copies the rest of the current entry into out in 64-byte chunks and then closes the entry,
	 * so the next getNextEntry call works. read returns -1 at the end of the entry. The stream
	 * passed in is returned unchanged.
	 */
	private OutputStream createEntryOutputStream(OutputStream out) throws SpcException {
		try {
			final byte[] l_buffer = new byte[64];
			int l_count;
			int l_total = 0;
			while ((l_count = m_in.read(l_buffer)) > 0) {
				out.write(l_buffer, 0, l_count);
				l_total += l_count;
			}

			LOG.log(Level.FINEST, "Number of bytes read from " + "SpcInfo: " + l_total);
			m_in.closeEntry();
			return out;
		} catch (IOException e) {
			throw new SpcException("Entry outputstream not read correctly.", e.getCause());
		}
	}

	/**
	 * Buffers the whole current entry and returns a stream over a copy, so the caller can still
	 * read it after m_in moves on. Each entry therefore costs its full size in heap.
	 */
	private InputStream createEntryInputStream() throws SpcException {
		final ByteArrayOutputStream l_byteOut = new ByteArrayOutputStream();
		createEntryOutputStream(l_byteOut);
		try {
			l_byteOut.close();
		} catch (IOException e) {
			throw new SpcException("Could not create EntryInputStream."
					, e.getCause()); // should never occur
		}
		return new ByteArrayInputStream(l_byteOut.toByteArray());
	}

	/**
	 * Looks only at the first entry. An archive with no entries yields null and is rejected the
	 * same way as a wrongly named first entry.
	 */
	private void ensureSpcInfo() throws SpcException {
		try {
			final ZipEntry l_entry = m_in.getNextEntry(); // advance to the
			// next entry
			if (l_entry == null || !"SpcInfo.xml".equals(l_entry.getName())) { // An
				// SpcInfo.xml must be the first entry
				throw new SpcException("Missing SpcInfo.");
			}
		} catch (IOException e) {
			throw new SpcException("SpcInfo not read correctly.", e.getCause());
		}

		m_spcInfo = loadSpcInfo(); // this does closeEntry()
	}

	// / implementation of interface -----------------------------------

	@Override
	public void close() throws IOException {
		if (m_in != null) {
			m_in.close();
		}
	}

	@Override
	public ISpcMetaInfo readSpcMetaInfo() throws SpcException {

		// One pass sorts every remaining entry. It leaves m_in at the end of the archive, so later
		// lookups on a stream-backed reader find nothing.
		final List<ISpcDeviceInfo> l_deviceInfos = new ArrayList<ISpcDeviceInfo>();
		final List<String> l_scanJobContributions = new ArrayList<String>();
		final List<String> l_fileContributions = new ArrayList<String>();

		if (m_spc != null) { // null only if spcreader is constructed
			// from stream
			try { // rewind
				m_in.close();
			} catch (IOException e) {
				throw new SpcException("Could not read SPC from scratch.", e.getCause());
			}

			// A file-backed reader restarts from the first entry, so SpcInfo.xml comes up again
			// and is skipped below. A fresh stream-backed reader continues just after SpcInfo.xml.
			m_in = createZipInputStream(m_spc);
		}

		ZipEntry l_entry = null;
		try {
			while ((l_entry = m_in.getNextEntry()) != null) {
				// For example, Device_3.data or Device_3_1.data is skipped here, Device_3.xml
				// becomes a device info, Scanjob_2.xml goes to the scan jobs, and any other name
				// goes to the file contributions.
				if (isSpcInfoPattern(l_entry.getName()) || isDeviceDataPattern(l_entry.getName())) { // dont store any SpcInfo here
					continue;
				}
				// The buffered copy is parsed; createEntryInputStream has already closed the
				// entry.
				if (isDeviceInfoPattern(l_entry.getName())) {
					final InputStream l_deviceInputStream = createEntryInputStream();
					try {
						final ISpcDeviceInfo l_info = DeviceInfo.create(l_deviceInputStream);
						l_deviceInfos.add(l_info);
					} catch (JAXBException e) {
						throw new SpcException("A DeviceInfo has not been marshalled correctly.", e.getCause());
					}
				} else if (isScanJobPattern(l_entry.getName())) {
					// store scanjob file contributions separately
					l_scanJobContributions.add(l_entry.getName());
				} else {
					l_fileContributions.add(l_entry.getName());
				}
			}
		} catch (IOException e) {
			throw new SpcException("SpcMetaInfo not read correctly.", e.getCause());
		}
		return new SpcMetaInfos(this.m_spcInfo.getVersion(), l_deviceInfos, l_fileContributions, l_scanJobContributions);
	}

	@Override
	public List<ISpcReadingConflict> readDevice(final ISpcDeviceInfo info, final IDADevice device, final IDeviceDescription description)
			throws SpcException, SpcCancelledException {
		// Same as the full form with no parameter set, progress listener or cancel callback.
		return readDevice(info, device, description, null, null);
	}

	@Override
	public List<ISpcReadingConflict> readDevice(ISpcDeviceInfo info, IDADevice device, IDeviceDescription description,
			SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws SpcException,
			SpcCancelledException {
		return readDevice(info, device, description, null, progressListener, cancelCallback);
	}
	@Override
	public List<ISpcReadingConflict> readDevice(final ISpcDeviceInfo info, final IDADevice device,
			final IDeviceDescription description, final ISpcParameterset parameterset, final SpcProgressListener progressListener,
			final SpcCancelCallback cancelCallback) throws SpcException, SpcCancelledException {
		// info must be a DeviceInfo, as readSpcMetaInfo creates; any other ISpcDeviceInfo
		// implementation fails this cast with a ClassCastException.
		final DeviceInfo l_deviceInfo = (DeviceInfo) info;
		String l_readUntilEntry = null; // first entry name which has been read
		// since rewinding (if necessary at all)
		final String l_dataEntryname = parameterset == null ? l_deviceInfo.getData() : parameterset.getContent().getValue();
		ZipEntry l_entry = null;
		try {
			// The first pass runs from the current position and remembers the first entry it sees.
			// Example: a pass that sees only Device_2.data before the end stores that name. The
			// second pass then checks SpcInfo.xml, Device_1.xml and Device_1.data, and stops at
			// Device_2.data because everything from there on was already checked.
			while ((l_entry = m_in.getNextEntry()) != null) {
				if (l_dataEntryname.equals(l_entry.getName())) {
					// The matched entry is buffered and handed to Importer, and its conflict list
					// is returned unchanged.
					return importDeviceData(device, description, progressListener, cancelCallback);
				} else {
					if (l_readUntilEntry == null) {
						l_readUntilEntry = l_entry.getName();
					}
				}
			}

			m_in.close();

			// device has not been read on first try, so take another run...
			// if there is no filehandle to spc, throw exception
			if (m_spc != null) {

				try {
					m_in.close();
				} catch (IOException e) {
					throw new SpcException("Could not reread SPC file.", e.getCause());
				}

				// ... from scratch
				m_in = createZipInputStream(m_spc);

				// and open entry
				while ((l_entry = m_in.getNextEntry()) != null
						&& !l_entry.getName().equals(l_readUntilEntry)) {
					if (l_dataEntryname.equals(l_entry.getName())) {
						return importDeviceData(device, description, progressListener, cancelCallback);
					}
				}
			}
			// Reached when neither pass finds the entry, or after one pass on a stream-backed
			// reader.
			throw new SpcException("Device not found exception.");
		} catch (IOException e) {
			// Every failure comes out as SpcException. The attached cause is the inner exception's
			// own cause, which may be null.
			throw new SpcException("Cannot Import data.", e.getCause());
		} catch (DAException e) {
			throw new SpcException("Cannot Import data.", e.getCause());
		} catch (ImportException e) {
			throw new SpcException("Cannot Import data.", e.getCause());
		}
	}

	/**
	 * m_in must be positioned on the wanted entry. The Importer is built with the given
	 * description and reads the buffered copy, not the archive.
	 */
	private List<ISpcReadingConflict> importDeviceData(IDADevice device, IDeviceDescription description,
													   SpcProgressListener progressListener, SpcCancelCallback cancelCallback)
			throws IOException, DAException, ImportException, SpcException {
		final InputStream l_in = createEntryInputStream();
		final Importer l_importer = new Importer(description);
		return l_importer.importData(l_in, device, progressListener, cancelCallback);
	}

	/**
	 * Names such as Device_2.data or Device_2_1.data are accepted. Only data entries are compared
	 * or remembered, so the second pass stops at the first data entry the first pass saw.
	 */
	public InputStream openDeviceData(String deviceDataFilename) throws SpcException {
		if (deviceDataFilename == null || "".equals(deviceDataFilename) || !isDeviceDataPattern(deviceDataFilename)) {
			throw new SpcException("Invalid devicedata contribution name.");
		}
		ZipEntry l_entry = null;
		String l_readUntilEntry = null; // first entry name which has been read since rewinding (if necessary at all)
		try {
			while ((l_entry = m_in.getNextEntry()) != null) {
				if (!isDeviceDataPattern(l_entry.getName())) {
					continue;
				}
				if (l_entry.getName().equals(deviceDataFilename)) {
					return createEntryInputStream();
				} else {
					if (l_readUntilEntry == null) {
						l_readUntilEntry = l_entry.getName();
					}
				}
			}
			// contribution has not been found on first try, so take another run...
			// if there is no filehandle to spc, throw exception
			if (m_spc != null) {

				try {
					m_in.close();
				} catch (IOException e) {
					throw new SpcException("Could not reread SPC file.", e.getCause());
				}
				// ... from scratch
				m_in = createZipInputStream(m_spc);
				// and open entry
				while ((l_entry = m_in.getNextEntry()) != null && !l_entry.getName().equals(l_readUntilEntry)) {
					if (isDeviceDataPattern(l_entry.getName()) && l_entry.getName().equals(deviceDataFilename)) {
						return createEntryInputStream();
					}
				}
			}
			throw new SpcException("DeviceData contribution entry not found.");
		} catch (IOException e) {
			throw new SpcException("SpcInfo not read correctly.", e.getCause());
		}
	}

	@Override
	public InputStream openContribution(String file) throws SpcException {
		if (file == null || "".equals(file)) {
			throw new SpcException("Invalid contribution name.");
		}
		ZipEntry l_entry = null;
		// Only non-excluded entries set this marker, so the second pass ends where the first
		// pass's search began.
		String l_readUntilEntry = null; // first entry name which has been read since rewinding (if necessary at all)
		try {
			while ((l_entry = m_in.getNextEntry()) != null) {
				if (isSpcInfoPattern(l_entry.getName()) || isDeviceInfoPattern(l_entry.getName()) || isDeviceDataPattern(l_entry.getName())) { // dont store any SpcInfo here
					continue;
				}
				if (l_entry.getName().equals(file)) {
					return createEntryInputStream();
				} else {
					if (l_readUntilEntry == null) {
						l_readUntilEntry = l_entry.getName();
					}
				}
			}

			// contribution has not been found on first try, so take another run...
			// if there is no filehandle to spc, throw exception
			if (m_spc != null) {

				try {
					m_in.close();
				} catch (IOException e) {
					throw new SpcException("Could not reread SPC file.", e.getCause());
				}

				// ... from scratch
				m_in = createZipInputStream(m_spc);

				// and open entry
				while ((l_entry = m_in.getNextEntry()) != null
						&& !l_entry.getName().equals(l_readUntilEntry)) {
					if (isSpcInfoPattern(l_entry.getName()) || isDeviceInfoPattern(l_entry.getName()) || isDeviceDataPattern(l_entry.getName())) { // dont store any SpcInfo here
						continue;
					}
					if (l_entry.getName().equals(file)) {
						return createEntryInputStream();
					}
				}
			}
			// Also reached after one pass on a stream-backed reader.
			throw new SpcException("Contribution entry " + file + " not found.");
		} catch (IOException e) {
			throw new SpcException("SpcInfo not read correctly.", e.getCause());
		}
	}

	/**
	 * \d* allows no digits and only the first letter may change case: device_.xml matches, but
	 * DEVICE_1.xml does not.
	 */
	boolean isDeviceInfoPattern(String name) {
		if (name == null) {
			return false;
		} else {
			return name.matches("[dD]evice_\\d*[.]xml");
		}
	}

	/**
	 * At least one digit is required, so Scanjob_.xml does not match.
	 */
	boolean isScanJobPattern(String name) {
		if (name != null) {
			return name.matches("[sS]canjob_\\d+[.]xml");
		}
		return false;
	}

	boolean isDeviceDataPattern(String name) {
		if (name == null) {
			return false;
		} else {
			// Both digit runs may be empty, so Device_.data and Device__.data match, as does
			// device_12_3.data.
			return name.matches("[dD]evice_(\\d*|\\d*_\\d*)[.]data");
		}
	}
	
	boolean isSpcInfoPattern(String name) {
		if (name == null) {
			return false;
		} else {
			// String.matches needs the whole name to match, and the unescaped dot accepts any
			// character there.
			return name.matches("SpcInfo.xml");
		}
	}

}
