/*
 * Describes the resource packs of a package as an ordered, read-only list of ResourcePackInfo
 * entries, each tagged with one of the integer type codes declared here. Both classes only store
 * values and render them for logging through toString.
 */
package de.galrivio.sopas.framework.sdd.packagexml;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResourceInfo
{
	/**
	 * Type codes stored in ResourcePackInfo.getType(); toString prints any other value as unknown.
	 */
	public static final int TEXT = 0;
	public static final int IMAGE = 1;
	public static final int BEAN = 2;
	public static final int PROPERTYBEAN = 3;
	public static final int XMLARGUMENT = 4;
	
	private final List<ResourcePackInfo> m_resourceInfos;

	/**
	 * Stores a type code, a static flag, a package name and two free-form arguments exactly as
	 * given.
	 */
	public static class ResourcePackInfo
	{
		private final int m_type;
		private final boolean m_staticFlag;

		private final String m_packageName;
		private final String m_arg0;
		private final String m_arg1;

		public ResourcePackInfo(int type, boolean staticFlag, String packageName ,
				String arg0, String arg1)
		{
			m_type = type;
			m_staticFlag = staticFlag;
			m_packageName = packageName;
			m_arg0 = arg0;
			m_arg1 = arg1;
		}

		public int getType()
		{
			return m_type;
		}

		public boolean isStatic()
		{
			return m_staticFlag;
		}

		public String getPackageName()
		{
			return m_packageName;
		}

		public String getArg0()
		{
			return m_arg0;
		}

		public String getArg1()
		{
			return m_arg1;
		}

		public String toString()
		{
			StringBuffer l_Str = new StringBuffer();
			
			l_Str.append("[ResourcePackInfo ");
			
			l_Str.append("Type:");
			switch (m_type)
			{
				case TEXT   : l_Str.append("TEXT"); break;
				case IMAGE  : l_Str.append("IMAGE"); break;
				case BEAN   : l_Str.append("BEAN"); break;
				case PROPERTYBEAN : l_Str.append("PROPERTYBEAN"); break;
				case XMLARGUMENT : l_Str.append("XMLARGUMENT"); break;
				// An unlisted code such as 7 prints as "(unknown type Type 7)", so no value causes
				// an exception here.
				default     : l_Str.append("(unknown type Type "+m_type+")");
			}
			
			l_Str.append(", ");
			
			if (m_staticFlag)
				l_Str.append("static, ");
			
			// Null fields print as "null" through string concatenation.
			l_Str.append("PackageName="+m_packageName);
			l_Str.append(" Arg0="+m_arg0);
			l_Str.append(" Arg1="+m_arg1);
			
			l_Str.append("]");
			
			return l_Str.toString();
		}
	}
	
	public ResourceInfo(List<ResourcePackInfo> resourceInfos)
	{
		// Copies the list, so later changes to the caller's list do not show. The copy is wrapped
		// so that modifying the returned list throws UnsupportedOperationException; a null
		// argument throws NullPointerException.
		m_resourceInfos = Collections.unmodifiableList(new LinkedList<ResourcePackInfo>(resourceInfos));
	}

	public List<ResourcePackInfo> getResourceInfos()
	{
		return m_resourceInfos;
	}

	public String toString()
	{
		StringBuffer l_Str = new StringBuffer();
		
		l_Str.append("[ResourceInfo: ");
		
		for (Iterator<ResourcePackInfo> i = m_resourceInfos.iterator(); i.hasNext();)
		{
			ResourcePackInfo l_PackInfo = i.next();
			// Entries are appended back to back with no separator.
			l_Str.append(l_PackInfo.toString());
		}
		
		l_Str.append(']');
		
		return l_Str.toString();
	}
}
