package de.galrivio.sopas.zero.api;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.zero.apiimpl.ZASddAccess;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Singleton instance to access sensor description data. An arbitrary amount of 
 * {@link IZASddAccess} instances can be obtained from this factory object.
 * 
 */
public final class ZASddAccessFactory {
	
	/**
	 * Access to the singleton instance.
	 * @return The singleton instance of the access factory.
	 */
	public static ZASddAccessFactory getInstance() {
		if (ms_instance == null) {
			ms_instance = new ZASddAccessFactory();
		}
		return ms_instance;
	}
	
	private static ZASddAccessFactory ms_instance = null;
	
	private ZASddAccessFactory() {
	}
	
	/**
	 * Creates an access object to a certain .sdd file.
	 * @param sdd {@link URL} to a given .sdd file.
	 * @return A new object of the implementation class.
	 * @throws ZAException If the given URL cannot be handled.
	 */
	public IZASddAccess createSddAccess(final URL sdd) throws ZAException {
		return new ZASddAccess(sdd);
	}
	
	/**
	 * Creates an access object to a sdd using an already existing {@link URLClassLoader} 
	 * as the provider of .sdd resources.
	 * @param sddClassLoader {@link URLClassLoader} with an URL linking to .sdd resources.
	 * @return A new object of the implementation class.
	 * @throws ZAException If the given URLClassLoader cannot be handled.
	 */
	public IZASddAccess createSddAccess(final URLClassLoader sddClassLoader) throws ZAException {
		return new ZASddAccess(sddClassLoader);
	}
	
	/**
	 * Creates an access object to a sdd using an already existing {@link URLClassLoader} 
	 * as the provider of .sdd resources with a certain {@link IDeviceIdent}.
	 * @param sddClassLoader {@link URLClassLoader} with an URL linking to .sdd resources.
	 * @param variant The variant that should be used for this instance. May be <code>null</code>.
	 * @return A new object of the implementation class.
	 * @throws ZAException If the given URLClassLoader cannot be handled.
	 */
	public IZASddAccess createSddAccess(final URLClassLoader sddClassLoader, final IDeviceIdent variant) throws ZAException {
		return new ZASddAccess(sddClassLoader, variant);
	}
	
	/**
	 * The URLClassLoader constructor without a parent argument uses the system class loader as
	 * parent. The variant is passed through unchanged and may be null, as in the class-loader
	 * overload.
	 */
	public IZASddAccess createSddAccess(final URL sddUrl, final IDeviceIdent variant) throws ZAException {
		URLClassLoader sddClassLoader = new URLClassLoader(new URL[] {sddUrl});
		return new ZASddAccess(sddClassLoader, variant);
	}
}
