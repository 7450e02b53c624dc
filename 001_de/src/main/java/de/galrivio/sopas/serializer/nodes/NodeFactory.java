/*
 * Builds trees of data-access nodes from typesystem type elements, each with attribute objects and
 * default values. The public createNode overloads return lazy wrappers: LazyNodeA over a byte
 * buffer and serializer, LazyNodeB over an existing node, and LazyNodeC over a type and default
 * string. They only build the wrapped node at once when a system property asks for it.
 * createNodeInternal dispatches on the type kind and recurses through structs, bit-field types and
 * arrays. A default-value string is parsed once into Tokens and handed out to children by index
 * through getDefaultFor. Number arrays without a physical unit may get primitive-array nodes,
 * depending on a per-factory flag.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.device.apiimpl.DAArrayAttributes;
import de.galrivio.sopas.device.apiimpl.DABooleanAttributes;
import de.galrivio.sopas.device.apiimpl.DAChoice;
import de.galrivio.sopas.device.apiimpl.DAChoiceAttributes;
import de.galrivio.sopas.device.apiimpl.DAEnum;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;
import de.galrivio.sopas.device.apiimpl.DAStringAttributes;
import de.galrivio.sopas.serializer.defvalue.ParseException;
import de.galrivio.sopas.serializer.defvalue.StandardDefaultValueProvider;
import de.galrivio.sopas.serializer.defvalue.TypeUtils;
import de.galrivio.sopas.serializer.defvalue.ValueReader;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXContType;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class NodeFactory implements IInternalNodeFactory
{
    /**
     * FINE-level messages record each lazy node created, using identity hash codes so different
     * nodes can be told apart in the log.
     */
    private static final Logger LOG                                         = Logger.getLogger(NodeFactory.class.getName());

    /**
     * Key of the system property that the constructor reads once per factory; it decides whether
     * forceDelegateCreation builds each lazy node's delegate at creation time.
     */
    private static final String PROP_CREATE_DELEGATE_IMMEDIATELY            = "de.galrivio.sopas.serializer.nodes.create_delegate_immediately";

    /**
     * Zero-length defaults shared by all primitive-array nodes whose default string yields no
     * tokens; an empty array has no elements that could be changed, so one instance can serve
     * every array.
     */
    private static final byte[] EMPTY_BYTE_ARRAY                            = new byte[0];
    private static final short[] EMPTY_SHORT_ARRAY                          = new short[0];
    private static final int[] EMPTY_INT_ARRAY                              = new int[0];
    private static final long[] EMPTY_LONG_ARRAY                            = new long[0];
    /**
     * Element creator for fixed-length arrays, whose children are all created up front in
     * createArrayNode; asking it for a new element throws IllegalStateException.
     */
    private static final IArrayElementCreator INVALID_CREATOR                = new IArrayElementCreator()
    {
        public IDANode createNewElement(IDANode parent, int index) throws DAInvalidTypeException, DAInvalidValueException
        {
            throw new IllegalStateException();
        }
    };

    private static final boolean              CACHE_ENABLED = false;


    /**
     * Supplies a processed default string whenever a caller gives no default or an empty one, and
     * for the buffer-based createNode overloads that take no default.
     */
    private final IDefaultValueProvider m_defValProvider;
    /**
     * Set once from the system property; when false, lazy nodes keep their delegate unbuilt after
     * creation.
     */
    private final boolean m_createDelegateImmediately;
    /**
     * Starts as true and can be changed only through setCreateOptimizedArrays; createArrayNode
     * reads it on every call.
     */
    private boolean m_createOptimizedArrays;


    /**
     * Uses the standard default value provider.
     */
    public NodeFactory()
    {
        this(new StandardDefaultValueProvider());
    }

    public NodeFactory(final IDefaultValueProvider defValProvider)
    {
        m_defValProvider = defValProvider;
        m_createOptimizedArrays = true;

        // If the property is absent or set to anything other than "true" (case ignored, as
        // Boolean.parseBoolean does), delegates are created lazily.
        final String l_propCreateDelegateImmediately = System.getProperty(PROP_CREATE_DELEGATE_IMMEDIATELY);
        m_createDelegateImmediately = l_propCreateDelegateImmediately != null && Boolean.parseBoolean(l_propCreateDelegateImmediately);
    }

    public IDANode createNode(final ITypeElement type) throws DAException
    {
        // No default string is passed.
        return createNode(type, null);
    }

    /**
     * Creates a parentless LazyNodeC over the type and default, with this factory passed in. A
     * SerializerException from forced creation is rethrown as IllegalStateException built from its
     * cause; a DAException propagates to the caller.
     */
    public IDANode createNode(final ITypeElement type, final String defaultValue) throws DAException
    {
        final LazyNodeC l_ret = new LazyNodeC(type, this, defaultValue, null);

        if (LOG.isLoggable(Level.FINE))
        {
            LOG.log(Level.FINE, "Create LazyNodeC [" + System.identityHashCode(l_ret) + "] from type " + type + " with default = \"" + defaultValue + "\"");
        }

        try
        {
            // Does nothing unless the delegate-immediately property was set when the factory was
            // built.
            forceDelegateCreation(l_ret);
            return l_ret;
        }
        catch (final SerializerException e)
        {
            // should not happen in this case!
            throw new IllegalStateException(e.getCause());
        }
    }

    public IDANode createNode(final ITypeElement type, final ByteBuffer bytes, final ISerializer serializer) throws DAException, SerializerException
    {
        // The default comes from the provider, computed from the type alone.
        final String l_defaultValue = m_defValProvider.createProcessedDefaultValue(type);
        return createNode(type, bytes, serializer, l_defaultValue, null);
    }

    public IDANode createNode(final ITypeElement type, final ByteBuffer bytes, final ISerializer serializer, final String defaultValue) throws DAException, SerializerException
    {
        return createNode(type, bytes, serializer, defaultValue, null);
    }

    public IDANode createNode(final ITypeElement type, final ByteBuffer bytes, final ISerializer serializer, final ILazyNodeExceptionHandler exceptionHandler) throws DAException, SerializerException
    {
        final String l_defaultValue = m_defValProvider.createProcessedDefaultValue(type);
        return createNode(type, bytes, serializer, l_defaultValue, exceptionHandler);
    }

    /**
     * LazyNodeA keeps the buffer, serializer and optional exception handler. In immediate mode,
     * decoding failures surface here as DAException or SerializerException; otherwise they surface
     * later.
     */
    public IDANode createNode(final ITypeElement type, final ByteBuffer bytes, final ISerializer serializer, final String defaultValue, final ILazyNodeExceptionHandler exceptionHandler) throws DAException, SerializerException
    {
        final LazyNodeA l_ret = new LazyNodeA(type, bytes, serializer, this, defaultValue, exceptionHandler);
        if (LOG.isLoggable(Level.FINE))
        {
            LOG.log(Level.FINE, "Create LazyNodeA [" + System.identityHashCode(l_ret) + "] from type " + type + " with default = \"" + defaultValue + "\" and buffer " + bytes);
        }

        forceDelegateCreation(l_ret);

        return l_ret;
    }

    /**
     * Returns a modifiable clone of the specified node.
     * 
     * @param node
     *            the node to be cloned
     */
    public IDANode createNode(final IDANode node)
    {
        // Only nodes implementing IInternalNode are accepted, because LazyNodeB needs the internal
        // interface.
        checkArg(node);
        final LazyNodeB l_ret = new LazyNodeB((IInternalNode)node);

        if (LOG.isLoggable(Level.FINE))
        {
            LOG.log(Level.FINE, "Create LazyNodeB [" + System.identityHashCode(l_ret) + "] from node [" + System.identityHashCode(node) + "]");
        }

        try
        {
            // Any DAException or SerializerException during forced creation is turned into
            // IllegalStateException carrying the original cause.
            forceDelegateCreation(l_ret);
            return l_ret;
        }
        catch (final DAException e)
        {
            // should not happen in this case!
            throw new IllegalStateException(e.getCause());
        }
        catch (final SerializerException e)
        {
            // should not happen in this case!
            throw new IllegalStateException(e.getCause());
        }
    }

    public IDANode createVoidNode()
    {
        return new VoidNode();
    }

    /**
     * Deeply clones a node (including its children). The parent of the specified node (if any) will not be
     * cloned, therefore the returned node does not have a parent.
     */
    public IDANode cloneNode(final IDANode node)
    {
        checkArg(node);
        // Copies the node through IInternalNode.clone, so no lazy wrapper is put around the copy.
        return (IInternalNode)((IInternalNode)node).clone();
    }

    /**
     * Decorates the specified node and makes it unmodifiable.
     * 
     * @param node
     *            the node to be restricted to read-only access
     */
    public IDANode unmodifiableNode(final IDANode node)
    {
        checkArg(node);
        // makeModifiable reverses this wrapping by returning the wrapped node.
        return new UnmodifiableNode((IInternalNode)node);
    }

    /**
     * Returns the underlying node if the specified node is unmodifiable, otherwise returns the specified
     * node unchanged.
     * 
     * @param node
     *            the node to be made modifiable (if applicable)
     */
    public IDANode makeModifiable(final IDANode node)
    {
        // Only one layer is removed; an UnmodifiableNode wrapping another UnmodifiableNode returns
        // the inner wrapper.
        if (node instanceof UnmodifiableNode)
        {
            return ((UnmodifiableNode)node).getDelegate();
        }
        else
        {
            return node;
        }
    }

    /**
     * Affects only arrays created after the call; with false, every array becomes an ArrayNode
     * with one child node per element.
     */
    void setCreateOptimizedArrays(final boolean enabled)
    {
        m_createOptimizedArrays = enabled;
    }


    /**
     * Central dispatcher that the lazy nodes and ElementCreator rely on. The precondition is that
     * parent and elementName are either both null (a root or prototype node) or both set (a named
     * child). Basic types are checked in a fixed order: number, boolean, string, enum, XByte,
     * XCont. Arrays and structs are checked after them, and any other kind throws
     * IllegalStateException.
     */
    public IInternalNode createNodeInternal(final ITypeElement typeElement, final IInternalNode parent, final String elementName, final String defaultValue) throws DAInvalidTypeException, DAInvalidValueException
    {
        // Because && binds tighter than ||, this is true exactly when one of the two is null and
        // the other is not.
        if (parent == null && elementName != null || parent != null && elementName == null)
        {
            throw new IllegalArgumentException();
        }

        String l_defaultValue = defaultValue;
        // An empty default counts as absent, so the provider's default for this type is used
        // instead.
        if (l_defaultValue == null || l_defaultValue.isEmpty())
        {
            l_defaultValue = m_defValProvider.createProcessedDefaultValue(typeElement);
        }

        // The basic-type test comes first, so XByte and XCont types are caught here even though
        // they end up as StructNode.
        if (typeElement.isBasicType())
        {
            final IBasicTypeElement l_basicType = typeElement.toBasicType().getType();
            if (TypeUtil.isNumberType(l_basicType))
            {
                return createNumberNode(parent, elementName, l_basicType, l_defaultValue);
            }
            else if (TypeUtil.isBooleanType(l_basicType))
            {
                final IDABooleanAttributes l_attributes = createBooleanAttributes((IBooleanType)l_basicType, l_defaultValue);
                // A child gets its parent and name through the constructor; without a parent the
                // node stands alone.
                if (parent != null)
                {
                    final BooleanNode l_booleanNode = new BooleanNode(l_attributes, parent, elementName);
                    return l_booleanNode;
                }
                else
                {
                    final BooleanNode l_booleanNode = new BooleanNode(l_attributes);
                    return l_booleanNode;
                }
            }
            else if (TypeUtil.isStringType(l_basicType))
            {
                final IDAStringAttributes l_attributes = createStringAttributes((IStringType)l_basicType, l_defaultValue);
                if (parent != null)
                {
                    final StringNode l_stringNode = new StringNode(l_attributes, parent, elementName);
                    return l_stringNode;
                }
                else
                {
                    final StringNode l_stringNode = new StringNode(l_attributes);
                    return l_stringNode;
                }
            }
            else if (TypeUtil.isEnumType(l_basicType))
            {
                final IDAChoiceAttributes l_attributes = createChoiceAttributes((IEnumType)l_basicType, l_defaultValue);
                if (parent != null)
                {
                    final EnumNode l_enumNode = new EnumNode(l_attributes, parent, elementName);
                    return l_enumNode;
                }
                else
                {
                    final EnumNode l_enumNode = new EnumNode(l_attributes);
                    return l_enumNode;
                }

            }
            else if (TypeUtil.isXByteType(l_basicType))
            {
                // The full typeElement is passed, not the basic type, because
                // createStructOrXByteNode inspects the element again to find out which bit-field
                // kind it is.
                return createStructOrXByteNode(parent, elementName, typeElement, l_defaultValue);
            }
            else if (TypeUtil.isXContType(l_basicType))
            {
                return createStructOrXByteNode(parent, elementName, typeElement, l_defaultValue);
            }
            else
            {
                // A basic type that matches none of the recognized kinds.
                throw new IllegalStateException();
            }
        }
        else if (typeElement.isArray())
        {
            final IArrayType l_arrayType = typeElement.toArray();
            // Arrays parse their default into per-element tokens inside createArrayNode.
            return createArrayNode(parent, elementName, l_arrayType, l_defaultValue);
        }
        else if (typeElement.isStruct())
        {
            final IStructType l_structType = typeElement.toStruct();
            return createStructOrXByteNode(parent, elementName, l_structType, l_defaultValue);
        }
        else
        {
            throw new IllegalStateException();
        }
    }

    /**
     * No-op unless immediate creation is enabled. A LazyNodeException whose cause is a DAException
     * or SerializerException is unwrapped so callers see the checked exception itself; with any
     * other cause the LazyNodeException is rethrown as it is.
     */
    private void forceDelegateCreation(final LazyNode lazyNode) throws DAException, SerializerException
    {
        try
        {
            if (m_createDelegateImmediately)
            {
                lazyNode.ensureDelegateAvailable();
            }
        }
        catch (final LazyNodeException e)
        {
            if (e.getCause() instanceof DAException)
            {
                throw (DAException)e.getCause();
            }
            else if (e.getCause() instanceof SerializerException)
            {
                throw (SerializerException)e.getCause();
            }
            else
            {
                throw e;
            }
        }
    }

    /**
     * Structs and both bit-field kinds all become a StructNode. The node is constructed before its
     * children because every child is created with it as parent; the children are attached
     * afterwards with setChildren.
     */
    private IInternalNode createStructOrXByteNode(final IInternalNode parent, final String elementName, final ITypeElement structOrXByteType, final String defaultValue) throws DAInvalidTypeException, DAInvalidValueException
    {
        final StructNode l_ret;
        if (parent != null)
        {
            l_ret = new StructNode(parent, elementName);
        }
        else
        {
            l_ret = new StructNode();
        }

        // Structs recurse through createNodeInternal. XByte and XCont types share
        // createXByteElementNodes and differ only in the interface their element list comes from.
        if (structOrXByteType.isStruct())
        {
            l_ret.setChildren(createStructElements(l_ret, structOrXByteType.toStruct(), defaultValue));
        }
        else if (structOrXByteType.isBasicType() && TypeUtil.isXByteType(structOrXByteType.toBasicType().getType()))
        {
            l_ret.setChildren(createXByteElementNodes(l_ret, ((IAbstractXByteType)structOrXByteType.toBasicType().getType()).getElements(), defaultValue));
        }
        else if (structOrXByteType.isBasicType() && TypeUtil.isXContType(structOrXByteType.toBasicType().getType()))
        {
            l_ret.setChildren(createXByteElementNodes(l_ret, ((IXContType)structOrXByteType.toBasicType().getType()).getElements(), defaultValue));
        }
        else
        {
            throw new IllegalStateException();
        }

        return l_ret;
    }

    /**
     * Creates one node per bit-field element, and element i takes token i of the default. BoolX
     * elements become BooleanNode, IntX become ShortNode, UIntX become IntegerNode and EnumX
     * become EnumNode. Any other element kind throws IllegalStateException.
     */
    private IInternalNode[] createXByteElementNodes(final StructNode parent, final List<IXByteElement> xByteElements, final String defaultValue) throws DAInvalidValueException
    {
        final Tokens l_tokens = parseDefaultValue(defaultValue);
        final IInternalNode[] l_ret = new IInternalNode[xByteElements.size()];

        for (int i = 0; i < xByteElements.size(); ++i)
        {
            final IXByteElement l_elementType = xByteElements.get(i);
            final String l_default = getDefaultFor(l_tokens, i);

            // True only for number elements that declare a physical unit; such nodes get wrapped
            // below.
            final boolean l_hasPUF = l_elementType instanceof INumberType && ((INumberType)l_elementType).hasPhysicalUnit();

            NodeAdapter l_node;
            if (TypeUtil.isBoolX(l_elementType))
            {
                final IBoolXType l_boolXType = (IBoolXType)l_elementType;
                final IDABooleanAttributes l_attributes = createBooleanAttributes((IBoolType)l_elementType, l_default);
                l_node = new BooleanNode(l_attributes, parent, l_boolXType.getName());
            }
            else if (TypeUtil.isIntX(l_elementType))
            {
                final IIntXType l_intXType = (IIntXType)l_elementType;

                final IDANumberAttributes l_attributes = createNumberAttributes(l_intXType, l_default);
                // With a physical unit, the inner node gets no parent or name, because the
                // PhysicalUnitNode wrapper built below takes both.
                l_node = l_hasPUF ? new ShortNode(l_attributes) : new ShortNode(l_attributes, parent, l_intXType.getName());
            }
            else if (TypeUtil.isUIntX(l_elementType))
            {
                final IUIntXType l_uIntXType = (IUIntXType)l_elementType;

                final IDANumberAttributes l_attributes = createNumberAttributes(l_uIntXType, l_default);
                l_node = l_hasPUF ? new IntegerNode(l_attributes) : new IntegerNode(l_attributes, parent, l_uIntXType.getName());
            }
            else if (TypeUtil.isEnumX(l_elementType))
            {
                final IEnumXType l_enumXType = (IEnumXType)l_elementType;

                final IDAChoiceAttributes l_attributes = createChoiceAttributes(l_enumXType, l_default);

                // Enum elements are never wrapped, because l_hasPUF is false for anything that is
                // not an INumberType.
                l_node = new EnumNode(l_attributes, parent, l_enumXType.getName());
            }
            else
            {
                throw new IllegalStateException();
            }

            if (l_hasPUF)
            {
                // The wrapper stands in the parent under the element's name and carries the unit
                // factor and the Java number class of the element.
                l_node = new PhysicalUnitNode(parent, l_elementType.getName(), (NumberNode)l_node, ((INumberType)l_elementType).getPhysicalUnitFactor(), TypeUtil.getNumberClass(l_elementType));
            }

            l_ret[i] = l_node;
        }

        return l_ret;
    }

    /**
     * Each member is created through createNodeInternal with its own name and token i. When the
     * struct has no default tokens, every member gets null, and createNodeInternal then asks the
     * provider for that member's type.
     */
    private IInternalNode[] createStructElements(final StructNode parent, final IStructType structType, final String defaultValue) throws DAInvalidTypeException, DAInvalidValueException
    {
        final Tokens l_tokens = parseDefaultValue(defaultValue);

        final IInternalNode[] l_ret = new IInternalNode[structType.getElements().size()];
        for (int i = 0; i < structType.getElements().size(); ++i)
        {
            final ITypeElement l_childType = structType.getElements().get(i);
            l_ret[i] = createNodeInternal(l_childType, parent, l_childType.getName(), getDefaultFor(l_tokens, i));
        }

        return l_ret;
    }

    private IInternalNode createArrayNode(final IInternalNode parent, final String elementName, final IArrayType arrayType, final String defaultValue) throws DAInvalidTypeException, DAInvalidValueException
    {
        // The length of a variable array's default comes from the number of tokens, so tokens are
        // parsed before the attributes are built.
        final Tokens l_tokens = parseDefaultValue(defaultValue);
        final IDAArrayAttributes l_arrayAttributes = createArrayAttributes(arrayType, l_tokens);

        // The optimized path needs the flag, a basic number child type and no physical unit.
        // BigInteger, float and double children pass this test but match none of the four
        // branches, so they fall through to the generic ArrayNode below.
        if (m_createOptimizedArrays &&
            (arrayType.getChildType().isBasicType()) &&
            (TypeUtil.isNumberType(arrayType.getChildType().toBasicType().getType())) &&
            (!((INumberType)arrayType.getChildType().toBasicType().getType()).hasPhysicalUnit()))
        {
            if (TypeUtil.isByteType(((IBasicTypeType)arrayType.getChildType()).getType()))
            {
                // A standalone ByteNode built from the tokens' shared default value (or null) is
                // given to the array node as its prototype; createNodeInternal fills in the
                // provider default when that is null.
                final ByteNode l_prototypeNode = (ByteNode)createNodeInternal(arrayType.getChildType(), null, null, l_tokens != null ? l_tokens.getDefaultValue() : null);

                final byte[] l_defaultValue;
                if (l_tokens != null)
                {
                    // One entry per token, parsed as a decimal byte; a token such as "300" lies
                    // outside -128..127, so Byte.parseByte throws NumberFormatException.
                    l_defaultValue = new byte[l_tokens.getValueCount()];
                    for (int i = 0; i < l_tokens.getValueCount(); ++i)
                    {
                        l_defaultValue[i] = Byte.parseByte(l_tokens.getValueFor(i));
                    }
                }
                else
                {
                    l_defaultValue = EMPTY_BYTE_ARRAY;
                }

                if (parent != null)
                {
                    return new ArrayOfByteNode(l_arrayAttributes, l_prototypeNode, l_defaultValue, parent, elementName);
                }
                else
                {
                    return new ArrayOfByteNode(l_arrayAttributes, l_prototypeNode, l_defaultValue);
                }
            }
            else if (TypeUtil.isShortType(((IBasicTypeType)arrayType.getChildType()).getType()))
            {
                // Same scheme as the byte branch, with a short prototype and Short.parseShort.
                final ShortNode l_prototypeNode = (ShortNode)createNodeInternal(arrayType.getChildType(), null, null, l_tokens != null ? l_tokens.getDefaultValue() : null);

                final short[] l_defaultValue;
                if (l_tokens != null)
                {
                    l_defaultValue = new short[l_tokens.getValueCount()];
                    for (int i = 0; i < l_tokens.getValueCount(); ++i)
                    {
                        l_defaultValue[i] = Short.parseShort(l_tokens.getValueFor(i));
                    }
                }
                else
                {
                    l_defaultValue = EMPTY_SHORT_ARRAY;
                }

                if (parent != null)
                {
                    return new ArrayOfShortNode(l_arrayAttributes, l_prototypeNode, l_defaultValue, parent, elementName);
                }
                else
                {
                    return new ArrayOfShortNode(l_arrayAttributes, l_prototypeNode, l_defaultValue);
                }
            }
            else if (TypeUtil.isIntType(((IBasicTypeType)arrayType.getChildType()).getType()))
            {
                // Same scheme with an int prototype; Integer.parseInt rejects tokens outside the
                // int range.
                final IntegerNode l_prototypeNode = (IntegerNode)createNodeInternal(arrayType.getChildType(), null, null, l_tokens != null ? l_tokens.getDefaultValue() : null);

                final int[] l_defaultValue;
                if (l_tokens != null)
                {
                    l_defaultValue = new int[l_tokens.getValueCount()];
                    for (int i = 0; i < l_tokens.getValueCount(); ++i)
                    {
                        l_defaultValue[i] = Integer.parseInt(l_tokens.getValueFor(i));
                    }
                }
                else
                {
                    l_defaultValue = EMPTY_INT_ARRAY;
                }

                if (parent != null)
                {
                    return new ArrayOfIntegerNode(l_arrayAttributes, l_prototypeNode, l_defaultValue, parent, elementName);
                }
                else
                {
                    return new ArrayOfIntegerNode(l_arrayAttributes, l_prototypeNode, l_defaultValue);
                }
            }
            else if (TypeUtil.isLongType(((IBasicTypeType)arrayType.getChildType()).getType()))
            {
                // Same scheme with a long prototype and Long.parseLong.
                final LongNode l_prototypeNode = (LongNode)createNodeInternal(arrayType.getChildType(), null, null, l_tokens != null ? l_tokens.getDefaultValue() : null);

                final long[] l_defaultValue;
                if (l_tokens != null)
                {
                    l_defaultValue = new long[l_tokens.getValueCount()];
                    for (int i = 0; i < l_tokens.getValueCount(); ++i)
                    {
                        l_defaultValue[i] = Long.parseLong(l_tokens.getValueFor(i));
                    }
                }
                else
                {
                    l_defaultValue = EMPTY_LONG_ARRAY;
                }

                if (parent != null)
                {
                    return new ArrayOfLongNode(l_arrayAttributes, l_prototypeNode, l_defaultValue, parent, elementName);
                }
                else
                {
                    return new ArrayOfLongNode(l_arrayAttributes, l_prototypeNode, l_defaultValue);
                }
            }
        }

        // Fixed-length arrays never grow, so they get the throwing creator. Variable arrays keep
        // the child type and tokens, so an element created later still gets the default token for
        // its index.
        final IArrayElementCreator l_elementCreator;
        if (l_arrayAttributes.isFixedLength())
        {
            l_elementCreator = INVALID_CREATOR;
        }
        else
        {
            l_elementCreator = new ElementCreator(arrayType.getChildType(), l_tokens);
        }

        final ArrayNode l_arrayNode;
        if (parent != null)
        {
            l_arrayNode = new ArrayNode(l_arrayAttributes, l_elementCreator, parent, elementName);
        }
        else
        {
            l_arrayNode = new ArrayNode(l_arrayAttributes, l_elementCreator);
        }

        // Fixed-length arrays get all children now. Their count is the type's maximum length (see
        // createArrayAttributes), and they are named "0", "1" and so on, each with its own token.
        if (l_arrayAttributes.isFixedLength())
        {
            final IInternalNode[] l_children = new IInternalNode[l_arrayAttributes.getDefaultLength()];

            for (int i = 0; i < l_children.length; ++i)
            {
                final String l_childName = Integer.toString(i);
                l_children[i] = createNodeInternal(arrayType.getChildType(), l_arrayNode, l_childName, getDefaultFor(l_tokens, i));
            }

            l_arrayNode.setChildren(l_children);
        }
        else if (!l_arrayAttributes.isFixedLength() && l_arrayAttributes.getDefaultLength() > 0)
        {
            l_arrayNode.setArrayLength(l_arrayAttributes.getDefaultLength());
        }

        return l_arrayNode;
    }

    /**
     * Returns null for a null or empty string, so every caller tests for null rather than for an
     * empty token list.
     */
    private static Tokens parseDefaultValue(final String defaultValue)
    {
        if (defaultValue != null && !defaultValue.isEmpty())
        {
            return Tokens.parse(defaultValue);
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds number attributes, then picks the node class by Java width. A type with a physical
     * unit gets a parentless inner node even when a parent exists; the PhysicalUnitNode returned
     * at the end holds the parent, name, unit factor and number class.
     */
    private IInternalNode createNumberNode(final IInternalNode parent, final String elementName, final IBasicTypeElement basicType, final String defaultValue) throws DAInvalidValueException
    {
        final INumberType l_numberType = (INumberType)basicType;
        final IDANumberAttributes l_numberAttributes = createNumberAttributes(l_numberType, defaultValue);

        final NumberNode l_ret;
        if (TypeUtil.isByteType(basicType))
        {
            if (parent != null && !l_numberType.hasPhysicalUnit())
            {
                l_ret = new ByteNode(l_numberAttributes, parent, elementName);
            }
            else
            {
                l_ret = new ByteNode(l_numberAttributes);
            }
        }
        else if (TypeUtil.isShortType(basicType))
        {
            if (parent != null && !l_numberType.hasPhysicalUnit())
            {
                l_ret = new ShortNode(l_numberAttributes, parent, elementName);
            }
            else
            {
                l_ret = new ShortNode(l_numberAttributes);
            }
        }
        else if (TypeUtil.isIntType(basicType))
        {
            if (parent != null && !l_numberType.hasPhysicalUnit())
            {
                l_ret = new IntegerNode(l_numberAttributes, parent, elementName);
            }
            else
            {
                l_ret = new IntegerNode(l_numberAttributes);
            }
        }
        else if (TypeUtil.isLongType(basicType))
        {
            if (parent != null && !l_numberType.hasPhysicalUnit())
            {
                l_ret = new LongNode(l_numberAttributes, parent, elementName);
            }
            else
            {
                l_ret = new LongNode(l_numberAttributes);
            }
        }
        else if (TypeUtil.isBigIntegerType(basicType))
        {
            if (parent != null && !l_numberType.hasPhysicalUnit())
            {
                l_ret = new BigIntegerNode(l_numberAttributes, parent, elementName);
            }
            else
            {
                l_ret = new BigIntegerNode(l_numberAttributes);
            }
        }
        else if (TypeUtil.isFloatType(basicType))
        {
            if (parent != null && !l_numberType.hasPhysicalUnit())
            {
                l_ret = new FloatNode(l_numberAttributes, parent, elementName);
            }
            else
            {
                l_ret = new FloatNode(l_numberAttributes);
            }
        }
        else if (TypeUtil.isDoubleType(basicType))
        {
            if (parent != null && !l_numberType.hasPhysicalUnit())
            {
                l_ret = new DoubleNode(l_numberAttributes, parent, elementName);
            }
            else
            {
                l_ret = new DoubleNode(l_numberAttributes);
            }
        }
        else
        {
            // None of the seven number widths matched.
            throw new IllegalStateException();
        }

        if (l_numberType.hasPhysicalUnit())
        {
            if (parent != null)
            {
                return new PhysicalUnitNode(parent, elementName, l_ret, l_numberType.getPhysicalUnitFactor(), TypeUtil.getNumberClass(basicType));
            }
            else
            {
                return new PhysicalUnitNode(l_ret, l_numberType.getPhysicalUnitFactor(), TypeUtil.getNumberClass(basicType));
            }
        }
        else
        {
            return l_ret;
        }
    }

    /**
     * The default length is the maximum length for fixed arrays, otherwise the token count,
     * otherwise 0. For example, a variable array of maximum 10 with three tokens starts at length
     * 3, while a fixed array of maximum 10 always gets 10.
     */
    private static IDAArrayAttributes createArrayAttributes(final IArrayType type, final Tokens tokens)
    {
        final int l_defaultLength;
        if (type.isFixedLength())
        {
            l_defaultLength = type.getMaxLength();
        }
        else if (tokens != null)
        {
            l_defaultLength = tokens.getValueCount();
        }
        else
        {
            l_defaultLength = 0;
        }

        return new DAArrayAttributes(type.getMaxLength(), type.isFixedLength(), l_defaultLength);
    }

    /**
     * Uses the type's own default unless a non-empty string is given, which ValueReader parses
     * against the type; a ParseException becomes DAInvalidValueException. The value is then
     * checked against the type's minimum and maximum with TypeUtils.compareNumbers, and a value
     * outside that range throws.
     */
    private IDANumberAttributes createNumberAttributes(final INumberType type, final String defaultValue) throws DAInvalidValueException
    {
        Number l_defaultValue = type.getDefaultValue();
        try
        {
            if (defaultValue != null && !defaultValue.isEmpty())
            {
                l_defaultValue = ValueReader.parseNumber(defaultValue, type);
            }
        }
        catch (final ParseException e)
        {
            throw new DAInvalidValueException(e);
        }

        final Number l_minValue = type.getMinValue();
        final Number l_maxValue = type.getMaxValue();

        final String l_physicalUnit;
        if (type.hasPhysicalUnit())
        {
            l_physicalUnit = type.getPhysicalUnit();
        }
        else
        {
            l_physicalUnit = null;
        }

        final boolean l_defaultIsBelowMinimum = TypeUtils.compareNumbers(type, l_defaultValue, l_minValue) < 0;
        final boolean l_defaultIsAboveMaximum = TypeUtils.compareNumbers(type, l_defaultValue, l_maxValue) > 0;

        if (!l_defaultIsBelowMinimum && !l_defaultIsAboveMaximum)
        {
            final Integer l_fixedPointPosition;
            // Only integer types carry a fixed-point position; every other number type uses 0.
            if (type instanceof IIntegerNumberType)
            {
                l_fixedPointPosition = ((IIntegerNumberType)type).getFixedPointPosition();
            }
            else
            {
                l_fixedPointPosition = 0;
            }

            final DAFixedPointBase l_fixedPointBase;
            // The fixed-point base is read from the type only when there is a positive position;
            // otherwise it is DECIMAL.
            if (type instanceof IIntegerNumberType && l_fixedPointPosition > 0)
            {
                l_fixedPointBase = DAFixedPointBase.fromString(((IIntegerNumberType)type).getFixedPointBase());
            }
            else
            {
                l_fixedPointBase = DAFixedPointBase.DECIMAL;
            }

            return new DANumberAttributes(l_minValue, l_maxValue, l_defaultValue, l_physicalUnit, l_fixedPointBase, l_fixedPointPosition);
        }
        else
        {
            // A default equal to the minimum or maximum is still accepted; only values strictly
            // outside the range get here.
            throw new DAInvalidValueException("Default value is outside of the valid range.");
        }
    }

    /**
     * The default is true when no string is given, and TypeUtils.toBoolean is also called with
     * true as its fallback.
     */
    private IDABooleanAttributes createBooleanAttributes(final IBoolType type, final String defaultValue)
    {
        boolean l_defaultValue = true;
        if (defaultValue != null && !defaultValue.isEmpty())
        {
            l_defaultValue = TypeUtils.toBoolean(defaultValue, true);
        }

        return new DABooleanAttributes(l_defaultValue);
    }

    /**
     * Without a default string, the value is the empty string. A given string is passed through
     * Tokens.unwrapString with the type's encoding, and the attributes also keep the maximum
     * length, the fixed-length flag and the encoding.
     */
    private static IDAStringAttributes createStringAttributes(final IStringType type, final String defaultValue)
    {
        String l_defaultValue = "";
        if (defaultValue != null && !defaultValue.isEmpty())
        {
            l_defaultValue = Tokens.unwrapString(defaultValue, type.getEncoding());
        }

        return new DAStringAttributes(l_defaultValue, type.getMaxLength(), type.hasFixedLength(), type.getEncoding());
    }

    /**
     * Each DAChoice is given the shared DAEnum, so the enum is created first and receives the
     * finished array afterwards. The default is a decimal choice value looked up with getChoice, 0
     * when absent; a non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    private static IDAChoiceAttributes createChoiceAttributes(final IEnumType type, final String defaultValue)
    {
        final DAEnum l_enum = new DAEnum();
        final DAChoice[] l_choices = new DAChoice[type.getChoices().size()];
        for (int i = 0; i < l_choices.length; ++i)
        {
            final IChoiceType l_choiceType = type.getChoices().get(i);
            l_choices[i] = new DAChoice(l_enum, l_choiceType.getValue(), l_choiceType.getName());
        }
        l_enum.setChoices(l_choices);

        int l_defaultValue = 0;
        if (defaultValue != null && !defaultValue.isEmpty())
        {
            l_defaultValue = Integer.parseInt(defaultValue);
        }

        return new DAChoiceAttributes(l_enum, l_enum.getChoice(l_defaultValue));
    }

    /**
     * Returns token i of a parsed default, or null when there are no tokens. A token that itself
     * contains tokens, such as the default of a nested struct or array, is parsed again. If it
     * lacks its own default value it takes the parent's, and it is then written back out as a
     * string for the child.
     */
    private static String getDefaultFor(final Tokens tokens, final int index)
    {
        if (tokens != null)
        {
            final String l_s = tokens.getValueFor(index);
            if (l_s != null && Tokens.containsTokens(l_s))
            {
                // token was encountered -> inherit default value from parent
                final Tokens l_ret = Tokens.parse(l_s);
                if (!l_ret.hasDefaultValue())
                {
                    // The parent's default value is parsed as Tokens again, and only its default
                    // part is taken over.
                    l_ret.setDefaultValue(Tokens.parse(tokens.getDefaultValue()).getDefaultValue());
                }

                return Tokens.toString(l_ret);
            }
            else
            {
                return l_s;
            }
        }
        else
        {
            return null;
        }
    }


    /**
     * Non-static, so it calls this factory's createNodeInternal and uses its provider and
     * optimized-array flag. It creates elements of a variable array: index 4, for example, gives a
     * child named "4" whose default is token 4.
     */
    private final class ElementCreator implements IArrayElementCreator
    {
        private final ITypeElement m_typeElement;
        private final Tokens m_tokens;

        ElementCreator(final ITypeElement typeElement, final Tokens tokens)
        {
            m_typeElement = typeElement;
            m_tokens = tokens;
        }

        public IDANode createNewElement(final IDANode arrayNode, final int index) throws DAInvalidTypeException, DAInvalidValueException
        {
            return createNodeInternal(m_typeElement, (IInternalNode)arrayNode, Integer.toString(index), getDefaultFor(m_tokens, index));
        }
    }

    /**
     * Accepts only nodes implementing IInternalNode, because the methods that call it cast to that
     * interface; any other node causes an IllegalArgumentException naming its class.
     */
    private static void checkArg(final IDANode node)
    {
        if (!(node instanceof IInternalNode))
        {
            throw new IllegalArgumentException("Argument not supported: " + node.toString() + " [" + node.getClass() + "]");
        }
    }
}
