/*
 * Tests LegacyDeviceObject steps that depend on its device definitions: the compatibility step of
 * going online, the evaluation of enabled conditions, and block lookup by a prefixed name.
 * Definitions are anonymous DeviceDefinition subclasses that supply no authenticator, an empty or
 * given CIDStructure and, for conditions, an empty ConditionManager. device() wraps them in an
 * anonymous LegacyDeviceObject and initializes it with a package helper for ident Dev V1.00 before
 * returning it. The compatibility step is not called through the public API; it is reached by
 * reflection.
 */
package de.galrivio.sopas.framework.core.device;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.framework.common.ICIDBlock;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.core.device.devicedefinition.Authenticator;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDEntity;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Condition;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ConditionManager;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** A device object going online with its device definitions. */
public class LegacyDeviceObjectTest {

	@Test
	public void deviceWithADefinitionPassesTheCompatibilityStepOfGoingOnline() throws Exception {
		// Every method of this proxy definition returns null; the test passes if
		// establishCompatibility completes with such a definition.
		IDeviceDefinition l_definition = (IDeviceDefinition) Proxy.newProxyInstance(IDeviceDefinition.class.getClassLoader(),
				new Class<?>[] { IDeviceDefinition.class }, (p, m, a) -> null);
		LegacyDeviceObject l_device = new LegacyDeviceObject() {
			@Override
			protected List<IDeviceDefinition> createDeviceDefinitions() {
				return Collections.singletonList(l_definition);
			}

			// This device is never initialized, so getDeviceDefinitions is routed straight to
			// createDeviceDefinitions.
			@Override
			public List<IDeviceDefinition> getDeviceDefinitions() {
				return createDeviceDefinitions();
			}
		};
		// the step goDtmOnline runs right after the communicator went online
		Method l_establishCompatibility = LegacyDeviceObject.class.getDeclaredMethod("establishCompatibility", IProgressListener.class);
		// Reflection opens the declared method so the step can run on its own; invoke wraps
		// anything the step throws in InvocationTargetException, which fails the test.
		l_establishCompatibility.setAccessible(true);

		// The (Object) cast passes one null argument for the progress listener instead of a null
		// argument array.
		l_establishCompatibility.invoke(l_device, (Object) null);
	}

	@Test
	public void conditionsStayEnabledWhenAllDefinitionsReportThemEnabled() {
		List<IDeviceDefinition> l_definitions = Arrays.asList(definition("a"), definition("b"));
		LegacyDeviceObject l_device = device(l_definitions);

		// Both definitions have an empty ConditionManager, and after the evaluation the device and
		// each definition must report conditions enabled.
		l_device.evaluateConditionsEnabled();

		assertTrue(l_device.hasConditionsEnabled());
		assertTrue(l_definitions.get(0).hasConditionsEnabled() && l_definitions.get(1).hasConditionsEnabled());
	}

	@Test
	public void blockIsFoundByItsNameWithTheDefinitionsPrefix() {
		CIDStructure l_description = new CIDStructure("Dev", 0);
		// The block is added directly under the root of the description that this definition
		// returns, under the plain name Settings.
		CIDEntity l_block = new Block("Settings");
		l_description.getRoot().addChild(l_block);
		DeviceDefinition l_definition = new DeviceDefinition("Dev", "a", 0) {
			@Override
			protected Authenticator getDefaultAuthenticator() {
				return null;
			}

			@Override
			protected CIDStructure createCIDStructure() {
				return l_description;
			}
		};

		// The lookup name joins the definition's instance name "a" and the block name with a dot,
		// and "a.Settings" must return the very same block instance.
		assertSame(l_block, device(Collections.singletonList(l_definition)).getBlock("a.Settings"));
	}

	/** A block of a device description, as a driver defines it. */
	private static class Block extends CIDEntity implements ICIDBlock {
		Block(String name) {
			super(name, false, -1, UserLevel.DEFAULT, -1, false);
		}

		@Override
		public List<String> getVariableNames() {
			return Collections.emptyList();
		}
	}

	/** @return a definition named instanceName with an empty description and conditions enabled */
	private static DeviceDefinition definition(String instanceName) {
		// Each call creates a new definition with its own fresh CIDStructure and an empty
		// condition list.
		return new DeviceDefinition("Dev", instanceName, 0) {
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
				return new ConditionManager(new ArrayList<Condition>());
			}
		};
	}

	/** @return an initialized device of the given definitions */
	private static LegacyDeviceObject device(List<IDeviceDefinition> definitions) {
		LegacyDeviceObject l_device = new LegacyDeviceObject() {
			@Override
			protected List<IDeviceDefinition> createDeviceDefinitions() {
				return definitions;
			}
		};
		// The device is initialized before it is returned; the helper carries ident Dev V1.00,
		// empty maps and this class's class loader.
		l_device.initialize(new PackageEntityHelper(new PackageEntityInfo(null, new Ident("Dev", "V1.00", null, false, false, false),
				new HashMap<>(), new HashMap<>(), null, new HashMap<>()), LegacyDeviceObjectTest.class.getClassLoader()));
		return l_device;
	}
}
