package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.util.Assert;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;


/**
 * The plotter's internal data buffer.
 * 
 * <p>
 * The buffer object automatically adjusts to the buffer size set via
 * &lt;ParameterDataBuffer&gt;.{@link #setBufferSize(int)}. Clients aren't
 * forced to call &lt;ParameterDataBuffer&gt;.{@link #adjustBufferSize()}
 * manually.
 * </p>
 * 
 * <p>
 * Furthermore, this class provides specialized access to the buffer's stored
 * values according to given start and end timestamps.
 * </p>
 * 
 *
 */
public class ParameterDataBuffer implements Cloneable
	{
	
	/**
	 * compareTo takes a Long, not another BufferValue, so that Collections.binarySearch can search
	 * the buffer by a timestamp key.
	 */
	public static class BufferValue implements Comparable<Object>
		{
		private final Object value;
		private final Long timeStamp;
		
		public BufferValue(long timeStamp, Object value)
			{
			this.value = value;
			this.timeStamp = new Long(timeStamp);
			}
		
		/**
		 * @return Returns the timeStamp.
		 */
		public long getTimeStamp()
			{
			return timeStamp.longValue();
			}
		
		/**
		 * @return Returns the value.
		 */
		public Object getValue()
			{
			return value;
			}
		

		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Object o)
			{
			return timeStamp.compareTo((Long)o);
			}
		}
	
	//---------------------------------------------------------------------------	
	protected static final Logger log = Logger.getLogger(ParameterDataBuffer.class.getName());
	
	private class SimpleParameterListener
		extends ParameterListenerAdapter
		{
		
		@Override
		public void valueChanged(Object source, Object newValue)
			{
			// Events from any other parameter are ignored.
			if(source == m_parameter)
				{
				// The raw value is stored unconverted.
				addBufferValue(m_parameter.getTimeStamp(), newValue);
				}
			}
		}

	private class AdvancedParameterListener
		extends ParameterListenerAdapter
		{
		private String location;
		private double correction;
		
		public AdvancedParameterListener(String location, double correction)
			{
			// A null location is treated as "".
			this.location = (location == null) ? "" : location;
			this.correction = correction;
			}
		
		@Override
		public void valueChanged(Object source, Object newValue)
			{
			if(source == m_parameter)
				{
				try
					{
					// TODO: we assume number or string values,  
					// as long as every parameter doesn't hold
					// a corresponding NamedValue implementation 
					// we throw the ClassCastException here :-(			
					double value = toDouble(m_parameter.getValue(location), correction);
					// The value is stored as a Double with the correction applied; getSeriesData
					// casts to Double.
					addBufferValue(m_parameter.getTimeStamp(), new Double(value));
					}
				catch (TypeCheckException e)
					{
					// The value is dropped and only logged.
					log.log(Level.WARNING,"Error buffering new value: {0}", e);
					}
				}
			}
		

		/**
		 * Converts the given parameter to a double representation using the given
		 * correction factor.
		 * 
		 * @param value Value to convert.
		 * @param correction Correction factor.
		 * @return Converted value.
		 */
		
		protected double toDouble(Object value, double correction)
			{
			// An unparsable string silently yields -1.0.
			double val = -1.0;
			try
				{
				// TODO: we assume number or string values,  
				// as long as every parameter doesn't hold
				// a corresponding NamedValue implementation 
				// we throw the ClassCastException here :-(
				if (value instanceof String)
					{
					val = Double.parseDouble((String)value) * correction;
					}
				else
					{
					val = ((Number)value).doubleValue() * correction;
					}
				}
			catch (NumberFormatException e){}
			return val;
			}
		
		}
	
	private static final List<Object> EMPTY_LIST = Collections.unmodifiableList(new LinkedList<Object>()); 
	
	private int bufferSize;
	
	/**
	 * Oldest value first, timestamps non-decreasing; getBufferValues relies on this order.
	 */
	private LinkedList<Object> buffer;

	protected IDeviceParameter m_parameter;
	
	private RefreshMode m_refreshMode;

	private IParameterListener parameterListener;
	
	/**
	 * False by default, so a new buffer drops values until setActive(true).
	 */
	private boolean active;

	//---------------------------------------------------------------------------	
	/**
	 * Create a parameter data buffer with a fixed buffer size.
	 * @param bufferSize the number of values that are kept in the buffer
	 */
	public ParameterDataBuffer(int bufferSize)
		{
		this.bufferSize = bufferSize;
		this.buffer = new LinkedList<Object>();
		}

	//---------------------------------------------------------------------------	
	public IDeviceParameter getParameter()
		{
		return m_parameter;
		}
	
	public RefreshMode getRefreshMode()
		{
		return m_refreshMode;
		}

	public synchronized int getBufferSize()
		{
		return this.bufferSize;
		}

	/**
	 * Sets the buffer size.
	 * <p>If the new size is smaller than the current size the
	 * buffer gets truncated accordingly. The oldest values will
	 * be removed first.
	 * </p>
	 * @param bufferSize the new maximum buffer size 
	 */
	public synchronized void setBufferSize(int bufferSize)
		{
		this.bufferSize = bufferSize;
		adjustBufferSize();
		}

	/**
	 * Adjusts the buffer to the current buffer size. This may be called if 
	 * data shall be cleared but the buffer size should not be changed.
	 * <p>
	 * This method is always invoked by {@link #setBufferSize(int)}.
	 * </p> 
	 */
	private synchronized void adjustBufferSize()
		{
		// Drops the oldest values first. For example, a size of 1000 holding 1003 values loses the
		// first 3; a size of 0 or less keeps nothing.
		while (this.buffer.size() > this.bufferSize)
			{
			this.buffer.removeFirst();
			}
		}

	public synchronized int size()
		{
		return this.buffer.size();
		}

	public synchronized BufferValue get(int index)
		{
		return (BufferValue)this.buffer.get(index);
		}

	/**
	 * Throws NoSuchElementException when empty; callers must check size() first.
	 */
	public synchronized long getFirstTimeStamp()
		{
		if(!this.buffer.isEmpty())
			{
			return ((BufferValue)buffer.getFirst()).getTimeStamp();
			}
		else
			{
			throw new NoSuchElementException();
			}			
		}
	
	public synchronized long getLastTimeStamp()
		{
		if(!this.buffer.isEmpty())
			{
			return ((BufferValue)buffer.getLast()).getTimeStamp();
			}
		else
			{
			throw new NoSuchElementException();
			}			
		}
	
	public synchronized void clear()
		{
		// TODO remove BufferValue from buffer linked list safely
		this.buffer.clear();
		}
	
	//---------------------------------------------------------------------------
	/**
	 * Attach the given SOPAS parameter using the given refresh mode.
	 * <p>
	 * The parameter's new values are buffered unconverted.
	 * </p>
	 * 
	 * @param parameter
	 * @param refreshMode
	 */
	public void attachParameter(IDeviceParameter parameter, RefreshMode refreshMode)
		{
		// Re-attaching detaches first, which also discards the buffered values.
		if(m_parameter != null)
			{
			detachParameter();
			}
		parameterListener =  new SimpleParameterListener();
		m_parameter = parameter;
		m_refreshMode = refreshMode;
		// The listener is registered last, so a callback already sees m_parameter set.
		parameter.addParameterListener(parameterListener, refreshMode);
		}
	
	//---------------------------------------------------------------------------
	/**
	 * Attach the given sopas parameter using the given refresh mode.
	 * <p>
	 * 
	 * The parameter will be "drilled down" into using the given sub-item specifier.<br>
	 * Sub items use a special syntax of &lt;itemname&gt;[&lt;index&gt;].&lt;subitemname&gt;...
	 * </p>
	 * @param parameter
	 * @param location
	 * @param refreshMode
	 * @param correction
	 */
	public void attachParameter(IDeviceParameter parameter, String location, RefreshMode refreshMode, double correction)
		{
		if(m_parameter != null)
			{
			detachParameter();
			}

		parameterListener =  new AdvancedParameterListener(location, correction);
		m_parameter = parameter;
		m_refreshMode = refreshMode;
		parameter.addParameterListener(parameterListener, refreshMode);
		}
	
	//---------------------------------------------------------------------------
	/**
	 * Detach our SOPAS parameter.
	 */
	public void detachParameter()
		{
		// Requires an attached parameter; also clears all buffered values.
		m_parameter.removeParameterListener(parameterListener);
		this.buffer.clear();
		m_parameter = null;
		m_refreshMode = null;
		}

	//---------------------------------------------------------------------------
	/**
	 * Adds a (converted) value to the buffer if the buffer is active.
	 * 
	 * @param timeStamp
	 * @param value
	 */
	
	protected void addBufferValue(long timeStamp, Object value)
		{
		// Values arriving while inactive are dropped.
		if(!active)
			{
			return;
			}
		// Timestamps must not decrease, since getBufferValues binary-searches the list.
		Assert.evalAssertion(this.buffer.isEmpty() || timeStamp >= getLastTimeStamp(), "latest update has illegal timestamp (is before last stored timestamp)");
		synchronized (this)
			{	
			// Append, then trim to bufferSize.
			this.buffer.add(new BufferValue(timeStamp, value));
			adjustBufferSize();
			}
		}
	
	//---------------------------------------------------------------------------
	/**
	 * Returns the buffered values whose timestamps lie between the given times.
	 * 
	 * @param startTime
	 * @param stopTime
	 * @return an unmodifiable list of the matching buffer values
	 */
	public List<Object> getBufferValues(long startTime, long stopTime)
		{
		// A reversed range gives the shared empty list.
		if(startTime > stopTime)
			{
			return EMPTY_LIST;
			}
		
		// Searching a copy keeps the indices stable while new values are appended.
		LinkedList tmpBuffer = cloneBuffer();
		int startIndex = Collections.binarySearch(tmpBuffer, new Long(startTime));
		int endIndex = Collections.binarySearch(tmpBuffer, new Long(stopTime));
		
		// found exact time match?
		startIndex = (startIndex < 0) ? (-startIndex) - 1 : startIndex;
		// On a miss, endIndex becomes the last value before stopTime. For example, with timestamps
		// 100, 200, 300 and a range of 150 to 250, both indices are 1, giving [200].
		endIndex = (endIndex < 0) ? (-endIndex) - 2 : endIndex;
		// Unmodifiable view over the private copy.
		return Collections.unmodifiableList(tmpBuffer.subList(startIndex, endIndex + 1));
		} 

	//---------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public synchronized Object clone()
		{
		try
			{
			// Parameter and listener references are shared. The listener still feeds the original,
			// so the clone keeps a fixed snapshot of the values.
			ParameterDataBuffer clonedBuffer = (ParameterDataBuffer)super.clone();
			clonedBuffer.buffer = cloneBuffer();
			return clonedBuffer;
			}
		catch (CloneNotSupportedException e)
			{
			// Cannot happen, since this class implements Cloneable.
			throw new IllegalStateException(e);
			}
		}

	//---------------------------------------------------------------------------
	private synchronized LinkedList<Object> cloneBuffer()
		{
		// Shallow copy; the BufferValue objects are shared.
		return (LinkedList)this.buffer.clone();
		}

	public void setActive(boolean active)
		{
		this.active = active;
		}

	
	
	}
