/*
 * Base scan settings for Talrevia devices, reporting the Talrevia variant but not the TCP subtype.
 * The Builder creates a fresh product or works on an existing one.
 */
package de.galrivio.sopas.zero.api.scan.settings;

public class TalreviaScanSettings extends ScanSettings {

	@Override
	public final TalreviaScanSettings toTalreviaVariant() {
		return this;
	}
	@Override
	public final boolean isTalreviaVariant() {
		return true;
	}

	/**
	 * The base type is never a TCP variant. Callers check isTalreviaTCPVariant() before using this,
	 * because it returns null here.
	 */
	public TalreviaTCPScanSettings toTalreviaTCPVariant() {
		return	null;
	}

	public boolean isTalreviaTCPVariant() {
		return	false;
	}

	public static final class Builder extends ScanSettings.Builder<Builder, TalreviaScanSettings>
    {
    	public Builder()
    	{
    		super(new TalreviaScanSettings());
    	}
    	
    	public Builder(final TalreviaScanSettings talreviaScanSettings)
    	{
    		// The given object itself becomes the product, so builder calls change it; the lines
    		// below assign its fields their own current values.
    		super(talreviaScanSettings);
    		getProduct().m_scanTimeout = talreviaScanSettings.getScanTimeout();
    		getProduct().m_connectTimeout = talreviaScanSettings.getConnectTimeout();
    		getProduct().m_additionalTimeout = talreviaScanSettings.getAdditionalTimeout();
    		getProduct().m_deviceFilter = talreviaScanSettings.getDeviceFilter();
    	}
    }

}
