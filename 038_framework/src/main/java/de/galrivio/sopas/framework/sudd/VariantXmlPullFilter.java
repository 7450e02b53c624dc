/*
 * Decides for each XML tag whether the parser sees it, based on the tag's VariantsMap attribute
 * and the wrapped variant filter.
 */
package de.galrivio.sopas.framework.sudd;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.filter.AbstractXmlPullTagFilter;
import de.galrivio.sopas.scl.IVariantFilter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VariantXmlPullFilter extends AbstractXmlPullTagFilter {

	public static final String ATTR_VARIANTS_MAP = "VariantsMap";



	private final IVariantFilter m_filter;



	public VariantXmlPullFilter(IVariantFilter filter) {
		this.m_filter = filter;
	}



	/**
	 * A tag without a VariantsMap attribute is always accepted, and so is every tag when no filter
	 * was given. Otherwise the filter decides from the raw attribute text.
	 */
	@Override
	protected boolean acceptTag(final XmlPullParser parser) throws XmlPullParserException {

		// extract filter attribute from tag
		String l_variantsMap = XmlPullUtils.getOptionalAttribute(parser, ATTR_VARIANTS_MAP, null);
		if (l_variantsMap == null || m_filter == null)
			return true;

		return m_filter.accept(l_variantsMap);
	}

}
