/*
 * Base for handlers that start and stop a target on an embedded Jetty server. Subclasses implement
 * start, which gets the server, its handler collection and arguments and returns the ITarget, plus
 * stop and isRunning. The stored observer collection is exposed only as a read-only view.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.api.ITarget;
import de.galrivio.sopas.et.rest.adapter.api.ITargetConnectionObserver;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;

public abstract class TargetHandler
{
	private final Collection<ITargetConnectionObserver> m_observer;

	public TargetHandler(Collection<ITargetConnectionObserver> observer)
	{
		m_observer = observer;
	}

	public Collection<ITargetConnectionObserver> getObserverUnmodifiable()
	{
		return Collections.unmodifiableCollection(m_observer);
	}

	public abstract ITarget start(Server server, HandlerCollection handlers, String[] args) throws Exception;

	public abstract void stop(Server server, HandlerCollection handlers);

	public abstract boolean isRunning();
}
