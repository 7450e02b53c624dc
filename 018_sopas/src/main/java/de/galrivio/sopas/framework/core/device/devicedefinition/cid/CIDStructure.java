package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.ICIDBlock;
import de.galrivio.sopas.framework.common.util.NumberCache;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.QualifiedHash;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICallable;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.IEventable;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ITransferable;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.UnitSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CIDStructure represents the hierarchical structure of a CID. It provides
 * easy access to the whole content of the CID structure, as well as interfaces
 * for almost every aspect of IFWE and core to advance inside that structure.
 * 
 * <br>
 * <br>
 * 
 * When accessing CIDEntities by providing a full qualified name make sure you
 * provide a fully qualified name, i.e.
 * - group.parameter or
 * - block.group.parameter
 * 
 * <br>
 * <br>
 * 
 * getElementByVarIndex will only return CIDEntities, that have both a valid
 * VariableIndex and Name. getElementByEventIndex will only return CIDEntities,
 * that have both a valid EventIndex and Name. getElementByMethodIndex will only
 * return ICallable,
 * that have both a valid MethodIndex and Name.
 * 
 */
public class CIDStructure
{
	private final static Logger LOG = Logger.getLogger(CIDStructure.class.getName());
	
	private final String m_name;

	private final int m_subIndex;

	/**
	 * Created lazily by getRoot. Setting it to null in terminate makes the next getRoot create a
	 * fresh unpublished entity.
	 */
	private CIDEntity m_root;

	/**
	 * These lists and maps stay null until initialize has run.
	 */
	protected ArrayList<ICIDElement> m_blocks;

	protected ArrayList<ICIDElement> m_groups;

	protected ArrayList<ICIDElement> m_parameters;

	protected ArrayList<ICIDElement> m_methods;

	protected ArrayList<ICIDElement> m_events;

	protected ArrayList<ICIDElement> m_units;

	/**
	 * Keys are compared by value, and an unmapped index yields null.
	 */
	protected HashMap<Integer, ICIDElement> m_elementByVarIndex;

	protected HashMap<Integer, ICIDElement> m_elementByMethodIndex;

	protected HashMap<Integer, ICIDElement> m_elementByEventIndex;

	protected QualifiedHash m_blockByQName;

	protected QualifiedHash m_groupByQName;

	protected QualifiedHash m_parameterByQName;

	protected QualifiedHash m_eventByQName;

	protected QualifiedHash m_methodByQName;

	protected QualifiedHash m_unitByQName;

	/**
	 * Constructing a CID structure needs its name and subindex.
	 * 
	 * @param name	Name of the CID structure.
	 * @param subIndex	SubIndex of the CID structure.
	 */
	public CIDStructure(String name, int subIndex)
	{
		m_name = name;
		m_subIndex = subIndex;
	}

	/**
	 * Called to initialize the structure. Will create an unpublished
	 * CIDEntity as Root element.
	 * 
	 * @throws ApplicationException If a name or index of an element is not
	 *             unique.
	 */
	public void initialize(IDeviceDefinition device)
	{
		// The root must be initialized with the subindex before initStructures reads its elements.
		getRoot().initialize(getSubIndex());
		initStructures(device);
	}

	/**
	 * Called to terminate the structure.
	 */
	public void terminate()
	{
		// Terminate may be called before initialize or twice; the null check covers both.
		if(m_root != null)
		{
			m_root.terminate();
		}
		m_root = null;
	}

	/**
	 * Logs the message and throws if the given previous mapping is not
	 * <code>null</code>, i.e. the key was already taken.
	 */
	protected void checkForNull(Object o, String msg, String arg)
	{
		// Map put returns the previous mapping for the key, so a non-null value here means the
		// name or index is a duplicate. The message is logged before the ApplicationException is
		// thrown, which aborts initialization.
		if(o != null)
		{
			LOG.log(Level.SEVERE, msg, arg);

			throw new ApplicationException();
		}
	}

