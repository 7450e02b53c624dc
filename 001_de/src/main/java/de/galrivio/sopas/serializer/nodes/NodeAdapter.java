/*
 * Provides the shared base for nodes in a tree of device values. Every typed accessor defaults to
 * throwing DAInvalidTypeException and every type test defaults to false, so a subclass overrides
 * only the kind it represents. A node is either a root, built with no parent or name, which owns
 * its listener support, or a child, whose path and listener support are looked up through the
 * parent chain. toString, equals and hashCode build on the type tests, using getValue for basic
 * types and getChildren for arrays and structs. Static helpers check a value against an expected
 * class, with range checks for integral targets, and split a path on slashes.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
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

import java.math.BigInteger;
import java.util.List;

/**
 * equals and hashCode call getValue only when isBasicType is true, and getChildren only when
 * isArray or isStruct is true. A subclass that returns true from a test must therefore also
 * override the matching accessor; otherwise the default throws DAInvalidTypeException, which those
 * methods rethrow as IllegalStateException.
 */
abstract class NodeAdapter implements IInternalNode {
    
    //
    // Static
    
    private static final String[] EMPTY_PATH = new String[0];
    /**
     * Passed to String.split in resolvePath as a regular expression. A slash has no special
     * meaning in regex syntax, so it splits on the literal character.
     */
    private static final String SEPARATOR = Character.toString('/');
    
    //
    // Members
    
    private IInternalNode m_parent;
    /**
     * Set by the root constructor or copied by setParent. The child constructor leaves it null,
     * and getListenerSupport reads the parent instead whenever a parent is set.
     */
    private NodeListenerSupport m_listenerSupport;
    private final String m_name;

