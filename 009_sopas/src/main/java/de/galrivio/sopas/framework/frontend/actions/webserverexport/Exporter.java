/*
 * Writes a device's selected variables and files to a stream in the RAW01.01 format that Importer
 * reads back. After the text header, each requested name is resolved first as a variable, then as
 * a file, and all variables are written before any file, whatever the order of the input list.
 * Every record is a 4-byte length followed by that many bytes. For a variable those bytes are an
 * RC4-encrypted "WN <name> <value>" telegram with the value in ColaB form. For a file they are a
 * plain "WF <name> " prefix followed by the file's raw content.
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
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

public class Exporter extends ImportExportBase
{

    /**
     * Exports data for given variables to the output stream.
     * 
     * @param variableNames names of variables or files to be exported
     * @param device the device
     * @param out the output stream
     * @throws IOException
     * @throws DAException
     * @throws SerializerException
     */
    public void exportData(List<String> variableNames, ICoreDevice device, OutputStream out) throws IOException, DAException, SerializerException
    {
        LOG.log(Level.FINEST, "Start data export");

        writeHeader(out);

        // Variables and files go into separate lists so that all WN records come before all WF
        // records. A name that is neither gets no record and leaves only the warnings logged by
        // the lookups.
        List<ICoreVariable> l_variables = new ArrayList<ICoreVariable>();
        List<ICoreFile> l_files = new ArrayList<ICoreFile>();

        // Resolve all variables to be serialized
        //
        for (String l_varName : variableNames)
        {
            // Look up a variable
            // 
            ICoreVariable l_variable = getCoreVariable(device, l_varName);
            // The variable lookup wins, so a name known as both is exported only as a variable. A
            // miss here still logs a variable warning even when the name then resolves to a file.
            if (l_variable != null)
            {
                l_variables.add(l_variable);
                continue;
            }

            // Look up a file
            // 
            ICoreFile l_file = getCoreFile(device, l_varName);
            if (l_file != null)
            {
                l_files.add(l_file);
            }
        }

        // Write all variables
        // 
        for (ICoreVariable l_variable : l_variables)
        {
            LOG.log(Level.FINEST, "Start export of variable {0}", l_variable.getName());
            serializeVariable(l_variable, out);
            LOG.log(Level.FINEST, "Export of variable {0} completed", l_variable.getName());
        }

        // Write all files
        // 
        for (ICoreFile l_file : l_files)
        {
            LOG.log(Level.FINEST, "Start export of file {0}", l_file.getName());
            serializeFile(l_file, out);
            LOG.log(Level.FINEST, "Export of file {0} completed", l_file.getName());
        }

        LOG.log(Level.FINEST, "Data export complete.");
    }

    private void writeHeader(OutputStream out) throws IOException
    {
        byte[] l_header = FILE_HEADER_V01_01.getBytes();
        out.write(l_header);
        LOG.log(Level.FINEST, "Header written");
    }

    private void serializeVariable(ICoreVariable variable, OutputStream out) throws IOException, DAException, SerializerException
    {
        // Serialize value into ColaB
        //
        ByteBuffer l_bbValue = new ByteBuffer();
        serializeValue(variable, l_bbValue);

        // Create a ColaB telegram
        //
        ByteBuffer l_bbTelegram = new ByteBuffer();
        createColaTelegram(variable.getName(), l_bbValue, l_bbTelegram);

        // Encrypt
        //
        int l_length = l_bbTelegram.getSize();
        // RC4 keeps the size, so this length holds before and after encryption. For example, name
        // "abc" with a 3-byte value gives 2+1+3+1+3 = 10 bytes, written as 4 length bytes plus 10
        // encrypted bytes.
        byte[] l_cryptedTelegram = new byte[l_length];
        encrypt(l_bbTelegram, l_cryptedTelegram);

        // Write length
        //
        byte[] l_lengthBytes = getLengthBytes(l_length);
        out.write(l_lengthBytes);

        // Write data
        //
        out.write(l_cryptedTelegram);
    }

    private void serializeValue(ICoreVariable variable, ByteBuffer buffer) throws DAException, SerializerException
    {
        // The current value is read from the device, and the variable's type steers the ColaB
        // serializer.
        IDANode l_value = variable.read();
        ITypeElement l_type = variable.getType();
        getSerializer().serialize(l_value, buffer, l_type);
        LOG.log(Level.FINEST, "Serialzed the value: {0}", l_value.toString());
    }

    /**
     * Follows the layout that ColaEntry.isValidEntry expects. The name must contain no blank,
     * because the importer ends the name at the first blank after it. The name is encoded with the
     * platform default charset, matching the new String decoding on import.
     */
    private void createColaTelegram(String name, ByteBuffer value, ByteBuffer dst)
    {
        dst.append(WN);
        dst.append(BLANK_CHAR);
        dst.append(name.getBytes());
        dst.append(BLANK_CHAR);
        dst.append(value);
        LOG.log(Level.FINEST, "Created ColaB telegram: {0}", dst.toString());
    }

    private void encrypt(ByteBuffer src, byte[] dst)
    {
        // Copy into a temporary array just because the RC4 encrypt method only
        // wants java arrays as arguments
        //
        int l_length = src.getSize();
        // dst must hold at least src.getSize() bytes, which serializeVariable ensures by sizing it
        // from the same buffer.
        byte[] l_cryptSrc = new byte[l_length];
        src.copyInto(l_cryptSrc, 0, 0, l_length);

        RC4Crypt.encrypt(KEY, l_cryptSrc, 0, dst, 0, l_length);
        LOG.log(Level.FINEST, "RC4 encryption completed: {0}", new String(dst));
    }

    /**
     * Always yields exactly 4 bytes from ByteArrayUtil.longToArray, the counterpart of arrayToLong
     * in Importer.readEntrySize.
     */
    private byte[] getLengthBytes(int length)
    {
        byte[] l_lengthBytes = new byte[4];
        ByteBuffer l_bbLength = ByteArrayUtil.longToArray(length, 4);
        l_bbLength.copyInto(l_lengthBytes, 0, 0, 4);
        return l_lengthBytes;
    }

    /**
     * File content is not encrypted, and Importer skips decryption for entries that start with WF.
     * The length prefix relies on file.getSize() matching the bytes the stream delivers, since the
     * importer reads exactly that many. For example, a 100-byte file "a.txt" gives the 9-byte
     * prefix "WF a.txt " and a length of 109.
     */
    private void serializeFile(ICoreFile file, OutputStream out) throws DAException, IOException
    {
        InputStream l_in = file.createInputStream();
        ByteBuffer l_buf = new ByteBuffer();
        createFileTelegram(file.getName(), l_buf);

        // Write size
        // 
        int l_length = l_buf.getSize() + file.getSize();
        byte[] l_lengthBytes = getLengthBytes(l_length);
        out.write(l_lengthBytes);

        // Write command
        // 
        byte[] l_commandBytes = new byte[l_buf.getSize()];
        l_buf.copyInto(l_commandBytes, 0, 0, l_buf.getSize());
        out.write(l_commandBytes);

        // Write data
        // 
        IOUtils.copy(l_in, out);
        l_in.close();
    }

    /**
     * No data is appended here, because serializeFile copies the content straight from the file
     * stream.
     */
    private void createFileTelegram(String name, ByteBuffer dst)
    {
        dst.append(WF);
        dst.append(BLANK_CHAR);
        dst.append(name.getBytes());
        dst.append(BLANK_CHAR);
    }

}