	/**
	 * Rebuilds every list and map from scratch, so a second initialize discards all earlier
	 * mappings. The lists keep the order returned by getAllElements.
	 */
	@SuppressWarnings("unchecked")
	private void initStructures(IDeviceDefinition device)
			throws ApplicationException
	{
		// initialize list of blocks, groups, parameters, events, units
		m_blocks = new ArrayList<ICIDElement>();
		m_groups = new ArrayList<ICIDElement>();
		m_parameters = new ArrayList<ICIDElement>();
		m_methods = new ArrayList<ICIDElement>();
		m_events = new ArrayList<ICIDElement>();
		m_units = new ArrayList<ICIDElement>();

		// initialize maps
		m_elementByVarIndex = new HashMap<Integer, ICIDElement>();
		m_elementByEventIndex = new HashMap<Integer, ICIDElement>();
		m_elementByMethodIndex = new HashMap<Integer, ICIDElement>();

		// initialize map of full qualified names
		m_blockByQName = new QualifiedHash();
		m_groupByQName = new QualifiedHash();
		m_parameterByQName = new QualifiedHash();
		m_eventByQName = new QualifiedHash();
		m_methodByQName = new QualifiedHash();
		m_unitByQName = new QualifiedHash();

		// populate lists and maps
		ArrayList l_allElements = getRoot().getAllElements();
		Iterator l_elementIterator = l_allElements.iterator();

		while(l_elementIterator.hasNext())
		{
			ICIDElement l_element = (ICIDElement)l_elementIterator.next();

			// The branches are tried in this order and only the first match maps an element. An
			// element that implements several of these types is mapped only as the earliest one,
			// and an element matching none is skipped.
			if(l_element instanceof IParameter)
			{
				mapParameter((IParameter)l_element);

				// The virtual parameter is mapped first and only then resolved against the device
				// definition passed to initialize.
				if(l_element instanceof VirtualParameter)
				{
					((VirtualParameter)l_element).resolveParameters(device);
				}
			}
			else if(l_element instanceof DeviceEvent)
			{
				mapEvent((DeviceEvent)l_element);
			}
			else if(l_element instanceof DeviceMethod)
			{
				mapMethod((DeviceMethod)l_element);
			}
			else if(l_element instanceof CIDEntity)
			{
				mapCIDElement((CIDEntity)l_element);
			}
			else if(l_element instanceof UnitSelector)
			{
				mapUnitSelector((UnitSelector)l_element);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void mapUnitSelector(UnitSelector unitSelector)
	{
		m_units.add(unitSelector);

		// A duplicate unit name aborts initialization with an ApplicationException.
		Object rc = m_unitByQName.put(unitSelector.getFullName(),
				unitSelector);
		checkForNull(rc, "The name of unit ''{0}'' is not unique.",
				unitSelector.getFullName());
	}

	@SuppressWarnings("unchecked")
	protected void mapCIDElement(CIDEntity cidElement)
	{
		// An index of -1 or below means "none"; 0 is a valid index.
		if(cidElement.getEventIndex() > -1)
		{
			// Events, parameters and entities share one event-index map, so an event index must be
			// unique across all three kinds.
			Object rc = m_elementByEventIndex
					.put(NumberCache.getInstance().getInteger(
							cidElement.getEventIndex()), cidElement);

			checkForNull(rc, "The EventIndex for {0} is not unique.", cidElement.getFullName());
		}

		if(cidElement.getVarIndex() > -1)
		{
			// NumberCache and new Integer keys are interchangeable here because Integer keys
			// compare by value.
			Object rc = m_elementByVarIndex
					.put(new Integer(cidElement.getVarIndex()), cidElement);

			checkForNull(rc, "The VariableIndex for {0} is not unique.", cidElement.getFullName());
		}

		// Classification uses the dot-separated parts of the full name, each made of word
		// characters. For example, "a.b" is a block and "a.b.c" is a group. "a", "a.b.c.d" or
		// "a-x.b" land in neither list, though their indices above are still mapped.
		String l_fullName = cidElement.getFullName();

		// two-part names are blocks, three-part names are groups
		if(l_fullName.matches("\\w+\\.\\w+"))
		{
			m_blocks.add(cidElement);
			m_blockByQName.put(l_fullName, cidElement);
		}
		else if(l_fullName.matches("\\w+\\.\\w+\\.\\w+"))
		{
			m_groups.add(cidElement);
			m_groupByQName.put(l_fullName, cidElement);
		}
	}

	@SuppressWarnings("unchecked")
	protected void mapMethod(IMethod method)
	{
		m_methods.add(method);

		Object rc = m_methodByQName.put(method.getFullName(), method);
		checkForNull(rc, "The name of method ''{0}'' is not unique.",
				method.getFullName());

		// A method without an identifier is reachable by name only, never by method index.
		if(method.getMethodIdentifier() != null)
		{
			rc = m_elementByMethodIndex.put(new Integer(method
					.getMethodIdentifier().getIndex()), method);

			checkForNull(rc, "The MethodIndex for {0} is not unique.",
					method.getFullName());
		}
	}

	@SuppressWarnings("unchecked")
	protected void mapEvent(IEvent event)
	{
		m_events.add(event);

		Object rc = m_eventByQName.put(event.getFullName(), event);

		checkForNull(rc, "The name of event ''{0}'' is not unique.",
				event.getFullName());

		if(event.getEventIndex() > -1)
		{
			rc = m_elementByEventIndex.put(new Integer(event.getEventIndex()),
					event);

			checkForNull(rc, "The EventIndex for {0} is not unique.",
					event.getFullName());
		}
	}

	@SuppressWarnings("unchecked")
	protected void mapParameter(IParameter parameter)
	{
		m_parameters.add(parameter);

		Object rc = m_parameterByQName.put(parameter.getFullName(), parameter);
		checkForNull(rc, "The name of parameter ''{0}'' is not unique.",
				parameter.getFullName());

		// This uses the same event-index map as events and entities.
		if(parameter.getEventIndex() > -1)
		{
			rc = m_elementByEventIndex
					.put(new Integer(parameter.getEventIndex()), parameter);

			checkForNull(rc, "The EventIndex for {0} is not unique.",
					parameter.getFullName());
		}

		if(parameter.getVarIndex() > -1)
		{
			rc = m_elementByVarIndex.put(
					NumberCache.getInstance().getInteger(
							parameter.getVarIndex()), parameter);

			checkForNull(rc, "The VariableIndex for {0} is not unique.",
					parameter.getFullName());
		}
	}

	/**
	 * Returns the name of this CIDStructure.
	 * 
	 * @return Name of this CIDStructure.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns the subindex of this CIDStructure.
	 * 
	 * @return SubIndex of this CIDStructure.
	 */
	public int getSubIndex()
	{
		return m_subIndex;
	}

	/**
	 * Returns the root of this CIDStructure.
	 * 
	 * @return Root of this CIDStructure.
	 */
	public CIDEntity getRoot()
	{
		// The root is created on first access, under the name of this structure.
		if(m_root == null)
		{
			m_root = CIDEntity.createUnpublishedEntity(getName());
		}

		return m_root;
	}

	/**
	 * Returns all block of this CIDStructure.
	 * 
	 * @return All block of this CIDStructure.
	 */
	public List<ICIDBlock> getBlocks()
	{
		// Each call returns a new list, and entries of m_blocks that do not implement ICIDBlock
		// are left out.
		List<ICIDBlock> l_blocks = new ArrayList<ICIDBlock>();

		Iterator<ICIDElement> l_blockIterator = m_blocks.iterator();
		while(l_blockIterator.hasNext())
		{
			ICIDElement l_element = l_blockIterator.next();

			if(l_element instanceof ICIDBlock)
			{
				l_blocks.add((ICIDBlock)l_element);
			}
		}

		return l_blocks;
	}

	/**
	 * Returns all groups of this CIDStructure.
	 * 
	 * @return All group of this CIDStructure.
	 */
	public List<ICIDElement> getGroups()
	{
		// A copy, so callers can change the returned list without affecting this structure.
		return new ArrayList<ICIDElement>(m_groups);
	}

	/**
	 * Returns all parameters of this CIDStructure.
	 * 
	 * @return All parameters of this CIDStructure.
	 */
	public List<IParameter> getParameters()
	{
		List<IParameter> l_parameters = new ArrayList<IParameter>();

		Iterator<ICIDElement> l_parameterIterator = m_parameters.iterator();
		while(l_parameterIterator.hasNext())
		{
			ICIDElement l_element = l_parameterIterator.next();

			if(l_element instanceof IParameter)
			{
				l_parameters.add((IParameter)l_element);
			}
		}

		return l_parameters;
	}

	/**
	 * Returns all methods of this CIDStructure.
	 * 
	 * @return All methods of this CIDStructure.
	 */
	public List<ICallable> getMethods()
	{
		List<ICallable> l_methods = new ArrayList<ICallable>();

		Iterator<ICIDElement> l_methodIterator = m_methods.iterator();
		while(l_methodIterator.hasNext())
		{
			ICIDElement l_element = l_methodIterator.next();

			if(l_element instanceof ICallable)
			{
				l_methods.add((ICallable)l_element);
			}
		}

		return l_methods;
	}

	/**
	 * Returns all events of this CIDStructure.
	 * 
	 * @return All events of this CIDStructure.
	 */
	public List<IEvent> getEvents()
	{
		List<IEvent> l_events = new ArrayList<IEvent>();

		Iterator<ICIDElement> l_eventIterator = m_events.iterator();
		while(l_eventIterator.hasNext())
		{
			ICIDElement l_element = l_eventIterator.next();

			if(l_element instanceof IEvent)
			{
				l_events.add((IEvent)l_element);
			}
		}

		return l_events;
	}

	/**
	 * Returns all units of this CIDStructure.
	 * 
	 * @return All units of this CIDStructure.
	 */
	public List<ICIDElement> getUnits()
	{
		return new ArrayList<ICIDElement>(m_units);
	}

	/**
	 * Returns the block with given name.
	 * 
	 * @param name A name.
	 * @return The block with given name, or <code>null</code> if the name is ambiguous.
	 */
	public CIDEntity getBlockByName(String name)
	{
		try
		{
			return (CIDEntity)m_blockByQName.get(name);
		}catch(QualifiedHash.InsufficientQualificationException e)
		{
			LOG.log(Level.SEVERE, "Ambiguous block name ''{0}'' for CID ''{1}''.", new Object[] {name,getName()});
			return null;
		}
	}

	/**
	 * Returns the group with given name.
	 * 
	 * @param name A name.
	 * @return The group with given name, or <code>null</code> if the name is ambiguous.
	 */
	public CIDEntity getGroupByName(String name)
	{
		try
		{
			return (CIDEntity)m_groupByQName.get(name);
		}catch(QualifiedHash.InsufficientQualificationException e)
		{
			LOG.log(Level.SEVERE, "Ambiguous group name ''{0}'' for CID ''{1}''.", new Object[] {name,getName()});
			return null;
		}
	}

	/**
	 * Returns the parameter with given name.
	 * 
	 * @param name A name.
	 * @return The parameter with given name, or <code>null</code> if the name is ambiguous.
	 */
	public IParameter getParameterByName(String name)
	{
		try
		{
			return (IParameter)m_parameterByQName.get(name);
		}catch(QualifiedHash.InsufficientQualificationException e)
		{
			LOG.log(Level.SEVERE, "Ambiguous parameter name ''{0}'' for CID ''{1}''.", new Object[] {name,getName()});
			return null;
		}
	}

	/**
	 * Returns the method with given name.
	 * 
	 * @param name A name.
	 * @return The method with given name, or <code>null</code> if the name is ambiguous.
	 */
	public IMethod getMethodByName(String name)
	{
		try
		{
			return (IMethod)m_methodByQName.get(name);
		}catch(QualifiedHash.InsufficientQualificationException e)
		{
			LOG.log(Level.SEVERE, "Ambiguous method name ''{0}'' for CID ''{1}''.", new Object[] {name,getName()});
			return null;
		}
	}

	/**
	 * Returns the event with given name.
	 * 
	 * @param name A name.
	 * @return The event with given name, or <code>null</code> if the name is ambiguous.
	 */
	public IEvent getEventByName(String name)
	{
		try
		{
			return (IEvent)m_eventByQName.get(name);
		}catch(QualifiedHash.InsufficientQualificationException e)
		{
			LOG.log(Level.SEVERE, "Ambiguous event name ''{0}'' for CID ''{1}''.", new Object[] {name,getName()});
			return null;
		}
	}

	/**
	 * Returns the unit with given name.
	 * 
	 * @param name A name.
	 * @return The unit with given name, or <code>null</code> if the name is ambiguous.
	 */
	public UnitSelector getUnitByName(String name)
	{
		try
		{
			return (UnitSelector)m_unitByQName.get(name);
		}catch(QualifiedHash.InsufficientQualificationException e)
		{
			LOG.log(Level.SEVERE, "Ambiguous unit name ''{0}'' for CID ''{1}''.", new Object[] {name,getName()});
			return null;
		}
	}

	/**
	 * Returns a CIDEntity by given VariableIndex.
	 * 
	 * @param index A VariableIndex.
	 * @return The CIDEntity with given VariableIndex.
	 */
	public ITransferable getElementByVarIndex(int index)
	{
		// Every element stored under a variable index is expected to implement ITransferable for
		// this cast.
		return (ITransferable)m_elementByVarIndex.get(new Integer(index));
	}

	/**
	 * Returns a CIDEntity by given EventIndex.
	 * 
	 * @param index A EventIndex.
	 * @return The CIDEntity with given EventIndex.
	 */
	public IEventable getElementByEventIndex(int index)
	{
		return (IEventable)m_elementByEventIndex.get(new Integer(index));
	}

	/**
	 * Returns a callable element by given MethodIndex.
	 * 
	 * @param index A MethodIndex.
	 * @return The element with given MethodIndex.
	 */
	public ICallable getElementByMethodIndex(int index)
	{
		return (ICallable)m_elementByMethodIndex.get(new Integer(index));
	}

	/**
	 * Called to get a list of published transferable elements.
	 */
	public List<?> getPublishedTransferables(List<?> transferables)
	{
		// By default the list is passed through unchanged; subclasses may narrow it.
		return transferables;
	}

	/**
	 * Called to get a list of IFWE specific parameters.
	 */
	public List<IParameter> getExtraParameters()
	{
		// A new empty list on every call.
		return new ArrayList<IParameter>(0);
	}

	/**
	 * The default implementation always returns <code>null</code>.
	 */
	public IParameter getExtraParameter(String name)
	{
		return null;
	}

	/**
	 * Called when the values of a list of parameters have been received and
	 * this value needs to be committed.
	 */
	public void commitUploadedValues(List<?> paramList)
	{
		// Every entry must be an IParameter, and an empty list commits nothing. An exception from
		// commitData stops the loop, so later entries stay uncommitted.
		Iterator<?> l_paramIterator = paramList.iterator();
		while(l_paramIterator.hasNext())
		{
			IParameter p = (IParameter)l_paramIterator.next();
			p.commitData();
		}
	}
}
