/*
 * Holds an ordered, read-only list of resource pack descriptions, each with a type code, a static
 * flag, a package name and two string arguments. The type codes are the int constants declared
 * here. toString on both classes renders them as readable text.
 */
package de.galrivio.sopas.framework.common.repository.packageinfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Resource information
 */
public class ResourceInfo
{
	/**
	 * Type codes for ResourcePackInfo.getType; values outside 0 to 4 are still accepted, and
	 * toString shows them as unknown.
	 */
	public static final int TEXT = 0;
	public static final int IMAGE = 1;
	public static final int BEAN = 2;
	public static final int PROPERTYBEAN = 3;
	public static final int XMLARGUMENT = 4;
	
	public static class ResourcePackInfo
	{
		private final int m_type;
		private final boolean m_staticFlag;
		private final String m_packageName;
		private final String m_arg0;
		private final String m_arg1;

		public ResourcePackInfo(int type, boolean staticFlag, String packageName, String arg0, String arg1)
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
			StringBuffer l_str = new StringBuffer();
			l_str.append("[ResourcePackInfo ");
			l_str.append("Type:");
			// Example: type 3 with the static flag gives "[ResourcePackInfo Type:PROPERTYBEAN,
			// static, PackageName=p Arg0=a Arg1=null]", while type 7 prints "(unknown type Type
			// 7)".
			switch(m_type)
			{
				case TEXT: l_str.append("TEXT"); break;
				case IMAGE: l_str.append("IMAGE"); break;
				case BEAN: l_str.append("BEAN"); break;
				case PROPERTYBEAN: l_str.append("PROPERTYBEAN"); break;
				case XMLARGUMENT: l_str.append("XMLARGUMENT"); break;
				default: l_str.append("(unknown type Type "+m_type+")"); break;
			}
			l_str.append(", ");
			if (m_staticFlag)
			{
				l_str.append("static, ");
			}
			l_str.append("PackageName="+m_packageName);
			l_str.append(" Arg0="+m_arg0);
			l_str.append(" Arg1="+m_arg1);
			l_str.append("]");
			return l_str.toString();
		}
	}
		
	private final List<ResourcePackInfo> m_resourceInfos;

	/**
	 * Stores an unmodifiable copy of the given resource infos.
	 */
	public ResourceInfo(List<ResourcePackInfo> resourceInfos)
	{
		// Because the list is copied first, later changes to the caller's list are not seen here;
		// a null argument makes the LinkedList constructor throw NullPointerException.
		m_resourceInfos = Collections.unmodifiableList(new LinkedList<ResourcePackInfo>(resourceInfos));
	}

	/**
	 * Gets the resource infos.
	 * 
	 * @return the resource infos
	 */
	public List<ResourcePackInfo> getResourceInfos()
	{
		// The returned view rejects changes with UnsupportedOperationException.
		return m_resourceInfos;
	}

	public String toString()
	{
		StringBuffer l_str = new StringBuffer();
		l_str.append("[ResourceInfo: ");
		Iterator<?> i = m_resourceInfos.iterator();
		// Pack entries are appended back to back, with no separator between them.
		while (i.hasNext())
		{
			ResourcePackInfo l_packInfo = (ResourcePackInfo) i.next();
			l_str.append(l_packInfo.toString());
		}
		l_str.append(']');
		return l_str.toString();
	}
}
