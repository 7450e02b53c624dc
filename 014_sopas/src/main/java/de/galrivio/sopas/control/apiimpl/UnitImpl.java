package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.DAUnit;

import java.text.NumberFormat;

/**
 * Placeholder {@link DAUnit} implementation; all accessors return
 * <code>null</code>.
 */
public class UnitImpl extends DAUnit {

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.DAUnit#getLabel()
	 */
	@Override
	public String getLabel() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.DAUnit#getNumberFormat()
	 */
	@Override
	public NumberFormat getNumberFormat() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.DAUnit#toPresentationValue(java.lang.Number)
	 */
	@Override
	public Number toPresentationValue(Number deviceValue) {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.DAUnit#toDeviceValue(java.lang.Number)
	 */
	@Override
	public Number toDeviceValue(Number presentationValue) {
		return null;
	}

	/**
	 * Not an override of DAUnit; like every accessor here it returns null, so callers must handle
	 * null.
	 */
	public Double getFactor() {
		return null;
	}
}
