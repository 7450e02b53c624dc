package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.IDFXFile;
import de.galrivio.sopas.one.toolkit.fx.ReadOnlyEnumProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

/**
 * Implementation of the {@link IDFXFile} interface.
 *
 */
final class DFXFile implements IDFXFile
{
   /**
    * Bound in initialize; until then it reads false.
    */
   private final ReadOnlyBooleanWrapper m_writableProperty      = new ReadOnlyBooleanWrapper();

   private IDAFile                      m_delegate;

   /**
    * Initializes this DFXFile for the given IDAFile.
    *
    * @param idaFile The IDAFile for that this IDFXFile should be initialized
    * @param userLevelProperty The current UserLevel (used for determining the writable property)
    */
   public void initialize(IDAFile idaFile, ReadOnlyEnumProperty<DFXUserLevel> userLevelProperty)
   {
      m_delegate = idaFile;

      // Bind the writable property to the user level
      m_writableProperty.bind(Bindings.createBooleanBinding(
            new Callable<Boolean>()
            {
               // Writable when the current user level ranks at or above the file's required level
               // by enum order. For example, ordinal 2 may write a file requiring ordinal 1. Only
               // user-level changes trigger recomputation.
               @Override
               public Boolean call() throws Exception
               {
                  // TODO: Think about whether we need to handle isOnline() here.

                  if (userLevelProperty.get().ordinal() >= DFXUserLevel.fromDA(idaFile.getUserLevel()).ordinal())
                  {
                     return true;
                  }
                  return false;
               }
            }, userLevelProperty));
   }

   /**
    * Unbinds the writable property and releases the underlying IDAFile.
    */
   public void terminate()
   {
      // Detaches the binding from the device's user-level property, which lives longer than this
      // file.
      m_writableProperty.unbind();

      // After this, getFileName, getSize and the stream methods must not be called, since they
      // delegate without a null check.
      m_delegate = null;
   }

   @Override
   public ReadOnlyBooleanProperty writableProperty()
   {
      return m_writableProperty.getReadOnlyProperty();
   }

   @Override
   public boolean isWritable()
   {
      return m_writableProperty.get();
   }

   @Override
   public String getFileName()
   {
      return m_delegate.getFileName();
   }

   @Override
   public int getSize() throws IOException
   {
      return m_delegate.getSize();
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
}
