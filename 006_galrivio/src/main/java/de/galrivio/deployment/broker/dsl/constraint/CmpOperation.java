/*
 * Comparison node that evaluates both operand nodes and yields true only when their declared types
 * match and the Compare operator holds for the two values.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

public class CmpOperation implements Node
	{
	private Node _nodeL;
	private Node _nodeR;
	private Compare _op;
	
	public CmpOperation(Node nodeL, Node nodeR, Compare op)
		{
		_op = op;
		_nodeL = nodeL;
		_nodeR = nodeR;
		}

	@SuppressWarnings("unchecked")
	private <T> boolean compare(Comparable<T> l, T r)
		{
		return (_op == Compare.GT && l.compareTo(r)>0)||
					(_op == Compare.GE && l.compareTo(r)>=0)||
					(_op == Compare.LT && l.compareTo(r)<0)||
					(_op == Compare.LE && l.compareTo(r)<=0);
		}
	
	@Override
	public Object eval(Session session)
		{
		Object l = _nodeL.eval(session);
		Object r = _nodeR.eval(session);
		
		// Both sides are evaluated before this check. Differing types give false for every
		// operator, NE included.
		if(_nodeL.getType()==_nodeR.getType())
			{
			boolean res =
						(_op == Compare.EQ && l.equals(r))||
						(_op == Compare.NE && !l.equals(r));
			// MATCH uses String.matches, so the pattern must cover the whole left text:
			// 'abc'~='a.*' is true, while 'abc'~='b' is false.
			res = res || (_op==Compare.MATCH && (_nodeL.getType()==Command.Type.STRING || _nodeR.getType() == Command.Type.STRING) &&
							l.toString().matches(r.toString()));
			// Failed EQ, NE or MATCH also land here, but compare answers only GT, GE, LT and LE,
			// so those stay false. For example #5>=#3 gives compareTo>0, which is true.
			if(!res)
				{
				if(l instanceof Number)	
					res = compare((Comparable<Number>)l, (Number)r);
				else
				if(l instanceof Boolean)
					res = compare((Comparable<Boolean>)l, (Boolean)r);
				else
				if(l instanceof String)
					res = compare((Comparable<String>)l, (String)r);
				}
			return res;
			}
		else
			return false;
		}

	@Override
	public Command.Type getType()
		{
		return Command.Type.BOOL;
		}

	@Override
	public String print()
		{
		return _nodeL.print() + _op.toString() + _nodeR.print();
		}

	}
