/*
 * Turns a BackupRestoreConfigurations element into RestoreConfiguration objects and adds them to
 * the DeviceContext created by DeviceParser. The outer handler starts a fresh list as its prepared
 * context. Each RestoreConfiguration child adds one entry to that list and passes its own, still
 * empty reference list down as the context for the VariableReference and FileReference handlers,
 * which append to it. When the outer element is finalized, the collected list is copied into the
 * device context.
 */
package de.galrivio.sopas.framework.sudd.cid;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.DeviceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser class for backup/restore configurations in SUDDs.
 */
public class BackupRestoreParser extends XmlPullContextTagHandler {
	/**
	 * Default constructor
	 */
	public BackupRestoreParser()
	{
		super("BackupRestoreConfigurations");
	}

	@Override
	protected List<? extends XmlPullContextTagHandler> setupHandlers() {
		return Collections.singletonList(new RestoreConfigurationHandler());
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context)
			throws XmlPullParserException, IOException {
		// Each call returns a new list, and nested RestoreConfigurationHandler calls receive it as
		// their context.
		return new ArrayList<RestoreConfiguration>();
	}

	/**
	 * The outer context must be a DeviceParser.DeviceContext. addAll appends, so configurations
	 * stored by an earlier element are kept.
	 */
	@Override
	protected void finalizeContext(Object context, Object preparedContext)
			throws XmlPullParserException {
		((DeviceParser.DeviceContext)context).m_restoreConfigs.addAll( (List)preparedContext );
	}

	/**
	 * Handles one RestoreConfiguration element. It receives the outer list as its context and
	 * returns the reference list as the context for its children.
	 */
	private static class RestoreConfigurationHandler extends XmlPullContextTagHandler {
		/**
		 * Default constructor
		 */
		public RestoreConfigurationHandler()
		{
			super("RestoreConfiguration");
		}

		@Override
		protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
			ArrayList<IXmlPullContextEventHandler> l_handlerList = new ArrayList<IXmlPullContextEventHandler>();
			l_handlerList.add(new VariableRefHandler());
			l_handlerList.add(new FileRefHandler());

			return Collections.unmodifiableList(l_handlerList);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected Object prepareContext(XmlPullParser parser, Object context)
				throws XmlPullParserException, IOException {
			List<RestoreConfiguration> l_context = (List<RestoreConfiguration>)context;
			String l_name = XmlPullUtils.getRequiredAttribute(parser, "ConfigurationName");
			List<String> l_varRefs = new ArrayList<String>();
			
			// The configuration is added before its references are parsed. It keeps the same list
			// object that the child handlers fill, so their entries show up in it afterwards. For
			// example, ConfigurationName "A" with two VariableReference children yields one
			// configuration "A" with two names.
			l_context.add(new RestoreConfiguration(l_name, l_varRefs));
			return l_varRefs;
		}
	}
	
	/**
	 * Only VariableReference start tags are handled. Its context is the list returned by
	 * RestoreConfigurationHandler.prepareContext.
	 */
	private static class VariableRefHandler implements IXmlPullContextEventHandler {
		@Override
		public boolean canHandleEvent(XmlPullParser parser, Object context)
				throws XmlPullParserException {
			return XmlPullUtils.matchesStartTag(parser, "VariableReference");
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleEvent(XmlPullParser parser, Object context)
				throws XmlPullParserException, IOException {
			List<String> l_varRefs = (List<String>) context;
			String l_variableRef = XmlPullUtils.getRequiredAttribute(parser, "CidVariableReference");
			l_varRefs.add(l_variableRef);
		}
	}
	
	/**
	 * File references go into the same list as variable references, so getVarNames returns both
	 * kinds together.
	 */
	private static class FileRefHandler implements IXmlPullContextEventHandler {
		@Override
		public boolean canHandleEvent(XmlPullParser parser, Object context)
				throws XmlPullParserException {
			return XmlPullUtils.matchesStartTag(parser, "FileReference");
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleEvent(XmlPullParser parser, Object context)
				throws XmlPullParserException, IOException {
			List<String> l_fileRefs = (List<String>) context;
			String l_fileRef = XmlPullUtils.getRequiredAttribute(parser, "CidFileReference");
			l_fileRefs.add(l_fileRef);
		}
	}
}
