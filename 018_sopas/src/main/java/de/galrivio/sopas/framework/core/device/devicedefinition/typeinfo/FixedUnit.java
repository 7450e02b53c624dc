/*
 * A unit selector with exactly one unit: a one-label 8-bit enum with index 0 as default, plus one
 * factor and offset.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

public class FixedUnit
	extends UnitSelector
{
	public FixedUnit( String name, String label, double factor, double offset )
	{
		super( name, EnumType.createEnum8( new String[] { label }, (short)0 ), new double[] { factor }, new double[] { offset } );
	}

	public double getFactor()
	{
		return factors[0];
	}
}
