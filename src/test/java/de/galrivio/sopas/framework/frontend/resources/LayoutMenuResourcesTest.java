/*
 * Loads the menu.xml of both layouts and checks every menu, popup and tool bar entry against the
 * text and image bundles and the action classes. checkMenu walks each menu tree recursively and
 * hands each action key to checkAction, which searches the bean path packages in order for a class
 * with a public no-argument constructor. The second test writes a small menu file and uses a
 * variant filter that rejects "other", to show that items after a filtered-out Menu still land in
 * the help menu.
 */
package de.galrivio.sopas.framework.frontend.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.MenuResourcePack;
import de.galrivio.sopas.framework.common.variant.IVariantFilter;
import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;
import de.galrivio.sopas.framework.frontend.menu.MENU;
import de.galrivio.sopas.framework.frontend.toolbar.info.ToolBarInfo;
import de.galrivio.sopas.framework.frontend.toolbar.xml.ToolBarParser;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * ET-27 and ET-21: the menus and tool bars of the device window (LegacyDefaultLayout) and of the multi device view
 * (multiview DefaultLayout) load from their menu.xml, and each entry names an action that the tool's bean packages
 * create, with the arguments its suffix selects and texts and images that exist.
 */
public class LayoutMenuResourcesTest {

	/**
	 * Paths on the classpath, found through getResource, so both files must be present for the
	 * tests.
	 */
	private static final String[] LAYOUTS = { "/de/galrivio/sopas/framework/frontend/layout/legacydefaultui/menu.xml",
			"/de/galrivio/sopas/et/swinggui/multiview/layout/defaultui/menu.xml" };

	/**
	 * Caption and tool tip keys are checked against m_texts, image keys against m_images.
	 */
	private final ResourceBundle m_texts = ResourceBundle.getBundle("de.galrivio.sopas.framework.frontend.resources.textResources");
	private final ResourceBundle m_images = ResourceBundle.getBundle("de.galrivio.sopas.framework.frontend.resources.imageResources");
	/**
	 * Package names in search order; checkAction stops at the first that holds the class.
	 */
	private final List<String> m_beanPath = new ToolBeanResourcePack().initBeanPath();
	private final ToolArgumentsResourcePack m_arguments = new ToolArgumentsResourcePack();

	@Test
	public void everyMenuAndToolBarEntryOfBothLayoutsNamesAnActionWithItsTexts() throws Exception {
		// The main menus plus four popups; each must exist in every layout, so a missing ident
		// fails.
		List<String> l_idents = new ArrayList<String>(Arrays.asList(MENU.getMenus()));
		l_idents.addAll(Arrays.asList(MENU.TREE_POPUP, MENU.EDITELEMENT_POPUP, MENU.DEVICEGROUP_POPUP, MENU.DEVICEPAGE_POPUP));
		for (String l_layout : LAYOUTS) {
			URL l_url = getClass().getResource(l_layout);
			assertNotNull(l_layout, l_url);
			MenuResourcePack l_pack = new MenuResourcePack(l_url);
			for (String l_ident : l_idents) {
				// assertNotNull follows, so a missing menu fails with the layout and the ident in
				// the message.
				IMenuInfo l_menu = (IMenuInfo) l_pack.getResource(l_ident);
				assertNotNull(l_layout + ": " + l_ident, l_menu);
				checkMenu(l_layout, l_menu);
			}
			// The same file is parsed a second time for the tool bar; an empty result fails.
			ToolBarInfo[] l_items = ToolBarParser.parseResource(l_url);
			assertTrue(l_layout, l_items.length > 0);
			for (ToolBarInfo l_item : l_items) {
				// Separators have no action, image or tool tip, so they are skipped.
				if (!l_item.isSeparator()) {
					checkAction(l_layout, l_item.getActionKey());
					assertTrue(l_layout + ": " + l_item.getImageKey(), m_images.containsKey(l_item.getImageKey()));
					assertTrue(l_layout + ": " + l_item.getToolTipKey(), m_texts.containsKey(l_item.getToolTipKey()));
				}
			}
		}
	}

	@Test // top-level legacy items after a Menu that the package's variant filter leaves out
	public void legacyItemsAfterAMenuOfAnotherVariantAllLandInTheirMenu() throws Exception {
		File l_xml = File.createTempFile("menu", ".xml");
		l_xml.deleteOnExit();
		// Only the Menu carries the variant "other"; both MenuItems are top level and are placed
		// by MenuLocation TOOL_MENU_HELP.
		Files.write(l_xml.toPath(), ("<Menus>"
				+ "<Menu Ident=\"ViewMenu\" Caption=\"TOOL_MENU_VIEW\" VariantsMap=\"other\"/>"
				+ "<MenuItem MenuLocation=\"TOOL_MENU_HELP\" Caption=\"TOOL_MENU_HELP\"/>"
				+ "<MenuItem MenuLocation=\"TOOL_MENU_HELP\" Caption=\"TOOL_MENU_HELP\" ActionName=\"DisplayHelpAction\"/>"
				+ "</Menus>").getBytes(StandardCharsets.UTF_8));
		// Returns false only for "other", so just the ViewMenu is rejected.
		IVariantFilter l_filter = variantsMap -> !"other".equals(variantsMap);
		// The owner answers getExtender with the filter and every other call with null.
		IPackageEntity l_owner = (IPackageEntity) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPackageEntity.class }, (proxy, method, args) -> "getExtender".equals(method.getName()) ? l_filter : null);
		// The menu is looked up under "HelpMenu"; two submenus means neither item after the
		// rejected Menu was dropped or placed elsewhere.
		IMenuInfo l_help = (IMenuInfo) new MenuResourcePack(l_xml.toURI().toURL(), l_owner).getResource("HelpMenu");
		assertNotNull(l_help);
		assertEquals(2, l_help.getSubMenus().length);
	}

	private void checkMenu(String layout, IMenuInfo menu) {
		// A separator has no caption or action, so the check of that entry ends here.
		if (menu.getType() == IMenuInfo.SEPARATOR) {
			return;
		}
		assertTrue(layout + ": " + menu.getCaptionKey(), m_texts.containsKey(menu.getCaptionKey()));
		// An entry without an action key has only its caption and submenus checked.
		if (menu.getActionKey() != null) {
			checkAction(layout, menu.getActionKey());
		}
		for (IMenuInfo l_sub : menu.getSubMenus()) {
			checkMenu(layout, l_sub);
		}
	}

	/** The bean class (the name before the dot) has a public no-argument constructor; a suffix has its arguments. */
	private void checkAction(String layout, String actionKey) {
		// For a key "Foo.bar" the bean name is "Foo" and the whole key goes to createArgument;
		// without a dot the key itself is the bean name and no arguments are checked.
		int l_dot = actionKey.indexOf('.');
		String l_beanName = l_dot < 0 ? actionKey : actionKey.substring(0, l_dot);
		if (l_dot >= 0) {
			assertNotNull(layout + ": arguments of " + actionKey, m_arguments.createArgument(actionKey));
		}
		for (String l_package : m_beanPath) {
			try {
				// getConstructor finds only a public no-argument constructor.
				Class.forName(l_package + "." + l_beanName).getConstructor();
				return;
			} catch (ClassNotFoundException e) {
				// next package of the bean path
			} catch (NoSuchMethodException e) {
				// A class found without such a constructor fails at once instead of trying later
				// packages.
				fail(layout + ": " + actionKey + " cannot be created");
			}
		}
		// Reached only when no package of the bean path holds the class.
		fail(layout + ": no action " + actionKey);
	}
}
