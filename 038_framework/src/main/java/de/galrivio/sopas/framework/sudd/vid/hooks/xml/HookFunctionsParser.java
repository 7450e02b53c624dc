/*
 * Parses the Hooks element into a map from hook key to HookInfo and hands that map to the
 * enclosing parse context. A single HookFunctionsContext collects the hooks, and each child
 * handler records one hook into it. In finalizeContext the finished map goes through the
 * backward-compatibility patch and is then passed to setHooksInfo.
 */
package de.galrivio.sopas.framework.sudd.vid.hooks.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HookFunctionsParser extends XmlPullContextTagHandler {
	
	/**
	 * Creates a new hook functions parser.
	 */
	public HookFunctionsParser() {
		super(HookXml.NODE_HOOKS);
	}

	
	/**
	 * A fresh collector is made for each Hooks element, so hooks from an earlier element cannot
	 * leak into this one. The child handlers receive it as their context and cast it to
	 * HookFunctionsContext.
	 */
	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		return new HookFunctionsContext();
	}

	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
		// the context object must be a IHooksParseContext context
		IHooksParseContext l_context = (IHooksParseContext)context;
		HookFunctionsContext l_preparedContext = (HookFunctionsContext)preparedContext;
		
		// Before the map is made unmodifiable, createHookFunctionsInfo may move a
		// DeviceRemovedAction hook from the DeviceRemoved key to the SavePermanent key.
		l_context.setHooksInfo(l_preparedContext.createHookFunctionsInfo());
	}

	/**
	 * There is one handler per hook tag. SavePermanent has its own handler because it also reads
	 * MinUserLevel and yields a SavePermanentHookInfo.
	 */
	@Override
	protected List<IXmlPullContextEventHandler> setupHandlers() {
		List<IXmlPullContextEventHandler> l_handlers = new ArrayList<>();
		
		l_handlers.add(new HookHandler(HookXml.NODE_ONDEVICEADDED));
		l_handlers.add(new HookHandler(HookXml.NODE_ONDEVICEREMOVED));
		l_handlers.add(new HookHandler(HookXml.NODE_ONBEGINDOWNLOADALL));
		l_handlers.add(new HookHandler(HookXml.NODE_ONFINISHDOWNLOADALL));
		l_handlers.add(new HookHandler(HookXml.NODE_ONUPDATECONFIGURATION));
		l_handlers.add(new HookHandler(HookXml.NODE_BACKGROUNDACTIVITY));
		l_handlers.add(new SavePermanentHookHandler());
		
		return l_handlers;
	}

}
