/*
 * Holds one decoded frame: up to three optional channel payloads (depth map, polar scan,
 * Cartesian) plus the raw metadata string and a flag saying whether that metadata was freshly
 * parsed for this frame. A channel counts as available exactly when its field is non-null. getCopy
 * follows the same rule: it copies only the present channels through their copy constructors and
 * carries the metadata string and flag over as they are.
 */
package de.galrivio.svs.api.internal;

import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.ag.ICartesianData;
import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.ag.IPolar2DData;
import de.galrivio.svs.api.internal.ag.CartesianData;
import de.galrivio.svs.api.internal.ag.Polar2DData;

import java.util.ArrayList;

public class Data implements IData {
	private IDepthMapData m_depthMapData;
	private IPolar2DData m_scanData;
	private ICartesianData m_cartesianData;
	private String m_metaData;
	private boolean m_isMetaDataParsed;
	
	public Data() {}
	
	public Data(IDepthMapData depthMapData, IPolar2DData scanData,
			ICartesianData cartesianData, String metaData, boolean isMetaDataParsed) {
		m_depthMapData = depthMapData;
		m_scanData = scanData;
		m_cartesianData = cartesianData;
		m_metaData = metaData;
		m_isMetaDataParsed = isMetaDataParsed;
	}

	/**
	 * Example: a frame holding only polar scan data yields a copy with a new Polar2DData and null
	 * depth and Cartesian fields, so the copy's getAvailableChannels also returns just Polar2D.
	 */
	@Override
	public IData getCopy() {
		return new Data(m_depthMapData != null ? new DepthMapData(m_depthMapData) : null,
						m_scanData != null ? new Polar2DData(m_scanData) : null,
						m_cartesianData != null ? new CartesianData(m_cartesianData) : null,
						m_metaData,
						m_isMetaDataParsed);
	}

	@Override
	public ArrayList<String> getAvailableChannels() {
		// Names are listed in the fixed order DepthMap, Polar2D, Cartesian; DataReceiver matches
		// these exact strings to decide which payloads to fill.
		ArrayList<String> listOfAvailableChannels = new ArrayList<String>();
		if (m_depthMapData != null) {
			listOfAvailableChannels.add("DepthMap");
		}
		if (m_scanData != null) {
			listOfAvailableChannels.add("Polar2D");
		}
		if (m_cartesianData != null) {
			listOfAvailableChannels.add("Cartesian");
		}
		return listOfAvailableChannels;
	}

	@Override
	public IDepthMapData getDepthMapData() {
		return m_depthMapData;
	}

	@Override
	public IPolar2DData getPolar2DData() {
		return m_scanData;
	}

	@Override
	public ICartesianData getCartesianData() {
		return m_cartesianData;
	}

	public void setMetaData(String lastMetaData) {
		m_metaData = lastMetaData;
	}

	public boolean isMetaDataParsed() {
		return m_isMetaDataParsed;
	}
	
	public void setMetaDataParsed(boolean isMetaDataParsed) {
		this.m_isMetaDataParsed = isMetaDataParsed;
	}
	/**
	 * These setters accept only the concrete classes, whereas the constructor accepts any
	 * implementation of the interfaces.
	 */
	public void setDepthMapData(DepthMapData depthMapData) {
		m_depthMapData = depthMapData;
	}
	
	public void setPolarScanData(Polar2DData scanData) {
		m_scanData = scanData;
	}
	
	public void setCartesianData(CartesianData cartData) {
		m_cartesianData = cartData;
	}
	
	public String getMetaData() {
		return m_metaData;
	}
}
