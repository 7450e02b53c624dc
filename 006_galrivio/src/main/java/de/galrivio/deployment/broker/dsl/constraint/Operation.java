/*
 * Base for n-ary boolean operators. Children are collected with addNode and kept in insertion
 * order, which subclasses use as both evaluation and print order.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

import java.util.Vector;

public abstract class Operation implements Node
	{
	protected Vector<Node>	_list = new Vector<>();
	
	public Operation()
		{
		}
	
	public void addNode(Node node)
		{
		_list.add(node);
		}

	@Override
	public Command.Type getType()
		{
		return Command.Type.BOOL;
		}
	

	@Override
	abstract public Object eval(Session session);
	}
