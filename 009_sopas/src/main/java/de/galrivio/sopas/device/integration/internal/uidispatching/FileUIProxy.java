/*
 * Wraps an IDAFile and forwards every call unchanged to it, including stream creation and size
 * queries, whose IOExceptions pass straight through to the caller. It registers no listeners, so,
 * unlike the method and variable wrappers, nothing is handed to Dispatch.toUI.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileUIProxy implements IDAFile
{
   private final IDAFile m_delegate;

   FileUIProxy(IDAFile delegate)
   {
      // Rejecting null at construction means every forwarding method can use m_delegate without
      // its own check.
      if (delegate == null)
      {
         throw new NullPointerException("Delegate must not be null");
      }
      m_delegate = delegate;
   }

   @Override
   public String getFileName()
   {
      return m_delegate.getFileName();
   }

   @Override
   public String getName()
   {
      return m_delegate.getName();
   }

   @Override
   public DAUserLevel getUserLevel()
   {
      return m_delegate.getUserLevel();
   }

   @Override
   public boolean isAvailable()
   {
      return m_delegate.isAvailable();
   }

   @Override
   public boolean isWritable()
   {
      return m_delegate.isWritable();
   }

   /**
    * Package-private access to the wrapped file for code in this package.
    */
   IDAFile getDelegate()
   {
      return m_delegate;
   }

   @Override
   public InputStream createInputStream() throws IOException
   {
      return m_delegate.createInputStream();
   }

   @Override
   public OutputStream createOutputStream() throws IOException
   {
      return m_delegate.createOutputStream();
   }

   @Override
   public int getSize() throws IOException
   {
      return m_delegate.getSize();
   }

}
