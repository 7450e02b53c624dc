package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.framework.common.IChannel;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.utils.HubAddress;

/**
 * Implementation of a tree.
 */
final class Tree {
    /** The root. */
    private TreeElement m_root;
    private final IChannelProvider m_commServer;
    private final ISyncCommFactory m_syncCommFactory;
    private final IChannel m_channel;
    private final ChannelInfo m_channelInfo;
    private final ILockManager m_lockManager;

    
    /**
     * Construct new Tree (without elements).
     * @param commServer the communication server
     * @param rootChannel the root channel
     * @param syncCommFactory the syncComm factory
     * @param rootChannelInfo the root channel info
     * @param halfDuplexOn whether a lock manager is created for half duplex communication
     */
    Tree(IChannelProvider commServer, IChannel rootChannel, ISyncCommFactory syncCommFactory, ChannelInfo rootChannelInfo, boolean halfDuplexOn) {
        m_commServer = commServer;
        m_syncCommFactory = syncCommFactory;
        m_channel = rootChannel;
        m_channelInfo = rootChannelInfo;
        // A lock manager is created only for half duplex. Otherwise it is null, and isHalfDuplex()
        // and getLockManager() reflect that.
        m_lockManager = halfDuplexOn ? syncCommFactory.createLockManager() : null;
    }

    /**
     * Returns the root.
     * @return the root
     */
    TreeElement getRoot() {
        return m_root;
    }
    
    /**
     * Sets new root.
     * @param root the root to set
     */
    void setRoot(TreeElement root) {
        m_root = root;
    }

    /**
     * @return the communication server
     */
    IChannelProvider getCommServer() {
        return m_commServer;
    }

    /**
     * @return the syncComm factory
     */
    ISyncCommFactory getSyncCommFactory() {
        return m_syncCommFactory;
    }
    
    IChannel getChannel() {
        return m_channel;

    }
    
    ChannelInfo getChannelInfo() {
        return m_channelInfo;
    }

    /**
     * Resolves the address from the root downward by recursing on the parent address. Returns null
     * if the root is unset or any ancestor element is missing. The recursion relies on getParent()
     * eventually reaching ROOT_ADDRESS.
     */
    TreeElement lookup(HubAddress hubAddress) {
        if (hubAddress.equals(HubAddress.ROOT_ADDRESS)) {
            return getRoot();
        } else {
            TreeElement parentElement = lookup(hubAddress.getParent());
            return parentElement != null ? parentElement.getChild(hubAddress) : null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append(m_channelInfo);
        return ret.toString();
    }

    /**
     * Returns null when the tree is not half duplex.
     */
    ILockManager getLockManager() {
        return m_lockManager;
    }

    boolean isHalfDuplex() {
        return m_lockManager != null ? true : false;
    }
    
}
