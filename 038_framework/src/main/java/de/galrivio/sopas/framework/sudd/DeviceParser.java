package de.galrivio.sopas.framework.sudd;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextRootHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextSkipHandler;
import de.galrivio.sopas.framework.sudd.cid.BackupRestoreParser;
import de.galrivio.sopas.framework.sudd.cid.RestoreConfiguration;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.xml.VIDParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root handler for the "Device" XML content.
 * 
 * The XML parser is only able to handle a given subset of all available XML tags. The "IFD" tag
 * is skipped, otherwise it would run into XML tags not handled by any of the handlers.
 */
public class DeviceParser extends XmlPullContextRootHandler {
	
	/**
	 * Result of one parse. BackupRestoreParser appends to m_restoreConfigs, and m_vid stays null
	 * unless a handler sets it.
	 */
	public class DeviceContext {
		public VidInfo m_vid;
		/**
		 * Starts empty rather than null, so BackupRestoreParser can addAll into it and a device
		 * without backup/restore tags yields an empty list.
		 */
		public List<RestoreConfiguration> m_restoreConfigs = new ArrayList<RestoreConfiguration>();
	}

	public DeviceParser() {
		super("Device");
	}


	@Override
	protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
		List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
		l_handlers.add(new VIDParser());
		l_handlers.add(new BackupRestoreParser());
		// Everything inside IFD is skipped, so its tags never reach the two handlers above.
		String[] l_skippedNodes = new String[] {"IFD"};
		return Collections.singletonList(new XmlPullContextSkipHandler(l_skippedNodes, l_handlers));
	}

	@Override
	protected Object createDefaultContext() {
		return new DeviceContext();
	}

	@Override
	protected Object finalizeContext(Object context) {
		// Returned unchanged; SUddParser casts the parse result back to DeviceContext.
		return context;
	}
		
}
