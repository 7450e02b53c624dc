/*
 * Shared constants and helpers for import and export: the format header strings, the blank
 * separator and the WN and WF command bytes. Each instance also has its own ColaB serializer and a
 * reusable byte buffer.
 */
package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;

import java.util.logging.Logger;

abstract class ImportExportBase {

  protected final static Logger LOG = Logger.getLogger(ImportExportBase.class.getName());

  protected static final String KEY = "HECHT";
  
  protected static final String FILE_HEADER_V01_00 = "FormatVersion=RAW01.00";

  protected static final String FILE_HEADER_V01_01 = "FormatVersion=RAW01.01";

  /**
   * This equals the length of each header string, both of which are 22 characters.
   */
  protected static final int HEADER_SIZE = 22;

  protected static final byte BLANK_CHAR = (byte) 0x20;

  protected static final byte[] WN = "WN".getBytes();
  protected static final byte[] WF = "WF".getBytes();

  private final Serializer m_colaBSerializer = new Serializer(new TransformerFactory().createColaBTransformer());
  private byte[] m_buffer = null;

  public ImportExportBase() {
  }

  protected final Serializer getSerializer() {
    return m_colaBSerializer;
  }

  /**
   * The buffer only grows: a larger request replaces the array, while a smaller one returns the
   * existing longer array. Callers must therefore rely on requiredSize rather than length, and the
   * old contents are not cleared.
   */
  protected final byte[] getBuffer(int requiredSize) {
    if (m_buffer == null || m_buffer.length < requiredSize) {
      m_buffer = new byte[requiredSize];
    }
    return m_buffer;
  }

}