    /**
     * Child form: parent and name must both be non-null, otherwise IllegalArgumentException is
     * thrown with no message. No listener support is stored, because getListenerSupport asks the
     * parent.
     */
    NodeAdapter(IInternalNode parent, String name) {
        if (parent != null && name != null) {
            this.m_parent = parent;
            this.m_name = name;
            this.m_listenerSupport = null;
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Root form: getPath yields an empty array and getName returns null. The root owns the
     * NodeListenerSupport that its descendants reach through getListenerSupport.
     */
    NodeAdapter() {
        this.m_parent = null;
        this.m_name = null;
        m_listenerSupport = new NodeListenerSupport();
    }
    
    //
    // Defaults for schema and instance

    public String getName() {
        return this.m_name;
    }

    /**
     * Builds the path recursively from the root down, without the root's name. For root → "a" →
     * "b", the parent of "b" returns ["a"], which is copied into a new array of length 2 with "b"
     * appended, giving ["a", "b"]. Every level allocates a fresh array; only a root hands out the
     * shared static empty array.
     */
    public String[] getPath() {
        if (this.m_parent == null) {
            return EMPTY_PATH;
        } else {
            String[] l_parentPath = this.m_parent.getPath();
            String[] l_ret = new String[l_parentPath.length + 1];
            System.arraycopy(l_parentPath, 0, l_ret, 0, l_parentPath.length);
            l_ret[l_parentPath.length] = this.m_name;
            return l_ret;
        }
    }

    public IDANode getParent() {
        return this.m_parent;
    }
    
    /**
     * Child lookups throw DAInvalidTypeException unless a subclass overrides them; the path
     * argument is not read here.
     */
    public IDANode getChild(String path) throws DAInvalidPathException,
            DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    public IDANode getChild(String[] path) throws DAInvalidPathException,
            DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    public List<IDANode> getChildren() throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    /**
     * Defaults to false. NumberNode returns true, which makes equals, hashCode and toString use
     * getValue.
     */
    @SuppressWarnings("unused")
    public boolean isBasicType() {
        return false;
    }
    
    @SuppressWarnings("unused")
    public Object getValue() throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public void setValue(Object value) throws DAInvalidTypeException,
            DAInvalidValueException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public boolean isBoolean() {
        return false;
    }
    
    @SuppressWarnings("unused")
    public boolean getBoolean() throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public void setBoolean(boolean value) throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public IDABooleanAttributes getBooleanAttributes()
            throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public boolean isNumber() {
        return false;
    }
    
    @SuppressWarnings("unused")
    public Number getNumber() throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public void setNumber(Number number) throws DAInvalidTypeException,
            DAInvalidValueException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public IDANumberAttributes getNumberAttributes()
            throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public boolean isString() {
        return false;
    }
    
    @SuppressWarnings("unused")
    public String getString() throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public byte[] getStringAsBytes() throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }

    @SuppressWarnings("unused")
    public void setString(String value) throws DAInvalidTypeException,
            DAInvalidValueException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public IDAStringAttributes getStringAttributes()
            throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public boolean isChoice() {
        return false;
    }
    
    @SuppressWarnings("unused")
    public IDAChoice getChoice() throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public void setChoice(IDAChoice choice) throws DAInvalidTypeException,
            DAInvalidValueException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public IDAChoiceAttributes getChoiceAttributes()
            throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public boolean isArray() {
        return false;
    }
    
    @SuppressWarnings("unused")
    public void setArrayLength(int length) throws DAInvalidValueException,
            DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public int getArrayLength() throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public IDAArrayAttributes getArrayAttributes()
            throws DAInvalidTypeException {
        throw new DAInvalidTypeException();
    }
    
    @SuppressWarnings("unused")
    public boolean isStruct() {
        return false;
    }
    
    /**
     * isString is tested before isBasicType, so a string node prints its text in double quotes
     * even if it is also a basic type. Other basic types print their value's toString. Arrays and
     * structs print their children list, which calls each child's toString in turn. The method is
     * final, so subclasses shape the output only through the type tests and accessors. Any
     * DAException is rethrown as IllegalStateException.
     */
    @Override
    public final String toString() {
        try {
            if (isString()) {
                return new StringBuilder().append("\"").append(getString())
                        .append("\"").toString();
            } else {
                if (isBasicType()) {
                    return getValue().toString();
                } else {
                    if (isArray() || isStruct()) {
                        return getChildren().toString();
                    } else {
                        // should not get here
                        return super.toString();
                    }
                }
            }
        } catch (DAException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Compares content only: name, parent and path are ignored, and any IDANode implementation can
     * match. Basic types compare their getValue results with equals, so a node holding Integer 5
     * and one holding Long 5 differ. Arrays match only arrays and structs only structs, by
     * comparing their children lists.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else {
            if (obj != null && obj instanceof IDANode) {
                try {
                    IDANode l_objNode = (IDANode) obj;
                    
                    if (isBasicType() && l_objNode.isBasicType()) {
                        return getValue().equals(l_objNode.getValue());
                    } else {
                        if ((isArray() && l_objNode.isArray())
                                || (isStruct() && l_objNode.isStruct())) {
                            return getChildren().equals(l_objNode.getChildren());
                        } else {
                            return false;
                        }
                    }
                    
                } catch (DAInvalidTypeException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                return false;
            }
        }
    }
    
    /**
     * Mirrors equals by using the value's hash for basic types and the children list's hash for
     * arrays and structs, so NodeAdapters with equal content hash alike.
     */
    @Override
    public final int hashCode() {
        try {
            if (isBasicType()) {
                return getValue().hashCode();
            } else {
                if (isStruct() || isArray()) {
                    return getChildren().hashCode();
                } else {
                    // should not get here
                    return super.hashCode();
                }
            }
        } catch (DAInvalidTypeException e) {
            throw new IllegalStateException(e);
        }
    }
    
    //
    // Defaults for instance
    
    public final NodeListenerSupport getListenerSupport() {
        // Walks up the parent chain to the node without a parent, so every node of one tree
        // returns the same object, the root's support.
        if (this.m_parent != null) {
            return this.m_parent.getListenerSupport();
        } else {
            return m_listenerSupport;
        }
    }

    /**
     * Shallow copy through Object.clone: the copy shares the parent reference and the name. A
     * copied root gets a new NodeListenerSupport holding the same listeners, so listener changes
     * on the copy leave the original alone. CloneNotSupportedException is rethrown as
     * IllegalStateException.
     */
    @Override
    public Object clone() {
        try {
            NodeAdapter l_ret = (NodeAdapter) super.clone();
            
            if (this.m_parent != null) { // Listener support was delegated to the parent
                l_ret.m_listenerSupport = null;
            } else { // Listener support is independent from the parent
                l_ret.m_listenerSupport = new NodeListenerSupport(l_ret.m_listenerSupport);
            }
            return l_ret;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Moves this node under another parent and caches that parent's listener support. The parent
     * must be non-null, since getListenerSupport is called on it. The name is unchanged, so the
     * new path is the parent's path plus this name.
     */
    public void setParent(IInternalNode parent) {
        m_parent = parent;
        m_listenerSupport = parent.getListenerSupport();
    }
    
    //
    // Package private methods
    
    @SuppressWarnings("unchecked")
    static final void checkType(Class<? extends Object> klazz, Object instance) 
        throws DAInvalidTypeException {
        
        // Requires the instance's runtime class to equal klazz exactly, so a subclass instance is
        // rejected. The exception is a Number checked against a Number class, which goes through
        // checkBoxing and also accepts another wrapper whose value fits, e.g. Integer 7 against
        // Short.class. Only the exception from checkBoxing matters here; its return value is
        // ignored.
        if (Number.class.isAssignableFrom(klazz)
            && instance instanceof Number) {
            
            // The unchecked cast holds because isAssignableFrom was tested just above.
            Class<? extends Number> l_claszz = (Class<? extends Number>) klazz;
            Number l_num = (Number) instance;

            checkBoxing(l_claszz, l_num);
        } else {
            if (!instance.getClass().equals(klazz)) {
                throw new DAInvalidTypeException(new StringBuilder(
                        instance.getClass().getName()).append(", expected ")
                        .append(klazz.getName()).toString());
            }
        }
    }

    /**
     * Validates without converting: on success the same instance comes back, whatever its wrapper.
     * Float and Double targets demand that exact wrapper, so Integer 3 against Float.class fails.
     * Byte, Short and Integer targets take their own wrapper or any Number whose longValue lies in
     * range. For example, Integer 100 against Byte.class passes and is returned as Integer 100,
     * while Integer 200 fails. longValue drops fractions, so Double 3.7 against Integer.class
     * passes as 3 and the Double is returned unchanged.
     */
    static final Number checkBoxing(Class<? extends Number> klazz,
            Number instance) throws DAInvalidTypeException {
        
        long l_longValue;
        if (klazz == Float.class || klazz == float.class) {
            if (instance.getClass() == Float.class
                    || instance.getClass() == float.class) {
                return instance;
            } else {
                throw new DAInvalidTypeException(new StringBuilder(
                        instance.getClass().getName()).append(", expected ")
                        .append(klazz.getName()).toString());
            }
        } else if (klazz == Double.class || klazz == double.class) {
            if (instance.getClass() == Double.class
                    || instance.getClass() == double.class) {
                return instance;
            } else {
                throw new DAInvalidTypeException(new StringBuilder(
                        instance.getClass().getName()).append(", expected ")
                        .append(klazz.getName()).toString());
            }
        } else if (instance.getClass() == BigInteger.class) {
            // This test comes before the integral targets, so a BigInteger is refused for Byte
            // through Long targets, and the message reports it as out of range.
            if (klazz == BigInteger.class) {
                return instance;
            } else {
                throw new DAInvalidTypeException(new StringBuilder(
                        instance.getClass().getName()).append(", expected ")
                        .append(klazz.getName()).append(". Automatic boxing did "
                                + "not work, because the value is out of the range "
                                + "of the target class (").append(klazz).append(")")
                        .append(".").toString());
            }
        } else if (klazz == byte.class || klazz == Byte.class) {
            if (instance.getClass() == byte.class
                    || instance.getClass() == Byte.class) {
                return instance;
            } else {
                l_longValue = instance.longValue();
                if (l_longValue >= Byte.MIN_VALUE
                        && l_longValue <= Byte.MAX_VALUE) {
                    return instance;
                } else {
                    throw new DAInvalidTypeException(new StringBuilder(
                            instance.getClass().getName()).append(
                            ", expected ").append(klazz.getName()).append(
                            ". Automatic boxing did "
                                    + "not work, because the value is out of the range "
                                    + "of the target class (").append(klazz)
                            .append(")").append(".").toString());
                }
            }
        } else if (klazz == short.class || klazz == Short.class) {
            if (instance.getClass() == short.class
                    || instance.getClass() == Short.class) {
                return instance;
            } else {
                l_longValue = instance.longValue();
                if (l_longValue >= Short.MIN_VALUE
                        && l_longValue <= Short.MAX_VALUE) {
                    return instance;
                } else {
                    throw new DAInvalidTypeException(new StringBuilder(
                            instance.getClass().getName()).append(
                            ", expected ").append(klazz.getName()).append(
                            ". Automatic boxing did "
                                    + "not work, because the value is out of the range "
                                    + "of the target class (").append(klazz)
                            .append(")").append(".").toString());
                }
            }
        } else if (klazz == int.class || klazz == Integer.class) {
            if (instance.getClass() == int.class
                    || instance.getClass() == Integer.class) {
                return instance;
            } else {
                l_longValue = instance.longValue();
                if (l_longValue >= Integer.MIN_VALUE
                        && l_longValue <= Integer.MAX_VALUE) {
                    return instance;
                } else {
                    throw new DAInvalidTypeException(new StringBuilder(
                            instance.getClass().getName()).append(
                            ", expected ").append(klazz.getName()).append(
                            ". Automatic boxing did "
                                    + "not work, because the value is out of the range "
                                    + "of the target class (").append(klazz)
                            .append(")").append(".").toString());
                }
            }
        } else if (klazz == long.class || klazz == Long.class) {
            if (instance.getClass() == long.class
                    || instance.getClass() == Long.class) {
                return instance;
            } else {
                l_longValue = instance.longValue();
                if (l_longValue >= Long.MIN_VALUE
                        && l_longValue <= Long.MAX_VALUE) {
                    return instance;
                } else {
                    throw new DAInvalidTypeException(new StringBuilder(
                            instance.getClass().getName()).append(
                            ", expected ").append(klazz.getName()).append(
                            ". Automatic boxing did "
                                    + "not work, because the value is out of the range "
                                    + "of the target class (").append(klazz)
                            .append(")").append(".").toString());
                }
            }
        }
        
        // Reached for targets no branch above matches, such as BigDecimal.class, or
        // BigInteger.class with an instance that is not a BigInteger.
        throw new DAInvalidTypeException(
                new StringBuilder(instance.getClass().getName()).append(
                        ", expected ").append(klazz.getName()).toString());
    }
    
    /**
     * "a/b/c" gives ["a", "b", "c"]. String.split drops trailing empty strings, so "a/b/" also
     * gives ["a", "b"].
     */
    static final String[] resolvePath(String path) {
        return path.split(NodeAdapter.SEPARATOR);
    }
    
}
