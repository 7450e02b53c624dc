/*
 * Writes a device's listed variables and files, plus previously recorded reading conflicts, into
 * one in-memory byte stream. The stream is a text header followed by one record per item, each a
 * 4-byte length and then that many bytes. Variables become WN telegrams carrying their
 * ColaB-serialized value, files become WF telegrams followed by the raw file content, and
 * conflicts are copied from their stored byte data. The description supplies the item names and
 * variable types, the device supplies the data, and the base class supplies the serializer and
 * constants. Cancellation is polled before each item, and progress is reported after it.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

public class Exporter extends ImportExportBase {

  private final IDADevice m_device;
  private final IDeviceDescription m_description;
  private final List<ISpcReadingConflict> m_conflicts;

  /**
   * The conflict list is kept by reference and read during export; exportData calls size() on it,
   * so it must not be null.
   */
  public Exporter(IDADevice device, IDeviceDescription description, List<ISpcReadingConflict> conflicts) {
    m_device = device;
    m_description = description;
    m_conflicts = conflicts;
  }

  /**
   * Postcondition: Readable stream can be created out of the returned byte array.
   */
  public InputStream exportData(SpcProgressListener progressListener, SpcCancelCallback cancelCallback) throws IOException, DAException,
      SerializerException, SpcCancelledException {

    ByteArrayOutputStream l_out = new ByteArrayOutputStream();

    LOG.log(Level.FINEST, "Start data export");

    writeHeader(l_out);

    // The progress total is the sum of all three counts. l_cnt starts at -1 so the first item
    // reports index 0: for example, with 2 variables, 1 file and 0 conflicts, the reports are 0, 1
    // and 2 of 3.
    int l_totalItems = m_description.listVariables().size() + m_description.listFiles().size() + m_conflicts.size();
    int l_cnt = -1;

    for (String l_varName : m_description.listVariables()) {
      l_cnt++;

      // Checked before the item is read, so a cancel throws before any part of this item's record
      // is written; the records already in the local buffer are dropped with it.
      if(isCancelled(cancelCallback)) {
        throw new SpcCancelledException();
      }

      IDAVariable l_variable = m_device.getVariable(l_varName);
      LOG.log(Level.FINEST, "Start export of variable {0}", l_variable.getName());

      serializeVariable(l_variable, l_out);

      LOG.log(Level.FINEST, "Export of variable {0} completed", l_variable.getName());
      if (progressListener != null) {
        progressListener.progess(m_device, l_variable, l_cnt, l_totalItems);
      }
    }

    for (String l_fileName : m_description.listFiles()) {
      l_cnt++;

      if(isCancelled(cancelCallback)) {
        throw new SpcCancelledException();
      }

      IDAFile l_file = m_device.getFile(l_fileName);

      LOG.log(Level.FINEST, "Start export of file {0}", l_file.getName());

      serializeFile(l_file, l_out);

      LOG.log(Level.FINEST, "Export of file {0} completed", l_file.getName());

      if (progressListener != null) {
        progressListener.progess(m_device, l_file, l_cnt, l_totalItems);
      }
    }

    if (!m_conflicts.isEmpty()) {
      for (ISpcReadingConflict l_conflict : m_conflicts) {
        l_cnt++;

        if(isCancelled(cancelCallback)) {
          throw new SpcCancelledException();
        }

        // Conflicts of other ISpcReadingConflict types are not written, but they are still counted
        // and reported to the progress listener.
        if (l_conflict instanceof SpcReadingConflict) {
          LOG.log(Level.FINEST, "Adding conflict {0}", l_conflict.getItemName());
          addConflict((SpcReadingConflict) l_conflict, l_out);
        } 
        if (progressListener != null) {
          // Conflicts pass null as the item because they have no device variable or file.
          progressListener.progess(m_device, null, l_cnt, l_totalItems);
        }
      }
    }

    LOG.log(Level.FINEST, "Data export complete.");

    // The whole export is held in memory, and the returned stream reads the collected bytes, which
    // satisfies the postcondition.
    return new ByteArrayInputStream(l_out.toByteArray());
  }

  private boolean isCancelled(SpcCancelCallback spcCancelCallback) {
    if(spcCancelCallback == null) return false;
    return spcCancelCallback.isCancelled();
  }

  private void writeHeader(OutputStream out) throws IOException {
    byte[] l_header = FILE_HEADER_V01_01.getBytes();
    out.write(l_header);
    LOG.log(Level.FINEST, "Header written");
  }

  /**
   * A record is a 4-byte length followed by the telegram WN, blank, name, blank, value. For
   * example, variable "abc" with a 5-byte value gives a telegram of 2+1+3+1+5=12 bytes, so the
   * prefix encodes 12 and the record is 16 bytes.
   */
  void serializeVariable(IDAVariable variable, OutputStream out) throws IOException, DAException, SerializerException {
    ByteBuffer l_bbValue = new ByteBuffer();

    serializeValue(variable, l_bbValue);

    ByteBuffer l_bbTelegram = new ByteBuffer();
    createColaTelegram(variable.getName(), l_bbValue, l_bbTelegram);

    // write telegram to output stream
    int l_length = l_bbTelegram.getSize();
    byte[] l_bytesTelegram = new byte[l_length];
    l_bbTelegram.copyInto(l_bytesTelegram, 0, 0, l_length);

    byte[] l_lengthBytes = getLengthBytes(l_length);

    out.write(l_lengthBytes);
    out.write(l_bytesTelegram);
  }

  /**
   * Reads the live value from the device and serializes it with the type the description declares
   * for that name, so the description must resolve every variable name it lists. Both failure
   * kinds are logged with the variable name and rethrown unchanged.
   */
  private void serializeValue(IDAVariable variable, ByteBuffer buffer) throws DAException, SerializerException {
    try {
      IDANode l_value = variable.read();
      ITypeElement l_type = m_description.getVariable(variable.getName()).getType();

      getSerializer().serialize(l_value, buffer, l_type);

      LOG.log(Level.FINEST, "Serialzed the value: {0}", l_value.toString());

    } catch (DAException ex) {
      LOG.log(Level.WARNING, new StringBuilder().append("Error while reading variable from device. Variable name: ").append(variable.getName())
          .toString());
      throw ex;

    } catch (SerializerException ex) {
      LOG.log(Level.WARNING, new StringBuilder().append("Error while serializing variable value. Variable name: ").append(variable.getName())
          .toString());
      throw ex;
    }
  }

  /**
   * The name bytes come from getBytes(), so they use the platform default charset.
   */
  private void createColaTelegram(String name, ByteBuffer value, ByteBuffer dst) {
    // command - WN
    dst.append(WN);

    // space
    dst.append(BLANK_CHAR);

    // name
    dst.append(name.getBytes());

    // space
    dst.append(BLANK_CHAR);

    // variable data value
    dst.append(value);

    LOG.log(Level.FINEST, "Created ColaB telegram: {0}", dst.toString());
  }

  /**
   * The int length is encoded by ByteArrayUtil.longToArray into four bytes, and exactly those four
   * bytes are copied into the returned array.
   */
  private byte[] getLengthBytes(int length) {
    byte[] l_lengthBytes = new byte[4];

    ByteBuffer l_bbLength = ByteArrayUtil.longToArray(length, 4);

    l_bbLength.copyInto(l_lengthBytes, 0, 0, 4);

    return l_lengthBytes;
  }

  /**
   * The file content is streamed straight to the output after the prefix, so the length is
   * computed up front as the command part plus file.getSize(). The prefix is correct only when the
   * stream delivers exactly that many bytes: for example, "p.bin" at 100 bytes gives 2+1+5+1=9
   * plus 100, so the prefix encodes 109.
   */
  private void serializeFile(IDAFile file, OutputStream out) throws DAException, IOException {
    InputStream l_in = file.createInputStream();
    ByteBuffer l_buf = new ByteBuffer();

    createFileTelegram(file.getName(), l_buf);

    int l_length = l_buf.getSize() + file.getSize();
    byte[] l_lengthBytes = getLengthBytes(l_length);

    out.write(l_lengthBytes);

    // write command and file name part
    byte[] l_commandBytes = new byte[l_buf.getSize()];
    l_buf.copyInto(l_commandBytes, 0, 0, l_buf.getSize());
    out.write(l_commandBytes);

    //write file part
    IOUtils.copy(l_in, out);
    l_in.close();
  }

  /**
   * Unlike the variable telegram, this one ends at the trailing blank, because the file bytes are
   * written separately.
   */
  private void createFileTelegram(String name, ByteBuffer dst) {
    // command - WF
    dst.append(WF);

    // space
    dst.append(BLANK_CHAR);

    // name
    dst.append(name.getBytes());

    // space
    dst.append(BLANK_CHAR);
  }

  /**
   * The stored data is written unchanged after its length prefix, with no WN or WF command in
   * front of it.
   */
  private void addConflict(SpcReadingConflict conflict, OutputStream out) throws IOException {
    // add the data
    out.write(getLengthBytes(conflict.getData().length));
    out.write(conflict.getData(), 0, conflict.getData().length);
  }

}
