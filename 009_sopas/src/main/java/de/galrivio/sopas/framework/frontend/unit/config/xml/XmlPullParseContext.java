package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.frontend.unit.UnitSelector;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IFormatInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IUnitInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.UnitSelectorInfo;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The XmlPullParseContext holds the parsed information served to any kind of SickFormat, Unit and Units.
 */
public class XmlPullParseContext implements IParseContext {
	static private final Logger LOG = Logger.getLogger(XmlPullParseContext.class.getName());

	private final IPackageEntity m_packageEntity;
	private final Map<?, ?> m_formats;
	private final List<?> m_systems;
	private final Map<?, ?> m_units;
	private final Map<?, ?> m_unitSelectors;
	private final IUnitSystem m_defaultSystem;

	/**
	 * Creates a new XmlPullParseContext.
	 * 
	 * @param packageEntity The package which the info belongs to.
	 * @param formats A Map of {@link NumberFormat} info instances by their names.
	 * @param units A Map of {@link IUnit} info instances by their names.
	 * @param unitSelectors A Map of {@link UnitSelector} objects by their names.
	 * @param systems A Collection of all supported unit systems.
	 * @param defaultSystem The default unit system.
	 */
	public XmlPullParseContext(final IPackageEntity packageEntity, final Map<?, ?> formats, final List<?> systems, final IUnitSystem defaultSystem, final Map<?, ?> units, final Map<?, ?> unitSelectors) {
		super();
		// The maps and the list are stored as passed, without copying, so later changes by the
		// caller show through the getters.
		m_packageEntity = packageEntity;
		m_formats = formats;
		m_systems = systems;
		m_defaultSystem = defaultSystem;
		m_units = units;
		m_unitSelectors = unitSelectors;
	} //XmlPullParseContext(IPackageEntity, Map, List, IUnitSystem, Map, Map)

	/**
	 * Retrieves the package entity which the info belongs to.
	 * 
	 * @return Returns the package entity.
	 */
	public IPackageEntity getPackageEntity() {
		return m_packageEntity;
	} //getPackageEntity()

	/**
	 * Retrieves a number format for a specific information header name. If no NumberFormatInfo can be retrieved, a null
	 * value is returned.
	 */
	public NumberFormat getNumberFormatByName(final String name) {
		NumberFormat l_format = null;

		// m_formats must not be null, and its values must be IFormatInfo or the cast throws
		// ClassCastException. An unknown name makes get return null, so the method returns null.
		final IFormatInfo l_formatInfo = (IFormatInfo) m_formats.get(name);
		if(l_formatInfo != null) {
			// This context is handed to the info, so the info can reach the other named entries
			// through its getters.
			l_format = l_formatInfo.getNumberFormat(this);
		} //if

		return l_format;
	} //getNumberFormatByName(String)

	/**
	 * Retrieves a Unit for a specific information header name. If no UnitInfo can be retrieved, a null value is
	 * returned.
	 */
	public IUnit getUnitByName(final String name)
	{
		IUnit l_unit = null;

		// Same rules as for formats: values must be IUnitInfo, and an unknown name yields null.
		final IUnitInfo l_unitInfo = (IUnitInfo) m_units.get(name);
		if(l_unitInfo != null) {
			l_unit = l_unitInfo.getUnit(this);
		}

		return l_unit;
	} //getUnitByName(String)

	/**
	 * Retrieves the default UnitSystem
	 */
	public IUnitSystem getDefaultUnitSystem() {
		return m_defaultSystem;
	} //getDefaultUnitSystem()

	/**
	 * Retrieves a list of all supported unit systems.
	 */
	public List<?> getSupportedUnitSystems() {
		return m_systems;
	} //getSupportedUnitSystems()

	/**
	 * Retrieves an UnitSelector for a specific information header name. If no UnitSelector can be retrieved, a null
	 * value is returned.
	 */
	public UnitSelector getUnitSelectorByName(final String name)
	{
		UnitSelector l_unitSelector = null;

		// Values must be UnitSelectorInfo; an unknown name yields null.
		final UnitSelectorInfo l_unitSelectorInfo = (UnitSelectorInfo) m_unitSelectors.get(name);
		if(l_unitSelectorInfo != null) {
			l_unitSelector = l_unitSelectorInfo.getUnitSelector(this);
		}

		return l_unitSelector;
	} //getUnitSelectorByName(String)

	/**
	 * Static method to parse an InputStream which contains a UnitsConfig in XML-format. If a parse context is
	 * successfully retrieved, all supported unit systems can be accessed via the <code>getSupportedUnitSystems()</code>
	 * method.
	 * 
	 * @param inputStream The input stream to retrieve the unit config xml from.
	 * @param packageEntity The associated package entity.
	 * @return Returns the parse context or null.
	 */
	public static IParseContext parseUnitXML(final InputStream inputStream, final IPackageEntity packageEntity) {
		// Stays null for a null stream or a failed parse or read. Errors are logged, not thrown,
		// so callers only see null.
		XmlPullParseContext l_context = null;

		if(inputStream != null) {
			final UnitConfigHandler l_handler = new UnitConfigHandler();
			try {
				// Parsing must finish before the getters below are read, as they return what the
				// handler collected.
				l_handler.parse(inputStream);

				final Map<?, ?> l_formats = l_handler.getFormatInfoMap();
				final List<?> l_systems = l_handler.getUnitSystems();
				final IUnitSystem l_defaultSystem = l_handler.getDefaultUnitSystem();
				final Map<?, ?> l_units = l_handler.getUnitInfoMap();
				final Map<?, ?> l_unitSelectors = l_handler.getUnitSelectorInfoMap();

				// Arguments are positional: systems and the default come before units, unlike the
				// order of the constructor's Javadoc tags.
				l_context = new XmlPullParseContext(packageEntity, l_formats, l_systems, l_defaultSystem, l_units, l_unitSelectors);
			} //try
			catch(final XmlPullParserException ex) {
				LOG.log(Level.SEVERE, "Error parsing the units-xml", ex);
			} //catch
			catch(final IOException ex) {
				LOG.log(Level.SEVERE, "Error reading the units-xml", ex);
			} //catch
		} //if

		return l_context;
	} //parseUnitXML(InputStream, IPackageEntity)
}
