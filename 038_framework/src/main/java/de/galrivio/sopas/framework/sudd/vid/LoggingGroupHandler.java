/*
 * Reads one LoggingGroup element into a LoggingGroupInfo and hands it to the VID parse context.
 * prepareContext builds the info from the required Ident and Resources attributes. That object
 * becomes the context for LoggingParameterHandler, which appends one ParameterInfo for each
 * Parameter child. finalizeContext then adds the filled info to the VIDParser.VIDParseContext it
 * is given.
 */
package de.galrivio.sopas.framework.sudd.vid;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.xml.VIDParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for the LoggingGroup tag
 */
public class LoggingGroupHandler extends XmlPullContextTagHandler 
{
	/**
	 * Default constructor
	 */
	public LoggingGroupHandler()
	{
		super("LoggingGroup");
	}
	
	/**
	 * This is a non-static inner class, so each instance is bound to a handler instance. It is
	 * created in prepareContext below.
	 */
	public class LoggingGroupInfo {
		private String m_resources;
		private String m_ident;
		private List<ParameterInfo> m_paramInfos;
		
		public LoggingGroupInfo(String resources, String ident) {
			this.m_resources = resources;
			this.m_ident = ident;
			this.m_paramInfos = new ArrayList<ParameterInfo>();
		}

		/**
		 * @return the resources
		 */
		public String getResources() {
			return m_resources;
		}

		/**
		 * @param resources the resources to set
		 */
		public void setResources(String resources) {
			this.m_resources = resources;
		}

		/**
		 * @return the ident
		 */
		public String getIdent() {
			return m_ident;
		}

		/**
		 * @param ident the ident to set
		 */
		public void setIdent(String ident) {
			this.m_ident = ident;
		}

		/**
		 * Returns the live list, not a copy. LoggingParameterHandler adds to it through this
		 * getter.
		 */
		public List<ParameterInfo> getParamInfos() {
			return m_paramInfos;
		}
	}
	
	/**
	 * Unlike LoggingGroupInfo this class is static, so LoggingParameterHandler can create
	 * instances without a handler object.
	 */
	public static class ParameterInfo {
		private String m_deviceParameter;

		public ParameterInfo(String deviceParameter) {
			super();
			this.m_deviceParameter = deviceParameter;
		}

		public String getDeviceParameter() {
			return m_deviceParameter;
		}

		public void setDeviceParameter(String deviceParameter) {
			this.m_deviceParameter = deviceParameter;
		}
		
		
	}

	@Override
	protected List<? extends IXmlPullContextEventHandler> setupHandlers() 
	{
		return Collections.singletonList(new LoggingParameterHandler());
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException 
	{		
		// The constructor takes resources first and ident second, the reverse of the order these
		// attributes are read in.
		String l_ident = XmlPullUtils.getRequiredAttribute(parser, "Ident");
		String l_resources = XmlPullUtils.getRequiredAttribute(parser, "Resources");
		return new LoggingGroupInfo(l_resources, l_ident);
	}

	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException 
	{
		// The outer context must be a VIDParser.VIDParseContext, or this cast fails.
		LoggingGroupInfo l_context = (LoggingGroupInfo)preparedContext;
		((VIDParser.VIDParseContext)context).addLoggingGroupInfo(l_context);
	}

}
