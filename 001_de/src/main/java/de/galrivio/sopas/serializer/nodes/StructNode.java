package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Represents a node with substructure, i.e. a struct.
 * 
 */
final class StructNode extends NodeAdapter {
    /**
     * The elements.
     */
    private LinkedHashMap<String, IInternalNode> m_elements = new LinkedHashMap<String, IInternalNode>();


    /**
     * Constructs a new Node with no parent and no name.
     */
    StructNode() {
    }

    
    /**
     * Constructs a new Node.
     * 
     * @param parent Parent of this node.
     * @param name name within the parent DANode.
     */
    StructNode(IInternalNode parent, String name) {
        super(parent, name);
    }

    
    /**
     * {@inheritDoc}
     */
    public boolean isStruct() {
        return true;
    }
    
    /**
     * Sets the children of this name.
     * The list is structure-preserving.
     * 
     * @param children Children to be added.
     */
    void setChildren(IInternalNode[] children) {
    	// This replaces all earlier children rather than adding to them. Two children with the
    	// same name keep only the later one. The LinkedHashMap keeps the given order for
    	// getChildren.
    	m_elements.clear();
    	for (int i = 0; i < children.length; i++) {
            // This is an identity check: each child must already name this node as its parent.
            if (children[i].getParent() != this) {
                throw new IllegalArgumentException("Element's parent must be this Node");
            }
            m_elements.put(children[i].getName(), children[i]);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public List<IDANode> getChildren() {    	
        // A new list is returned, so callers cannot alter m_elements through it.
        return new ArrayList<IDANode>(m_elements.values());
    }


    /**
     * {@inheritDoc}
     */
    public IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException {
       // Each recursion level consumes one segment, so an empty path can never be resolved.
       if (path.length < 1) {
            throw new DAInvalidPathException();
        }

       	IDANode l_child = m_elements.get(path[0]);

        if (l_child == null) {
            throw new DAInvalidPathException("Invalid path: " + Arrays.toString(path));
        }

        if (path.length == 1) {
            return l_child;
        } else {
            // For {"a","b","c"}, "a" is looked up here and {"b","c"} is passed on to that child.
            String[] l_subPath = new String[path.length - 1];
            System.arraycopy(path, 1, l_subPath, 0, l_subPath.length);
            return l_child.getChild(l_subPath);
        }
    }

    public IDANode getChild(String path) throws DAInvalidPathException, DAInvalidTypeException {
		return getChild(resolvePath(path));
	}
    
	/**
	 * Returns a deep copy of this node.
	 * 
	 * @return Deep copy of the node.
	 */
	public Object clone() {
		StructNode l_ret = (StructNode)super.clone();
		
		// LinkedHashMap.clone is shallow, so each value is replaced with a clone re-parented to
		// the copy. Putting an existing key does not change the map's structure, so the iteration
		// stays valid.
		l_ret.m_elements = (LinkedHashMap<String, IInternalNode>)m_elements.clone();
		Iterator<?> it = l_ret.m_elements.keySet().iterator();
		while(it.hasNext()) {
			String l_key = (String)it.next();
			IInternalNode l_newElement = (IInternalNode)l_ret.m_elements.get(l_key).clone();
			l_newElement.setParent(l_ret);
			l_ret.m_elements.put(l_key, l_newElement);
		}

		return l_ret;
	}

}
