/*
 * Reads a RAW01.00 or RAW01.01 stream and writes its records into a device. importData checks the
 * header, then calls readColaEntry repeatedly. That method reads a 4-byte length and the record
 * into the shared buffer, decrypts the record unless it starts with WF, and parses it into a
 * ColaEntry. Each entry is written only when its target is writable and the device's user level is
 * at least the target's. Problems with a single record are logged and skipped, while a bad header,
 * truncated data or an oversized length raise WSException.
 */
package de.galrivio.sopas.framework.frontend.actions.webserverexport;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.RC4Crypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * This class is responsible for importing data from a RAW file into a device.
 * 
 */
public final class Importer extends ImportExportBase
{
    /**
     * Imports data from input stream <code>in</code> to the given device.
     * 
     * @param in the input stream
     * @param device the device
     * @throws IOException
     * @throws WSException
     * @throws DAException
     */
    public void importData(InputStream in, ICoreDevice device) throws IOException, WSException, DAException
    {
        readAndCheckHeader(in);

        // The loop ends on a clean end of stream, and also when ColaEntry.create rejects a
        // malformed entry, since both give null. Any later records are then not read.
        for (ColaEntry l_colaEntry = readColaEntry(in); l_colaEntry != null; l_colaEntry = readColaEntry(in))
        {
            String l_variableName = l_colaEntry.getVariableName();
            ICoreVariable l_variable = getCoreVariable(device, l_variableName);
            // Both lookups run for every entry, so a name found as only one kind still logs a
            // warning for the other. The lookup, not the entry's WN or WF command, picks the
            // branch.
            ICoreFile l_file = getCoreFile(device, l_variableName);

            if (l_variable != null)
            {
                boolean l_variableIsWritable = l_variable.isWritable();
                // A result of 0 or more means the device's current level is at least the level the
                // variable requires.
                boolean l_canWriteToVariable = device.getUserLevel().compareTo(l_variable.getUserLevel()) >= 0;

                if (l_variableIsWritable && l_canWriteToVariable)
                {
                    deserializeVariable(l_variable, l_colaEntry);
                }
                else
                {
                    LOG.log(Level.WARNING, "The imported Variable {0} is not writable.", l_variableName);
                }
            }
            else if (l_file != null)
            {
                boolean l_fileIsWritable = l_file.isWritable();
                boolean l_canWriteToFile = device.getUserLevel().compareTo(l_file.getUserLevel()) >= 0;

                if (l_fileIsWritable && l_canWriteToFile)
                {
                    deserializeFile(l_file, l_colaEntry);
                }
                else
                {
                    LOG.log(Level.WARNING, "The imported Variable {0} is not writable.", l_variableName);
                }

            }
            else
            {
                LOG.log(Level.WARNING, "The imported Variable {0} is unknown.", l_variableName);
            }
        }

    }

    /**
     * A failed write is logged and swallowed so that one variable does not stop the import. A
     * DAException from deserializeValue is not caught here.
     */
    private void deserializeVariable(ICoreVariable variable, ColaEntry entry) throws DAException
    {
        IDANode l_value = deserializeValue(variable, entry);
        try
        {
            variable.write(l_value);
        }
        catch (DAException e)
        {
            String l_msg = MessageFormat.format("Error writing imported value to variable {0}.", variable.getName());
            LOG.log(Level.SEVERE, l_msg, e);
        }
    }

    /**
     * Write file
     * 
     * @param file
     * @param colaEntry
     * @throws IOException
     */
    private void deserializeFile(ICoreFile file, ColaEntry colaEntry) throws IOException
    {
        // The entry's array is the shared buffer, so the bytes must be copied out before the next
        // readColaEntry call overwrites it.
        int l_offset = colaEntry.m_dataPos;
        int l_length = colaEntry.getDataSize();
        OutputStream l_out = file.createOutputStream();
        for (int i = l_offset; i < l_offset + l_length; i++)
        {
            l_out.write(colaEntry.getBytes()[i]);
        }
        l_out.close();
    }

    /**
     * Fills the given byte array with {@code size} bytes read from the given
     * input stream. If fewer bytes than {@code size} can be read from the stream
     * before reaching EOS an appopriate return value is given.
     * 
     * @param in the stream
     * @param buffer the buffer to write into
     * @param size the desired number of bytes
     * @return an indication of the success
     * @throws IOException
     */
    private ReadResult readBytes(InputStream in, byte[] buffer, int size) throws IOException
    {
        // A single read may return fewer bytes than asked, so the loop continues until size bytes
        // have arrived. For size 4, reads of 3 and then -1 give UNEXPECTED_EOF, while -1 on the
        // first read gives EOF. With size 0, the first read asks for 0 bytes, gets 0, and the
        // result is OK.
        int l_bytesRead = 0;
        do
        {
            int l_result = in.read(buffer, l_bytesRead, size - l_bytesRead);
            if (l_result == -1)
            {
                if (l_bytesRead == 0)
                {
                    // EOS at start -> return EOF
                    //
                    return ReadResult.EOF;
                }
                else
                {
                    // EOS in the middle -> return UNEXPECTED_EOF
                    //
                    return ReadResult.UNEXPECTED_EOF;
                }
            }
            l_bytesRead += l_result;
        }
        while (l_bytesRead != size);

        // All bytes read -> return OK
        //
        return ReadResult.OK;
    }

