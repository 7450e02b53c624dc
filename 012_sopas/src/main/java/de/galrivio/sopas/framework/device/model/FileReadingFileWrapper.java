/*
 * Presents an ICoreFile as an IDAFile. Name, file name, size, input stream and availability are
 * read from the wrapped file, while writability and the required user level are fixed values
 * rather than taken from it.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileReadingFileWrapper implements IDAFile
{
  private final ICoreFile m_file;
  
  FileReadingFileWrapper(ICoreFile file)
  {
    m_file = file;
  }

  /**
   * Files are always Writable.
   */  
  public boolean isWritable()
  {
    return true;
  }

  @Override
  public DAUserLevel getUserLevel()
  {
    // TODO Is the UserLevel of a File always run?
    return DAUserLevel.RUN;
  }
  
  @Override
  public String getFileName()
  {
    return m_file.getFileName();
  }

  @Override
  public int getSize() throws IOException
  {
    return m_file.getSize();
  }

  @Override
  public InputStream createInputStream() throws IOException
  {
    return m_file.createInputStream();
  }

  @Override
  public boolean isAvailable()
  {
    return m_file.isAvailable();
  }

  @Override
  public String getName()
  {
    return m_file.getName();
  }

  @Override
  public OutputStream createOutputStream() throws IOException
  {
    // The stream handed out is the wrapped file's uploaded-data consumer, so bytes the caller
    // writes are fed to that consumer.
    return m_file.createUploadedDataConsumer();
  }
}
