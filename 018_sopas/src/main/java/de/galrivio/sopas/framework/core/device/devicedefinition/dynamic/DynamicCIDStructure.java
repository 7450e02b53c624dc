package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.framework.core.device.devicedefinition.QualifiedHash;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Extends the standard CID structure with extra parameters, events and methods.
 */
public class DynamicCIDStructure 
	extends CIDStructure
{
	/**
	 * The extra events.
	 */
	protected List<?> m_extraEvents;
	
	/**
	 * The extra parameters.
	 */
	protected List<IParameter> m_extraParameters;
	
	/**
	 * The extra methods.
	 */
	protected List<?> m_extraMethods;
	
	/**
	 * Quick access to the extra parameters by name.
	 */
	protected QualifiedHash m_extraParametersByName;

	/**
	 * Quick access to the extra events by name.
	 */
	protected QualifiedHash m_extraEventsByName;
	
	/**
	 * Quick access to the extra methods by name.
	 */
	protected QualifiedHash m_extraMethodsByName;
	
	/**
	 * Normal constructor.
	 */
	public DynamicCIDStructure(String name, int subIndex)
	{
		super(name, subIndex);
        m_extraEventsByName = new QualifiedHash();
        m_extraMethodsByName = new QualifiedHash();
	}
	
	/// we never allow switching
	public boolean canSwitchTo(CIDStructure alternateCID)
	{
		// Always false, whatever alternate is passed.
		return false;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///// PARAMETERS
	///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Gives read access to a dynamic parameter proxy.
	 */
	@Override
	public IParameter getExtraParameter(String name)
	{
		try
		{
			// The constructor does not create this index, so until it is set every lookup returns
			// null.
			if (m_extraParametersByName == null)
			{
				return null;
			}
			return (IParameter)m_extraParametersByName.get(name);
		}
		catch (QualifiedHash.InsufficientQualificationException exc)
		{
			// A name that is not qualified enough reads as null, the same as not found.
			return null;
		}
	}
	
	/**
	 * Returns an unmodifiable view of its list of extra parameters.
	 */
	@Override
	public List<IParameter> getExtraParameters()
	{
		if (m_extraParameters == null)
		{
			// With no extra parameters this returns a fresh empty list. Otherwise it returns a
			// read-only view, and changing it throws UnsupportedOperationException.
			return new ArrayList<IParameter>(0);
		}
		return Collections.unmodifiableList(m_extraParameters);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///// TERMINATION
	///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Terminates the CID structure.
	 */
	@Override
	public void terminate()
	{
		// call terminate on all parameters
		for (Iterator<?> l_iter = m_parameters.iterator(); l_iter.hasNext(); )
		{
			// Every parameter must be a LegacyParameterProxy and every method a MethodProxy.
			// Otherwise a ClassCastException stops termination before super.terminate runs.
			LegacyParameterProxy pp = (LegacyParameterProxy) l_iter.next();
			pp.terminate();
		}
	
		// call terminate on all methods
		for (Iterator<?> l_iter = m_methods.iterator(); l_iter.hasNext(); )
		{
			MethodProxy pp = (MethodProxy) l_iter.next();
			pp.terminate();
		}

		super.terminate();
	}
}
