package de.galrivio.sopas.datalogger.apiimpl.export.common;

import de.galrivio.sopas.datalogger.api.export.ICancelExportCallback;
import de.galrivio.sopas.datalogger.api.export.ProgressMessage;

/**
 * Simple progress helper class.<br>
 * Sub-tasks divide the range of their parent evenly, e.g. with 2 sub-tasks the first covers 0..50% and the second
 * 50..100% of the parent.
 * 
 */
public class ProgressHelper implements ICancelExportCallback
{

	/** The start/end percent managed by this instance. */
	private final int m_start, m_end;

	/** The last reported progress. */
	private int m_lastReportedProgress;

	/** A delegate for main callback or parent tasks. */
	private ProgressHelper m_delegate;

	/**
	 * Creates a root progress task.
	 */
	public ProgressHelper()
	{
		// The root spans 0..100 and has no delegate, so its own progress and messages go nowhere,
		// and isCancelled returns false unless overridden.
		this(0, 100);
	}

	/**
	 * Sets the delegate.
	 *
	 * @param delegate
	 *            the new delegate
	 */
	private void setDelegate(ProgressHelper delegate)
	{
		m_delegate = delegate;
	}

	/**
	 * Creates a new sub-progress delegator with the specified start and end values.
	 * 
	 * @param start
	 *            the start
	 * @param end
	 *            the end
	 */
	private ProgressHelper(int start, int end)
	{
		m_start = start;
		m_end = end;
		// Starting at -1 makes sure the first report, even 0, is passed on.
		m_lastReportedProgress = -1;
	}

	/**
	 * Creates a new sub task with the given number. <i><u>Example:</u></i><br>
	 * If there are 5 sub tasks to be created, the first has number 0 and the last has number 4.
	 * 
	 * @param taskNumber
	 *            the number of this task, starting with 0.
	 * @param totalTasks
	 *            the total number of tasks, starting with 1.
	 * @return A progress helper delegating progress events to this progress helper.
	 */
	public final ProgressHelper createSubTask(int taskNumber, int totalTasks)
	{
		int l_subStart;
		int l_subEnd;

		if (taskNumber >= totalTasks)
		{
			throw new IllegalArgumentException("taskNumber must be < totalTasks");
		}
		// Integer division keeps sub-ranges contiguous: with 3 tasks they span 0..33, 33..66 and
		// 66..100.
		l_subStart = taskNumber * 100 / totalTasks;
		l_subEnd = (taskNumber + 1) * 100 / totalTasks;

		ProgressHelper l_subProgress = new ProgressHelper(l_subStart, l_subEnd);
		l_subProgress.setDelegate(this);

		return l_subProgress;
	}

	// ******************************************************************************************************************
	// * Progress reporting and ICancelExportCallback implementation
	// ******************************************************************************************************************

	/**
	 * Reports progress of this task, scaled into the range of this task and passed on to the delegate.
	 * 
	 * @param percentage
	 *            the progress of this task in the range of 0..100
	 */
	public void onProgress(int percentage)
	{
		if (percentage < 0 || percentage > 100)
		{
			throw new IllegalArgumentException("percentage must be in the range of 0..100.");
		}

		// Scales into this task's range, e.g. 50% in 33..66 gives 33 + 33*50/100 = 49. A result
		// equal to the last one is not reported again.
		int l_newProgress = m_start + ((m_end - m_start) * percentage) / 100;
		if (m_lastReportedProgress != l_newProgress)
		{
			m_lastReportedProgress = l_newProgress;
			if (m_delegate != null)
			{
				// The parent treats this value as its own percentage and scales it again into its
				// range.
				m_delegate.onProgress(l_newProgress);
			}
		}
	}

	/**
	 * Passes a progress message on to the delegate.
	 * 
	 * @param message
	 *            the message
	 * @param args
	 *            the message arguments
	 */
	public void onMessage(ProgressMessage message, String... args)
	{
		if (m_delegate != null)
		{
			m_delegate.onMessage(message, args);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCancelled()
	{
		if (m_delegate != null)
		{
			return m_delegate.isCancelled();
		}
		return false;
	}

}
