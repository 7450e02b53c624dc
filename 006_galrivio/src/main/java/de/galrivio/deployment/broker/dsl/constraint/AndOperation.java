/*
 * Logical AND over the child nodes, evaluated in insertion order.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Session;

public class AndOperation extends Operation
	{

	@Override
	public Object eval(Session session)
		{
		for(Node node:_list)
			{
			// Only an exact Boolean.FALSE stops evaluation and fails. Null or non-Boolean results
			// count as passing, and an empty list yields TRUE.
			if(Boolean.FALSE.equals(node.eval(session)))
				return false;
			}
		return Boolean.TRUE;
		}

	@Override
	public String print()
		{
		String res = "(";
		String op = "";
		for(Node node:_list)
			{
			res+=op+node.print();
			op = "&";
			}
		return res + ")";
		}

	}
