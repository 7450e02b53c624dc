/*
 * Describes the outcome of one copy as an immutable value: a Type plus, depending on the factory
 * used, the old and new value text or the throwable behind a failure. Both constructors are
 * private, so instances come only from the static factories.
 */
package de.galrivio.sopas.etlogic.compare;

/**
 * Represents the result of a copy operation from one tree branch instance(s) to another.
 * This way the application may react specifically on errors that occurred for each branch(instance).
 */
public class CopyResult 
{
	public enum Type
	{
		SUCCESS,
		NOT_WRITABLE,
		ERROR,
		INVALID_TYPE_ERROR,
		INVALID_VALUE_ERROR,
		INVALID_NODE,
		VALUE_TOO_BIG;
	}
	
	private final Type m_type;
	private final Throwable m_throwable;
	private final String m_oldValue;
	private final String m_newValue;
	
	private CopyResult(final Type type)
	{
		this(type, null, null, null);
	}
	
	/**
	 * Only success(oldValue, newValue) fills the value fields, and only error, invalidType and
	 * invalidValue fill the throwable. Every other factory leaves all three null.
	 */
	private CopyResult(final Type type, final String oldValue, final String newValue, final Throwable t)
	{
		this.m_type = type;
		this.m_oldValue = oldValue;
		this.m_newValue = newValue;
		this.m_throwable = t;
	}
	
	public Type getType()
	{
		return this.m_type;
	}
	
	public Throwable getError()
	{
		return this.m_throwable;
	}
	
	public String getOldValue()
	{
		return this.m_oldValue;
	}
	
	public String getNewValue()
	{
		return this.m_newValue;
	}
		
	public static CopyResult success()
	{
		return new CopyResult(Type.SUCCESS);
	}
	
	public static CopyResult success(final String oldValue, final String newValue)
	{
		return new CopyResult(Type.SUCCESS, oldValue, newValue, null);
	}
	
	public static CopyResult error(final Throwable t)
	{
		return new CopyResult(Type.ERROR, null, null, t);
	}
	
	public static CopyResult invalidType(final Throwable t)
	{
		return new CopyResult(Type.INVALID_TYPE_ERROR, null, null, t);
	}
	
	public static CopyResult invalidValue(final Throwable t)
	{
		return new CopyResult(Type.INVALID_VALUE_ERROR, null, null, t);
	}
	
	public static CopyResult notWritable()
	{
		return new CopyResult(Type.NOT_WRITABLE);
	}
	
	/**
	 * Produces INVALID_NODE rather than a separate type, so callers see it under that case.
	 */
	public static CopyResult noValue()
	{
		return new CopyResult(Type.INVALID_NODE);
	}
	
	public static CopyResult valueTooBig()
	{
		return new CopyResult(Type.VALUE_TOO_BIG);
	}
}
