/*
 * Parses one hook tag other than SavePermanent. The required ClassName attribute and the nested
 * Property children become a HookInfo, stored in the shared HookFunctionsContext under the key
 * mapped from the tag name. The HookContext created at the start collects the properties through
 * PropertiesHandler and is turned into the HookInfo in finalizeContext.
 */
package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles a single hook element.
 */
class HookHandler extends XmlPullContextTagHandler {

	/**
	 * Creates a new hook parser for the given tag name.
	 * @param name
	 *    the name of the tag to be handled by this parser.
	 */
	public HookHandler(String name) {
		// The name must be one of the HookXml hook node names, or isHookDefined and defineHook
		// throw a RuntimeException.
		super(name);
	}

	@Override
	protected List<IXmlPullContextEventHandler> setupHandlers() {
		return Collections.<IXmlPullContextEventHandler>singletonList(new PropertiesHandler());
	}


	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		String l_className = XmlPullUtils.getRequiredAttribute(parser, HookXml.ATTR_CLASSNAME);
		
		HookFunctionsContext l_context = (HookFunctionsContext)context;
		
		String l_hookName = getName();
		
		// A hook is stored only in finalizeContext, so a repeated tag with the same name is
		// rejected here at its start, after the first tag has been finished.
		if (l_context.isHookDefined(l_hookName)) {
			throw new XmlPullParserException("The Hook Declaration for " + l_hookName + " is not unique!", parser, null);
		}
		
		return new HookContext(l_className);
	}

	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
		HookFunctionsContext l_context = (HookFunctionsContext) context;
		HookContext l_hookContext = (HookContext) preparedContext;
		
		HookInfo l_createHookInfo = l_hookContext.createHookInfo();
		l_context.defineHook(getName(), l_createHookInfo);
	}

}
