/*
 * A named setting for one package unit that adds an integer ID, which is -1 until set. The package
 * reference and the constraint are stored as reserved keys in the processings entries rather than
 * in fields.
 */
package de.galrivio.deployment.packformat.spk;

public class SPKUnit extends Setting
{
	/**
	 * Because the reserved keys share the processings map, reading the processings also returns
	 * them, and the getters return an empty string when a key is unset.
	 */
	private static final String INTERNALPACKAGEREF = "!!__INTERNAL_@_PACKAGEREF";
	private static final String INTERNALCONSTRAINT = "!!__INTERNAL_@_CONSTRAINT";
	
	public SPKUnit()
	{
		super("");
	}
	
	public SPKUnit(String name)
	{
		super(name);
	}
	
	public SPKUnit(String name, Entries unitconfig)
	{
		super(name, unitconfig);
	}

	public String getPackage()
	{
		Entries entries = getProcessings();
		return entries.get(INTERNALPACKAGEREF);
	}

	public void setPackage(String packageRef)
	{
		Entries entries = getProcessings();
		entries.put(INTERNALPACKAGEREF, packageRef);
	}
	
	public String getConstraint()
	{
		Entries entries = getProcessings();
		return entries.get(INTERNALCONSTRAINT);
	}

	public void setConstraint(String constraint)
	{
		Entries entries = getProcessings();
		entries.put(INTERNALCONSTRAINT, constraint);
	}

	public int getID()
	{
		return _id;
	}
	
	public void setID(int id)
	{
		_id=id;
	}
	private int _id=-1;

}
