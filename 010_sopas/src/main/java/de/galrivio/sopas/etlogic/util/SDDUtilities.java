/*
 * Reads driver packages, given as a file, a stream or jar bytes, by parsing their drivers through
 * SopasDrivers and taking the Ident of the first driver. From that Ident's build info it checks
 * compatibility with the running version, reports the version the package was compiled against,
 * and asks SupportedDevices about support. URL helpers probe a location for Package.xml or help
 * set resources through a short-lived URLClassLoader. Failures are logged as a warning with the
 * message and at FINE with the stack trace, then returned as null, false or Version.unknown(). The
 * byte-array overloads are the exception: they let IOException from reading the jar propagate.
 */
package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.driver.IDriver;
import de.galrivio.sopas.driver.SopasDrivers;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.SupportedDevices;
import de.galrivio.sopas.framework.sdd.packagexml.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

public class SDDUtilities
{
	private static final Logger LOG = Logger.getLogger(SDDUtilities.class.getName());

	private static final String PACKAGE_XML = "Package.xml";

	private static final String HELP_PREFIX = "Help_";
	private static final String HELP_SUFFIX = ".hs";

	private static final String DEFAULT_HELP = "Help.hs";

	/**
	 * Only the first parsed driver's Ident is used, and any further drivers in the file are
	 * ignored. An empty driver list and any exception both give null, and every caller in this
	 * class treats null as "no usable package".
	 */
	public static Ident getIdentFrom(File file)
	{
		try
		{
			List<IDriver> l_drivers = SopasDrivers.parseDrivers(file);

			if (l_drivers.isEmpty())
				return null;
			else
				return l_drivers.get(0).getIdent();
		}
		catch (Exception e)
		{
			// The warning carries only the message so default logging stays short, while the full
			// stack trace is logged at FINE.
			LOG.log(Level.WARNING, "Could not get Ident from File "+file.getPath()+". Error: "+e.getMessage());
			LOG.log(Level.FINE, "Could not get Ident from File "+file.getPath(), e);
			return null;
		}
	}

