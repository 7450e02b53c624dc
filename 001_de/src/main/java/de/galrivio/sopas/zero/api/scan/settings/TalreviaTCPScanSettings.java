package de.galrivio.sopas.zero.api.scan.settings;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class TalreviaTCPScanSettings extends TalreviaScanSettings {

	@XmlElements(value = { @XmlElement(name = "ipaddress", type=String.class)})
	@XmlJavaTypeAdapter(value = SettingsSerializer.InetAdapter.class)
	protected Set<InetAddress> 	m_ipAddresses 		= new HashSet<InetAddress>();

	@XmlElementWrapper(name = "ports", required = true)
	@XmlElements(value = { @XmlElement(name = "port", type=Integer.class) })
	protected Set<Integer> 		m_ports 			= new HashSet<Integer>();

	@XmlAttribute(name = "automaticDiscovery", required = true)
    protected boolean			m_automaticDiscovery;

	@XmlAttribute(name = "useStandardPort", required = true)
    protected boolean			m_standardPort;
	
	
	public TalreviaTCPScanSettings toTalreviaScanSettings() {
		return this;
	}

	@Override
	public TalreviaTCPScanSettings toTalreviaTCPVariant() {
		return this;
	}
	@Override
	public boolean isTalreviaTCPVariant() {
		return true;
	}

	/**
	 * This builder extends ScanSettings.Builder directly, not TalreviaScanSettings.Builder.
	 */
	public static final class Builder extends ScanSettings.Builder<Builder, TalreviaTCPScanSettings>
    {
    	public Builder(final List<InetAddress> ipAddresses, final List<Integer> ports)
    	{
    		super(new TalreviaTCPScanSettings());
    		getProduct().m_ipAddresses.addAll(ipAddresses);
    		getProduct().m_ports.addAll(ports);
    	}
    	
    	public Builder(final TalreviaTCPScanSettings talreviaTCPSettings)
    	{
    		// The passed settings are the product itself, so the addAll calls below add each set's
    		// elements back into the same set.
    		super(talreviaTCPSettings);
    		getProduct().m_scanTimeout = talreviaTCPSettings.getScanTimeout();
    		getProduct().m_connectTimeout = talreviaTCPSettings.getConnectTimeout();
    		getProduct().m_additionalTimeout = talreviaTCPSettings.getAdditionalTimeout();
    		getProduct().m_deviceFilter = talreviaTCPSettings.getDeviceFilter();
    		getProduct().m_ipAddresses.addAll(talreviaTCPSettings.getIpAddresses());
    		getProduct().m_ports.addAll(talreviaTCPSettings.getPorts());
    	}
    	
    	/**
    	 * Enables or disables the automatic discovery.
    	 */
    	public Builder discovery( final boolean enabled )
    	{
    		getProduct().m_automaticDiscovery = enabled;
    		return this;
    	}
    	
    	/**
    	 * The port is added to the set, so calling this twice, or listing 3000 explicitly as well,
    	 * still leaves a single entry.
    	 */
    	private static final Integer STANDARDPORT = 3000;
    	/**
    	 * To use the standard port (3000)
    	 * @param enabled whether the standard port is added to the ports
    	 * @return {@link Builder}
    	 */
    	public Builder standardPort(final boolean enabled)
    	{
    		// Passing false does not remove a port that was added earlier. It only skips the add.
    		if(enabled)
    		{
    			getProduct().m_ports.add(STANDARDPORT);
    			getProduct().m_standardPort = true;
    		}
    		return this;
    	}
	}

    /** Returns all IP addresses, where devices could be found. **/
    public final Set<InetAddress> getIpAddresses() {
        return m_ipAddresses;
    }
    
    /** Returns all ports, which shall be used. **/
    public final Set<Integer> getPorts() {
        return m_ports;
    }
    /** Returns <code>true</code> if the discovery is used **/
    public boolean isDiscovery() {
        return m_automaticDiscovery;
    }
    
    /** Returns <code>true</code> if the standard port (3000) is set to be scanned **/
    public boolean isStandardPort() {
        return m_standardPort;
    }
}
