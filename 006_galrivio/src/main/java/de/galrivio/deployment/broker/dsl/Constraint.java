/*
 * Wraps one constraint expression. The constructor scans and parses the text once and keeps the
 * tree and the scanner's error flag. check may then evaluate that tree against any number of
 * sessions.
 */
package de.galrivio.deployment.broker.dsl;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.dsl.constraint.Node;

public class Constraint {

  private Node _rootNode;
  private boolean _error = false;

  public Constraint(String constraint) {
    Scanner scanner = new Scanner(constraint);

    _rootNode = Parser.parseConstraint(scanner);
    _error = scanner.hasError();
  }

  public boolean check(Session session) {
    boolean res = false;
    if (_rootNode != null) {
      Object obj = _rootNode.eval(session);
      // Any result other than a Boolean true, including a failed parse, counts as not satisfied.
      res = obj instanceof Boolean && (Boolean) obj;
    }
    return res;
  }

  public boolean hasError() {
    return _error;
  }

  @Override
  public String toString() {
    return (_rootNode != null) ? _rootNode.print() : "has Error";
  }
}
