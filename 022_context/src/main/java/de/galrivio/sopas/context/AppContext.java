/*
 * Holds one process-wide Spring XML application context behind static methods. Callers first add
 * config locations and set active profiles, then setMode puts the mode-specific XML file first in
 * the list, builds the context, applies default and active profiles, refreshes it and registers a
 * shutdown hook. Both getBean variants return null instead of throwing when no context exists or
 * the id is unknown. injectAppContext replaces the context without going through setMode.
 */
package de.galrivio.sopas.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.support.DefaultSingletonBeanRegistry;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Application (Spring) context. Mode specific context configuration files: DTM: dtmApplicationContext.xml, ET: etApplicationContext.xml
 */
public class AppContext {

	private static final Logger LOG = Logger.getLogger(AppContext.class.getName());
	/**
	 * Only entries present when setMode runs reach the context, and each setMode call inserts
	 * another mode file unless resetConfigLocations runs in between.
	 */
	private static final List<String> CONFIG_LOCATIONS = new ArrayList<>();
	private static AbstractApplicationContext applicationContext;
	private static Mode mode;
	/**
	 * Copied on both set and get, so callers never share the stored array; when it is empty,
	 * Spring falls back to the default profile "prod".
	 */
	private static String[] activeProfiles = new String[0];

	private AppContext() {
	}

	public static void setActiveProfiles(String... profiles) {
		// A null varargs array is stored as an empty array.
		activeProfiles = (profiles != null) ? Arrays.copyOf(profiles, profiles.length) : new String[0];
	}

	public static String[] getActiveProfiles() {
		return (activeProfiles != null) ? Arrays.copyOf(activeProfiles, activeProfiles.length) : new String[0];
	}

	public static boolean isProfileActive(String profile) {
		if (profile != null && !profile.isEmpty() && activeProfiles != null) {
			// Matching is exact and case-sensitive; a null or empty profile always returns false.
			return Stream.of(activeProfiles).anyMatch(p -> p.equals(profile));
		}

		return false;
	}

	public static void addConfigLocation(final String config) {
		CONFIG_LOCATIONS.add(config);
	}

	public static void resetConfigLocations() {
		CONFIG_LOCATIONS.clear();
	}

	public static Mode getMode() {
		return mode;
	}

	public static void setMode(final Mode mode) {
		AppContext.mode = Objects.requireNonNull(mode);

		// the mode specific configuration is loaded first
		switch(AppContext.mode) {
			case ET:
				CONFIG_LOCATIONS.add(0, "etApplicationContext.xml");
				break;
			case DTM:
				CONFIG_LOCATIONS.add(0, "dtmApplicationContext.xml");
				break;
			// UNITTEST lands here, so the context is built only from the locations added by
			// callers.
			default:
		}

		LOG.log(Level.FINE, () -> 
			new StringBuilder("Creating application context with config locations: ")
										.append(String.join(",", CONFIG_LOCATIONS))
										.toString());
		
		// The profiles set below take effect through the explicit refresh that follows them.
		applicationContext = new ClassPathXmlApplicationContext(
			CONFIG_LOCATIONS.toArray(new String[CONFIG_LOCATIONS.size()]));
		
		LOG.log(Level.FINE, () -> "Setting default profiles for application context");
		// The default profile applies only while no active profile is set.
		applicationContext.getEnvironment().setDefaultProfiles(Profiles.PRODUCTION);
		
		LOG.log(Level.FINE, () -> "Setting active profiles for application context");
		applicationContext.getEnvironment().setActiveProfiles(activeProfiles);

		applicationContext.refresh();

		LOG.log(Level.INFO, 
			new StringBuilder("The following profiles have been activated: ")
			.append(String.join(",", applicationContext.getEnvironment().getActiveProfiles()))
			.toString());

		// Closes the context and its singletons when the JVM shuts down.
		applicationContext.registerShutdownHook();
	}

	public static <T> T getBean(final String id) {
		if (applicationContext == null) {
			LOG.fine("Could not load application context.");
			return null;
		}

		if (!applicationContext.containsBean(id)) {
			LOG.fine(new StringBuilder("Could not find bean for id ").append(id).toString());
			return null;
		}

		// The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
		// assigns the result.
		@SuppressWarnings("unchecked")
		final T bean = (T)applicationContext.getBean(id);

		return bean;
	}

	public static <T> T getBean(final String id, final Class<T> requiredType) throws RuntimeException {
		if (applicationContext == null) {
			LOG.fine("Could not load application context.");
			return null;
		}

		if (!applicationContext.containsBean(id)) {
			LOG.fine(new StringBuilder("Could not find bean for id ").append(id).toString());
			return null;
		}

		// Unlike the untyped variant, this throws if the bean exists but is not assignable to
		// requiredType.
		return applicationContext.getBean(id, requiredType);
	}

	/**
	 * Removes the cached singleton instance; it needs an existing context and a bean factory of
	 * this registry type.
	 */
	public static void destroyBeanDefinition(final String beanName) {
		((DefaultSingletonBeanRegistry)applicationContext.getBeanFactory()).destroySingleton(beanName);
	}

	public static void registerSingleton(final String beanName, final Object beanObject) {
		// A null bean name fails here with a NullPointerException before reaching the factory.
		applicationContext.getBeanFactory().registerSingleton(Objects.requireNonNull(beanName), beanObject);
	}

	/**
	 * Leaves mode unchanged, so getMode may still return null after injection.
	 */
	public static void injectAppContext(final AbstractApplicationContext context) {
		applicationContext = context;
	}

	public enum Mode {
		ET,
		DTM,
		UNITTEST
	}

	public static class Beans {
		public static final String TRUST_MANAGER = "TrustManager";
		public static final String CERTIFICATE_MANAGER = "CertificateManager";
		public static final String GLOBAL_TASK_MANAGER = "GlobalTaskManager";
	}

	public static class Profiles {
		public static final String PRODUCTION = "prod";
		public static final String PREVIEW = "preview";
		public static final String TEST = "test";

		private Profiles() {
		}

		/**
		 * isSupported checks only these three names; isProfileActive does not consult this set.
		 */
		private static final Set<String> PROFILES = Stream.of(PRODUCTION, PREVIEW, TEST).collect(Collectors.toSet());

		public static boolean isSupported(String profile) {
			if (profile != null && !profile.isEmpty()) {
				return PROFILES.contains(profile);
			}

			return false;
		}
	}
}
