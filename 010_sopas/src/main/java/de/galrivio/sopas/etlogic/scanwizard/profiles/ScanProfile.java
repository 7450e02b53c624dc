/*
 * Describes a named, selectable scan profile read from and written to XML under the root element
 * scanprofile. The name is the label inherited from Selectable, and Settings groups the scan
 * settings of each communication type, some as a single element and some as a repeated one.
 * toString prints the name and every settings group that is present.
 */
package de.galrivio.sopas.etlogic.scanwizard.profiles;

import de.galrivio.sopas.one.toolkit.fx.Selectable;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2DiscoveryScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2SerialScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2TCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaSerialScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HiperfaceScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HttpScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.IOLinkScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ODSeriesScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.SerialLinkScanSettings;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="scanprofile")
public class ScanProfile extends Selectable {
	
	/**
	 * Marked required for the schema, but toString still dereferences it without a null check, so
	 * a profile read without a settings element fails there with a NullPointerException.
	 */
	@XmlElement(name="settings", required = true)
	private Settings m_settings;
	
	public String getName() {
		return labelProperty().get();
	}
	

	/**
	 * The annotations sit on the fields, so JAXB binds the fields directly; any element missing
	 * from the XML leaves its field null, and the getters then return null rather than an empty
	 * list.
	 */
	public static class Settings {

		/**
		 * A single XmlElement inside XmlElements on a list maps each repeated autoipscansettings
		 * element to one entry.
		 */
		@XmlElements(@XmlElement(name = "autoipscansettings"))
		protected List<AutoIPScanSettings> m_autoIPScanSettings;
		@XmlElements(@XmlElement(name = "cola2discoveryscansettings"))
		protected List<Cola2DiscoveryScanSettings> m_cola2DiscoveryScanSettings;
		/**
		 * Single-valued: at most one such element is kept per profile.
		 */
		@XmlElement(required = false, name = "cola2serialscansettings")
		protected Cola2SerialScanSettings m_cola2SerialScanSettings;
		@XmlElement(required = false, name = "cola2tcpscansettings")
		protected Cola2TCPScanSettings m_cola2TcpScanSettings;
		@XmlElement(required = false, name = "cola2usbscansettings")
		protected Cola2USBScanSettings m_cola2usbScanSettings;
		@XmlElement(required = false, name = "colatcpscansettings")
		protected ColaTCPScanSettings m_colaTCPScanSettings;
		@XmlElements(@XmlElement(name = "colaserialscansettings"))
		protected List<ColaSerialScanSettings> m_colaSerialScanSettings;
		@XmlElement(required = false, name = "colausbscansettings")
		protected ColaUSBScanSettings m_colaUsbScanSettings;
		@XmlElement(required = false, name = "hiperfacescansettings")
		protected HiperfaceScanSettings m_hiperfaceScanSettings;
		@XmlElement(required = false, name = "odseriesscansettings")
		protected ODSeriesScanSettings m_odSeriesScanSettings;
		@XmlElements(@XmlElement(name = "seriallinkscansettings"))
		protected List<SerialLinkScanSettings> m_seriaLinkScanSettings;
		@XmlElements(@XmlElement(name = "ioLinkScanSettings"))
		protected List<IOLinkScanSettings> m_ioLinkScanSettings;
		/**
		 * Unlike its neighbours this is a single value, so only one talreviaTCPScanSettings
		 * element is bound.
		 */
		@XmlElements(@XmlElement(name = "talreviaTCPScanSettings"))
		protected TalreviaTCPScanSettings m_talreviaTCPScanSettings;
		@XmlElements(@XmlElement(name = "httpScanSettings"))
		protected List<HttpScanSettings> m_httpScanSettings;
		
