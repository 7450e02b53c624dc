/*
 * Represents one query to a device or constant source: an optional group, a name, a kind (method
 * call with named arguments, or plain variable read) and the expected return value (type, optional
 * string length, optional index). Instances come from parse, which hands the text to the DSL
 * scanner and parser, or from the BuildVariable and BuildMethode factories. toString renders a
 * command back into the same text form, e.g. sopas.SetAccessMode(NewMode:#6):int[23].
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.broker.dsl.Parser;
import de.galrivio.deployment.broker.dsl.Scanner;

import java.util.HashMap;
import java.util.Map;

/**
 * The command class stores queries to sensors or constants.
 * <p>
 * Basic form:
 * <p>
 * [ ”x”:] ”"[<group>"."] <command> [:<type> [<index>] ]
 */
@SuppressWarnings("WeakerAccess")
public class Command {

    public enum ExprType {
        METHODE,
        VARIABLE;

        /**
         * Matches case-insensitively; any unlisted word, including an empty one, falls back to
         * METHODE, and a null word throws NullPointerException.
         */
        public static ExprType getTypeOf(String type) {
            ExprType res = METHODE;
            if (type.equalsIgnoreCase("method") || type.equalsIgnoreCase("MN") || type.equalsIgnoreCase("methode")) {
                res = METHODE;
            } else if (type.equalsIgnoreCase("variable") || type.equalsIgnoreCase("RN")) {
                res = VARIABLE;
            }
            return res;
        }
    }

    public enum Type {
        /**
         * Each constant carries the word that toString emits in the return suffix, so NUMBER
         * prints as int.
         */
        STRING("string"),
        NUMBER("int"),
        BOOL("bool"),
        NON("non");

        private String _type;

        Type(String type) {
            _type = type;
        }

        @Override
        public String toString() {
            return _type;
        }

        /**
         * Unknown words give NON rather than failing; 'integer' and 'number' both become NUMBER,
         * and 'boolean' becomes BOOL.
         */
        public static Type getTypeOf(String type) {
            Type res = NON;
            if (type.equalsIgnoreCase("string")) {
                res = STRING;
            } else if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer") || type.equalsIgnoreCase("number")) {
                res = NUMBER;
            } else if (type.equalsIgnoreCase("bool") || type.equalsIgnoreCase("boolean")) {
                res = BOOL;
            }
            return res;
        }
    }

    /**
     * HashMap iteration order decides the order in which args2String prints the arguments, so that
     * order is not fixed.
     */
    private Map<String, Object> _arguments = new HashMap<>();
    private String _cmdGroup = "";
    private String _cmdName = "";
    private ExprType _cmdType = ExprType.METHODE;
    /**
     * The defaults describe a string result with no index (-1) and no length (-1); hasIndex and
     * hasLength test these sentinels.
     */
    private Type _retType = Type.STRING;
    private int _retIndex = -1;
    /**
     * Stored and returned only; toString does not include it.
     */
    private String _retElement = "";
    private int _retLength = -1;

    public static Command BuildVariable(String group, String cmd) {
        return new Command(ExprType.VARIABLE, group, cmd);
    }

    /**
     * allow the simple building of commands in the format xyz.abc(arg:value)
     *
     * @param group eg. sopas
     * @param cmd   eg. return
     * @param args  map of key to variable
     * @return the command object
     */
    public static Command BuildMethode(String group, String cmd, Map<String, Object> args) {
        // A null map leaves the arguments empty, so toString then prints empty parentheses.
        Command res = new Command(ExprType.METHODE, group, cmd);
        if (args != null) {
            res.setArguments(args);
        }
        return res;
    }

    public static Command parse(String command) {
        Scanner scanner = new Scanner(command);
        return Parser.parseCommand(scanner);
    }

    /**
     * Chains to the two-argument constructor first, then replaces the default METHODE kind.
     */
    public Command(ExprType exprType, String cmdGroup, String commandName) {
        this(cmdGroup, commandName);
        _cmdType = exprType;
    }

    public Command(String cmdGroup, String commandName) {
        _cmdGroup = cmdGroup;
        _cmdName = commandName;
    }

    public void setArguments(Map<String, Object> map) {
        // Merges rather than replaces: keys already present are overwritten and the others are
        // kept.
        _arguments.putAll(map);
    }

    public Object getArgument(String key) {
        Object obj = _arguments.get(key);
        // A missing key and a key mapped to null both yield the empty string, so callers cannot
        // tell them apart.
        if (obj == null) {
            obj = "";
        }
        return obj;
    }

    public Object setArgument(String key, Object val) {
        // Returns the previous value for the key, or null if there was none.
        return _arguments.put(key, val);
    }

    @Override
    public String toString() {
        // Only METHODE commands get the argument list in parentheses; a VARIABLE named DItype in
        // group sopas prints as sopas.DItype:string.
        return (_cmdGroup.isEmpty() ? "" : _cmdGroup + ".") + _cmdName + ((_cmdType == ExprType.METHODE) ? ("(" + args2String() + ")") : "") + ret2String();
    }

    public boolean hasIndex() {
        return _retIndex >= 0;
    }

    public boolean hasLength() {
        // A length counts only for STRING results and only when positive; a NUMBER result with
        // length 8 still reports false.
        return _retType == Type.STRING && _retLength > 0;
    }

    private String ret2String() {
        // The suffix is always emitted, even for NON (':non'); STRING with length 8 and index 2
        // gives ':string8[2]'.
        String str = _retType.toString();
        if (hasLength()) {
            str += _retLength;
        }
        if (hasIndex()) {
            str += "[" + _retIndex + "]";
        }
        return ":" + str;
    }

    private String args2String() {
        String str = "";
        String pre = "";
        for (String key : _arguments.keySet()) {
            // Values are marked by type: quotes for strings, '#' for numbers, '%' for booleans, so
            // NewMode=6 and B=true give NewMode:#6,B:%true; any other value type prints only the
            // key and the colon.
            str += pre + key + ":";
            Object obj = _arguments.get(key);
            if (obj instanceof String) {
                str += "'" + obj.toString() + "'";
            }
            if (obj instanceof Number) {
                str += "#" + obj.toString();
            }
            if (obj instanceof Boolean) {
                str += "%" + (((Boolean) obj).booleanValue() ? "true" : "false");
            }
            // The separator is set only after the first pair, so no leading comma appears.
            pre = ",";
        }
        return str;
    }

    public void setReturnType(Type type) {
        _retType = type;
    }

    /**
     * Zero or negative lengths are stored, but hasLength treats them as absent.
     */
    public void setReturnLength(int retLen) {
        _retLength = retLen;
    }

    public void setReturnIndex(int index) {
        _retIndex = index;
    }

    public void setReturnElement(String elem) {
        _retElement = elem;
    }

    public Type getReturnType() {
        return _retType;
    }

    public String getCommandName() {
        return _cmdName;
    }

    public String getCommandGroup() {
        return _cmdGroup;
    }

    public ExprType getExprType() {
        return _cmdType;
    }

    public int getReturnIndex() {
        return _retIndex;
    }

    public String getReturnElement() {
        return _retElement;
    }

    public Map<String, Object> getArguments() {
        // Returns the internal map itself, so changes made by the caller alter this command.
        return _arguments;
    }

    public int getReturnLength() {
        return _retLength;
    }
}
