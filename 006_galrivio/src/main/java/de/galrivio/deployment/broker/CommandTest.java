/*
 * JUnit checks of Command.parse: one parses a constant query and evaluates it through
 * CommandInterpreter, and the others inspect the parsed group, name, kind, return type, index and
 * argument values.
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.broker.dsl.CommandInterpreter;

import org.junit.Assert;
import org.junit.Test;

public class CommandTest {

	@Test
	public void testParse() {
		Command cmd = Command.parse("system.unixtime:int");
		// Evaluates with a null second argument; the result is cast to Long and compared in whole
		// seconds against the current time.
		Long time = (Long)CommandInterpreter.call(cmd, null);
		Long now = (System.currentTimeMillis()/1000l);
		Assert.assertTrue(time <= now);
	}

	@Test
	public void testParse2() {
		Command cmd = Command.parse("sopas.SetAccessMode(NewMode:#6,Password:#1914124996, Str:'test', B:%true):int[23]");
		Assert.assertTrue(cmd.getCommandGroup().equals("sopas"));
		Assert.assertTrue(cmd.getCommandName().equals("SetAccessMode"));
		Assert.assertTrue(cmd.getReturnType() == Command.Type.NUMBER );
		Assert.assertTrue(cmd.getReturnIndex() == 23);

		// Numeric arguments come back as Long, so equals matches only long literals such as 6l.
		Assert.assertTrue(cmd.getArgument("NewMode").equals(6l));
		Assert.assertTrue(cmd.getArgument("Password").equals(1914124996l));
		Assert.assertTrue(cmd.getArgument("Str").equals("test"));
		Assert.assertTrue(cmd.getArgument("B").equals(Boolean.TRUE));
	}

	@Test
    public void testParse3() {
		// Without parentheses this parses as a VARIABLE; the trailing ~= expression is accepted
		// but not checked here.
		Command cmd = Command.parse("sopas.DItype:string~=\"CLV62.*\"");
		Assert.assertTrue(cmd.getCommandGroup().equals("sopas"));
		Assert.assertTrue(cmd.getCommandName().equals("DItype"));
		Assert.assertTrue(cmd.getReturnType() == Command.Type.STRING);
		Assert.assertTrue(cmd.getExprType() == Command.ExprType.VARIABLE);
	}
}
