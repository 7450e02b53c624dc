/*
 * Builds an evaluation tree from constraint text by recursive descent over a shared Scanner.
 * expression joins parts separated by ';', or joins '|', and joins '&', cmp builds one comparison,
 * not takes a leading '!', and atom reads a parenthesised group, a literal or a command.
 * Precedence from loosest to tightest is therefore ';', '|', '&', comparison, '!'. An error sets
 * the scanner's flag and moves it to the end; parseConstraint then discards the tree and
 * parseCommand substitutes a no-op system command.
 */
package de.galrivio.deployment.broker.dsl;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.dsl.constraint.Access;
import de.galrivio.deployment.broker.dsl.constraint.AndOperation;
import de.galrivio.deployment.broker.dsl.constraint.BoolNode;
import de.galrivio.deployment.broker.dsl.constraint.CmpOperation;
import de.galrivio.deployment.broker.dsl.constraint.Compare;
import de.galrivio.deployment.broker.dsl.constraint.Node;
import de.galrivio.deployment.broker.dsl.constraint.NotOperation;
import de.galrivio.deployment.broker.dsl.constraint.NumberNode;
import de.galrivio.deployment.broker.dsl.constraint.Operation;
import de.galrivio.deployment.broker.dsl.constraint.OrOperation;
import de.galrivio.deployment.broker.dsl.constraint.StringNode;

public class Parser {

  /**
   * A null scanner yields a constant true tree. Any character left after the top-level expression,
   * such as a stray ')', is an error.
   */
  public static Node parseConstraint(Scanner scanner) {
    if (scanner == null) {
      return BoolNode.TRUE;
    }
    Node node = expression(scanner);
    if (scanner.get() > 0) {
      scanner.error();
    }
    if (scanner.hasError()) {
      node = null;
    }
    return node;
  }

  /**
   * A null scanner or any scan error gives the system nop command, so the result is never null.
   */
  public static Command parseCommand(Scanner scanner) {
    if (scanner == null) {
      return Command.BuildVariable("system", "nop");
    }

    Command res = createCommand(scanner);
    if (scanner.hasError()) {
      res = Command.BuildVariable("system", "nop");
    }
    return res;
  }

  private static Node expression(Scanner scanner) {
    Node e1 = or(scanner);

    int next = scanner.get();
    if (next == ';') {
      Operation and = new AndOperation();
      and.addNode(e1);

      // Keeps reading parts while the separator repeats. A separator at the end of input adds
      // nothing, so "a;b;" has two parts.
      while (next == ';') {
        scanner.next();
        next = scanner.get();

        if (next > 0) {
          Node e2 = or(scanner);
          and.addNode(e2);
          next = scanner.get();
        }
      }

      e1 = and;
    }
    return e1;
  }

  private static Node or(Scanner scanner) {
    Node node1 = and(scanner);

    int next = scanner.get();
    if (next == '|') {
      Operation or = new OrOperation();
      or.addNode(node1);
      while (next == '|') {
        scanner.next();
        Node node2 = and(scanner);
        or.addNode(node2);

        next = scanner.get();
      }
      node1 = or;
    }
    return node1;
  }

  private static Node and(Scanner scanner) {
    Node e1 = cmp(scanner);

    int next = scanner.get();
    if (next == '&') {
      Operation and = new AndOperation();
      and.addNode(e1);
      while (next == '&') {
        scanner.next();
        Node e2 = cmp(scanner);
        and.addNode(e2);

        next = scanner.get();
      }
      e1 = and;
    }
    return e1;
  }

  private static Node cmp(Scanner scanner) {
    Node e1 = not(scanner);

    int first = scanner.get();
    // Two-character operators end in '='. '<' and '>' may stand alone, e.g. "<#3" gives "<" with
    // '#' still unread. A lone '=', '!' or '~' is an error.
    if (first == '=' || first == '<' || first == '>' || first == '!' || first == '~') {
      scanner.next();
      int second = scanner.get();
      String op = "";
      if (second == '=') {
        scanner.next();
        op += (char)first;
        op += (char)second;
      } else if (first == '<' || first == '>') {
        op += (char)first;
      } else {
        scanner.error();
        return BoolNode.FALSE;
      }
      Node e2 = not(scanner);

      // Both operands must have the same node type; otherwise an error is recorded and a false
      // constant is returned.
      if (e2.getType() != e1.getType()) {
        scanner.error("type mismatch (defaulttype for methods/variables is string)");
        return BoolNode.FALSE;
      }
      
      e1 = new CmpOperation(e1, e2, Compare.fromString(op));
    }
    return e1;
  }

  private static Node not(Scanner scanner) {
    Node elem;
    int next = scanner.get();
    // The negation binds to a single atom, so in "!a==b" the '!' applies to a before the
    // comparison.
    if (next == '!') {
      scanner.next();
      elem = new NotOperation(atom(scanner));
    } else {
      elem = atom(scanner);
    }
    return elem;
  }

  private static Node atom(Scanner scanner) {
    Node elem;
    int next = scanner.get();
    if (next == '(') {
      scanner.next();
      // Inside parentheses parsing restarts at or, so ';' is not allowed there.
      elem = or(scanner);
      if (scanner.get() != ')') {
        scanner.error();
      } else {
        scanner.next();
      }
    } else
    if (isPOD(next)) {
      elem = createPODNode(readPOD(scanner));
    } else {
      elem = command(scanner);
    }
    return elem;
  }

