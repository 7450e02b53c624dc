/*
 * Creates SPC readers and writers over files or streams by constructing SpcReader or SpcWriter
 * directly, and offers a static helper that returns 16 bytes from a bundled resource.
 */
package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SpcAccess implements ISpcAccess {
  public final static String SPC_FILECHOOSER_EXTENSION = "*.sopas";

  @Override
  public ISpcWriter createSpcWriter(final File nm_destSpc) throws SpcException {
    return new SpcWriter(nm_destSpc);
  }

  @Override
  public ISpcWriter createSpcWriter(final OutputStream nm_out) throws SpcException {
    return new SpcWriter(nm_out);
  }

  @Override
  public ISpcReader createSpcReader(final File nm_srcSpc) throws SpcException {
    return new SpcReader(nm_srcSpc);
  }

  @Override
  public ISpcReader createSpcReader(final InputStream nm_in) throws SpcException {
    return new SpcReader(nm_in);
  }

  /**
   * Reads a 16 byte block at a fixed offset from the bundled resource "pane.txt".
   */
  public final static byte[] readResourceBlock() {
    // The resource name is resolved relative to this class's package, so "pane.txt" must sit
    // beside SpcAccess on the classpath.
    final InputStream is = SpcAccess.class.getResourceAsStream("pane.txt");
    try {
      is.skip(1153);
      final byte[] l_buf = new byte[16];
      // A single read may return fewer bytes than requested, so each call adds its count to i and
      // continues from there until all 16 positions are filled.
      for (int i = 0; i != l_buf.length; i += is.read(l_buf, i, l_buf.length - i)) {
        // read until the buffer is full
      }
      return l_buf;
    } catch (final IOException e) {
      // IO failures become an unchecked exception, so callers need no throws clause.
      throw new RuntimeException("Internal spc access failure.");
    } finally {
      // Runs on both success and failure, so the stream is released however the method exits.
      Safely.close(is);
    }
  }
}
