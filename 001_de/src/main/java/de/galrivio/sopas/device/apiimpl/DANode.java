package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.device.apiimpl.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract base class for the specialized subclasses.
 *
 */
public abstract class DANode implements IDANode
{
	private static final Logger LOG = Logger.getLogger(DANode.class.getName());
	
	protected static final IDANode[] EMPTY_IDANODE_ARRAY = new IDANode[0];

	private final IDANode m_parent;
	private final String m_name;
	private String[] m_path;


	/**
	 * Constructor
	 * 
	 * @param parent this node's parent or null if this is the root node.
	 * @param name the node's name (or null)
	 */
	protected DANode(final IDANode parent, String name)
	{
		// A null name is treated as empty, so the root and child checks below handle null and ""
		// the same way.
		if(name == null) name = "";
		
		// Rule: a child node must have a non-empty name and a root node an empty one. getPath
		// relies on this, because the root contributes no element and each child contributes
		// exactly one.
		if(parent != null && name.length() == 0)
		{
			LOG.log(Level.SEVERE, "Cannot create ChildNode with empty path.");
			throw new IllegalArgumentException("DANode.ChildNodeWithoutPathError");
		}

		if(parent == null && name.length() > 0)
		{
			LOG.log(Level.SEVERE, "Cannot create RootNode with a non-empty path.");
			throw new IllegalArgumentException("DANode.RootNodeWithPathError");
		}

		m_parent = parent;
		m_name = name;
		m_path = null;
	}
	
	
	/**
	 * Get or create a child node with the passed name.
	 * 
	 * @param name the name of the child - may NOT be null, must be non-empty.
	 * @return the child node
	 * @throws DAInvalidPathException the name cannot be resolved to a child of this node.
	 */
	protected final DANode resolveChild(String name) throws DAInvalidTypeException, DAInvalidPathException
	{
		// A null name fails here with a NullPointerException, while an empty name is rejected with
		// a path error.
		if(name.length() == 0)
		{
			LOG.log(Level.WARNING, "Trying to resolve a child using an empty name.");
			throw new DAInvalidPathException("DANode.EmptyPathError");
		}

		// Check whether the name denotes an existing child
		if(!containsChild(name))
		{
			throw new DAInvalidPathException();
		}

		// Take the child from the cache or create it and add it to the cache
		final DANode l_result;
		if(getChildrenCache().containsKey(name))
		{
			// The cast holds only while the cache contains DANode instances; this method stores
			// nothing else.
			l_result = (DANode)getChildrenCache().get(name);
		}
		else
		{
			l_result = getChildInternal(name);
			// A null child is returned without being cached, so the next lookup calls
			// getChildInternal again.
			if(l_result != null) getChildrenCache().put(name, l_result);
		}
		
		return l_result;
	}
	
	
	/**
	 * Each element of the split path is resolved in turn. Any empty element is rejected by
	 * resolveChild.
	 */
	public final IDANode getChild(String relativePath) throws DAInvalidTypeException, DAInvalidPathException
	{
		// Split the path into its elements first
		final String[] l_pathElements = StringUtil.tokenize(relativePath, '/');

		return getChild(l_pathElements);
	}

	
	/**
	 * An empty array resolves to this node itself. The first element that fails throws, so callers
	 * never receive a partially resolved node.
	 */
	public final IDANode getChild(String[] relativePath) throws DAInvalidTypeException, DAInvalidPathException
	{
		DANode l_node = this;
		// Start with this node and follow the array of relative path elements
		for (int i = 0; i < relativePath.length; i++)
		{
			// Resolve the next path element relatively to the previous'
			l_node = l_node.resolveChild(relativePath[i]);
		}
		
		return l_node;
	}


	public List<IDANode> getChildren() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type does not support children.");
	}


	protected DANode getChildInternal(String name) throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type does not support children.");
	}
	

	/**
	 * Removes cached children whose names containsChild no longer accepts. The keys are copied
	 * first so that removing entries does not disturb the iteration.
	 */
	protected void updateChildrenCache()
	{
		// Update the child cache
		final String[] l_relativePaths = getChildrenCache().keySet().toArray(new String[0]);
		for(int i = 0; i < l_relativePaths.length; i++)
		{
			if(!containsChild(l_relativePaths[i]))
			{
				getChildrenCache().remove(l_relativePaths[i]);
			}
		}
	}
	
	
	/**
	 * Defaults to no children. A subclass that supports children overrides this together with
	 * getChildInternal, getChildren and getChildrenCache.
	 */
	protected boolean containsChild(final String name)
	{
		return false;
	}


	/**
	 * @return the ChildNodeCache to speed up access to child data elements.
	 */
	protected abstract Map<String, IDANode> getChildrenCache();


	public final IDANode getParent()
	{
		return m_parent;
	}


	public final String getName()
	{
		return m_name;
	}


	/**
	 * Built once and then cached. The parent and name are final, so the cached path stays valid.
	 * Example: parent path ["a"] and name "b" give ["a", "b"]; the root gives [].
	 */
	public final String[] getPath()
	{
		if(m_path == null)
		{
			if(getParent() == null)
			{
				// If we are the root node then we cannot have a path
				m_path = new String[0];
			}
			else
			{
				// Create the path by copying the parent's array, enlarging it, and adding this node's name.
				final String[] l_parentPath = getParent().getPath();
				m_path = new String[l_parentPath.length + 1];
				System.arraycopy(l_parentPath, 0, m_path, 0, l_parentPath.length);
				m_path[m_path.length - 1] = m_name;
			}
		}
		
		return m_path;
	}


	/**
	 * The base class answers false to every type query and throws DAInvalidTypeException from
	 * every typed accessor. Subclasses override only the pairs for the type they represent.
	 */
	public boolean isBasicType()
	{
		return false;
	}


	public boolean isStruct()
	{
		return false;
	}


	public boolean isArray()
	{
		return false;
	}


	public int getArrayLength() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not an array.");
	}
	
	
	public void setArrayLength(int length) throws DAInvalidValueException, DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not an array.");
	}

	
	public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not an array.");
	}

	
	public Object getValue() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type does not support values.");
	}


	public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException
	{
		throw new DAInvalidTypeException("This type does not support values.");
	}
	
	
	public abstract Object clone() throws CloneNotSupportedException;


	public boolean isBoolean()
	{
		return false;
	}


	public boolean getBoolean() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not a boolean.");
	}


	public void setBoolean(boolean value) throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not a boolean.");
	}


	public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not a boolean.");
	}


	public boolean isNumber()
	{
		return false;
	}


	public Number getNumber() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not a number.");
	}


	public void setNumber(Number value) throws DAInvalidTypeException, DAInvalidValueException
	{
		throw new DAInvalidTypeException("This type is not a number.");
	}


	public IDANumberAttributes  getNumberAttributes() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not a number.");
	}


	public boolean isString()
	{
		return false;
	}


	public String getString() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not a string.");
	}


	public byte[] getStringAsBytes() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not a string.");
	}


	public void setString(String value) throws DAInvalidTypeException, DAInvalidValueException
	{
		throw new DAInvalidTypeException("This type is not a string.");
	}


	public IDAStringAttributes  getStringAttributes() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not a string.");
	}


	public boolean isChoice()
	{
		return false;
	}


	public IDAChoice getChoice() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not an enum.");
	}


	public void setChoice(IDAChoice value) throws DAInvalidTypeException, DAInvalidValueException
	{
		throw new DAInvalidTypeException("This type is not an enum.");
	}


	public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException
	{
		throw new DAInvalidTypeException("This type is not an enum.");
	}


}
