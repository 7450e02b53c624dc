package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Single dedicated common SCL thread. Events are handled as follows:
 * - dispatching (enqueue) by default
 * - invoking (immediately, on the calling thread) when the event is on the progress event white list
 */
public class DeviceModelExecutor extends SingleThreadedExecutor {

	public static final String EXECUTOR_NAME_PREFIX = "DeviceExecutor: ";

	final private List<String> m_whiteList;

	public DeviceModelExecutor(String name) {
		super(name);
		// Synchronized because progress events may be added or removed on other threads while
		// dispatchEvent reads the list.
		m_whiteList = Collections.synchronizedList(new ArrayList<>());
	}

	public void addProgressEvent(final IDAEvent event) {
		m_whiteList.add(event.getName());
	}

	@SuppressWarnings("unused")
	public void removeProgressEvent(final IDAEvent event) {
		// Removes one entry per call, so a name added twice stays listed after a single removal.
		m_whiteList.remove(event.getName());
	}

	public void dispatchEvent(final IDAEvent event, final Callable<?> eventHandler) throws Exception {
		// Matched by event name only. A listed handler runs on the caller's thread, and its
		// exception propagates to the caller.
		if (m_whiteList.contains(event.getName())) {
			eventHandler.call();
		} else {
			invokeLater(eventHandler);
		}
	}

}
