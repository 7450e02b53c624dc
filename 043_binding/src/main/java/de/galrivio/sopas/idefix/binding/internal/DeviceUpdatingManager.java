/*
 * Tracks update jobs for device variables, either cyclic or on change, and for device events. Each
 * registration creates a VariableUpdating or EventUpdating, passes the manager itself in as the
 * IDFXHandler, and stores only a weak reference in the job list. As a result, the object returned
 * to the caller is what keeps a job alive. The name-based overloads look the variable or event up
 * on the context's device and throw IllegalArgumentException when it is absent. handle() drops at
 * most one entry from the list per call.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.IDFXEvent;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXCyclicUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXEventRegistration;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXOnChangeUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdatingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ObservableBooleanValue;

public class DeviceUpdatingManager implements IDFXUpdatingManager, IDFXHandler<IDFXUpdating> {

	// region Methods

	public void disposeAll() {

		// Live jobs are gathered into a separate list before any is disposed, so m_jobs is not
		// being iterated while dispose runs. References already cleared by garbage collection are
		// skipped.
		List<Updating> l_itemsToDispose = new ArrayList<>();
		m_jobs.forEach(ref -> {
			Updating l_updating = ref.get();
			if (l_updating != null) {
				l_itemsToDispose.add(l_updating);
			}
		});

		l_itemsToDispose.forEach(Updating::dispose);
		l_itemsToDispose.clear();
	}

	@Override
	public IDFXCyclicUpdating registerCyclicUpdating(
			IDFXDeviceContext deviceContext,
			String variableName,
			int interval,
			ObservableBooleanValue... conditions) {

		// The name is resolved first, so an unknown name throws before any job is created.
		return registerCyclicUpdating(findVariable(deviceContext, variableName), interval, conditions);
	}

	@Override
	public IDFXCyclicUpdating registerCyclicUpdating(
			IDFXVariable variable,
			int interval,
			ObservableBooleanValue... conditions) {

		VariableUpdating l_variableUpdating = new VariableUpdating(this, variable, interval, conditions);
		// Only a weak reference is kept, so the list alone does not keep the job alive; once it is
		// collected, the entry's get() returns null.
		m_jobs.add(new WeakReference<>(l_variableUpdating));
		return l_variableUpdating;
	}

	@Override
	public IDFXOnChangeUpdating registerOnChangeUpdating(
			IDFXDeviceContext deviceContext,
			String variableName,
			ObservableBooleanValue... conditions) {

		return registerOnChangeUpdating(findVariable(deviceContext, variableName), conditions);
	}

	@Override
	public IDFXOnChangeUpdating registerOnChangeUpdating(IDFXVariable variable, ObservableBooleanValue... conditions) {

		// Here the constructor without an interval is used; the same VariableUpdating class serves
		// both cyclic and on-change registrations.
		VariableUpdating l_variableUpdating = new VariableUpdating(this, variable, conditions);
		m_jobs.add(new WeakReference<>(l_variableUpdating));
		return l_variableUpdating;
	}

	@Override
	public void unregisterCyclicUpload(IDFXCyclicUpdating cyclicUploadJob) {
		// Delegates to the unregister path shared with on-change jobs, which checks the type and
		// disposes the job.
		unregisterCyclicUpdating(cyclicUploadJob);
	}

	@Override
	public void unregisterCyclicUpdating(IDFXCyclicUpdating cyclicUploadJob) {
		unregisterVariableUpdating(cyclicUploadJob);
	}

	@Override
	public void unregisterOnChangeUpload(IDFXOnChangeUpdating cyclicUploadJob) {
		unregisterVariableUpdating(cyclicUploadJob);
	}

	@Override
	public IDFXEventRegistration registerEvent(IDFXDeviceContext deviceContext, String eventName, ObservableBooleanValue... conditions) {
		// find event in device context object
		IDFXEvent l_event = deviceContext.getDevice().getEvent(eventName);
		// ensure that the event exists
		if (l_event == null) {
			throw new IllegalArgumentException("The event with name '" + eventName + "' doesn't exist!");
		}

		return registerEvent(l_event, conditions);
	}

	@Override
	public IDFXEventRegistration registerEvent(IDFXEvent event, ObservableBooleanValue... conditions) {

		// The cast requires the event to be the internal DFXEvent type; any other IDFXEvent
		// implementation fails with ClassCastException.
		EventUpdating l_eventUpdating = new EventUpdating(this, (DFXEvent) event, conditions);
		m_jobs.add(new WeakReference<>(l_eventUpdating));
		return l_eventUpdating;
	}

	@Override
	public void unregisterEvent(IDFXEventRegistration eventRegistration) {
		// Only EventUpdating instances are accepted. Unregistering just disposes the job; the
		// entry in m_jobs is not removed here.
		if (!(eventRegistration instanceof EventUpdating)) {
			throw new IllegalArgumentException("The given parameter is of the wrong type.");
		}

		eventRegistration.dispose();
	}

	@Override
	public boolean isOnChangeUpdatingSupported(IDFXDeviceContext deviceContext, String variableName) {

		return isOnChangeUpdatingSupported(findVariable(deviceContext, variableName));
	}

	@Override
	public boolean isOnChangeUpdatingSupported(IDFXVariable variable) {

		// Support depends on whether the underlying model variable provides an event. The cast
		// requires the internal DFXVariable type.
		return ((DFXVariable) variable).getModelVariable().isEventProvided();
	}

	@Override
	public void handle(IDFXUpdating updating) {
		WeakReference<Updating> l_refToRemove = null;

		for (WeakReference<Updating> l_ref : m_jobs) {
			Updating l_job = l_ref.get();
			// The loop stops at the first entry that is either cleared or refers to this exact
			// job. For example, with a cleared reference ahead of the job, the cleared entry is
			// removed and the job's own entry stays.
			if (l_job == null || l_job != null && l_job == updating) {
				l_refToRemove = l_ref;
				break;
			}
		}

		if (l_refToRemove != null) {
			// Removal happens after the loop, so the list is not modified during the for-each
			// iteration.
			m_jobs.remove(l_refToRemove);
		}
	}

	// endregion

	// region Private methods

	List<WeakReference<Updating>> getJobs() {
		// Returns the live list itself rather than a copy, so changes made through it affect the
		// registrations.
		return m_jobs;
	}

	private void unregisterVariableUpdating(IDFXUpdating cyclicUploadJob) {
		if (!(cyclicUploadJob instanceof VariableUpdating)) {
			throw new IllegalArgumentException("The given parameter is of the wrong type.");
		}

		cyclicUploadJob.dispose();
	}

	private static IDFXVariable findVariable(IDFXDeviceContext deviceContext, String variableName) {

		// find variable in device context object
		IDFXVariable l_variable = deviceContext.getDevice().getVariable(variableName);
		// ensure that the variable exists
		if (l_variable == null) {
			throw new IllegalArgumentException("The variable with name '" + variableName + "' doesn't exist!");
		}
		return l_variable;
	}

	// endregion

	// region Fields

	private final List<WeakReference<Updating>> m_jobs = new ArrayList<>();

	// endregion
}
