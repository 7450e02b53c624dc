/*
 * Low-level file access over transaction sequences: open in a mode to get a long handle, read or
 * write buffers at offsets, then close that handle; segment size and write permission are queried
 * separately.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.utils.ByteBuffer;

public interface IDAFileHelper {

  enum Mode {
    READ, WRITE
  }

  int getSegmentSize() throws DAException;

  long openFile(Mode mode, ITransactionSequence transactionSequence) throws DAException;

  void readFromFile(long handle, ByteBuffer targetBuffer, long offset,
      ITransactionSequence transactionSequence) throws DAException;

  void writeToFile(long handle, ByteBuffer sourceBuffer, long offset,
      ITransactionSequence transactionSequence) throws DAException;

  void closeFile(long handle, ITransactionSequence transactionSequence) throws DAException;

  boolean hasWritePermissions();
}
