/*
 * Holds one device's ident plus name-keyed tables of variables, files, methods, events and
 * conditions. The nested Builder fills these tables by writing straight into the package-visible
 * maps of the product it wraps. Callers then look entries up by name or list the names, and each
 * list is a read-only view of a map's key set. The variant filter accepts everything, the
 * user-level definition defines no levels, and verify checks only that an ident was given.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.internal.devicedescription.Cola2StandardBlockDescription;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DeviceDescription implements IDeviceDescription, IBuilderProduct {

    /**
     * Shared by every getVariantFilter call, so all callers get the same accept-everything filter.
     */
    private final IVariantFilter m_variantFilter = new DefaultVariantFilter();

    /**
     * With no levels defined, every user-level query on this description yields null or an empty
     * list.
     */
    private final IUserLevelDefinition m_userLevelDefinition = new DefaultUserLevels();

    final IDeviceIdent m_ident;
    /**
     * Keyed by each entry's getName(); put replaces, so the last entry added under a name wins.
     */
    final Map<String, IVariableType> m_variables = new HashMap<String, IVariableType>();
    final Map<String, IFileType> m_files = new HashMap<String, IFileType>();
    final Map<String, IMethodInType> m_methods = new HashMap<String, IMethodInType>();
    final Map<String, IEventOutType> m_events = new HashMap<String, IEventOutType>();
    final Map<String, ConditionDescription> m_conditions = new HashMap<String, ConditionDescription>();

    /**
     * Private so that a description can only be made through Builder, which hands the new, still
     * empty instance to AbstractBuilder.
     */
    private DeviceDescription(final IDeviceIdent ident) {
        m_ident = ident;
    }

    @Override
    public IDeviceIdent getDeviceIdent() {
        return m_ident;
    }

    @Override
    public IFileType getFile(final String name) {
        return m_files.get(name);
    }

    @Override
    public Collection<String> listFiles() {
        // The view reflects later changes to the map but rejects removal through it; the other
        // list methods work the same way.
        return Collections.unmodifiableCollection(m_files.keySet());
    }

    @Override
    public IVariableType getVariable(final String name) {
        // HashMap lookup, so a name that was never added yields null rather than an exception; the
        // same holds for the other getters.
        return m_variables.get(name);
    }

    @Override
    public Collection<String> listVariables() {
        return Collections.unmodifiableCollection(m_variables.keySet());
    }

    @Override
    public IMethodInType getMethod(final String name) {
        return m_methods.get(name);
    }

    @Override
    public Collection<String> listMethods() {
        return Collections.unmodifiableCollection(m_methods.keySet());
    }

    @Override
    public IEventOutType getEvent(final String name) {
        return m_events.get(name);
    }

    @Override
    public Collection<String> listEvents() {
        return Collections.unmodifiableCollection(m_events.keySet());
    }

    @Override
    public ConditionDescription getCondition(final String name) {
        return m_conditions.get(name);
    }

    @Override
    public Collection<String> listConditions() {
        return Collections.unmodifiableCollection(m_conditions.keySet());
    }

    @Override
    public IUserLevelDefinition getUserLevelDefinition() {
        return m_userLevelDefinition;
    }

    @Override
    public IVariantFilter getVariantFilter() {
        return m_variantFilter;
    }

    /**
     * Default filter which accepts all variants.
     */
    private static class DefaultVariantFilter implements IVariantFilter {

        @Override
        public boolean accept(String variantsMap) {
            return true;
        }
    }

    /**
     * Default 'no implementation' for user levels ...
     */
    private static class DefaultUserLevels implements IUserLevelDefinition {
        /**
         * Every level number, including negative ones, maps to null because no levels exist.
         */
        @Override
        public IUserLevel getUserLevel(int level) {
            return null;
        }

        @Override
        public Collection<Integer> listUserLevels() {
            return Collections.emptyList();
        }

        @Override
        public IUserLevel getHighestOfflineLevel() {
            return null;
        }

        @Override
        public IUserLevel getMinDownloadUserLevel() {
            return null;
        }

        @Override
        public String getMinDownloadPassword() {
            return null;
        }

        @Override
        public IUserLevel getUserLevelAdministrator() {
            return null;
        }

        @Override
        public IUserLevel getRecoverableUserLevel() {
            return null;
        }
    }

    @Override
    public void verify() {

        // This is the only check, so a description with no entries at all still passes.
        if (m_ident == null) {
            throw new IllegalArgumentException("Invalid port name: " + m_ident);
        }
    }

    public static final class Builder extends AbstractBuilder<Builder, DeviceDescription> {

        /**
         * The ident is fixed here and cannot be changed by later builder calls.
         */
        public Builder(final IDeviceIdent id) {
            super(new DeviceDescription(id));
        }

        public Builder variable(final IVariableType variable) {
            // Adding a second variable with the same name silently replaces the first one.
            getProduct().m_variables.put(variable.getName(), variable);
            return this;
        }

        public Builder file(final IFileType fileType) {
            getProduct().m_files.put(fileType.getName(), fileType);
            return this;
        }

        public Builder method(final IMethodInType method) {
            getProduct().m_methods.put(method.getName(), method);
            return this;
        }

        public Builder event(final IEventOutType event) {
            getProduct().m_events.put(event.getName(), event);
            return this;
        }

        public Builder condition(final ConditionDescription condDescr) {
            getProduct().m_conditions.put(condDescr.getName(), condDescr);
            return this;
        }

        /**
         * Copies every variable and method of the shared standard block under its listed name.
         * Entries added earlier under the same names are overwritten, and later variable or method
         * calls can override the standard ones in turn.
         */
        public Builder standardBlock() {
            for (final String l_varName : StandardBlockDescription.getInstance().listVariables()) {
                getProduct().m_variables.put(l_varName, StandardBlockDescription.getInstance().getVariable(l_varName));
            }

            for (final String l_mthName : StandardBlockDescription.getInstance().listMethods()) {
                getProduct().m_methods.put(l_mthName, StandardBlockDescription.getInstance().getMethod(l_mthName));
            }

            return this;
        }

        /**
         * Cola 2 contains a "short" standard block
         */
        public AbstractBuilder<Builder, DeviceDescription> cola2StandardBlock() {
            // Works like standardBlock but copies from the Cola 2 block. If both blocks are
            // applied, names they share keep the value from whichever block was applied last.
            for (final String l_varName : Cola2StandardBlockDescription.getInstance().listVariables()) {
                getProduct().m_variables.put(l_varName, Cola2StandardBlockDescription.getInstance().getVariable(l_varName));
            }

            for (final String l_mthName : Cola2StandardBlockDescription.getInstance().listMethods()) {
                getProduct().m_methods.put(l_mthName, Cola2StandardBlockDescription.getInstance().getMethod(l_mthName));
            }

            return this;
        }
    }
}
