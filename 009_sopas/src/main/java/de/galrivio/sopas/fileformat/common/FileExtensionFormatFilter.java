/*
 * Accepts file names by the extension read from the package entity's FileExtension property, and
 * appends that extension to names that lack it.
 */
package de.galrivio.sopas.fileformat.common;

import de.galrivio.sopas.fileformat.interfaces.IFileNameFilterImpl;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FileExtensionFormatFilter implements IFileNameFilterImpl {
   private static final Logger LOG      = Logger.getLogger(FileExtensionFormatFilter.class.getName());
   private static final String PROP_FILEEXTENSION = "FileExtension";

   private String              m_extension;
   
   @Override
   public void initialize(IPackageEntity packageEntity) {
      // A missing or empty property is logged as SEVERE and replaced by "*", which becomes ".*".
      String l_newExtension = packageEntity.getProperty(PROP_FILEEXTENSION);
      if ( l_newExtension == null || l_newExtension.length() == 0 ) {
         LOG.log(Level.SEVERE, "Missing property {0} in Package.xml", PROP_FILEEXTENSION);
         l_newExtension = "*";
      }
      // Adds a leading dot if absent: "spr" becomes ".spr", while ".spr" is kept as is.
      if ( !l_newExtension.startsWith(".") ) {
         m_extension = "." + l_newExtension;
      } else {
         m_extension = l_newExtension;
      }
   }

   @Override
   public void terminate() {
   }

   @Override
   public boolean acceptFileName(String fileName) {
      // Only the file name is lowercased, so with extension ".spr" both "a.spr" and "A.SPR" are
      // accepted.
      return fileName.toLowerCase().endsWith(m_extension); 
   }

   @Override
   public String fixFileName(String fileName) {
      // With extension ".spr", "project" becomes "project.spr" and "project.SPR" is returned
      // unchanged.
      if ( !acceptFileName(fileName) ) {
         return fileName + m_extension;
      }
      return fileName;
   }
}
