/*
 * Describes one file format from its package entity settings. initialize sets up the base under
 * the name "FileFormatSettings", resolves a description text, and creates a peer filter and a
 * file-name filter, each taken from a library bean or from a default class. Operation support and
 * per-operation config beans are found in the library under the operation name plus a fixed
 * suffix. terminate tears down the filters before the base class; the file-name methods delegate
 * to the filter, so they need initialize first.
 */
package de.galrivio.sopas.fileformat.common;

import de.galrivio.sopas.fileformat.interfaces.IFileFormatInfoImpl;
import de.galrivio.sopas.fileformat.interfaces.IFileNameFilter;
import de.galrivio.sopas.fileformat.interfaces.IFileNameFilterImpl;
import de.galrivio.sopas.fileformat.interfaces.IPeerFilter;
import de.galrivio.sopas.fileformat.interfaces.IPeerFilterImpl;
import de.galrivio.sopas.framework.common.repository.ConfigurableEntityBase;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultFileFormatInfo extends ConfigurableEntityBase implements IFileFormatInfoImpl {
   /**
    * Property whose value is the resource key of the description text.
    */
   private static final String PROP_FORMAT_DESCRIPTION = "DescriptionTextKey";
   private static final String TXT_FORMAT_DESCRIPTION = "TXT_FORMAT_DESCRIPTION";
   private static final String BEAN_FILENAMEFILTER     = "FileNameFilter";
   private static final String BEAN_PEERFILTER         = "PeerFilter";
   /**
    * Suffixes appended to an operation name, e.g. "SaveProject" gives "SaveProject.FileFormat" and
    * "SaveProject.ConfigBean".
    */
   private static final String FILEFORMAT_EXTENSION = ".FileFormat";
   private static final String CONFIG_BEAN_EXTENSION = ".ConfigBean";

   private String              m_description;
   private IPeerFilter         m_peerFilter;
   private IFileNameFilter     m_fileNameFilter;

   /**
    * Fallback chain: the text for the configured key, then the text for TXT_FORMAT_DESCRIPTION,
    * then the entity name.
    */
   private void initDescription() {
      String l_textKey = getProperty(PROP_FORMAT_DESCRIPTION);
      if ( l_textKey != null ) {
         m_description = Resources.getText(this, l_textKey, null);
      }
      if ( m_description == null ) {
         m_description = Resources.getText(this, TXT_FORMAT_DESCRIPTION, null);
      }
      if ( m_description == null ) {
         m_description = getName();
      }
   }

   private void initFilters() {
      // A library bean named "PeerFilter" overrides the default; the cast throws
      // ClassCastException if the bean is of another type.
      m_peerFilter = (IPeerFilter)getLibraryObject(BEAN_PEERFILTER);
      if ( m_peerFilter == null ) {
         m_peerFilter = new PackageEntityPeerFilter();
      }
      // Only filters implementing the Impl interfaces get initialize(this), which lets them read
      // this entity's properties.
      if ( m_peerFilter instanceof IPeerFilterImpl ) {
         ((IPeerFilterImpl)m_peerFilter).initialize(this);
      }

      m_fileNameFilter = (IFileNameFilter)getLibraryObject(BEAN_FILENAMEFILTER);
      if ( m_fileNameFilter == null ) {
         m_fileNameFilter = new FileExtensionFormatFilter();
      }
      if ( m_fileNameFilter instanceof IFileNameFilterImpl ) {
         ((IFileNameFilterImpl)m_fileNameFilter).initialize(this);
      }
   }

   /**
    * Filters are terminated and cleared in reverse order of creation; after this, acceptPeer
    * returns true for every peer.
    */
   private void terminateFilters() {
      if ( m_fileNameFilter instanceof IFileNameFilterImpl ) {
         ((IFileNameFilterImpl)m_fileNameFilter).terminate();
      }
      m_fileNameFilter = null;
      if ( m_peerFilter instanceof IPeerFilterImpl ) {
         ((IPeerFilterImpl)m_peerFilter).terminate();
      }
      m_peerFilter = null;
   }

   @Override
   public void initialize(PackageEntityHelper helper) {
      // The base class is set up with the settings name before the description and filters are
      // read from it.
      super.initialize("FileFormatSettings", helper);
      initDescription();
      initFilters();
   }

   @Override
   public void terminate() {
      terminateFilters();
      super.terminate();
   }

   /**
    * Supported when the library has a class name for "<operation>.FileFormat", e.g.
    * "LoadDevice.FileFormat" for DEVICE_LOAD.
    */
   public boolean isOperationSupported(String fileOperation) {
      String l_beanID = fileOperation + FILEFORMAT_EXTENSION;
      String l_className = getClassNameFromLibrary(l_beanID);
      if (l_className != null) {
         return true;
      }

      return false;
   }

   /**
    * With no peer filter set, every peer is accepted.
    */
   public boolean acceptPeer(Object peer) {
      if (m_peerFilter != null) {
         return m_peerFilter.acceptPeer(peer);
      }
      return true;
   }

   public IFileNameFilter getFileNameFilter() {
       return m_fileNameFilter;
    }
   
   public String getDescription() {
      return m_description;
   }

   /**
    * Returns the library object under "<operation>.ConfigBean", e.g. "ExportLogfile.ConfigBean".
    */
   public Object getConfigBean(String fileOperation) {
      String l_beanID = fileOperation + CONFIG_BEAN_EXTENSION;
      return getLibraryObject(l_beanID);
   }

   /**
    * Delegates to the filter chosen in initFilters.
    */
   public boolean acceptFileName(String fileName) {
      return m_fileNameFilter.acceptFileName(fileName);
   }

   public String fixFileName(String fileName) {
      return m_fileNameFilter.fixFileName(fileName);
   }

   /**
    * This format has no default settings.
    */
   protected Map<String, String> getDefaultConfig() {
      return Collections.unmodifiableMap(new HashMap<String, String>());
   }
}
