package de.galrivio.iolink.communication.silink.driver;

import javax.comm.CommPortIdentifier;

/**
 * The Factory to return the Driver type (SILink or D2xx).
 * 
 * It is a singleton.
 */
public class DriverFactory {
	
	/** The default driver factory instance. */
	private static DriverFactory ms_instance = new DriverFactory();

	/**
	 * Protected constructor as per singleton pattern.
	 */
	protected DriverFactory() {
	}

	/**
	 * Set the driver factory. Returns the previous setting.
	 *
	 * @param factory the driver factory to use
	 * @return the previous setting of the factory
	 */
	protected static DriverFactory setFactory(DriverFactory factory) {
		// Replaces the factory for all callers without locking. Pass the returned factory back in
		// to restore the previous one.
		DriverFactory l_prev = ms_instance;
		ms_instance = factory;
		return l_prev;
	}

	/**
	 * Return the current driver factory.
	 *
	 * @return the active driver factory
	 */
	public static DriverFactory getInstance() {
		return ms_instance;
	}
	
	/**
	 * Return a SILink driver.
	 *
	 * @param cpi the CommPortIdentifier of the port the IOLinkBox is connected to
	 * @return SILink driver
	 */
	public IDriver getSiLinkDriver(CommPortIdentifier cpi) {
		return new SiLinkDriver(cpi);
	}
	
	/**
	 * Return a D2xx driver.
	 *
	 * @param d2i the D2xxIdentifier object
	 * @return D2xx driver
	 */
	public IDriver getD2xxDriver(D2xxIdentifier d2i) {
		// Each call creates a new driver that is not yet opened. The caller must call open().
		return new D2xxDriver(d2i);
	}
	
}