  /**
   * '#' starts a decimal integer read as a Long, a single or double quote starts a string up to
   * the same quote, and '%' starts a boolean word. Any other character returns null without
   * consuming input.
   */
  private static Object readPOD(Scanner scanner) {
    Object obj = null;
    int next = scanner.get();
    if (next == '#') {
      scanner.next();
      obj = scanner.getNumber();
    } else 
    if (next == '\'' || next == '\"') {
      scanner.next();
      obj = scanner.stopAt(next);
      // Steps over the closing quote so parsing resumes after the literal.
      scanner.next();
    } else
    if (next == '%') {
      scanner.next();
      String boolVal = scanner.word();
      boolean e = boolVal.isEmpty();
      boolean b = (boolVal.equalsIgnoreCase("true") || boolVal.equalsIgnoreCase("yes") || boolVal.equalsIgnoreCase("t"));
      boolean nb = (boolVal.equalsIgnoreCase("false") || boolVal.equalsIgnoreCase("no") || boolVal.equalsIgnoreCase("f"));
      // An empty word, or one in neither set such as "%maybe", is an error; b and nb can never
      // both be true.
      if (e || (b == nb)) {
        scanner.error();
      } else {
        obj = b?Boolean.TRUE:Boolean.FALSE;
      }
    }
    return obj;
  }

  /**
   * Values of any other type, including null, become the false constant.
   */
  private static Node createPODNode(Object obj) {
    Node elem = BoolNode.FALSE;
    
    if (obj instanceof Number) {
      elem = new NumberNode((Number)obj);
    } else
    if (obj instanceof String) {
      elem = new StringNode((String)obj);
    } else
    if (obj instanceof Boolean) {
      elem = (Boolean)obj?BoolNode.TRUE:BoolNode.FALSE;
    }
    
    return elem;
  }

  private static boolean isPOD(int next) {
    return (next == '#') || (next == '\"') || (next == '\'') || (next == '%');
  }

  private static Node command(Scanner scanner) {
    Command command = createCommand(scanner);
    if (!scanner.hasError()) {
      Access call = new Access(command);
      return call;
    }
    return BoolNode.FALSE;
  }

  /**
   * A word followed by '.' becomes the namespace and the next word becomes the name, e.g.
   * "global.version" gives group global and name version. A following '(' makes it a method with
   * arguments; otherwise it is a variable. A ':' return descriptor may follow either form.
   */
  private static Command createCommand(Scanner scanner) {
    String com = scanner.word();
    String namespace = "";

    int ch = scanner.get();
    if (ch == '.') {
      namespace = com;

      scanner.next();
      com = scanner.word();
    }
    
    Command command = null;
    if (scanner.get() == '(') { // function call methode
      command = new Command(Command.ExprType.METHODE, namespace, com);
      scanArguments(scanner, command);
    } else { // variable call
      command = new Command(Command.ExprType.VARIABLE, namespace, com);
    }

    if (!scanner.hasError() && scanner.get() == ':') {
      scanReturnDesc(scanner, command);
    }

    return command;
  }

  /**
   * The type word is matched by prefix against int, bool, string or void; any other word is an
   * error. For string, digits that follow set the length. A bracketed index may come next: plain
   * digits or a '#' number set a numeric index, and a quoted string selects a named element.
   */
  private static void scanReturnDesc(Scanner scanner, Command command) {
    scanner.next();
    String type = scanner.word();
    if (type.startsWith("int")) {
      command.setReturnType(Command.Type.NUMBER);
    } else if (type.startsWith("bool")) {
      command.setReturnType(Command.Type.BOOL);
    } else if (type.startsWith("string")) {
      command.setReturnType(Command.Type.STRING);
      if (Character.isDigit(scanner.get())) {
        String number = scanner.numberString();
        int retLen = Integer.parseInt(number);
        command.setReturnLength(retLen);
      }
    } else if (type.startsWith("void")) {
      command.setReturnType(Command.Type.NON);
    } else {
      scanner.error();
      return;
    }

    if (scanner.get() == '[') {
      scanner.next();
      
      if (Character.isDigit(scanner.get())) {
        String number = scanner.numberString();
        int index = Integer.parseInt(number);
        command.setReturnIndex(index);        
      } else
      if (isPOD(scanner.get())) {
        Object obj = readPOD(scanner);
        if (obj instanceof Number) {
          command.setReturnIndex(((Number)obj).intValue());          
        } else 
        if (obj instanceof String) {
          command.setReturnElement((String)obj);          
        } else {
          scanner.error();
          return;          
        }
      } else {
        scanner.error();
        return;
      }
      
      if (scanner.get() != ']') { 
        scanner.error();
        return ;
      }
      scanner.next();
    }
  }

  /**
   * Entered with the scanner on '('. Each pass steps over '(' or ',' and reads a name, a ':' and a
   * literal, e.g. "(result:#123, x:'a')". An empty name ends the list early, which allows "()".
   * The list must close with ')'.
   */
  private static void scanArguments(Scanner scanner, Command command) {
    do {
      scanner.next();
      String name = scanner.word();
      if (name.trim().isEmpty()) {
        break;
      }

      if (scanner.get() != ':') {
        scanner.error();
        break;
      }
      scanner.next();

      if (!isPOD(scanner.get())) {
        scanner.error();
        break;
      }
      Object obj = readPOD(scanner);

      command.setArgument(name, obj);
    } while (scanner.get() == ',');

    if (scanner.get() == ')') {
      scanner.next();
    } else {
      scanner.error();
    }
  }
}
