/*
 * Shared base for unit definitions that carry a label resource key and an optional format name.
 * Subclasses resolve both against the parse context when they build their unit.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;

import java.text.NumberFormat;

public abstract class AbstractLabeledUnitInfo extends AbstractUnitInfo {

	private final String m_formatName;
	private final String m_labelKey;

	public AbstractLabeledUnitInfo(final String ident, final String labelKey, final String formatName) {
		super(ident);
		m_formatName = formatName;
		m_labelKey = labelKey;
	}

	/**
	 * The label text comes from the resources of the package entity the parse context points to,
	 * so the same key can give different text in different packages.
	 */
	protected String getLabel(final IParseContext parseContext) {
		final IPackageEntity l_packageEntity = parseContext.getPackageEntity();
		return Resources.getText(l_packageEntity, m_labelKey);
	}

	protected NumberFormat getNumberFormat(final IParseContext parseContext) {
		// Stays null when no format name was configured, so the unit is then built without a
		// NumberFormat.
		NumberFormat l_format = null;
		if (m_formatName != null)
			l_format = parseContext.getNumberFormatByName(m_formatName);
		return l_format;
	}
}
