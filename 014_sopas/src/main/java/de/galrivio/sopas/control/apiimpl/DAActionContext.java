package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.IDAActionContext;
import de.galrivio.sopas.control.api.icc.IDAMessageCenter;

/**
 * Base implementation for an action context.
 * @see IDAActionContext
 */
public abstract class DAActionContext
	implements IDAActionContext
{

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.IDAActionContext#getMessageCenter()
	 */
	@Override
	public IDAMessageCenter getMessageCenter()
	{
		// All action contexts share the single message center instance.
		return DAInfoBusCenter.getInstance();
	}

}
