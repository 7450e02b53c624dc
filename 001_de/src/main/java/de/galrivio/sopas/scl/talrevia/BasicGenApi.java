/*
 * Wraps a GenApi NodeMap behind IGenApi, giving typed read and write access to device nodes by
 * name. Every typed get and set first looks up the node, then checks that it exists and that its
 * principal interface type matches the accessor. Writes also need access mode RW or WO. A failed
 * check is logged at SEVERE and thrown as InvalidNodeAccess. String writes are cut to the node's
 * maximum length, and callbacks are adapted to the library's node callback type.
 */
package de.galrivio.sopas.scl.talrevia;

import java.util.logging.Logger;

import org.talrevia.genapi.EAccessMode;
import org.talrevia.genapi.EInterfaceType;
import org.talrevia.genapi.IBase;
import org.talrevia.genapi.IEnumeration;
import org.talrevia.genapi.INode;
import org.talrevia.genapi.IString;
import org.talrevia.genapi.NodeMap;

public class BasicGenApi implements IGenApi
{
    private static final Logger LOG = Logger.getLogger(BasicGenApi.class.getName());


    /**
     * The native GenApi libraries load once, when the class initialises and before any NodeMap
     * method can reach native code. An exception here makes class initialisation itself fail.
     */
    static
    {
        // load the native GenApi libraries
        TalreviaNativeLibLoader.loadGenApiLibs();
    }


    private final NodeMap m_nodeMap;


    BasicGenApi(NodeMap nodeMap)
    {
        m_nodeMap = nodeMap;
    }


    @Override
    public void executeCommand(String key)
    {
        // Unlike the typed accessors, no existence, type or access check runs before the command
        // executes.
        m_nodeMap.getCommandNode(key).execute();
    }

    @Override
    public boolean getBooleanValue(String key)
    {
        assertOnRead(key, EInterfaceType.EIBoolean);
        return m_nodeMap.getBooleanNode(key).getValue();
    }

    @Override
    public double getDoubleValue(String key)
    {
        assertOnRead(key, EInterfaceType.EIFloat);
        return m_nodeMap.getFloatNode(key).getValue();
    }

    @Override
    public String getEnumLabel(String key)
    {
        assertOnRead(key, EInterfaceType.EIEnumeration);
        IEnumeration l_enumeration = m_nodeMap.getEnumerationNode(key);
        // Returns the symbolic name of the current entry, which is the same form setEnumLabel
        // accepts.
        return l_enumeration.getCurrentEntry().getSymbolic();
    }

    @Override
    public long getIntegerValue(String key)
    {
        assertOnRead(key, EInterfaceType.EIInteger);
        return m_nodeMap.getIntegerNode(key).getValue();
    }

    @Override
    public String getStringValue(String key)
    {
        assertOnRead(key, EInterfaceType.EIString);
        return m_nodeMap.getStringNode(key).getValue();
    }

    @Override
    public EInterfaceType getValueType(String key)
    {
        // Only the null-key check runs here; there is no existence check as in the typed
        // accessors.
        return getNode(key).getPrincipalInterfaceType();
    }

    @Override
    public void setBooleanValue(String key, boolean value)
    {
        assertOnWrite(key, value, EInterfaceType.EIBoolean);
        m_nodeMap.getBooleanNode(key).setValue(value);
    }

    @Override
    public void setDoubleValue(String key, double value)
    {
        assertOnWrite(key, value, EInterfaceType.EIFloat);
        m_nodeMap.getFloatNode(key).setValue(value);
    }

    @Override
    public void setEnumLabel(String key, String value)
    {
        assertOnWrite(key, value, EInterfaceType.EIEnumeration);
        m_nodeMap.getEnumerationNode(key).fromString(value);
    }

    @Override
    public void setIntegerValue(String key, long value)
    {
        assertOnWrite(key, value, EInterfaceType.EIInteger);
        m_nodeMap.getIntegerNode(key).setValue(value);
    }

    @Override
    public void setStringValue(String key, String value)
    {
        assertOnWrite(key, value, EInterfaceType.EIString);
        IString l_node = m_nodeMap.getStringNode(key);
        // Truncation happens after the write checks pass, so a value that is too long is shortened
        // silently rather than rejected.
        value = truncateIfNeeded(value, l_node);
        l_node.setValue(value);
    }

    @Override
    public boolean valueExists(String key)
    {
        // A null key does not return false; getNode throws InvalidNodeAccess first.
        if (null != getNode(key))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private INode getNode(String key)
    {
        throwIf(null == key, "Trying to access GenAPI node with null key");
        return m_nodeMap.getNode(key);
    }

    private INode assertExistanceAndType(String key, EInterfaceType expectedType)
    {
        INode n = getNode(key);
        throwIf(null == n, "Trying to access non-existing GenAPI node '" + key + "'");
        EInterfaceType l_actualType = n.getPrincipalInterfaceType();
        throwIf(l_actualType != expectedType, "Type missmatch for node '"+key+"'. Expecting "+expectedType+" but is "+l_actualType+".");
        return n;
    }

    private void assertOnRead(String key, EInterfaceType type)
    {
        assertExistanceAndType(key, type);
        LOG.finer("Get TalreVia "+type+" variable '"+key+"'");
    }

    private void assertOnWrite(String key, Object value, EInterfaceType type)
    {
        INode n = assertExistanceAndType(key, type);
        // Existence and type are checked before access mode, so a missing node is reported as such
        // rather than as write protected.
        throwIf(isWriteProtected(n), "Unable to set write protected variable '"+key+"'");
        LOG.finer("Set TalreVia "+type+" variable '"+key+"' to <"+value+">");
    }

    /**
     * Only RW and WO count as writable; every other mode, RO for example, is treated as protected.
     */
    private boolean isWriteProtected(IBase node)
    {
        EAccessMode am = node.getAccessMode();
        if (!(am.equals(EAccessMode.RW) || am.equals(EAccessMode.WO)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void throwIf(boolean condition, String message)
    {
        if (condition)
        {
            // Logging before the throw records the failure even if a caller catches the exception.
            LOG.severe(message);
            throw new InvalidNodeAccess(message);
        }
    }

    private String truncateIfNeeded(String value, IString node)
    {
        long l_maxLength = node.getMaxLength();
        int l_length = value.length();
        // Example: with a maximum length of 8, "ABCDEFGHIJ" (length 10) is stored as "ABCDEFGH".
        if (l_length > l_maxLength)
        {
            String l_name = node.getNode().getName();
            LOG.fine("Truncating variable '"+l_name+"' from length "+l_length+" to "+l_maxLength);
            value = value.substring(0, (int)l_maxLength);
        }
        return value;
    }

    @Override
    public void registerCallback(String key, IGenApi.ICallback callback)
    {
        // The adapter drops the INode argument, so the registered callback only learns that the
        // node fired, not which node it was.
        INode.INodeCallback l_wrappedCallback = new INode.INodeCallback() {
            @Override
            public void call(INode node) {
                callback.call();
            }};
        getNode(key).registerCallback(l_wrappedCallback);
    }

    @Override
    public boolean isWritable(String key)
    {
        // The inverse of isWriteProtected; no existence or type check is made first.
        return !isWriteProtected(getNode(key));
    }



} // class
