/*
 * Matches the LoggingGroups element and delegates its children to a LoggingGroupHandler, which
 * expects a VIDParser.VIDParseContext. No prepare or finalize step is overridden here.
 */
package de.galrivio.sopas.framework.sudd.vid;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.util.Collections;
import java.util.List;

public class LoggingGroupsHandler extends XmlPullContextTagHandler {
	/**
	 * Default constructor 
	 */
	public LoggingGroupsHandler()
	{
		super("LoggingGroups");
	}
	
	@Override
	protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
		return Collections.singletonList(new LoggingGroupHandler());
	}

}
