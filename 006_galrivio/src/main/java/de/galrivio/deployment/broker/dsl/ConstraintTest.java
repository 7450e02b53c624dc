/*
 * Tests the constraint language end to end against sessions built from mock connection, source and
 * user interface objects. Each case asserts that a sample parses without error and then evaluates
 * to the expected truth value.
 */
package de.galrivio.deployment.broker.dsl;

import de.galrivio.deployment.broker.BaseSession;
import de.galrivio.deployment.broker.MockConnection;
import de.galrivio.deployment.broker.MockSource;
import de.galrivio.deployment.broker.MockUserInterface;
import de.galrivio.deployment.broker.Session;

import org.junit.Assert;
import org.junit.Test;

public class ConstraintTest {

  @Test
  public void testConstraint() {
    // '#' marks a number literal and ':int' declares the test command's result as a number. Both
    // sides of '!=' therefore share a type, which the parser requires.
    String testString = "global.version~='V[1234].*' & test(result:#123):int!=#321";

    Constraint con = new Constraint(testString);
    Session session = new BaseSession(new MockConnection(MockConnection.MOCKSET, 0),new MockSource(MockSource.MOCKGENERAL), new MockUserInterface());

    Assert.assertFalse(con.hasError());
    Assert.assertTrue(con.check(session));
  }

  @Test
  public void testExpressions() {
    // Semicolons join the parts as a conjunction, and '%true' is a boolean literal. The trailing
    // semicolon and space are accepted because the parser adds no part when input ends after a
    // separator.
    String testString = "global.version~='V[1234].*';test(result:#123):int!=#321;test(result:%true):bool==%true; ";

    Constraint con = new Constraint(testString);
    Session session = new BaseSession(new MockConnection(MockConnection.MOCKSET, 0),new MockSource(MockSource.MOCKGENERAL), new MockUserInterface());

    Assert.assertFalse(con.hasError());
    Assert.assertTrue(con.check(session));
  }

  @Test
  public void testFunctions() {
    // Neither side has a return descriptor, so both keep the default type and can be compared.
    String testString = "global.devicename==test(result:'MOCK100');";

    Constraint con = new Constraint(testString);
    Session session = new BaseSession(new MockConnection(MockConnection.MOCKSET, 0),new MockSource(MockSource.MOCKGENERAL), new MockUserInterface());

    Assert.assertFalse(con.hasError());
    Assert.assertTrue(con.check(session));
  }

  @Test
  public void testMoreConstraint() {
    String testString = "config(global:'rebootafterapplication')=='true'&config(local:'DEVICE_TYPE')=='APP'";

    Constraint con = new Constraint(testString);
    Session session = new BaseSession(new MockConnection(MockConnection.MOCKSET, 0),new MockSource(MockSource.CLVGENERAL), new MockUserInterface());

    Assert.assertFalse(con.hasError());
    // The text parses cleanly, yet with this mock source the whole conjunction is expected to be
    // false.
    Assert.assertFalse(con.check(session));
  }

}
