package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IReturnValueType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Beinhaltet die Beschreibung einer aktiv rufbaren Methode.<br>
 * Enthaltene Eigenschaften:
 * <table summary="">
 *     <tr><td>{@code Name}</td><td>Basis-Eigenschaft: Name der Methode.</td></tr>
 *     <tr><td>{@code MethodIndex}</td><td>Basis-Eigenschaft: Index der Methode innerhalb der Device im binary Format.</td></tr>
 *     <tr><td>{@code CommunicationName}</td><td>Erweiterte Eigenschaft: Methoden-Name für die Kommunikation.</td></tr>
 *     <tr><td>{@code ExecutionTimeout}</td><td>Erweiterte Eigenschaft: Timeout in Millisekunden zum Warten auf die Antwort.</td></tr>
 *     <tr><td>{@code InvocationAccessRef}</td><td>Erweiterte Eigenschaft: Referenz auf das Zugriffsobjekt, mit dem die Ausführung der Methode gesteuert werden kann.</td></tr>
 *     <tr><td>{@code Parameter}</td><td>Erweiterte Eigenschaft: Datentyp {@link IParameterType} des Übergabe-Parameters.</td></tr>
 *     <tr><td>{@code ReturnValue}</td><td>Erweiterte Eigenschaft: Datentyp {@link IReturnValueType} des Rückgabe-Objekts.</td></tr>
 *     <tr><td>{@code Asynchronous}</td><td>Erweiterte Eigenschaft ({@code Asynchronous}): Gibt an, ob die Methode asynchron ausgeführt wird.</td></tr>
 *     <tr><td>{@code MethodType}</td><td>Erweiterte Eigenschaft ({@code MethodType}): Liefert den Typ der Methode.</td></tr>
 *     <tr><td>{@code RefreshList}</td><td>Erweiterte Eigenschaft: Menge der Namen von Elementen, die nach einem Methoden-Aufruf auszulesen sind.</td></tr>
 * </table>
 */
public final class MethodInType extends TypeBase implements IMethodInType {
    @Override
    public int getMethodIndex() {
        // Unboxing to int would throw NullPointerException on null, but the builder constructor
        // always puts MethodIndex.
        return (Integer) getProperties().get("MethodIndex");
    }

    @Override
    public String getName() {
        return (String) getProperties().get("Name");
    }

    @Override
    public String getCommunicationName() {
        return (String) getProperties().get("CommunicationName");
    }

    @Override
    public int getExecutionTimeout() {
        // The value is in milliseconds. It is never null for built instances, because the default
        // is 5000 and the setter takes a primitive int.
        return (Integer) getProperties().get("ExecutionTimeout");
    }

    @Override
    public int getInvocationAccessRef() {
        // Never null for built instances, because the default is 0 and the setter takes a
        // primitive int.
        return (Integer) getProperties().get("InvocationAccessRef");
    }

    @Override
    public IParameterType getParameter() {
        return (IParameterType) getProperties().get("Parameter");
    }

    @Override
    public IReturnValueType getReturnValue() {
        return (IReturnValueType) getProperties().get("ReturnValue");
    }

    @Override
    public boolean hasParameter() {
        // Parameter defaults to null, so methods built without parameter(...) report no parameter.
        if (getParameter() != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasReturnValue() {
        // ReturnValue defaults to null, so this is false unless returnValue(...) set a non-null
        // value.
        if (getReturnValue() != null) {
            return true;
        }
        return false;
    }

    /**
     * Da diese Methode optional ist, kann sie in {@link MethodInType} implizit immer zurückgeliefert werden, da ein
     * Wert ja aufgrund der gesetzten Implementierungsstruktur immer vorhanden ist.
     * @return true
     */
    @Override
    public boolean hasExecutionTimeout() {
        // Holds because the default map always contains ExecutionTimeout and its setter takes a
        // primitive, so the value cannot be removed or nulled.
        return true;
    }

    @Override
    public boolean isAsynchronous() {
        // Unboxing never meets null, because the default is false and the setter takes a primitive
        // boolean.
        return (Boolean) getProperties().get("Asynchronous");
    }

    @Override
    public MethodType getMethodType() {
        // Defaults to NORMAL and is null only after methodType(null).
        return (MethodType) getProperties().get("MethodType");
    }

    @Override
    public Set<String> getRefreshList() {
        // Unchecked cast. It returns null after refreshList(null) instead of the empty default
        // set.
        return (Set<String>) getProperties().get("RefreshList");
    }

    /**
     * Erstellt einen Properties-Container, in dem alle Werte mit enthalten sind, die einen Standard-/Default-Wert entsprechend der Spezifikation
     * besitzen. Erforderliche Werte (z.B. Name) fehlen dabei noch. Dem zurückgelieferten Container können also noch
     * notwendige Werte hinzugefügt oder auch bereits enthaltene Werte überschrieben werden.
     * @return Vorbereiteter Container.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();
        // Explicit null, so getCommunicationName returns null until communicationName(...) is
        // called.
        l_ret.put("CommunicationName", null);
        l_ret.put("ExecutionTimeout", 5000);
        l_ret.put("InvocationAccessRef", 0);
        l_ret.put("Parameter", null);
        l_ret.put("ReturnValue", null);
        l_ret.put("Asynchronous", false);
        l_ret.put("MethodType", MethodType.NORMAL);
        // A new set is created per call, so builders made from separate calls never share one
        // refresh list.
        l_ret.put("RefreshList", new HashSet<String>());
        return l_ret;
    }

    /**
     * Mit Hilfe eines Builders erzeugbar.
     */
    private MethodInType(Map<String, ? super Object> properties) {
        super(properties);
    }

    public static final class Builder extends TypeBase.Builder<MethodInType, MethodInType.Builder> {
        public Builder(final String name, final int methodIndex) {
            super(MethodInType.createDefaultProperties());
            // These puts run after super(), so Name and MethodIndex replace any entry with the
            // same key in the default map.
            getProperties().put("Name", name);
            getProperties().put("MethodIndex", methodIndex);
        }

        public final Builder communicationName(String value) {
            getProperties().put("CommunicationName", value);
            return this;
        }

        public final Builder executionTimeout(int value) {
            getProperties().put("ExecutionTimeout", value);
            return this;
        }

        public final Builder invocationAccessRef(int value) {
            getProperties().put("InvocationAccessRef", value);
            return this;
        }

        public final Builder asynchronous(boolean asynchronous) {
            getProperties().put("Asynchronous", asynchronous);
            return this;
        }

        public final Builder parameter(IParameterType value) {
            getProperties().put("Parameter", value);
            return this;
        }

        public final Builder returnValue(IReturnValueType value) {
            getProperties().put("ReturnValue", value);
            return this;
        }

        public final Builder methodType(MethodType methodType) {
            getProperties().put("MethodType", methodType);
            return this;
        }

        public final Builder refreshList(Set<String> refreshList) {
            getProperties().put("RefreshList", refreshList);
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public MethodInType build() {
            return new MethodInType(getProperties());
        }
    }
}
