package de.galrivio.sopas.scl;

import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.Collection;

/**
 * get...() expects a name taken from the matching list...() collection. DeviceDescription returns
 * null for unknown names.
 */
public interface IDeviceDescription {

    IDeviceIdent getDeviceIdent();

    IVariableType getVariable(final String name);

    Collection<String> listVariables();

    IFileType getFile(final String name);

    Collection<String> listFiles();

    IMethodInType getMethod(final String name);

    Collection<String> listMethods();

    IEventOutType getEvent(final String name);

    Collection<String> listEvents();

    ConditionDescription getCondition(final String name);

    Collection<String> listConditions();

    IUserLevelDefinition getUserLevelDefinition();

    /**
     * The user levels for the given login procedure. A description that has one definition only
     * returns it for every procedure.
     *
     * @param preferredLoginProcedure the login procedure
     * @return the user level definition, may be null
     */
    default IUserLevelDefinition getUserLevelDefinition(LoginProcedure preferredLoginProcedure) {
        return getUserLevelDefinition();
    }

    IVariantFilter getVariantFilter();

}