		public List<AutoIPScanSettings> getAutoIPScanSettings() {
			return m_autoIPScanSettings;
		}
		public List<Cola2DiscoveryScanSettings> getCola2DiscoveryScanSettings() {
			return m_cola2DiscoveryScanSettings;
		}
		public Cola2SerialScanSettings getCola2SerialScanSettings() {
			return m_cola2SerialScanSettings;
		}
		public Cola2TCPScanSettings getCola2TcpScanSettings() {
			return m_cola2TcpScanSettings;
		}
		public Cola2USBScanSettings getCola2usbScanSettings() {
			return m_cola2usbScanSettings;
		}
		public ColaTCPScanSettings getColaTCPScanSettings() {
			return m_colaTCPScanSettings;
		}
		public List<ColaSerialScanSettings> getColaSerialScanSettings() {
			return m_colaSerialScanSettings;
		}
		public ColaUSBScanSettings getColaUsbScanSettings() {
			return m_colaUsbScanSettings;
		}
		public HiperfaceScanSettings getHiperfaceScanSettings() {
			return m_hiperfaceScanSettings;
		}
		public ODSeriesScanSettings getOdSeriesScanSettings() {
			return m_odSeriesScanSettings;
		}
		public List<SerialLinkScanSettings> getSeriaLinkScanSettings() {
			return m_seriaLinkScanSettings;
		}
		public List<IOLinkScanSettings> getIOLinkScanSettings() {
			return m_ioLinkScanSettings;
		}
		
		public TalreviaTCPScanSettings getTalreviaTCPScanSettings() {
			return m_talreviaTCPScanSettings;
		}
		public List<HttpScanSettings> getHttpScanSettings() {
			return m_httpScanSettings;
		}
	}

	public Settings getSettings() {
		return m_settings;
	}

	@Override
	public String toString() {
		// Builds one line per part, for example {ScanProfile, then Name='A', then
		// AutoIPScanSettings=[[x, y]], then the closing brace; list groups show double brackets
		// because List.toString adds its own.
		StringBuffer l_buf = new StringBuffer();
		
		l_buf.append("{ScanProfile\n");
		l_buf.append("     Name='");
		l_buf.append(labelProperty().get());
		l_buf.append("'\n");
		// Each group is printed only when non-null; an empty list is still printed, as [[]].
		if (m_settings.getAutoIPScanSettings() != null) {
			l_buf.append("     AutoIPScanSettings=[");
			l_buf.append(m_settings.getAutoIPScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getCola2DiscoveryScanSettings() != null) {
			l_buf.append("     Cola2DiscoveryScanSettings=[");
			l_buf.append(m_settings.getCola2DiscoveryScanSettings().toString());
			l_buf.append("]\n");
		}
		
		// The TCP group is printed before the serial group, unlike the field order in Settings.
		if (m_settings.getCola2TcpScanSettings() != null) {
			l_buf.append("     Cola2TcpScanSettings=[");
			l_buf.append(m_settings.getCola2TcpScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getCola2SerialScanSettings() != null) {
			l_buf.append("     Cola2SerialScanSettings=[");
			l_buf.append(m_settings.getCola2SerialScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getCola2usbScanSettings() != null) {
			l_buf.append("     Cola2UsbScanSettings=[");
			l_buf.append(m_settings.getCola2usbScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getColaTCPScanSettings() != null) {
			l_buf.append("     ColaTCPScanSettings=[");
			l_buf.append(m_settings.getColaTCPScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getColaSerialScanSettings() != null) {
			l_buf.append("     ColaSerialScanSettings=[");
			l_buf.append(m_settings.getColaSerialScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getColaUsbScanSettings() != null) {
			l_buf.append("     ColaUsbScanSettings=[");
			l_buf.append(m_settings.getColaUsbScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getHiperfaceScanSettings() != null) {
			l_buf.append("     HiperfaceScanSettings=[");
			l_buf.append(m_settings.getHiperfaceScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getOdSeriesScanSettings() != null) {
			l_buf.append("     OdSeriesScanSettings=[");
			l_buf.append(m_settings.getOdSeriesScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getSeriaLinkScanSettings() != null) {
			l_buf.append("     SeriaLinkScanSettings=[");
			l_buf.append(m_settings.getSeriaLinkScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getIOLinkScanSettings() != null) {
			l_buf.append("     IOLinkScanSettings=[");
			l_buf.append(m_settings.getIOLinkScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getTalreviaTCPScanSettings() != null) {
			l_buf.append("     TalreviaTCPScanSettings=[");
			l_buf.append(m_settings.getTalreviaTCPScanSettings().toString());
			l_buf.append("]\n");
		}
		
		if (m_settings.getHttpScanSettings() != null) {
			l_buf.append("     HttpScanSettings=[");
			l_buf.append(m_settings.getHttpScanSettings().toString());
			l_buf.append("]\n");
		}
		
		// The closing brace stands on its own after the last group line.
		l_buf.append("}");
		
		return l_buf.toString();
	}
	
}
