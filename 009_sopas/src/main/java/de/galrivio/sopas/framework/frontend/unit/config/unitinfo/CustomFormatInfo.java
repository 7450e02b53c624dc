/*
 * Provides a NumberFormat that comes from a bean, looked up by reference in the package entity's
 * resources; the bean's instance is used directly as the format.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;
import de.galrivio.sopas.zero.api.IZABean;

import java.text.NumberFormat;

public class CustomFormatInfo extends AbstractFormatInfo {

	private final String m_beanRef;

	public CustomFormatInfo(final String ident, final String beanRef) {
		super(ident);
		m_beanRef = beanRef;
	}

	@Override
	protected NumberFormat createNumberFormat(final IParseContext parseContext) {
		final IPackageEntity l_packageEntity = parseContext.getPackageEntity();
		// The bean must be an IZABean whose instance is a NumberFormat, or the casts throw
		// ClassCastException. A null bean leads to a NullPointerException on the next line.
		final IZABean l_bean = (IZABean) Resources.getBean(l_packageEntity, m_beanRef);
		return (NumberFormat) l_bean.getBeanInstance();
	}
}
