/*
 * Collects the refresh instructions registered with one calculator and tracks the one with the
 * shortest period as the current instruction. The synchronized addRefreshInstruction and
 * removeRefreshInstruction change the list, then recompute its head; when the head changes, the
 * subclass hook currentRefreshInstructionChanged receives the new instruction, or null once the
 * list is empty. Listeners are held by a nested support class whose fire methods notify each
 * listener for either a variable or an event source.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshCalculator;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract base class for different types of refresh calculators.
 */
abstract class DARefreshCalculator implements IDARefreshCalculator
{
	
	private static class RefreshInstructionComparator implements Comparator<DARefreshInstruction>
	{
		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(final DARefreshInstruction o1, final DARefreshInstruction o2)
		{
			final int l_period0 = o1.getPeriod();
			final int l_period1 = o2.getPeriod();
			// Orders by ascending period so index 0 holds the shortest one; periods 500 and 100
			// give 400, putting the 100 instruction first. Equal periods give 0, and because
			// Collections.sort is stable their insertion order is kept.
			final int l_result = l_period0 - l_period1;

			return l_result;
		}
		
	}
	
	
	protected static final Logger LOG = Logger.getLogger(DARefreshCalculator.class.getName());
	
	/**
	 * Protected so subclasses can call either fireRefreshInstructionChanged overload to notify
	 * listeners about a variable or an event source.
	 */
	protected final RefreshInstructionListenerSupport m_listenerSupport = new RefreshInstructionListenerSupport();

	/**
	 * Only the two synchronized methods change this list, and both leave it sorted, so index 0 is
	 * the current instruction. The same instruction may be added twice; remove drops one
	 * occurrence, so it stays in the list until it has been removed as often as it was added.
	 */
	private final List<DARefreshInstruction> m_refreshInstructions = new ArrayList<DARefreshInstruction>();
	private final Comparator<DARefreshInstruction> m_refreshInstructionComparator = new RefreshInstructionComparator();
	/**
	 * Null while no instruction is registered.
	 */
	private DARefreshInstruction m_currentRefreshInstruction;


	protected static class RefreshInstructionListenerSupport extends ListenerSupport<IDARefreshInstructionListener>
	{
		void fireRefreshInstructionChanged(final IDAVariable source, final DARefreshInstruction newRefreshInstruction)
		{
			for (IDARefreshInstructionListener l_listener : getListeners())
			{
				l_listener.currentRefreshInstructionChanged(source, newRefreshInstruction);
			}
		}
		

		void fireRefreshInstructionChanged(final IDAEvent source, final DARefreshInstruction newRefreshInstruction)
		{
			for (IDARefreshInstructionListener l_listener : getListeners())
			{
				l_listener.currentRefreshInstructionChanged(source, newRefreshInstruction);
			}
		}
		

		private List<IDARefreshInstructionListener> getListenerList()
		{
			return super.getListeners();
		}
	}
	
	
	/**
	 * Adds a new refresh instruction listener to this instance.
	 */
	public final void addRefreshInstructionListener(final IDARefreshInstructionListener listener)
	{
		m_listenerSupport.addListener(listener);
	}


	/**
	 * Removes an existing refresh instruction listener from this instance.
	 */
	public final void removeRefreshInstructionListener(final IDARefreshInstructionListener listener)
	{
		m_listenerSupport.removeListener(listener);
	}


	public final DARefreshInstruction getCurrentRefreshInstruction()
	{
		return m_currentRefreshInstruction;
	}


	final synchronized void addRefreshInstruction(final DARefreshInstruction refreshInstruction)
	{
		// The new entry is appended at the end whatever its period, which is why the list must be
		// sorted again.
		m_refreshInstructions.add(refreshInstruction);		
		// Always re-sort this list
		updateCurrentRefreshInstruction(true);
	}


	final synchronized void removeRefreshInstruction(final DARefreshInstruction refreshInstruction)
	{
		m_refreshInstructions.remove(refreshInstruction);		
		// The removal will not have destroyed the sort order
		updateCurrentRefreshInstruction(false);
	}

	
	protected abstract void currentRefreshInstructionChanged(final DARefreshInstruction refreshInstruction);
	
	private void updateCurrentRefreshInstruction(final boolean needsSorting)
	{
		// Sort the list in increasing order according to the refresh instructions period
		if(needsSorting)
		{
			LOG.log(Level.FINEST, "Sort list of RefreshInstructions");
			Collections.sort(m_refreshInstructions, m_refreshInstructionComparator);
		}
		
		// Get the instruction with the shortest period out of these.
		DARefreshInstruction l_newRefreshInstruction = null;
		// On an empty list the new head stays null, which clears the current instruction below.
		if(!m_refreshInstructions.isEmpty())
		{
			l_newRefreshInstruction = m_refreshInstructions.get(0);
		}

		// If the first element of the sorted list is different to the former one
		// then continue.
		if(m_currentRefreshInstruction != l_newRefreshInstruction && 
				(m_currentRefreshInstruction == null || !m_currentRefreshInstruction.equals(l_newRefreshInstruction)))
		{
			// Reached only when the new head differs both by identity and by equals, so adding an
			// equal instruction or removing one that is not the head does not run the hook. The
			// hook runs inside the caller's synchronized method.
			m_currentRefreshInstruction = l_newRefreshInstruction;
			currentRefreshInstructionChanged(l_newRefreshInstruction);
		}
	}


	public List<IDARefreshInstructionListener> getListeners()
	{
		return m_listenerSupport.getListenerList();
	}
}
