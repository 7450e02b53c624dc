/*
 * Handles each Parameter start tag inside a logging group. It reads the required DeviceParameter
 * attribute and appends it as a ParameterInfo to the LoggingGroupInfo it receives as context.
 */
package de.galrivio.sopas.framework.sudd.vid;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for the Parameter tag
 */
public class LoggingParameterHandler implements IXmlPullContextEventHandler 
{
	@Override
	public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException 
	{
		return XmlPullUtils.matchesStartTag(parser, "Parameter");
	}

	@Override
	public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException 
	{		
		// The context is the LoggingGroupInfo returned by LoggingGroupHandler.prepareContext. With
		// any other context this cast fails.
		LoggingGroupHandler.LoggingGroupInfo l_info =(LoggingGroupHandler.LoggingGroupInfo)context;
		String l_param = XmlPullUtils.getRequiredAttribute(parser, "DeviceParameter");
		l_info.getParamInfos().add(new LoggingGroupHandler.ParameterInfo(l_param));
	}

}
