package de.galrivio.sopas.framework.frontend.layout.legacysimpleui;

import de.galrivio.sopas.framework.common.resources.ArgumentBeanResourcePack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the BeanResourcePack for the LegacySimpleUI layout.
 *
 */
final class LegacySimpleUIBeanResourcePack extends ArgumentBeanResourcePack {

	/**
	 * Empty constructor.
	 */
	public LegacySimpleUIBeanResourcePack() {
		super();
	}

	/**
	 * Initializes the beanAlias map.
	 *
	 * @return the map instance.
	 */
	@Override
	public Map<Object, Object> initAliasMap() {
		// An empty map: this pack defines no bean aliases.
		return new HashMap<Object, Object>();
	}

	/**
	 * Initializes the bean path.
	 *
	 * @return a list of bean paths.
	 */
	@Override
	public List<String> initBeanPath() {
		final List<String> l_beanPath = new ArrayList<String>();
		// Beans for this layout, such as the context-help action fetched in setupHotkeys, are
		// looked up under this single package.
		l_beanPath.add("de.galrivio.sopas.framework.frontend.actions.simpleui");

		return l_beanPath;
	}

}
