/*
 * Logical OR over the child nodes, stopping at the first child that yields exactly Boolean.TRUE.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Session;

public class OrOperation extends Operation
	{

	@Override
	public Object eval(Session session)
		{
		for(Node node:_list)
			{
			if(Boolean.TRUE.equals(node.eval(session)))
				return Boolean.TRUE;
			}
		// Reached when no child yielded TRUE, including for an empty list. Null or non-Boolean
		// results never count.
		return Boolean.FALSE;
		}

	@Override
	public String print()
		{
		String res = "(";
		String op = "";
		for(Node node:_list)
			{
			res+=op+node.print();
			op = "|";
			}
		return res + ")";
		}

	}
