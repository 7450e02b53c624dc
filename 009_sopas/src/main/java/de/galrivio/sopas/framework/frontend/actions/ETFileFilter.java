/*
 * Swing file-chooser filter that accepts directories and files whose lower-cased extension is
 * registered, and builds a cached display text from an optional description plus the extension
 * list. Each setter that changes the extensions, the description or the list flag clears the
 * cache, so getDescription rebuilds the text on its next call.
 */
package de.galrivio.sopas.framework.frontend.actions;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class ETFileFilter extends FileFilter
{

	/**
	 * Used as a set: keys are lower-cased extensions, each value is this filter, and only the
	 * presence of a key matters.
	 */
	private Hashtable<String, ETFileFilter>		m_filters						=	null;

	private String			m_description					=	null;

	private String			m_fullDescription				=	null;

	private boolean			m_useExtensionsInDescription	=	true;



	public ETFileFilter()
	{
		m_filters	=	new Hashtable<>();
	}



	public ETFileFilter(String extension)
	{
		this(extension, null);
	}



	public ETFileFilter(String	extension, String	description)
	{
		this();

		if(extension	!=	null)
		{
			addExtension(extension);
		}

		if(description	!=	null)
		{
			setDescription(description);
		}
	}



	public ETFileFilter(String[]	filters)
	{
		this(filters,	null);
	}



	public ETFileFilter(String[] filters, String description)
	{
		this();

		for (int i = 0; i < filters.length; i++)
		{
			addExtension(filters[i]);
		}

		if(description	!=	null)
		{
			setDescription(description);
		}
	}



	public boolean accept(File	f)
	{
		if(f	!=	null)
		{
			if(f.isDirectory())
			{
				return	true;
			}

			String	l_extension	=	getExtension(f);

			// Matching ignores case because both the registered keys and getExtension are
			// lower-cased; a file without an extension is rejected.
			if(l_extension	!=	null	&&
			   m_filters.get(getExtension(f)) != null)
			{
				return	true;
			}
		}

		return	false;
	}



	public static String getExtension(File	f)
	{
		if(f	!=	null)
		{
			String	l_filename	=	f.getName();

			int	i	=	l_filename.lastIndexOf('.');

			// Needs a dot that is neither first nor last, so ".profile" and "name." give null,
			// while "Data.SDV" gives "sdv" and "a.tar.gz" gives "gz".
			if(i > 0	&&	i < l_filename.length() - 1)
			{
				return	l_filename.substring(i+1).toLowerCase();
			}
		}

		return	null;
	}



	/**
	 * The file itself when its extension already is the given one, ignoring case; otherwise a new
	 * file with ".extension" appended to the absolute path, so "/tmp/dev" gives "/tmp/dev.sdv"
	 * and "/tmp/dev.txt" gives "/tmp/dev.txt.sdv".
	 */
	public static File withExtension(File	f, String	extension)
	{
		if(extension.equalsIgnoreCase(getExtension(f)))
		{
			return	f;
		}
		return	new File(f.getAbsolutePath() + "." + extension);
	}



	public void addExtension(String	extension)
	{
		if(m_filters	==	null)
		{
			m_filters	=	new Hashtable<>(5);
		}

		m_filters.put(extension.toLowerCase(), this);
		m_fullDescription = null;
	}



	public String getDescription()
	{
		if(m_fullDescription	==	null)
		{
			if(m_description	==	null	||
			   isExtensionListInDescription())
			{
				// With description "Devices" and the single extension "sdv" the result is "Devices
				// (.sdv)"; with no description and no extensions it is "()".
				m_fullDescription = (m_description == null ? "(" : m_description + " (");

				// build the description from the extension list
				Enumeration<String>	l_extensions	=	m_filters.keys();

				// Extensions come in Hashtable enumeration order, which need not match the order
				// in which they were added.
				if(l_extensions.hasMoreElements())
				{
					m_fullDescription += "."	+	l_extensions.nextElement();

					while(l_extensions.hasMoreElements())
					{
						m_fullDescription     += ", "		+	l_extensions.nextElement();
					}
				}

				m_fullDescription += ")";
			}
			else
			{
				// When the list is switched off and a description exists, the description is used
				// verbatim.
				m_fullDescription = m_description;
			}
		}

		return	m_fullDescription;
	}



	public void setDescription(String description)
	{
		m_description			=	description;

		m_fullDescription	=	null;
	}



	public void setExtensionListInDescription(boolean b)
	{
		m_useExtensionsInDescription	=	b;

		m_fullDescription				=	null;
	}



	public boolean isExtensionListInDescription()
	{
		return	m_useExtensionsInDescription;
	}
}
