/*
 * Builds a new, empty project document. After the superclass constructor it sets the required
 * version and appends a single SOPASProjectDocument root carrying the schema reference, version
 * attributes and the creation time.
 */
package de.galrivio.sopas.etlogic.legacyff;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

import de.galrivio.sopas.etlogic.legacyff.CryptedDocument;

public class ProjectDocument extends CryptedDocument
{
	//---- Methods ------------------------------------------------------------
	
	public ProjectDocument( String schemaLocation )
	{
		super( schemaLocation );
		
		setRequiredVersion("0.01.0000");
		
		// Pattern letter kk is the hour in 1–24, so 00:30 prints as 24:30. No zone is written; the
		// default time zone is used.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
		
		//Element tree
		Element l_root = m_doc.createElement( "SOPASProjectDocument" );
		l_root.setAttribute("xmlns:xsi",                   "http://www.w3.org/2001/XMLSchema-instance" );
		l_root.setAttribute("xsi:noNamespaceSchemaLocation", "ProjectDocument.xsd");
		l_root.setAttribute("VersionFile", "0.01.0000");
		l_root.setAttribute("VersionSOPASET", "0.01.0000");
		l_root.setAttribute("LicenseInfoSOPASET", "SOPAS Entwicklung");
		l_root.setAttribute("CheckSum", "xxxxxxxxxxxxxxxxxxx");
		l_root.setAttribute("LastUpdate", df.format(new Date()));
		
		// The root is appended to m_doc, inherited from the superclass, and has no children yet.
		m_doc.appendChild( l_root );
	}
	
	//-------------------------------------------------------------------------
}
