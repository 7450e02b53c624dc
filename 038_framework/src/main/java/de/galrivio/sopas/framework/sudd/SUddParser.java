/*
 * Parses a device description stream once, in the constructor, and keeps the parts other code
 * reads later. The constructor wraps the given variant filter in a VariantXmlPullFilter and runs
 * DeviceParser over the stream with it. It then copies the VID info, the backup/restore
 * configurations and the VID's device page map out of the resulting DeviceContext. The getters
 * only return these stored fields.
 */
package de.galrivio.sopas.framework.sudd;

import de.galrivio.sopas.framework.sudd.cid.RestoreConfiguration;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.scl.IVariantFilter;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SUddParser {

	private static final Logger LOG = Logger.getLogger(SUddParser.class.getName());



	private final VariantXmlPullFilter m_variantFilter;



	private VidInfo m_vidInfo;

	private List<RestoreConfiguration> m_backupRestoreConfig;

	private Map<?, ?> m_devicePageInfos;


	public SUddParser(InputStream sUddInputStream, IVariantFilter variantFilter) {
		m_variantFilter = new VariantXmlPullFilter(variantFilter);
		try {
			DeviceParser l_parser = new DeviceParser();
			DeviceParser.DeviceContext l_context = (DeviceParser.DeviceContext)l_parser.parse(sUddInputStream, m_variantFilter);
			m_vidInfo = l_context.m_vid;
			m_backupRestoreConfig = l_context.m_restoreConfigs;
			// If the stream held no VID content, m_vid is still null here and this call throws,
			// which the catch below turns into a RuntimeException.
			m_devicePageInfos = m_vidInfo.getDevicePageInfos();
		} 
		
		catch (Exception e) {
			// Every failure, including XML and cast errors, is logged and rethrown unchecked,
			// carrying only the original message.
			LOG.log(Level.SEVERE, "Could not create SUDD parser, cause :" + e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
	}


	public VidInfo getVidInfo() {
		return m_vidInfo;
	}
	
	/**
	 * Returns a read-only view, or an empty list when nothing was stored.
	 */
	public List<RestoreConfiguration> getBackupRestoreConfig() {
		return (m_backupRestoreConfig != null) ?
				Collections.unmodifiableList(m_backupRestoreConfig) :
				Collections.<RestoreConfiguration>emptyList();
	}

	
	public Map<?, ?> getDevicePageInfos() {
		return m_devicePageInfos;
	}



}
