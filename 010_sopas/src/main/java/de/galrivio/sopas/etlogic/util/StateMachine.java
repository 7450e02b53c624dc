package de.galrivio.sopas.etlogic.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Simple State-Machine which knows all possible transitions and executes
 * actions if a transition occurs. It also holds the current state of the
 * statemachine.
 * 
 * Some restrictions for the state machine:
 * <ul>
 * <li>A state machine can be started only once. No restart is possible.</li>
 * <li>If the state machine has been started, no transitions can be added.</li>
 * </ul>
 * 
 * @param <S>
 *            Enum of the states the state machine can be in.
 */
public class StateMachine<S extends Enum<S>>
{

	/**
	 * Listeners are kept in a HashSet, so adding the same listener twice notifies it once, and
	 * notification order is unspecified.
	 */
	private final Set<IStateListener<S>> m_listeners = new HashSet<>();

	/**
	 * Transition lock is of type {@link ReentrantLock} so that adding a state
	 * listener is possible within state listener notification.
	 */
	private final ReentrantLock m_stateChangeLock = new ReentrantLock();

	private Map<Transition<S>, Runnable> m_transitions = new HashMap<>();
	private boolean m_started;

	private S m_currentState;

	/**
	 * Starts the state machine. It's not allowed to start an already started
	 * state machine.
	 * 
	 * @param initialState
	 *            initial state, in which the state machine is after start
	 */
	public void start(S initialState)
	{
		// Called without the lock. m_started is set only after listeners are notified, so a
		// listener calling triggerTransition from this first notification gets a
		// StateMachineException. That first notification passes null as the old state.
		if (m_started)
		{
			throw new StateMachineException(
					"State machine already started. It's not allowed to start an already started state machine again.");
		}
		m_currentState = initialState;
		new HashSet<>(m_listeners).forEach(l -> l.stateChanged(null, m_currentState));
		m_started = true;
	}

	/**
	 * Adds a transition to the list of possible transitions of the internal
	 * state-machine. It's not allowed to add transitions if the state-machine
	 * has been started.
	 * 
	 * @param sourceState
	 *            Source {@link Enum}
	 * @param targetState
	 *            Target {@link Enum}
	 * @param action
	 *            Action which should be executed
	 */
	public void addTransition(S sourceState, S targetState, Runnable action)
	{
		if (m_started)
		{
			throw new StateMachineException(
					"State machine already started. It's not allowed to add transitions to an already started state machine.");
		}
		// Adding a pair again replaces its action. A null action still registers the transition,
		// because only the key decides whether it is allowed.
		m_transitions.put(new Transition<>(sourceState, targetState), action);
	}

	public S getCurrentState()
	{
		return m_currentState;
	}

	/**
	 * Trigger a transition to go from current state to the target state. The
	 * actual action which is associated with this transition is executed.
	 * 
	 * @param targetState
	 *            The state to go to.
	 */
	public void triggerTransition(S targetState)
	{
		try
		{
			m_stateChangeLock.lock();
			if (!m_started)
			{
				throw new StateMachineException(
						"State machine not started yet. It's not allowed to trigger a transition if the state machine is not started.");
			}

			// The state changes and listeners are notified before the action runs. Actions
			// therefore already see the target state. An exception from a listener leaves the
			// state changed and skips the action.
			if (isTransitionAllowed(targetState))
			{
				Runnable l_action = m_transitions.get(new Transition<>(m_currentState, targetState));
				S l_oldState = m_currentState;
				m_currentState = targetState;
				// Listeners are iterated over a copy, so a listener may add or remove listeners
				// during notification. A listener added this way is not notified of the current
				// change.
				new HashSet<>(m_listeners).forEach(l -> l.stateChanged(l_oldState, m_currentState));
				if (l_action != null)
				{
					l_action.run();
				}
			}
			else
			{
				throw new StateMachineException(
						"Transition from " + m_currentState + " to " + targetState + " not allowed");
			}
		}
		finally
		{
			m_stateChangeLock.unlock();
		}
	}

	/**
	 * Tests if a state transition from current state to another specific state
	 * is allowed.
	 * 
	 * @param targetState
	 *            The target state to test.
	 * @return <code>true</code> iff the transition is allowed.
	 */
	public boolean isTransitionAllowed(S targetState)
	{
		// Only explicitly added pairs are allowed, including staying in the same state.
		return m_transitions.containsKey(new Transition<>(m_currentState, targetState));
	}

	/**
	 * Adds a state listener to the state machine. Adding the state listener is
	 * also allowed in case the listener is notified of a state change. This is
	 * possible due to a reentrant lock which is used internally.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addStateListener(IStateListener<S> listener)
	{
		try
		{
			m_stateChangeLock.lock();
			m_listeners.add(listener);
		}
		finally
		{
			m_stateChangeLock.unlock();
		}
	}

	/**
	 * Removes a previously added state listener to the state machine. Removing
	 * the state listener is also allowed in case the listener is notified of a
	 * state change. This is possible due to a reentrant lock which is used
	 * internally.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeStateListener(IStateListener<S> listener)
	{
		try
		{
			m_stateChangeLock.lock();
			m_listeners.remove(listener);
		}
		finally
		{
			m_stateChangeLock.unlock();
		}
	}

	/**
	 * A helper class which is only used internally.
	 */
	private static class Transition<S extends Enum<S>>
	{
		private final S m_source;
		private final S m_target;

		Transition(S sourceState, S targetState)
		{
			m_source = sourceState;
			m_target = targetState;
		}

		@Override
		public int hashCode()
		{
			// Combines both states with the usual 31-multiplier scheme and treats null as 0,
			// consistent with equals.
			int l_result = 1;
			l_result = 31 * l_result + ((m_source == null) ? 0 : m_source.hashCode());
			l_result = 31 * l_result + ((m_target == null) ? 0 : m_target.hashCode());
			return l_result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Transition<?> l_other = (Transition<?>) obj;
			if (m_source == null)
			{
				if (l_other.m_source != null)
					return false;
			}
			else if (!m_source.equals(l_other.m_source))
				return false;
			if (m_target == null)
			{
				if (l_other.m_target != null)
					return false;
			}
			else if (!m_target.equals(l_other.m_target))
				return false;
			return true;
		}

	}
}
