package de.galrivio.sopas.device.api;

import java.util.List;

/**
<p>
Hierarchic tree object (root of this tree is <code>this</code>).
Its purpose is to contain (imagine it as <em>plain data-object</em>)
both input and output values of variables, calls, events or
conditions.
</p>

* */
public interface IDANode {
    /** Use this char to separate the path elements */
    public final static char PATH_SEPARATOR_CHAR = '/';

    /** Returns the parent node, <code>null</code> at the top node. */
    IDANode getParent();

    /**
     * Returns the path as a sequence of names leading from the root to this node.
     */
    String[] getPath();

    /** Returns the name of this node */
    String getName();

    /**
     Returns a list of child nodes
     */
    List<IDANode> getChildren() throws DAInvalidTypeException;

    /**
     Returns the child of this node with the given <b>relative</b> path.

     @param path relative path, segments separated by {@link #PATH_SEPARATOR_CHAR}
     */
    IDANode getChild(String path) throws DAInvalidPathException, DAInvalidTypeException;

    /**
     * Returns the child of this node with the given relative path, given as path segments.
     */
    IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException;

    /** Returns <code>true</code> for basic type nodes (not 'struct' or 'array') */
    boolean isBasicType();

    /**
     <p>
     Returns the (number, boolean or string) value of this node if this is
     a basic type node.
     </p>
     * @return the (number, boolean or string) value of this node if this is
     a basic type node.
     * @throws DAInvalidTypeException if this is not a basic node.
     
     */
    Object getValue() throws DAInvalidTypeException;

    /**
     <p>
     Sets the (number, boolean or string) value of this node if this is
     a basic type node.
     </p>
     
     */
    void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException;

    /** Returns <code>true</code> for number nodes */
    boolean isNumber();

    /**
     <p>
     Returns the number value of this node.
     </p>
     
     */
    Number getNumber() throws DAInvalidTypeException;

    /**
     <p>
     Sets the number value of this node.
     </p>
     
     */
    void setNumber(Number value) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Returns the number attributes of this node.
     If this node isn't a number type node, an DAInvalidTypeException
     will be thrown.
     </p>
     
     */
    IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException;

    /** Returns <code>true</code> for string nodes */
    boolean isString();

    /** Returns the string value of this node */
    String getString() throws DAInvalidTypeException;

    /** Returns the string value of this node as a byte array. */
    byte[] getStringAsBytes() throws DAInvalidTypeException;

    /**
     * <p>
     * Sets the string value of this node.
     * </p>
     */
    void setString(String value) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Returns the string attributes of this node.
     If this node isn't a string, an DAInvalidTypeException
     will be thrown.
     </p>
     
     */
    IDAStringAttributes getStringAttributes() throws DAInvalidTypeException;

    /** Returns <code>true</code> for boolean nodes */
    boolean isBoolean();

    /**
     <p>
     Returns the stored boolean value.
     If this node isn't a boolean node, an DAInvalidTypeException
     will be thrown.
     </p>
     
     */
    boolean getBoolean() throws DAInvalidTypeException;

    /**
     <p>
     Sets the boolean value of this node.
     </p>
     
     */
    void setBoolean(boolean value) throws DAInvalidTypeException;

    /**
     <p>
     Returns the boolean attributes of this node.
     If this node isn't a boolean type node, an DAInvalidTypeException
     will be thrown.
     </p>
     
     */
    IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException;

    /** Returns <code>true</code> for choice nodes */
    boolean isChoice();

    /**
     Returns the choice value of this node.
     
     @throws DAInvalidTypeException if this is not a choice node.
     
     */
    IDAChoice getChoice() throws DAInvalidTypeException;

    /**
     <p>
     Sets the new choice value of this node.
     </p>
     * 
     * @param choice must be valid within the choice attributes of this node
     * @throws DAInvalidTypeException if this is not a choice node.
     */
    void setChoice(IDAChoice choice) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Returns the choice attributes of this node.
     If this node isn't a choice type node, an DAInvalidTypeException
     will be thrown.
     </p>
     
     */
    IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException;

    /** Returns <code>true</code> for array nodes */
    boolean isArray();

    /**
     <p>
     Returns the array attributes of this node.
     If this node isn't an array type node, an DAInvalidTypeException
     will be thrown.
     </p>
     
     */
    IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException;

    /** Returns the current array length or an <code>DAInvalidTypeException</code> if this is not an array node. */
    int getArrayLength() throws DAInvalidTypeException;

    /**
     Sets the current array length
     (if this is a variable length array node).
     
     @throws DAInvalidValueException if the new array length is invalid.
     @throws DAInvalidTypeException if this is not an array node or the array length is final.
     */
    void setArrayLength(int length) throws DAInvalidValueException, DAInvalidTypeException;

    /** Returns <code>true</code> for structures */
    boolean isStruct();
}