	/**
	 * The byte-array overloads pass in a JarInputStream positioned on the Package.xml entry, so
	 * reading this stream yields only that entry's bytes.
	 */
	public static Ident getIdentFrom(InputStream pkginfoInputStream)
	{
		try
		{
			List<IDriver> l_drivers = SopasDrivers.parseDrivers(pkginfoInputStream);
			if (l_drivers.isEmpty())
				return null;
			else
				return l_drivers.get(0).getIdent();
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING, "Could not get Ident from InputStream. Error: "+e.getMessage());
			LOG.log(Level.FINE, "Could not get Ident from InputStream.", e);
			return null;
		}

	}

	/**
	 * Checks against the "BuildVersion" value of the running build info, whereas
	 * checkETCompatibityOf checks against the version including update.
	 */
	public static boolean checkCompatibilityOf(File file)
	{
		Ident l_ident = getIdentFrom(file);

		if (l_ident == null)
			return false;

		BuildInfo l_buildInfo = l_ident.getBuildInfo();
		return l_buildInfo.isGenVersionCompatible((String) VersionInfo.getBuildInfo().get("BuildVersion"));
	}

	public static boolean checkETCompatibityOf(File file)
	{
		Ident l_ident = getIdentFrom(file);

		if (l_ident == null)
			return false;

		BuildInfo l_buildInfo = l_ident.getBuildInfo();
		return l_buildInfo.isETVersionCompatible(VersionInfo.getVersionIncludingUpdate());
	}

	/**
	 * Scans the jar entries in order and decides on the first whose full name equals Package.xml,
	 * ignoring case. For example, "PACKAGE.XML" matches, but "meta/Package.xml" does not because
	 * getName includes the path. A jar without such an entry gives false.
	 */
	public static boolean checkETCompatibityOf(byte[] driverByteArray) throws  IOException
	{
		try (JarInputStream l_bais = new JarInputStream(new ByteArrayInputStream(driverByteArray)))
		{
			ZipEntry l_entry;
			while((l_entry = l_bais.getNextEntry()) != null)
			{
				if(l_entry.getName().equalsIgnoreCase(PACKAGE_XML))
				{
					// This returns from inside the try-with-resources, so the jar stream stays
					// open while the entry is parsed and is closed afterwards.
					Ident l_ident = getIdentFrom(l_bais);

					if (l_ident == null)
						return false;

					BuildInfo l_buildInfo = l_ident.getBuildInfo();
					return l_buildInfo.isETVersionCompatible(VersionInfo.getVersionIncludingUpdate());
				}
			}
		}
		return false;
	}

	/**
	 * Returns the version the package was compiled against as the lowest usable version, or
	 * Version.unknown() when no Ident can be read.
	 */
	public static Version getLowestETVersion(File file)
	{
		Ident l_ident = getIdentFrom(file);

		if (l_ident == null)
			return Version.unknown();

		BuildInfo l_buildInfo = l_ident.getBuildInfo();
		String l_compiledAgainstETVersion = l_buildInfo.getCompiledAgainstETVersion();
		return Version.createVersion(l_compiledAgainstETVersion);
	}

	/**
	 * Finds the entry the same way as the byte-array checkETCompatibityOf and returns
	 * Version.unknown() when there is no Package.xml or no Ident.
	 */
	public static Version getLowestETVersion(byte[] driverByteArray) throws IOException
	{
		try (JarInputStream l_bais = new JarInputStream(new ByteArrayInputStream(driverByteArray)))
		{
			ZipEntry l_entry;
			while((l_entry = l_bais.getNextEntry()) != null)
			{
				if(l_entry.getName().equalsIgnoreCase(PACKAGE_XML))
				{
					Ident l_ident = getIdentFrom(l_bais);

					if (l_ident == null)
						return Version.unknown();

					BuildInfo l_buildInfo = l_ident.getBuildInfo();
					String l_compiledAgainstETVersion = l_buildInfo.getCompiledAgainstETVersion();
					return Version.createVersion(l_compiledAgainstETVersion);
				}
			}
		}
		return Version.unknown();
	}

	/**
	 * new File(URI) accepts only hierarchical file URIs. Any other URL ends in the second catch,
	 * so both failure paths report "not installed".
	 */
	public static boolean isAlreadyInstalled(URL url, IDeviceDatabase deviceDatabase)
	{
		try
		{
			return deviceDatabase.isInstalled(new File(url.toURI()));
		}
		catch (URISyntaxException e)
		{
			LOG.log(Level.WARNING, "Could not check for 'alreadyInstalled' within the DeviceDatabase for URL "+url.toString()+". Error: "+e.getMessage());
			LOG.log(Level.FINE, "Could not check for 'alreadyInstalled' within the DeviceDatabase for URL "+url.toString(), e);
			return false;
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING, "Could not check for 'alreadyInstalled' within the DeviceDatabase for URL "+url.toString()+". Error: "+e.getMessage());
			LOG.log(Level.FINE, "Could not check for 'alreadyInstalled' within the DeviceDatabase for URL "+url.toString(), e);
			return false;
		}
	}
	/**
	 * A URL counts as a device package only when Package.xml can be found at the root of that
	 * location.
	 */
	public static boolean isSDD(URL url)
	{
		final URL l_packageXml = findResourceIn(url, PACKAGE_XML);
		if(l_packageXml != null)
			return true;
		else
			return false;
	}

	/**
	 * The default help set is checked first, so the localized lookup runs only when Help.hs is
	 * absent.
	 */
	public static boolean isHelp(URL url, List<Locale> locales)
	{
		boolean l_defaultHelpIsAvailable = findResourceIn(url, DEFAULT_HELP) != null;
		if(l_defaultHelpIsAvailable)
			return true;
		return isLocalizedHelpAvailable(url, locales);
	}

	private static boolean isLocalizedHelpAvailable(URL url, List<Locale> locales)
	{
		for(Locale l_locale : locales)
		{
			// The language is lowercased with Locale.ENGLISH so the file name does not depend on
			// the default locale. For example, a German locale gives "Help_de.hs". Locales are
			// tried in list order, the first hit wins, and an empty list gives false.
			final String l_language = l_locale.getLanguage().toLowerCase(Locale.ENGLISH);
			String l_fileName = HELP_PREFIX + l_language + HELP_SUFFIX;
			URL l_helpHs = findResourceIn(url, l_fileName);
			if(l_helpHs != null)
				return true;
		}
		return false;
	}

	/**
	 * findResource searches only this loader's own URL and not the parent loaders, so only the
	 * given location is probed. The loader is closed before returning. If close throws, the found
	 * result is lost and null is returned.
	 */
	private static URL findResourceIn(URL url, String fileName)
	{
		try (URLClassLoader l_classLoader = new URLClassLoader(new URL[] { url }))
		{
			return l_classLoader.findResource(fileName);
		}
		catch (IOException e)
		{
			LOG.log(Level.WARNING, "Could not find resource "+fileName+" in URL "+url.toString()+". Error: "+e.getMessage());
			LOG.log(Level.FINE, "Could not find resource "+fileName+" in URL "+url.toString(), e);
			return null;
		}
	}

	/**
	 * No readable Ident means not supported. Otherwise the decision is left entirely to
	 * SupportedDevices.
	 */
	public static boolean isSupported(File file)
	{
		Ident l_identFrom = SDDUtilities.getIdentFrom(file);

		if (l_identFrom == null)
			return false;

		return SupportedDevices.isSupported(l_identFrom);
	}

	public static boolean isSoftSensorExecutablePathMaliciousOf(File file)
	{
		try
		{
			// Returns true when any driver's soft-sensor executable path has a ".." segment
			// between slashes or backslashes. For example, "bin/../x" gives true and "bin/..x" gives false.
			// Drivers without soft-sensor info are skipped, and any exception yields false.
			List<IDriver> drivers = SopasDrivers.parseDrivers(file);
			if (drivers == null || drivers.isEmpty())
				return false;

			return drivers.stream()
			              .filter(iDriver -> iDriver.getSoftSensorInfo() != null)
			              .anyMatch(iDriver ->
										{
											String softSensorExecutablePath = iDriver.getSoftSensorInfo().getExecutable();
											// The Java literal is the regex [/\\], which splits on
											// both slash and backslash, so "..\x" gives the
											// segments "..", "x" and counts as a match. A null
											// executable path throws here and ends in the catch
											// below.
											return Arrays.stream(softSensorExecutablePath.split("[/\\\\]")).
													anyMatch(segment -> segment.equals(".."));
										});
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING,
					"Could not check SoftSensor path of SDD "+file.getPath()+". Error: "+e.getMessage());

			LOG.log(Level.FINE,
					"Could not check SoftSensor path of SDD "+file.getPath(),
					e);
			return false;
		}
	}
}
