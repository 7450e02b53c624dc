package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.utils.HubAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * An element of a tree.
 */
final class TreeElement implements Comparable<TreeElement> {
    /** Reference on tree. */
    private final Tree m_tree;
    
    
    /** Parent of this element in the tree. */
    private final TreeElement m_parent;
    /** Children of the element in the tree. */
    private final Set<TreeElement> m_children;
    /** Address to identify a device in the tree. */
    private final HubAddress m_hubAddress;
    /** The connection. */
    private Connection m_connection;

    /**
     * Construct new TreeElement (root, without Connection)
     * @param tree the tree
     */
    TreeElement(Tree tree) {
        // The root element has no parent and always uses ROOT_ADDRESS.
        this(tree, null, HubAddress.ROOT_ADDRESS);
    }
    
    /**
     * Construct new TreeElement without Connection.
     * @param tree the tree
     * @param parent the parent of the element (or null for root element)
     * @param hubAddress the hub address for identification of conn
     */
    TreeElement(Tree tree, TreeElement parent, HubAddress hubAddress) {
        m_tree = tree;
        m_parent = parent;
        // The TreeSet orders children through compareTo, so its membership is decided by hub
        // address alone. Adding a child whose address is already present leaves the existing child
        // in place.
        m_children = new TreeSet<TreeElement>();
        m_hubAddress = hubAddress;
        m_connection = null;
    }

    /**
     * @see java.lang.Comparable#compareTo(Object)
     */
    public int compareTo(TreeElement other) {
        // Ordering uses only the hub address, so removeChild removes whichever child has an equal
        // address.
        return getHubAddress().compareTo(other.getHubAddress()); 
    }
    
    /**
     * Returns connection.
     * @return the connection
     */
    Connection getConnection() {
        return m_connection;
    }
    
    /**
     * Sets new connection.
     * @param connection the connection to set
     */
    void setConnection(Connection connection) {
        m_connection = connection;
    }

    /**
     * Returns parent.
     * @return the parent
     */
    TreeElement getParent() {
        return m_parent;
    }
    
    /**
     * Adds new child.
     * @param child the child to add
     */
    void addChild(TreeElement child) {
        m_children.add(child);
            
    }

    /**
     * Gets from known children the one associated to given hub address.
     * @param hubAddress the hub address
     * @return the child (or null if not found)
     */
    TreeElement getChild(HubAddress hubAddress) {
        // Scans the children linearly with equals() instead of a set lookup.
        Iterator<TreeElement> it = m_children.iterator();
        while (it.hasNext()) {
            TreeElement child = it.next();
            if (child.getHubAddress().equals(hubAddress)) {
                return child;
            }
        }
        return null;
    }
    
    /**
     * Returns the children.
     * @return the children
     */
    Collection<TreeElement> getChildren() {
        // This is the live set, not a copy, so changes made through it change this element's
        // children.
        return m_children;
    }
    
    /**
     * Removes child from this element.
     * @param child the child to remove
     */
    void removeChild(TreeElement child) {
        m_children.remove(child);
    }
    
    /**
     * Returns hub address.
     * @return the hubAddress
     */
    HubAddress getHubAddress() {
        return m_hubAddress;
    }
 
    /**
     * Returns tree.
     * @return the tree
     */
    Tree getTree() {
        return m_tree;
    }

    /**
     * Sets for this element state and states of all elements in its branch.
     * @param newState the new state
     */
    void setState(int newState) {
        // The state is applied depth-first to the whole branch. Elements without a connection are
        // skipped, but their children are still visited.
        Connection conn = getConnection();
        if (conn != null) {
            conn.setState(newState);
        }
        Iterator<TreeElement> it = getChildren().iterator();
        while (it.hasNext()) {
            it.next().setState(newState);
        }
    }
    
    /**
     * Affects only this element's own connection; children are not visited. An element without a
     * connection does nothing.
     */
    void interruptWaitingThreads() {
        Connection connection = getConnection();
        if(connection != null) {
            connection.getLockManager().interruptWaitingThreads();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return m_connection + " / " + m_hubAddress;
    }
}
