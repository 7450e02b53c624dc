/*
 * An A4 iText document with fixed margins, whose PDF metadata (title, author, creator with the
 * application version, and creation date) is set once when it is built.
 */
package de.galrivio.sopas.etlogic.reporting;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Utilities;

import de.galrivio.sopas.framework.VersionInfo;

/**
 * Wrapper for an iText {@link Document}.
 *
 */
class ServiceDocument extends Document {

	/**
	 * Margins in points: 10 mm is about 28.35 pt and 7.5 mm about 21.26 pt.
	 */
	private static final float DEFAULT_MARGIN_LEFT = Utilities.millimetersToPoints(10.0f);
	private static final float DEFAULT_MARGIN_TOP = Utilities.millimetersToPoints(7.5f);
	private static final float DEFAULT_MARGIN_RIGHT = Utilities.millimetersToPoints(10.0f);
	private static final float DEFAULT_MARGIN_BOTTOM = Utilities.millimetersToPoints(7.5f);

	public ServiceDocument() {
		// iText takes the margins in the order left, right, top, bottom.
		super(PageSize.A4, DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);

		this.addTitle("SOPAS ET Service-Report");
		this.addAuthor("Example Vendor");
		this.addCreator("SOPAS Engineering Tool " + VersionInfo.getVersionAsString());
		this.addCreationDate();
	}

}
