package de.galrivio.sopas.device.integration;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.device.integration.legacy.DAControl218LegacyWrapper;
import de.galrivio.sopas.devices.legacy.ETVersion;
import de.galrivio.sopas.devices.legacy.LegacyHelper;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.utils.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates DAControl instances from their control info.
 */
public class DAControlFactory {

	private final static Logger LOG = Logger.getLogger(DAControlFactory.class.getName());

	/**
	 * Creates a new DAControl instance. If loading of the DAControl fails, null
	 * is returned. Errors while loading or instantiating the class are logged.
	 * 
	 * @param userControlInfo the control info naming the control class
	 * @param classLoader the class loader used to load the control class
	 * @return the new control or null
	 */
	@SuppressWarnings("unchecked")
	public final static DAControl createDAControl(ControlInfo userControlInfo, ClassLoader classLoader) {
		DAControl l_result = null;
		String l_className = userControlInfo.getClassName();
		try {
			// The cast is unchecked. A class that does not implement DAControl is not caught here:
			// its ClassCastException at the assignment below reaches the caller.
			Class<DAControl> l_class = (Class<DAControl>) classLoader.loadClass(l_className);
			// This needs an accessible no-argument constructor. Abstract classes, interfaces or a
			// missing nullary constructor end in InstantiationException, and an inaccessible
			// constructor ends in IllegalAccessException; both leave the result null.
			l_result = l_class.newInstance();
		} catch (final ClassNotFoundException e) {
			LOG.log(Level.SEVERE, "DAControl " + l_className + " not found", e);
		} catch (final InstantiationException e) {
			LOG.log(Level.SEVERE, "Error instantiating DAControl " + l_className, e);
		} catch (final IllegalAccessException e) {
			LOG.log(Level.SEVERE, "Error instantiating DAControl " + l_className, e);
		}

		// The result is null only for the three caught exceptions.
		return l_result;
	}

	/**
	 * Creates a control for the given package entity; controls of packages older
	 * than ET218 are wrapped by a legacy wrapper.
	 * 
	 * @param userControlInfo the control info
	 * @param packageEntity the device object package providing the control
	 * @return the created control
	 */
	public static DAControl createCompatibleDAControl(ControlInfo userControlInfo, IPackageEntity packageEntity) {
		// Only device object packages are accepted, because the control class is loaded through
		// the package's own class loader.
		Assert.evalAssertion(packageEntity.getType().equals(EntityType.DEVICEOBJECT));

		ClassLoader l_classLoader = packageEntity.getClassLoader();

		DAControl l_result;
		// Packages older than ET218 get a wrapper. The wrapper receives the info and the class
		// loader instead of an instance created here; ET218 and newer are instantiated directly.
		if (LegacyHelper.isOlderThanVersion(packageEntity.getIdent(), ETVersion.ET218)) {
			l_result = new DAControl218LegacyWrapper(userControlInfo, l_classLoader);
			LOG.log(Level.INFO, "Created wrapped DAControl " + userControlInfo);
		} else {
			// This may be null when the class cannot be loaded or instantiated, and it is still
			// logged as created.
			l_result = createDAControl(userControlInfo, l_classLoader);
			LOG.log(Level.INFO, "Created DAControl " + userControlInfo);
		}

		return l_result;
	}
}
