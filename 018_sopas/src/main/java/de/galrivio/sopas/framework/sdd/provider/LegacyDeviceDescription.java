/*
 * Presents a legacy DeviceDefinition through the IDeviceDescription interface. The constructor
 * initializes the definition with a single-definition device object. It then sorts the parameters
 * into variable and file names and collects method, event and condition names into lists that the
 * list methods expose read-only. Lookups by name go back to the definition and convert the result
 * through one shared TypeFactory. Conditions are returned as ConditionDescriptions whose evaluator
 * is an inner class that resolves variable types through getVariable.
 */
package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICallable;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Condition;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer.TypeFactory;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.ConditionDescription;
import de.galrivio.sopas.scl.ConditionEvaluator;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.scl.LoginProcedure;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.FileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LegacyDeviceDescription integrates new core type system with IDeviceDescription.
 *
 *
 */
public class LegacyDeviceDescription implements IDeviceDescription {

    private final DeviceDefinition m_deviceDefinition;
    /**
     * One factory serves every getVariable, getMethod and getEvent call.
     */
    private final TypeFactory m_typeFactory;
    /**
     * Holds non-file parameter names only; file parameters go to m_fileNames, so each parameter
     * name lands in exactly one of the two lists.
     */
    private final Collection<String> m_variableNames;
    private final Collection<String> m_fileNames;
    private final Collection<String> m_methodNames;
    private final Collection<String> m_eventNames;
    private final Collection<String> m_conditionNames;
    private final IUserLevelDefinition m_userLevelDefinition;
    private final Ident m_sddIdent;

    /**
     * Inner class so that evaluate can reach the enclosing description's getVariable for type
     * lookup.
     */
    public class LegacyConditionEvaluator extends ConditionEvaluator {

        private final Condition m_condition;

        public LegacyConditionEvaluator(Condition condition) {
            m_condition = condition;
        }

        /**
         * Evaluates the condition with the given values.
         * @param variableValues name/value map
         * @return the result of the evaluation
         */
        @Override
        public boolean evaluate(Map<String, IDANode> variableValues) {
        	// Besonderheit, die Werte liegen jetzt als DANodes vor... also erstmal auseinander fummeln..
            Map<String, ITypeElement> l_types = new HashMap<String, ITypeElement>();
            // Only names the definition knows get a type entry; values under unknown names are
            // still passed on, just without a type.
            for (String l_varName : variableValues.keySet()) {
                IVariableType l_variable = getVariable(l_varName);
                // TODO should we log a warning otherwise?
                if (l_variable != null)
                {
                	l_types.put(l_varName, l_variable.getType());
                }
            }
            // The condition receives both the raw values and the name-to-type map built above.
            return m_condition.evaluate(variableValues, l_types);
        }

        @Override
        public List<String> getInputConditions() {
            // Input conditions come unchanged from the wrapped condition's info.
            return m_condition.getConditionInfo().getInputConditions();
        }
    }

    /**
     * Initialization runs before the collect methods, so they read a definition already tied to
     * its device object; the anonymous object reports this definition as its only one. The user
     * level definition is built last from the same definition.
     */
    public LegacyDeviceDescription(DeviceDefinition deviceDefinition, final Ident ident) {
        m_deviceDefinition = deviceDefinition;
        m_sddIdent = ident;
        m_typeFactory = new TypeFactory();
        deviceDefinition.initialize(new LegacyDeviceObject() {
            @Override
            protected List<IDeviceDefinition> createDeviceDefinitions() {
                return Collections.<IDeviceDefinition>singletonList(m_deviceDefinition);
            }
        });
        // The lists must exist before the collect calls below fill them.
        m_variableNames = new ArrayList<String>();
        m_fileNames = new ArrayList<String>();
        m_methodNames = new ArrayList<String>();
        m_eventNames = new ArrayList<String>();
        m_conditionNames = new ArrayList<String>();
        collectVariableNames();
        collectMethodNames();
        collectEventNames();
        collectConditionNames();
        m_userLevelDefinition = new LegacyUserLevelDefinition(m_deviceDefinition);
    }

    private void collectVariableNames() {
        for (IParameter l_parameter : m_deviceDefinition.getAllParameters()) {
            // isFile decides the list; for example, a file parameter appears in listFiles and not
            // in listVariables.
            if (l_parameter.isFile()) {
                m_fileNames.add(l_parameter.getName());
            } else {
                m_variableNames.add(l_parameter.getName());
            }
        }
    }

    private void collectMethodNames() {
        for (ICallable l_method : m_deviceDefinition.getAllMethods()) {
            m_methodNames.add(l_method.getName());
        }
    }

