package de.galrivio.sopas.idefix.binding.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * Readable and maybe writable file access.
 */
public interface IDFXFile
{
   /**
    * Tells whether this file is accessible for writing. 
    * @return Writable property.
    */
   ReadOnlyBooleanProperty writableProperty ();
   
   /**
    * Obtains the writable state.
    * @return Writable state.
    */
   boolean isWritable ();

   /**
    * The file name on the device.
    * @return Device side file name.
    */
   String getFileName ();

   /**
    * Obtains the file's size.
    * @return File size in bytes.
    * @throws IOException
    */
   int getSize () throws IOException;

   /**
    * Creates an input stream to read the file's contents.
    * @return New stream to read the file.
    * @throws IOException
    */
   InputStream createInputStream () throws IOException;

   /**
    * Creates an output stream to write the file's contents.
    * @return New stream to write the file.
    * @throws IOException
    */
   OutputStream createOutputStream () throws IOException;
}
