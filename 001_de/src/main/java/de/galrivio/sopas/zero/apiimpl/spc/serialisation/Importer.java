/*
 * Restores a device configuration from a RAW01 stream. The stream holds a 22-byte version header
 * and then records, each a 4-byte length followed by that many bytes: a two-byte command, a space,
 * an item name, a space and the raw value. importData checks the header and then pulls records one
 * at a time through readColaEntry, which parses each into a ColaEntry. Variable records go through
 * the serializer to a device write, and file records go to the device file's output stream. Items
 * that cannot be applied are returned as ISpcReadingConflict objects that carry a copy of the
 * whole record.
 */
package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public final class Importer extends ImportExportBase {

    /**
     * Supplies the item counts used for progress reports and each variable's type for
     * deserialization, both looked up by name.
     */
    private final IDeviceDescription m_description;

    public Importer(IDeviceDescription description) {
        m_description = description;
    }

    /**
     * Import data.
     *
     * @param in           the stream containing the Raw01 data block
     * @param device       the device that should be configured.
     * @param progressListener the progress listener, may be <code>null</code>
     * @param cancelCallback the cancelCallback, may be <code>null</code>
     * @return reading conflicts, maybe empty
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws DAException the DA exception
     * @throws ImportException the import exception
     * @throws SpcCancelledException the import was cancelled
     */
    public List<ISpcReadingConflict> importData(final InputStream in, final IDADevice device, SpcProgressListener progressListener, SpcCancelCallback cancelCallback)
            throws IOException, DAException, ImportException, SpcCancelledException {
        readAndCheckHeader(in);
        // This total comes from the description, not from the number of records in the stream, so
        // the index passed to the listener need not stop below it.
        final int l_totalItems = m_description.listVariables().size() + m_description.listFiles().size();
        // Starts at -1 so that the first record is reported as index 0.
        int l_cnt = -1;
        List<ISpcReadingConflict> l_conflicts = new ArrayList<ISpcReadingConflict>();
        for (ColaEntry l_colaEntry = readColaEntry(in); l_colaEntry != null; l_colaEntry = readColaEntry(in)) {
            l_cnt++;
            // Cancellation is checked after a record is read and before it is applied, so items
            // handled earlier stay written to the device.
            if (isCancelled(cancelCallback)) {
                throw new SpcCancelledException();
            }
            final String l_itemName = l_colaEntry.getItemName();
            if (l_colaEntry.isVariable()) {
                IDAVariable l_variable = device.getVariable(l_itemName);
                if (l_variable == null) {
					LOG.log(Level.WARNING, "The variable {0} does not exist on device. Skipping.",
							l_itemName);
                    // A missing variable is the one variable case that yields a NOT_AVAILABLE
                    // conflict.
                    l_conflicts.add(createConflict(ISpcReadingConflict.ConflictCause.NOT_AVAILABLE,l_itemName,l_colaEntry));
                } else if (l_variable.isWritable()) {
                    try {
						deserializeVariable(l_variable, l_colaEntry);
					} catch (SerializerException e) {
                        // A deserialization failure on a variable named deviceident, in any letter
                        // case, is only logged and adds no conflict. Every other variable adds a
                        // DESERIALZER_ERROR conflict.
                        if (! l_variable.getName().toLowerCase().equals("deviceident")) {
                            LOG.log(Level.WARNING, "Error deserializing imported value for variable {0}. Skipping.",
                                    l_variable.getName());
                            l_conflicts.add(createConflict(ISpcReadingConflict.ConflictCause.DESERIALZER_ERROR,l_itemName,l_colaEntry));
                        } else {
                            LOG.log(Level.WARNING, "Error deserializing imported value for variable {0}. Skipping silently.",
                                    l_variable.getName());
                        }
					}
                } else {
                    // Read-only variables are logged but, unlike missing ones, add no conflict.
                    LOG.log(Level.WARNING, "The imported Variable {0} is not writable.",
                            l_itemName);
                }
                if (progressListener != null) {
                    progressListener.progess(device, l_variable, l_cnt, l_totalItems);
                }
            } else if (l_colaEntry.isFile()) {
                IDAFile l_file = device.getFile(l_itemName);
                if (l_file == null) {
                    LOG.log(Level.SEVERE, "The file {0} does not exist on device. Skipping.",
                            l_itemName);
                    l_conflicts.add(createConflict(ISpcReadingConflict.ConflictCause.NOT_AVAILABLE,l_itemName,l_colaEntry));
                } else {
                    final boolean l_fileIsWritable = l_file.isWritable();
                    // compareTo >= 0 means the device's current user level is at least the level
                    // the file requires. The file's own writable flag must also be set.
                    final boolean l_canWriteToFile = device.getUserLevel().compareTo(l_file.getUserLevel())>=0;
                    if (l_fileIsWritable && l_canWriteToFile) {
                        deserializeFile(l_file, l_colaEntry);
                    } else {
                        // Skipped files add no conflict, only a log entry.
                        LOG.log(Level.WARNING, "The imported File {0} is not writable.",
                                l_itemName);
                    }
                }
                if (progressListener != null) {
                    progressListener.progess(device, l_file, l_cnt, l_totalItems);
                }
            } else {
                LOG.log(Level.WARNING, "The imported Item {0} is unknown.",
                        l_itemName);
            }
        }
        return l_conflicts;
    }

    /**
     * Write errors are caught and logged here. Only a SerializerException from deserializeValue
     * reaches the conflict handling in importData, so a failed device write leaves no conflict.
     */
    void deserializeVariable(final IDAVariable variable, final ColaEntry entry) throws DAException, SerializerException {
        final IDANode l_value = deserializeValue(variable, entry);
        try {
            variable.write(l_value);
        } catch (DAException e) {
            final String l_msg = MessageFormat.format("Error writing imported value to variable {0}.", variable.getName());
            LOG.log(Level.SEVERE,l_msg, e);
        }
    }

    private void deserializeFile(IDAFile file, final ColaEntry colaEntry)
            throws IOException {
        // The file content is every byte after the second space. For example, a 10-byte record
        // with m_dataPos 7 writes bytes 7 to 9.
        int l_offset = colaEntry.m_dataPos;
        int l_length = colaEntry.getDataSize();
        OutputStream l_out = file.createOutputStream();
        for (int i = l_offset; i < l_offset + l_length; i++) {
            l_out.write(colaEntry.getBytes()[i]);
        }
        l_out.close();
    }

    /**
     * Loops because read may deliver fewer bytes than requested. It returns EOF only when the
     * stream ends before the first byte, which separates a clean end between records from a
     * truncated one.
     */
    private ReadResult readBytes(final InputStream in, final byte[] buffer, final int size) throws IOException {
        int l_bytesRead = 0;
        do {
            final int l_result = in.read(buffer, l_bytesRead, (size - l_bytesRead));
            if (l_result == -1) {
                // we've hit EOF
                if (l_bytesRead == 0) {
                    // we weren't reading anything - this is OK
                    return ReadResult.EOF;
                }
                // otherwise UNEXPECTED_EOF is returned
                return ReadResult.UNEXPECTED_EOF;
            }
            l_bytesRead += l_result;
        } while (l_bytesRead != size);
        return ReadResult.OK;
    }

    void readAndCheckHeader(final InputStream in) throws IOException, ImportException {
        // 22 is the exact length of both accepted header strings.
        final byte[] l_buffer = getBuffer(22);
        final ReadResult l_result = readBytes(in,l_buffer,22);
        switch (l_result) {
        case OK:
           // Decoded with the platform default charset before being compared with the two accepted
           // versions.
           final String l_header = new String(l_buffer,0,22);
           if ("FormatVersion=RAW01.00".equals(l_header) || "FormatVersion=RAW01.01".equals(l_header)) {
                // file header is OK
                return;
           } else {
               throw new ImportException(SpcErrorReason.IMPORT_ERROR_UNKNOWN_FILEHEADER_1,l_header);
           }
        // An empty stream is rejected as well, because any end of data before a full header is an
        // error.
        case EOF:
        case UNEXPECTED_EOF:
            LOG.log(Level.WARNING, "EOF while reading header.");
            throw new ImportException(SpcErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
        default:
            throw new RuntimeException("Unknown enum value " + l_result.name());
        }
    }

    /**
     * Read cola data block entry from the given stream
     *
     * @param in the input stream
     * @return the next COLA entry in the file, or <code>null</code> if there is none
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws ImportException the import exception
     */
    ColaEntry readColaEntry(final InputStream in) throws IOException, ImportException {
        // -1 means the stream ended cleanly at a record boundary, which ends the loop in
        // importData.
        final int l_entrySize = readEntrySize(in);
        if (l_entrySize == -1) {
            return null;
        }
        final byte[] l_buffer = readEntryData(in, l_entrySize);
        if (l_buffer == null) {
            LOG.log(Level.WARNING,"Unexpected EOF while reading entry data.");
            throw new ImportException(SpcErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
        }
        // create parses the name and data positions and returns null if the record does not have
        // the expected structure.
        return ColaEntry.create(l_buffer,l_entrySize);
    }

    /**
     * Reads the given number of bytes, growing the buffer only as data arrives.
     *
     * @return the data, or <code>null</code> if the stream ended early
     */
    private byte[] readEntryData(final InputStream in, final int size) throws IOException {
        // The buffer starts at no more than 8192 bytes and doubles only when full, capped at size,
        // so a large declared size allocates memory only as data arrives. For example, size 20000
        // grows 8192, 16384, 20000.
        byte[] l_data = new byte[Math.min(size, 8192)];
        int l_bytesRead = 0;
        while (l_bytesRead < size) {
            if (l_bytesRead == l_data.length) {
                // The doubling is computed as a long so that it cannot overflow int when the
                // length is above 2^30.
                l_data = Arrays.copyOf(l_data, (int) Math.min((long) size, 2L * l_data.length));
            }
            final int l_result = in.read(l_data, l_bytesRead, l_data.length - l_bytesRead);
            if (l_result == -1) {
                // Partial data is discarded, and readColaEntry turns null into an unexpected-EOF
                // error.
                return null;
            }
            l_bytesRead += l_result;
        }
        return l_data;
    }


    private IDANode deserializeValue(IDAVariable variable, ColaEntry entry) throws DAException, SerializerException {
        // The type comes from the device description by name, while the empty value object comes
        // from the device variable itself.
        ITypeElement l_type = m_description.getVariable(variable.getName()).getType();
        final IDANode l_value = variable.createValue();
        final ByteBuffer l_byteBuffer = new ByteBuffer();
        entry.getDataInto(l_byteBuffer);
        getSerializer().deserialize(l_byteBuffer, l_value, l_type);
        return l_value;
    }

    /**
     * Tries to read a 4 byte entry size from the stream.
     *
     * @return - the size of the entry or <code>-1</code> if end of data reached
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws ImportException the import exception
     */
    private int readEntrySize(final InputStream in) throws IOException, ImportException {
        final byte[] l_buffer = getBuffer(4);
        final ReadResult l_result = readBytes(in, l_buffer, 4);
        switch (l_result) {
        case OK:
            final ByteBuffer l_buf = new ByteBuffer(4);
            l_buf.append(l_buffer);
            final long l_entrySize =  ByteArrayUtil.arrayToLong(l_buf, 0, 4);
            // Four bytes can encode values up to 2^32-1, which exceeds int. Such sizes are
            // rejected rather than cast to a negative int.
            if (l_entrySize > Integer.MAX_VALUE) {
                throw new ImportException(SpcErrorReason.IMPORT_ERROR_RECORD_TOO_BIG_1,
                        String.valueOf(l_entrySize));
            }
            return (int)l_entrySize;
        case UNEXPECTED_EOF:
            LOG.log(Level.WARNING,"Unexpected EOF while reading entry data.");
            throw new ImportException(SpcErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
        case EOF:
            return -1;
        default:
            throw new RuntimeException("Unknown enum value " + l_result.name());
        }
    }

    private enum ReadResult {
        OK,
        EOF, // end of data reached before any byte was read.
        UNEXPECTED_EOF //end of data reached while filling the buffer with data.
    }

    /**
     * A null callback means the import can never be cancelled.
     */
    private boolean isCancelled(SpcCancelCallback spcCancelCallback) {
        if (spcCancelCallback == null) {
            return false;
        }
        return spcCancelCallback.isCancelled();
    }

    static ISpcReadingConflict createConflict(ISpcReadingConflict.ConflictCause cause, final String itemName, final ColaEntry colaEntry) {
        //dont hold any references of the colaEntry around.
        byte[] l_data = new byte[colaEntry.getSize()];
        // Copies the whole record, including command and name, into a fresh array so that the
        // conflict holds no reference to the entry's buffer.
        System.arraycopy(colaEntry.getBytes(), 0, l_data, 0, colaEntry.getSize());
        return new SpcReadingConflict(cause,itemName,l_data);
    }

	/*
    * Helper class for accessing the data of a COLA record
    */
    static class ColaEntry {

        /**
         * The raw record, with m_size as its valid length.
         */
        private final byte[] m_data;
        private final int m_size;
        /**
         * Filled in by isValidEntry: the index just after the first space and the index just after
         * the second space. create runs that check before returning the entry, so the getters can
         * rely on both values.
         */
        private int m_varNamePos;
        private int m_dataPos;

        /**
         * Returns null unless the record has a two-byte command that is either WN or WF, followed
         * by a non-empty name and a second space.
         */
        static ColaEntry create(final byte[] data, final int size) {
            ColaEntry l_entry = new ColaEntry(data,size);
            if (l_entry.isValidEntry()) {
                return l_entry;
            }
            return null;
        }

        private ColaEntry(byte[] data, int size) {
            m_data = data;
            m_size = size;
        }

        /*
         * checks if the first word in the entry is "WN" or "WF" another word follows
         * then there is the actual value.
         *
         */
        private boolean isValidEntry()  {
            // indexOf yields -1 when there is no space, which makes a position 0 and fails the
            // check below. For example, a first space at index 2 gives m_varNamePos 3, and a
            // two-byte name then puts the second space at 5, giving m_dataPos 6.
            m_varNamePos = 1 + indexOf((byte) ' ', 0);
            m_dataPos = 1 + indexOf((byte) ' ', m_varNamePos);
            // 3 demands exactly two command bytes, and at least 5 demands a name of at least one
            // byte.
            if (m_varNamePos == 3 && m_dataPos >= 5) {
                if (! getCommand().equals(new String(WN)) && ! getCommand().equals(new String(WF))) {
                    return false;
                }
                String l_variableName = getItemName();
                if (l_variableName.indexOf(' ') != -1) {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Scans linearly from offset, only within the first m_size bytes.
         */
        private int indexOf(byte value, int offset) {
            int l_offset = offset;
            for ( ; (l_offset < m_size && m_data[l_offset] != value) ; l_offset++) {
            }
            if (l_offset < m_size && m_data[l_offset] == value) {
                return l_offset;
            }
            return -1;
        }

        /**
         * Gets the command.
         *
         * @return the command word of the entry
         */
        String getCommand()  {
            // Bytes before the first space, two after validation.
            return new String(m_data, 0, m_varNamePos - 1);
        }

        boolean isVariable() {
            return getCommand().equals(new String(WN));
        }

        boolean isFile() {
            return getCommand().equals(new String(WF));
        }

        /**
         * Gets the item name.
         *
         * @return the item name
         */
        String getItemName() {
            // The length is m_dataPos - m_varNamePos - 1. With positions 3 and 6 this is 2, the
            // bytes between the two spaces.
            return new String(m_data, m_varNamePos,
                    m_dataPos - m_varNamePos - 1);
        }

        void getDataInto(ByteBuffer byteBuffer) {
            // Resetting first keeps earlier buffer content from being prepended to this entry's
            // data.
            byteBuffer.reset();
            byteBuffer.append(m_data, m_dataPos, getDataSize());
        }

        int getDataSize() {
            // Can be zero when the record ends right after the second space.
            return m_size - m_dataPos;
        }

        byte[] getBytes() {
            return m_data;
        }

        public int getSize() {
            return m_size;
        }

    }
}