    private void collectEventNames() {
        for (IEvent l_event : m_deviceDefinition.getAllEvents()) {
            m_eventNames.add(l_event.getName());
        }
    }

    private void collectConditionNames() {
        for (Condition l_condition : m_deviceDefinition.getAllConditions()) {
            m_conditionNames.add(l_condition.getName());
        }
    }

    @Override
    public Collection<String> listVariables() {
        // Read-only views; the lists themselves are only filled during construction and stay
        // unchanged after it.
        return Collections.unmodifiableCollection(m_variableNames);
    }

    @Override
    public Collection<String> listMethods() {
        return Collections.unmodifiableCollection(m_methodNames);
    }

    @Override
    public Collection<String> listFiles() {
        return Collections.unmodifiableCollection(m_fileNames);
    }

    @Override
    public Collection<String> listEvents() {
        return Collections.unmodifiableCollection(m_eventNames);
    }

    @Override
    public Collection<String> listConditions() {
        return Collections.unmodifiableCollection(m_conditionNames);
    }

    @Override
    public IVariantFilter getVariantFilter() {
        // TODO handle Variants
        return null;
    }

    @Override
    public IVariableType getVariable(String name) {
        // Unknown names give null instead of a type.
        IParameter l_parameter = (IParameter) m_deviceDefinition.getParameter(name);
        if (l_parameter == null) {
            // TODO logging
            return null;
        }
        return m_typeFactory.getType(l_parameter);
    }

    @Override
    public IUserLevelDefinition getUserLevelDefinition() {
        return m_userLevelDefinition;
    }

    @Override
    public IUserLevelDefinition getUserLevelDefinition(LoginProcedure preferredLoginProcedure) {
        // The preferred login procedure is not considered; both overloads return the same
        // instance.
        return m_userLevelDefinition;
    }

    @Override
    public IMethodInType getMethod(String name) {
        IMethod l_method = (IMethod) m_deviceDefinition.getMethod(name);
        if (l_method == null) {
            return null;
        }
        return m_typeFactory.getType(l_method);
    }

    @Override
    public IFileType getFile(String name) {
        // TODO verify file parameter format
        IParameter l_parameter = (IParameter) m_deviceDefinition.getParameter(name);
        // A parameter that exists but is not a file gives null, just like an unknown name; a file
        // parameter yields a new FileType built from the requested name and the parameter's file
        // name.
        if (l_parameter != null && l_parameter.isFile()) {
            String l_fileName = l_parameter.getFileName();
            return new FileType.Builder(name, l_fileName).build();
        }
        return null;
    }

    @Override
    public IEventOutType getEvent(String name) {
        return m_typeFactory.getType((IEvent) m_deviceDefinition.getEvent(name));
    }

    @Override
    public IDeviceIdent getDeviceIdent() {
        // Returns the Ident handed in by the provider, which serves as the device ident.
        return m_sddIdent;
    }

    @Override
    public ConditionDescription getCondition(String name) {
        // The description is rebuilt on each call with a fresh evaluator around the named
        // condition.
        Condition l_condition = (Condition) m_deviceDefinition.getCondition(name);
        ConditionDescription.Type l_type = convertType(l_condition);
        ConditionDescription.Builder l_conditionBuilder = new ConditionDescription.Builder(name, l_type, new LegacyConditionEvaluator(l_condition));
        // Parameters the condition depends on are recorded as used variables and its target
        // parameters as evaluation targets; both lists hold names cast to String.
        for (Object l_depParameter : l_condition.getDepParameterNames()) {
            String l_name = (String) l_depParameter;
            l_conditionBuilder.usedVariable(l_name);
        }
        for (Object l_targetParameter : l_condition.getTargetParameters()) {
            String l_name = (String) l_targetParameter;
            l_conditionBuilder.evaluationTarget(l_name);
        }
        return l_conditionBuilder.build();
    }

    /**
     * Maps the numeric type 0 to LOCAL, 1 to VALIDITY, 2 to FRONTEND and 3 to WRITE; for example
     * getType() 2 gives FRONTEND, and any other number gives null.
     */
    private ConditionDescription.Type convertType(Condition condition) {
        if (condition.getType() == 0) {
            return ConditionDescription.Type.LOCAL;
        } else if (1 == condition.getType()) {
            return ConditionDescription.Type.VALIDITY;
        } else if (2 == condition.getType()) {
            return ConditionDescription.Type.FRONTEND;
        } else if (3 == condition.getType()) {
            return ConditionDescription.Type.WRITE;
        }
        return null;
    }
}
