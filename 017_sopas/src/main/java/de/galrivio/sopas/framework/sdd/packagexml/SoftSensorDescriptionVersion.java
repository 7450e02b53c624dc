/*
 * Type-safe enumeration of the two supported soft sensor description versions, "1.0.0" and
 * "2.0.0".
 */
package de.galrivio.sopas.framework.sdd.packagexml;

import de.galrivio.sopas.utils.EnumerationBase;


public final class SoftSensorDescriptionVersion extends EnumerationBase {

	public static final SoftSensorDescriptionVersion VERSION_100 = new SoftSensorDescriptionVersion("1.0.0");
	public static final SoftSensorDescriptionVersion VERSION_200 = new SoftSensorDescriptionVersion("2.0.0");


	private SoftSensorDescriptionVersion(final String name){
		super(name);
	}

	/**
	 * Compares the name exactly against each instance's m_name. Any other text throws
	 * IllegalArgumentException, and a null name throws NullPointerException at name.equals.
	 */
	public static SoftSensorDescriptionVersion findInstance(final String name){
		if(name.equals(VERSION_100.m_name)){
			return VERSION_100;
		}else if (name.equals(VERSION_200.m_name)){
			return VERSION_200;
		}
		else{
			throw new IllegalArgumentException("Unknown Identifier for SoftSensorDescriptionVersion: " + name);
		}
	}
}
