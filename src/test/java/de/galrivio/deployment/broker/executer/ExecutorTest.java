/*
 * Builds broker Executors from XML scripts or from a named package and runs them against
 * BaseSessions over a mock connection, source and user interface. Every text the session reports
 * goes into _reports, so a test reads the outcome from the last report or searches the list. JUnit
 * makes a new instance for each test, so the list starts empty every time. One test also taps the
 * BaseSession logger to see why a run stopped.
 */
package de.galrivio.deployment.broker.executer;

import de.galrivio.deployment.broker.BaseSession;
import de.galrivio.deployment.broker.MockConnection;
import de.galrivio.deployment.broker.MockSource;
import de.galrivio.deployment.broker.MockUserInterface;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.packformat.tools.StringInputStream;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Test;

public class ExecutorTest {

	/**
	 * Collects, in order, the report texts of every session that session() creates during the
	 * running test.
	 */
	private final List<String> _reports = new ArrayList<String>();

	private Session session(String[][] device, String[][] general) {
		// Only report is overridden, so every other user interface call behaves as it does in
		// MockUserInterface.
		return new BaseSession(new MockConnection(device, 0), new MockSource(general), new MockUserInterface() {
			@Override
			public void report(String text) {
				_reports.add(text);
			}
		});
	}

	@Test
	public void scriptRunsThroughMockDeviceToItsEndNode() {
		// The run must get past the if named never and past the loop, and reach the FinishNode;
		// only that node's message is checked, as the last report.
		String script = "<brokerdescription><connection type='none'/><model name='mock'>"
				+ "<state name='connect' type='ConnectNode'/>"
				+ "<do name='ident' command='sopas.DItype'/>"
				+ "<if name='never' condition=\"config(global:'appspace')=='true'\"><state name='r' type='RebootNode'/></if>"
				+ "<loop name='units'><body name='unit'><state name='config' type='UnitConfigNode'/></body></loop>"
				+ "<state name='end' type='FinishNode'><message>end reached</message></state>"
				+ "</model></brokerdescription>";
		Executor executor = ExecutorBuilder.build(new StringInputStream(script), new URL[0]);

		Assert.assertTrue(executor.execute(session(MockConnection.MOCKSET, MockSource.MOCKGENERAL)));
		Assert.assertEquals("end reached", _reports.get(_reports.size() - 1));
		// print serializes the model with double-quoted attributes, even though the script was
		// written with single quotes.
		Assert.assertTrue(executor.print().contains("<state name=\"end\" type=\"FinishNode\">"));
	}

	@Test
	public void conditionWithStrayParenthesisIsReportedAsError() {
		// a typo leaves a closing parenthesis after the comparison
		String condition = "config(global:'appspace')=='true')";
		String script = "<brokerdescription><connection type='none'/><model name='mock'>"
				+ "<state name='connect' type='ConnectNode'/>"
				+ "<if name='check' condition=\"" + condition + "\"><state name='r' type='RebootNode'/></if>"
				+ "<state name='end' type='FinishNode'><message>end reached</message></state>"
				+ "</model></brokerdescription>";
		Executor executor = ExecutorBuilder.build(new StringInputStream(script), new URL[0]);

		// The stray parenthesis makes execute return false, and the session's report names the if
		// node and repeats the condition text.
		Assert.assertFalse(executor.execute(session(MockConnection.MOCKSET, MockSource.MOCKGENERAL)));
		Assert.assertTrue(_reports.contains("condition of check has an error: " + condition));
	}

	@Test
	public void downloadWithoutAcceptedKeyFileStopsAtKeyCheck() {
		final List<String> log = new ArrayList<String>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// The handler is added to the BaseSession logger to catch the key check message, and it is
		// removed in finally so that it cannot collect messages from later tests.
		Logger.getLogger(BaseSession.class.getName()).addHandler(handler);
		try {
			// the package asks for a key ("CLV62x_65x_DEFAULT") and the user offers no key file
			Executor executor = ExecutorBuilder.build("LegacyDiv05", new URL[0]);
			Assert.assertFalse(executor.execute(session(MockConnection.CLVSET, MockSource.CLVGENERAL)));
			Assert.assertEquals("#qualify", _reports.get(_reports.size() - 1));
			Assert.assertTrue(log.contains("key file not correct"));
		} finally {
			Logger.getLogger(BaseSession.class.getName()).removeHandler(handler);
		}
	}
}
