/*
 * Decrypts an AIR parameter container in memory and hands the result to the device's model
 * context. call reads the parameterset's content through the reader into one byte array and leaves
 * the first 22 bytes as they are. It then walks the rest as a chain of blocks, each a 4-byte
 * big-endian length followed by that many RC4-encrypted bytes, and decrypts each block in place.
 * The whole buffer, header included, goes to AirModelContext.restoreParameterset, so the device's
 * model context must be an AirModelContext and the reader a SpcReader.
 */
package de.galrivio.sopas.etlogic.core.operations.spcimport;

import de.galrivio.sopas.etlogic.modelcontext.AirModelContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;
import de.galrivio.sopas.zero.apiimpl.spc.SpcReader;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Operation for importing an AIR container.
 */
public class AirContainerImportOperation extends ImportOperation {

  /**
   * Instantiates a new air container import operation.
   *
   * @param device
   *          the device
   * @param spcDeviceInfo
   *          the spc device info
   * @param spcReader
   *          the spc reader
   * @param spcParameterset
   *          the spc parameterset
   * @param spcProgressListener
   *          the spc progress listener
   * @param spcCancelCallback
   *          the spc cancel callback
   */
  public AirContainerImportOperation(IETDevice device,
          ISpcDeviceInfo spcDeviceInfo,
          ISpcReader spcReader,
          ISpcParameterset spcParameterset,
          SpcProgressListener spcProgressListener,
          SpcCancelCallback spcCancelCallback) {
    super(device, spcDeviceInfo, spcReader, spcParameterset, spcProgressListener, spcCancelCallback);
  }

  @Override
  public Void call() throws Exception {
      // Without a parameterset there is nothing to read, so the operation returns at once and
      // leaves the device untouched.
      if(getSpcParameterset() != null) {
        // The cast means only a SpcReader works here; any other ISpcReader implementation fails
        // with a ClassCastException.
        InputStream l_deviceDataIn = ((SpcReader) getSpcReader()).openDeviceData(getSpcParameterset().getContent().getValue());
        byte[] l_buffer = IOUtils.toByteArray(l_deviceDataIn);

        // the first 22 bytes are not encrypted, so they are skipped
        int l_position = 22;
        // One Cipher and one key spec serve every block; the cipher is re-initialised for each
        // block below.
        Cipher l_cipher = Cipher.getInstance("RC4");
        SecretKeySpec l_spec = new SecretKeySpec("PLACEHOLDER_RC4_KEY".getBytes(), "RC4");
        // A container of 22 bytes or fewer skips the loop and is restored unchanged.
        while (l_position < l_buffer.length) {
          // Fewer than four bytes left means a length header is cut off, which is rejected rather
          // than read past the end of the array.
          if (l_buffer.length - l_position < 4) {
            throw new IOException("Invalid AIR container: incomplete block header at position " + l_position);
          }
          // read the doubleword consisting of four bytes and restore this as integer -> this value is the length of the following block
          int l_length = ((l_buffer[l_position] << 24) & 0xFF000000)
                    | ((l_buffer[l_position + 1] << 16) & 0xFF0000)
                    | ((l_buffer[l_position + 2] << 8) & 0xFF00)
                    | ((l_buffer[l_position + 3]) & 0xFF);
          // The length above is decoded big-endian, with each byte masked so that its sign
          // extension cannot set higher bits; bytes 00 00 01 02 give 258. The position then moves
          // past the header to the block data.
          l_position += 4;

          // A top byte of 0x80 or more makes the length negative, so it is rejected. Comparing
          // against the bytes that remain, instead of adding to the position, cannot overflow:
          // with 30 bytes and position 26, a length of 4 passes and 5 fails.
          if (l_length < 0 || l_length > l_buffer.length - l_position) {
            throw new IOException("Invalid AIR container: block length " + l_length + " at position " + l_position
                    + " exceeds the container size");
          }

          byte[] l_decrypt = new byte[l_length];
          System.arraycopy(l_buffer, l_position, l_decrypt, 0, l_length);
          // Re-initialising before every block restarts the RC4 keystream, so each block is
          // decrypted from the start of the keystream on its own. Encrypt mode works here because
          // RC4 applies the same XOR in both directions.
          l_cipher.init(Cipher.ENCRYPT_MODE, l_spec);
          // RC4 output is as long as its input, so the copy back fills exactly the block's own
          // place in the buffer.
          l_decrypt = l_cipher.doFinal(l_decrypt);

          // write the decrypted block back into the buffer
          System.arraycopy(l_decrypt, 0, l_buffer, l_position, l_length);
          // Skipping past the block lands on the next length header, or exactly on the buffer end,
          // which ends the loop.
          l_position += l_length;
        }

        ((AirModelContext)getDevice().getModelContext()).restoreParameterset(l_buffer);
        return null;
      } else {
        return null;
      }
  }
}
