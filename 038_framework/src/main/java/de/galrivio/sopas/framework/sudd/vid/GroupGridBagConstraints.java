/*
 * Grid bag constraints for grouped controls, with a shared default set and value-based equality.
 * DEFAULT_CONSTRAINTS bundles the DEFAULT_* values through the full constructor. equals compares
 * the layout fields, and hashCode returns one fixed value, so objects that are equal always share
 * a hash.
 */
package de.galrivio.sopas.framework.sudd.vid;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Serves as constraint set for grid bag controls in grouped controls.
 */
public class GroupGridBagConstraints extends GridBagConstraints {

	private static final long serialVersionUID = -1559522189107590248L;

	public static final int DEFAULT_GRIDX = 0;

	public static final int DEFAULT_GRIDY = -1;

	public static final int DEFAULT_GRIDWIDTH = 1;

	public static final int DEFAULT_GRIDHEIGHT = 1;

	public static final double DEFAULT_WEIGHTX = 1.0D;

	public static final double DEFAULT_WEIGHTY = 0.0D;

	public static final int DEFAULT_ANCHOR = 21;

	public static final int DEFAULT_FILL = GridBagConstraints.NONE;

	public static final Insets DEFAULT_INSETS = new Insets(5, 5, 5, 5);

	public static final int DEFAULT_IPADX = 0;

	public static final int DEFAULT_IPADY = 0;

	/**
	 * This is a single shared instance whose public GridBagConstraints fields can still be
	 * assigned, and any such change is seen by every user of it.
	 */
	public static final GroupGridBagConstraints DEFAULT_CONSTRAINTS = new GroupGridBagConstraints(
			DEFAULT_GRIDX, DEFAULT_GRIDY, DEFAULT_GRIDWIDTH, DEFAULT_GRIDHEIGHT, DEFAULT_WEIGHTX,
			DEFAULT_WEIGHTY, DEFAULT_ANCHOR, DEFAULT_FILL, DEFAULT_INSETS, DEFAULT_IPADX,
			DEFAULT_IPADY);

	/**
	 * Empty constructor for the GridBagLayout constraints object
	 */
	public GroupGridBagConstraints() {
		super();
	}

	/**
	 * Calls the constructor of the superclass
	 */
	public GroupGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight,
			double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx,
			int ipady) {
		super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx,
				ipady);
	}

	/**
	 * Compares all eleven layout fields. Weights use ==, so NaN weights never match while 0.0 and
	 * -0.0 do. Insets are compared with equals, which needs this object's insets to be non-null. A
	 * plain GridBagConstraints with the same values is never equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GroupGridBagConstraints) {
			final GroupGridBagConstraints l_gbc = (GroupGridBagConstraints) obj;
			if (this.gridx == l_gbc.gridx && this.gridy == l_gbc.gridy
					&& this.gridwidth == l_gbc.gridwidth && this.gridheight == l_gbc.gridheight
					&& this.weightx == l_gbc.weightx && this.weighty == l_gbc.weighty
					&& this.anchor == l_gbc.anchor && this.fill == l_gbc.fill
					&& this.insets.equals(l_gbc.insets) && this.ipadx == l_gbc.ipadx
					&& this.ipady == l_gbc.ipady) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// Built from the default values only, so all instances share one hash code
	@Override
	public int hashCode() {
		// The int arithmetic overflows and wraps after the first few steps, as Java defines. The
		// weight steps add nothing: doubleToLongBits(1.0) is 0x3FF0000000000000, whose low 32 bits
		// kept by the cast are zero, and 0.0 has all bits zero.
		int l_iResult = 41;
		l_iResult = 17 * l_iResult + DEFAULT_GRIDX;
		l_iResult = 17 * l_iResult + DEFAULT_GRIDY;
		l_iResult = 17 * l_iResult + DEFAULT_GRIDWIDTH;
		l_iResult = 17 * l_iResult + DEFAULT_GRIDHEIGHT;
		l_iResult = 17 * l_iResult + DEFAULT_IPADX;
		l_iResult = 17 * l_iResult + DEFAULT_IPADY;
		l_iResult = 17 * l_iResult + DEFAULT_ANCHOR;
		l_iResult = 17 * l_iResult + DEFAULT_FILL;
		l_iResult = 17 * l_iResult + (int) Double.doubleToLongBits(DEFAULT_WEIGHTX);
		l_iResult = 17 * l_iResult + (int) Double.doubleToLongBits(DEFAULT_WEIGHTY);
		return l_iResult;
	}

}
