/*
 * Reads file metadata from an XML stream with StAX. parse builds a reader that does not support
 * external entities and hands it to readMetadata, which walks the start elements. On the way it
 * collects the file version, the UID, a device name and version, and a variant name and version.
 * It stops at the first Parameters element, where it builds the Ident from the variant pair if
 * both are present, else from the device pair. If the stream ends without Parameters, no Ident is
 * set.
 */
package de.galrivio.sopas.etlogic.legacyff;

import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Parser to read meta data from bare file format stream.
 *
 */
public class MetadataParser {
public  Metadata parse(InputStream in) throws DocumentFormatException
	{
		 Metadata l_meta = null;
		 try {

			 XMLInputFactory l_factory = XMLInputFactory.newInstance();
			 l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			 
	         // The reader starts on START_DOCUMENT, so readMetadata sees every event from the
	         // beginning of the stream.
	         XMLStreamReader l_parser = l_factory.createXMLStreamReader(in);
	         
	         l_meta = readMetadata(l_parser);
	       
	         // Closing the StAX reader frees the reader only; the caller still owns the
	         // InputStream.
	         l_parser.close();

		} catch (XMLStreamException e) {
			// The error is only printed, and l_meta is returned as it stands: null if readMetadata
			// did not finish, the full result if only close failed.
			e.printStackTrace();
		}
		return l_meta;
	}
	
	
						
/**
 * Read the {@link Metadata} (file version, UID and {@link Ident}) from a given file format stream.
 * @param parser the stream reader positioned on the document
 * @return the meta data read so far
 * @throws XMLStreamException
 * @throws DocumentFormatException
 */
public  Metadata readMetadata(XMLStreamReader parser) throws XMLStreamException, DocumentFormatException {
	
	Metadata l_mData = new Metadata();
	String l_deviceName = null;
	String l_deviceVersion = null;
    String l_variantName = null;
    String l_variantVersion = null;
    
     // The current event is examined before next() is called, so the event the reader is on when
     // passed in is processed too.
     while(parser.hasNext()) {
    	 switch(parser.getEventType()) {
         case XMLStreamConstants.START_ELEMENT:
              
              // Elements are matched by local name only, so any namespace prefix is ignored.
              if("Parameters".equals(parser.getLocalName())) {
            	  /*
            	   * On keyword <Parameters> quick out (i.e. meta data is read, rest
            	   * of stream does not need to be checked).
            	   */
            	 if( (l_variantName != null && l_variantVersion != null)
            		 ) {
            		 
            		 Ident l_ident = new Ident(l_variantName,l_variantVersion);
            			 
            		l_mData.setIdent(l_ident);
            		return l_mData;
            		 
            	 } else if( (l_deviceName != null && l_deviceVersion != null)) {
            		  
            		 Ident l_ident = new Ident(l_deviceName,l_deviceVersion);
            		 l_mData.setIdent(l_ident);
            		 
            	 }
            	 // If neither pair is complete, the metadata is returned without an Ident.
            	 return l_mData;
              } else {
            	  
                  // If the same element appears again, its attribute values overwrite the ones
                  // read earlier.
                  for (int i = 0; i < parser.getAttributeCount(); i++) {
                		if("DeviceDocument".equals(parser.getLocalName()) &&
                				"VersionFile".equals(parser.getAttributeLocalName(i)) )
                     		l_mData.setFileVersion(parser.getAttributeValue(i)); 
                		else if("SOPASProjectDocument".equals(parser.getLocalName()) &&
                				"VersionFile".equals(parser.getAttributeLocalName(i)) )
                     		l_mData.setFileVersion(parser.getAttributeValue(i));
                		else if("DeviceInfo".equals(parser.getLocalName()) &&
                				"Name".equals(parser.getAttributeLocalName(i)) )
                			l_deviceName = parser.getAttributeValue(i);
                		else if("DeviceInfo".equals(parser.getLocalName()) &&
                				"Version".equals(parser.getAttributeLocalName(i)) )
                			l_deviceVersion = parser.getAttributeValue(i);
                		else if("Device".equals(parser.getLocalName()) &&
                				"UID".equals(parser.getAttributeLocalName(i)) )
                			l_mData.setUID(parser.getAttributeValue(i));
                		else if("CIDUpload".equals(parser.getLocalName()) &&
                				"VariantName".equals(parser.getAttributeLocalName(i)) )
                			l_variantName = parser.getAttributeValue(i);
                		else if("CIDUpload".equals(parser.getLocalName()) &&
                				"VariantVersion".equals(parser.getAttributeLocalName(i)) )
                			l_variantVersion = parser.getAttributeValue(i);
                  }
              }
              
    	 }
         parser.next(); 	
     }
     // Reached only when no Parameters element occurs, so the Ident is never set on this path.
     return l_mData;
}

}
