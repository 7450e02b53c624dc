/*
 * Contract each constraint tree node meets: session evaluation, value type and printable form.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

public interface Node
	{
	Object eval(Session session);
	Command.Type getType();
	String print();
	}
