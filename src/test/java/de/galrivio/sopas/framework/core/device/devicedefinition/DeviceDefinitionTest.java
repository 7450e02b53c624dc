/*
 * Checks that a DeviceDefinition without a default authenticator can unlock the SERVICE level and
 * lock again, with no exception. The definition has a null condition manager and is initialized
 * with an anonymous LegacyDeviceObject whose definition list is null.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ConditionManager;

import java.util.List;

import org.junit.Test;

/** A device definition and the access level it unlocks for its methods. */
public class DeviceDefinitionTest {

	@Test
	public void definitionWithoutAuthenticatorUnlocksAndLocks() throws Exception {
		DeviceDefinition l_definition = new DeviceDefinition("Dev", "Dev", 0) {
			@Override
			protected Authenticator getDefaultAuthenticator() {
				return null;
			}

			@Override
			protected CIDStructure createCIDStructure() {
				return new CIDStructure("Dev", 0);
			}

			@Override
			protected ConditionManager createConditionManager() {
				return null;
			}
		};
		l_definition.initialize(new LegacyDeviceObject() {
			@Override
			protected List<IDeviceDefinition> createDeviceDefinitions() {
				return null;
			}
		});

		// lock is given exactly what unlock returned, so the two calls run in this order.
		l_definition.lock(l_definition.unlock(UserLevel.SERVICE));
	}
}
