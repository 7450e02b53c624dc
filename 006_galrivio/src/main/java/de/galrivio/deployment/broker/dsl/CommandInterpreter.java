/*
 * Evaluates one parsed command against a session. call picks a source from the command's group and
 * name: general config, program arguments, per-unit config, a few system properties, or the
 * built-in test and config commands. Any other command is passed to the session. doInference then
 * converts the raw result to the command's declared return type. All methods are static and keep
 * no state between calls.
 */
package de.galrivio.deployment.broker.dsl;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

public class CommandInterpreter {

  /**
   * Uses the global argument when it is a non-empty string. Otherwise it reads the local key for
   * the unit named by the id argument, or for the session's current unit when id is empty. With
   * neither key it returns an empty string.
   */
  private static String getConfig(Command cmd, Session session) {
    String res = "";

    Object obj = cmd.getArgument("global");
    if (obj instanceof String && !((String) obj).isEmpty()) {
      return session.getGeneralConfig((String) obj);
    }
    
    obj = cmd.getArgument("local");
    if (obj instanceof String && !((String) obj).isEmpty()) {
      String idstr = cmd.getArgument("id").toString();
      int id = idstr.isEmpty() ? session.getCurrentUnitID() : Integer.parseInt(idstr);
      
      return session.getConfig(id, (String)obj);
    }
    
    return res;
  }
  
  private static Object doSystemCall(Command cmd) {
    Object res = "";
    String name = cmd.getCommandName();

    // The checks are independent ifs, so an unknown name keeps the empty string. unixtime is in
    // whole seconds, e.g. 1999 ms gives 1.
    if (name.equals("unixtime")) {
      res = System.currentTimeMillis() / 1000;
    }

    if (name.equals("os")) {
      res = System.getProperty("os.name");
    }

    if (name.equals("user")) {
      res = System.getProperty("user.name");
    }

    return res;
  }

  /**
   * Returns obj unchanged when no conversion applies, e.g. a Boolean under BOOL or any value under
   * NON. Under STRING a positive return length truncates, so "abcdef" with length 3 gives "abc",
   * while "ab" stays "ab".
   */
  private static Object doInference(Command cmd, Object obj) {
    if (cmd.getReturnType() == Command.Type.BOOL) {
      if (!(obj instanceof Boolean)) {
        if (obj instanceof Number) {
          return ((Number) obj).longValue() != 0;
        } else
        if (obj instanceof String) {
          // Only "true" in any case or exactly "1" count as true, so "yes" gives false.
          return ((String) obj).equalsIgnoreCase("true") || ((String) obj).equals("1");
        }
      }
    } else
    if (cmd.getReturnType() == Command.Type.NUMBER) {
      if (obj instanceof Boolean) {
        return ((Boolean) obj).booleanValue() ? 1L : 0L;
      } else
      if (obj instanceof Number) {
        return ((Number)obj).longValue();
      } else 
      if (obj instanceof String) {
        return Long.valueOf((String) obj);
      }
    } else
    if (cmd.getReturnType() == Command.Type.STRING) {
      String res;
      if (obj instanceof String) {
        res = (String) obj;
      } else {
        res = obj.toString();
      }
      if (cmd.getReturnLength() > 0) {
        res = res.substring(0, Math.min(res.length(), cmd.getReturnLength()));
      }
      return res;
    }
    return obj;
  }

  public static Object call(Command cmd, Session session) {
    Object res = "";
    String name = cmd.getCommandName();
    String group = cmd.getCommandGroup();

    if (group.equals("global")) { // operator '.' after "global"
      res = session.getGeneralConfig(name);
    } else if (group.equals("args")) { // operator '.' after "args"
      // The dashed form is tried first, so an argument stored as "-name" wins over a plain "name".
      res = session.getArg("-" + name);
      if (((String) res).isEmpty()) {
        res = session.getArg(name);
      }
    } else if (group.equals("current")) {
      String idstr = cmd.getArgument("id").toString();
      int id = idstr.isEmpty()?session.getCurrentUnitID():Integer.parseInt(idstr);
 
      res = session.getConfig(id, name); // operator '.' after a "ID"
    } else if (group.equals("system")) { // system functions (unixtime, os, user)
      res = doSystemCall(cmd);
    } else

    // direct commands
    if (group.isEmpty() && name.equals("test")) {
      res = cmd.getArgument("result");
    } else 
    if (group.isEmpty() && name.equals("config")) {
      res = getConfig(cmd, session);
    } else {
      res = session.executeCommand(cmd);
    }

    // Every branch, including delegated commands, goes through the same type conversion.
    return doInference(cmd, res);
  }
}