    private void readAndCheckHeader(InputStream in) throws IOException, WSException
    {
        // Both header versions are accepted, and the bytes are decoded with the platform default
        // charset before comparing.
        byte[] l_buffer = getBuffer(HEADER_SIZE);
        ReadResult l_result = readBytes(in, l_buffer, HEADER_SIZE);
        switch (l_result)
        {
            case OK:
                String l_header = new String(l_buffer, 0, HEADER_SIZE);
                if (!FILE_HEADER_V01_00.equals(l_header) && !FILE_HEADER_V01_01.equals(l_header))
                {
                    throw new WSException(WSErrorReason.IMPORT_ERROR_UNKNOWN_FILEHEADER_1, l_header);
                }
                break;
            case EOF:
                // empty input is never OK!
                // fall through
            case UNEXPECTED_EOF:
                LOG.log(Level.WARNING, "EOF while reading header.");
                throw new WSException(WSErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
            default:
                throw new RuntimeException("Unknown enum value " + l_result.name());
        }
    }

    private ColaEntry readColaEntry(InputStream in) throws IOException, WSException
    {
        // read the number of bytes in the entry
        //
        int l_entrySize = readEntrySize(in);
        // Only a stream ending exactly on a record boundary gives -1 here, while a partial length
        // raises WSException inside readEntrySize.
        if (l_entrySize == -1)
        {
            // return null on EOF
            //
            return null;
        }

        // Read all data into the buffer
        //
        byte[] l_buffer = getBuffer(l_entrySize);
        // The buffer may be longer than l_entrySize, so every later step limits itself to
        // l_entrySize bytes.
        if (readBytes(in, l_buffer, l_entrySize) != ReadResult.OK)
        {
            LOG.log(Level.WARNING, "Unexpected EOF while reading entry data.");
            throw new WSException(WSErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
        }

        // Decrypt if necessary in-place
        // but don't do this if write file entry
        if (l_buffer[0] != WF[0] || l_buffer[1] != WF[1])
        {
            // Exporter writes WF records without RC4, which is why their plain first two bytes can
            // identify them. RC4 keeps the length, so l_entrySize still applies after decryption.
            RC4Crypt.decrypt(KEY, l_buffer, 0, l_buffer, 0, l_entrySize);
        }

        // Return the processed entry
        return ColaEntry.create(l_buffer, l_entrySize);
    }

    private IDANode deserializeValue(ICoreVariable variable, ColaEntry colaEntry) throws DAException
    {
        // Create byte buffer over variable's value
        //
        ITypeElement l_type = variable.getType();
        // createValue supplies an empty node that the serializer fills from the entry's data
        // bytes. A SerializerException is logged and turns into a null result.
        IDANode l_value = variable.createValue();
        ByteBuffer l_byteBuffer = new ByteBuffer();
        colaEntry.getDataInto(l_byteBuffer);

        // Deserialize bytes into value
        //
        try
        {
            getSerializer().deserialize(l_byteBuffer, l_value, l_type);
        }
        catch (SerializerException e)
        {
            LOG.log(Level.SEVERE, "Error deserializing imported value for variable {0}. Skipping.", variable.getName());
            return null;
        }
        return l_value;
    }

    /**
     * Read 4 bytes from input stream, convert them into an int. If the bytes
     * cannot be converted to an integer within range reject this value.
     * 
     * @param in the stream
     * @return the size of the record to read
     * @throws IOException
     * @throws WSException
     */
    private int readEntrySize(InputStream in) throws IOException, WSException
    {
        byte[] l_buffer = getBuffer(4);
        ReadResult l_result = readBytes(in, l_buffer, 4);

        switch (l_result)
        {
            case OK:
                ByteBuffer l_buf = new ByteBuffer(4);
                l_buf.append(l_buffer);
                long l_entrySize = ByteArrayUtil.arrayToLong(l_buf, 0, 4);
                // A length above Integer.MAX_VALUE is rejected with the value as the message
                // argument, because it cannot serve as an array size.
                if (l_entrySize <= Integer.MAX_VALUE)
                {
                    return (int) l_entrySize;
                }
                else
                {
                    throw new WSException(WSErrorReason.IMPORT_ERROR_RECORD_TOO_BIG_1, String.valueOf(l_entrySize));
                }
            case UNEXPECTED_EOF:
                LOG.log(Level.WARNING, "Unexpected EOF while reading entry data.");
                throw new WSException(WSErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
            case EOF:
                // Regular EOF at end, not an error -> return -1 to signal EOF
                // in the code below
                return -1;
            default:
                throw new RuntimeException("Unknown enum value " + l_result.name());
        }
    }

    /**
     * This class is used internally to process the single entries in a RAW file.
     * The entry content can be retrieved by asking for the variable name, the
     * size of data and the data itself.
     * 
     */
    private static class ColaEntry
    {
        /**
         * This is the importer's shared buffer, and only its first m_size bytes belong to this
         * entry.
         */
        private final byte[] m_data;
        private final int m_size;
        /**
         * Set by isValidEntry to the index just after the first blank and just after the second
         * blank. Each becomes 0 when its blank is missing.
         */
        private int m_varNamePos;
        private int m_dataPos;

        /**
         * A null return for a malformed entry is treated by importData like the end of the stream.
         */
        static ColaEntry create(byte[] data, int size)
        {
            ColaEntry l_entry = new ColaEntry(data, size);
            if (l_entry.isValidEntry())
            {
                return l_entry;
            }
            else
            {
                return null;
            }
        }

        private ColaEntry(byte[] data, int size)
        {
            m_data = data;
            m_size = size;
        }

        private boolean isValidEntry()
        {
            // The basic structure is
            // <KEY><blank><name><blank><data>
            // we are trying to find the position of the two blanks and the
            // position of the name and data.
            //
            m_varNamePos = 1 + indexOf(BLANK_CHAR, 0);
            // For example, "WN abc xyz" gives m_varNamePos 3 and m_dataPos 7, so the name is "abc"
            // and the data is 3 bytes. Blanks inside the data are never examined.
            m_dataPos = 1 + indexOf(BLANK_CHAR, m_varNamePos);

            // An m_varNamePos of 3 demands a two-byte command. An m_dataPos of at least 5 demands
            // a second blank and a name of at least one byte, since an empty name gives 4.
            if (m_varNamePos != 3 || m_dataPos < 5)
            {
                return false;
            }

            if (!getCommand().equals(new String(WN)) && !getCommand().equals(new String(WF)))
            {
                return false;
            }

            String l_variableName = getVariableName();
            if (l_variableName.indexOf(' ') == -1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Scans from offset up to m_size. It returns -1 when the byte is absent or offset is
         * already at or past m_size.
         */
        private int indexOf(byte value, int offset)
        {
            while (offset < m_size && m_data[offset] != value)
            {
                offset++;
            }
            if (offset < m_size && m_data[offset] == value)
            {
                return offset;
            }
            else
            {
                return -1;
            }
        }

        /**
         * Returns the command
         * 
         * @return the command
         */
        String getCommand()
        {
            return new String(m_data, 0, m_varNamePos - 1);
        }

        /**
         * Returns the name of the variable for which the entry contains a value.
         * 
         * @return the variable name
         */
        String getVariableName()
        {
            // The name spans from m_varNamePos to the byte before the second blank, decoded with
            // the platform default charset.
            return new String(m_data, m_varNamePos, m_dataPos - m_varNamePos - 1);
        }

        /**
         * Prepare the given {@code ByteBuffer} for data extraction. On return it
         * contains the data for the current record. The method takes care of
         * different calling situations, e.g. it can be called once in each loop.
         * 
         * @param byteBuffer the byte buffer
         */
        void getDataInto(ByteBuffer byteBuffer)
        {
            // Resetting first lets one ByteBuffer be reused for many entries, and it receives only
            // the data part.
            byteBuffer.reset();
            byteBuffer.append(m_data, m_dataPos, getDataSize());
        }

        /**
         * Returns the size of data available through this entry.
         * 
         * @return the size of data
         */
        int getDataSize()
        {
            // Since m_dataPos never exceeds m_size for a valid entry, this is never negative, and
            // an entry that ends right after the second blank carries no data.
            return m_size - m_dataPos;
        }

        byte[] getBytes()
        {
            return m_data;
        }
    }

    /**
     * Lets callers tell a clean end of stream before a record from one in the middle of it.
     */
    private enum ReadResult
    {
        /**
         * Everything OK.
         */
        OK,
        /**
         * End of file reached.
         */
        EOF,
        /**
         * Unexpected EOF, e.g. in the middle of a value. This indicates that
         * something has happened during reading resulting in EOS earlier than
         * expected.
         */
        UNEXPECTED_EOF
    }
}
