/*
 * Comparison operators of the constraint language, each holding the symbol it prints as.
 */
package de.galrivio.deployment.broker.dsl.constraint;

public enum Compare
	{
	UNKNOWN (""),
	GT (">"),
	EQ ("=="),
	GE (">="),
	LT ("<"),
	NE ("!="),
	LE ("<="),
	MATCH("~=");
	
	private String _op;
	
	Compare(String op)
		{
		_op = op;
		}

	/**
	 * Maps a symbol to its operator. Both '=' and '==' give EQ, and anything unrecognised gives
	 * UNKNOWN, which CmpOperation never satisfies.
	 */
	public static Compare fromString(String op)
		{
		Compare res = UNKNOWN;
		if(op.equals(">"))
			res = GT;
		else
		if(op.equals("==") || op.equals("="))
			res = EQ;
		else
		if(op.equals(">="))
			res = GE;
		else
		if(op.equals("<"))
			res = LT;
		else
		if(op.equals("!="))
			res = NE;
		else
		if(op.equals("<="))
			res = LE;
		else
		if(op.equals("~="))
			res = MATCH;
		return res;
		}

	@Override
	public String toString()
		{
		return _op;
		}
	}
