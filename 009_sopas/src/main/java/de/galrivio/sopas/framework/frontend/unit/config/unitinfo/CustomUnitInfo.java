/*
 * Builds a unit from a bean referenced by name in the package entity's resources. A bean of the
 * DAUnit type is wrapped in a LegacyUnitAdapter. Any result implementing ICustomUnit is given the
 * identifier, label and number format before it is returned as an IUnit.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;
import de.galrivio.sopas.framework.frontend.unit.interfaces.ICustomUnit;

import java.text.NumberFormat;

public class CustomUnitInfo extends AbstractLabeledUnitInfo {

	private final String m_beanRef;

	public CustomUnitInfo(final String ident, final String labelKey, final String formatName, final String beanRef) {
		super(ident, labelKey, formatName);
		m_beanRef = beanRef;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected IUnit createUnit(final IParseContext parseContext) {
		final String l_label = getLabel(parseContext);
		final NumberFormat l_numberFormat = getNumberFormat(parseContext);

		final IPackageEntity l_packageEntity = parseContext.getPackageEntity();
		Object l_customUnit = Resources.getBean(l_packageEntity, m_beanRef);

		// Wrapping happens before the ICustomUnit check, so that check applies to the adapter, not
		// to the DAUnit bean.
		if (l_customUnit instanceof DAUnit) {
			l_customUnit = new LegacyUnitAdapter(getIdent(), (DAUnit) l_customUnit);
		}
		if (l_customUnit instanceof ICustomUnit) {
			((ICustomUnit) l_customUnit).initialize(getIdent(), l_label, l_numberFormat);
		}
		// Throws ClassCastException if the bean is neither a DAUnit nor an IUnit.
		return (IUnit) l_customUnit;
	}
}
