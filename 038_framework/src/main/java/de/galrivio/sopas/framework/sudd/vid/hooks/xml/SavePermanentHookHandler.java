/*
 * Parses the SavePermanent hook tag. The required ClassName and MinUserLevel attributes and the
 * nested Property children become a SavePermanentHookInfo, stored under the SavePermanent key of
 * the shared HookFunctionsContext. It mirrors HookHandler but prepares a SavePermanentHookContext,
 * so the user level travels with the properties until finalizeContext.
 */
package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.hooks.SavePermanentHookInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SavePermanentHookHandler extends XmlPullContextTagHandler {

	/**
	 * Creates a new hook parser for the save permanent tag.
	 */
	public SavePermanentHookHandler() {
		super(HookXml.NODE_SAVEPERMANENT);
	}

	@Override
	protected List<IXmlPullContextEventHandler> setupHandlers() {
		return Collections.<IXmlPullContextEventHandler>singletonList(new PropertiesHandler());
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		String l_className = XmlPullUtils.getRequiredAttribute(parser, HookXml.ATTR_CLASSNAME);
		String l_minUserLevel = XmlPullUtils.getRequiredAttribute(parser, HookXml.ATTR_MIN_USERLEVEL);
		
		HookFunctionsContext l_context = (HookFunctionsContext)context;
		
		String l_hookName = getName();
		
		// A second SavePermanent tag is rejected here. An explicit SavePermanent hook also turns
		// off the backward-compatibility patch, which moves a DeviceRemoved hook only when no
		// SavePermanent hook exists.
		if (l_context.isHookDefined(l_hookName)) {
			throw new XmlPullParserException("The Hook Declaration for " + l_hookName + " is not unique!", parser, null);
		}
		
		return new SavePermanentHookContext(l_className, UserLevel.fromString(l_minUserLevel));
	}

	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
		// the context object must be a HookFunctionsContext
		HookFunctionsContext l_context = (HookFunctionsContext) context;
		// The cast holds because this handler's prepareContext always returns a
		// SavePermanentHookContext. Its createHookInfo override returns the subtype, so the result
		// needs no cast.
		SavePermanentHookContext l_hookContext = (SavePermanentHookContext) preparedContext;
		
		SavePermanentHookInfo l_createHookInfo = l_hookContext.createHookInfo();
		l_context.defineHook(getName(), l_createHookInfo);
	}

}
