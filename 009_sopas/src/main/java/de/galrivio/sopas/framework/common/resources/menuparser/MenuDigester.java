/*
 * Builds menu trees from a menu XML stream with Apache Commons Digester, which calls one nested
 * factory per element name (Menu, MenuItem, RadioItem, ToggleItem, Separator) at any depth. Each
 * factory first lets updateParseMode and acceptVariant decide the parse mode and whether the
 * element is filtered out. It then builds a MenuInfo through a MenuInfoFactory and attaches it to
 * the object on top of the digester stack. Top-level menus are stored by ident in
 * m_menuInfoByIdent, which getMenuInfoByIdent reads once the constructor's parse has finished. Two
 * input styles are handled: Menu elements carrying an Ident, and older MenuItem elements that name
 * a MenuLocation instead.
 */
package de.galrivio.sopas.framework.common.resources.menuparser;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.DefaultResources;
import de.galrivio.sopas.framework.common.resources.IResources;
import de.galrivio.sopas.framework.common.variant.IVariantFilter;
import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MenuDigester
{
	protected static final Logger LOG = Logger
			.getLogger(MenuDigester.class.getName());
	/**
	 * Node that represents a separator in a menu
	 */
	private static final String NODE_SEPARATOR = "Separator";
	/**
	 * Node that represents a submenu (a 'ordinary' parent menu)
	 */
	private static final String NODE_MENU = "Menu";
	/**
	 * Node that represents an action (a 'ordinary' children menu) which can be
	 * executed
	 */
	private static final String NODE_MENUITEM = "MenuItem";
	/**
	 * Node that represents a RadioItem in a menu
	 */
	private static final String NODE_MENURADIOITEM = "RadioItem";
	/**
	 * Node that represents a CheckBoxItem in a menu
	 */
	private static final String NODE_MENUTOGGLEITEM = "ToggleItem";

	/**
	 * A legacy MenuItem whose Caption equals this value is built as a separator rather than an
	 * item.
	 */
	protected static final String SEPARATOR_CAPTION = "TOOL_MENU_SEPARATOR";
	/**
	 * The part of the menu file until the first actual menu item
	 */
	private static final int MODE_TOPLEVEL = 0;
	/**
	 * internal parsemode
	 */
	private static final int MODE_BUILD_MENU = 1;
	/**
	 * internal parsemode. The old style xml.
	 */
	private static final int MODE_BUILD_LEGACY = 2;

	/**
	 * Holds a map of menuinfos addressed by their ident
	 */
	private Map<String, IMenuInfo> m_menuInfoByIdent;
	/**
	 * switch defining if top level or menu items are parsed
	 */
	private int m_parseMode;
	/**
	 * Map which is used in case of an old style resource to determine a ident
	 * for a given MenuLocation
	 */
	private Map<String, String> m_lookupMap;
	/**
	 * a filter which is used to exclude certain menu/menuItems
	 */
	private final IVariantFilter m_variantFilter;
	/**
	 * Defines if this menu is device related or not
	 */
	private final boolean m_deviceRelated;
	/**
	 * if a match failed then exclude this and its children by setting this
	 * match
	 */
	private String m_excludedMatch;

	/**
	 * Returns false when the filter rejects the element's VariantsMap attribute, and records the
	 * current digester match (e.g. "Menus/Menu") so that isExcludedChild can recognise its
	 * descendants. Elements without VariantsMap are always accepted; a VariantsMap with no filter
	 * set makes parsing fail with a RuntimeException.
	 */
	private boolean acceptVariant(Attributes i_attributes, Digester i_digester)
	{
		String l_variantsMap = i_attributes.getValue("VariantsMap");
		if (l_variantsMap != null)
		{
			if (m_variantFilter != null)
			{
				boolean l_accept = m_variantFilter.accept(l_variantsMap);
				if (!l_accept)
				{
					m_excludedMatch = i_digester.getMatch();
				}
				return l_accept;
			}
			else
			{
				throw new RuntimeException();
			}
		}
		return true;
	}

	/**
	 * Handles Menu elements, building something only in top-level mode: the Ident attribute
	 * selects an existing MenuInfo or a new MENU, and the mode switches to MODE_BUILD_MENU so that
	 * the children are built as items. Because an existing entry is reused, two top-level Menu
	 * elements with the same Ident, say "ViewMenu", feed their children into one menu. In either
	 * build mode it yields null, so submenus inside a menu come from MenuItem elements without an
	 * action.
	 */
	class MenuFactory extends AbstractObjectCreationFactory
	{
		@Override
		public Object createObject(Attributes i_attributes) throws Exception
		{
			IMenuInfo l_menuInfo = null;
			updateParseMode(getDigester());

			if (!acceptVariant(i_attributes, getDigester()))
			{
				return null;
			}

			switch (m_parseMode)
			{
			case MODE_TOPLEVEL:
				String l_ident = getIdent(i_attributes);
				if (l_ident != null)
				{
					l_menuInfo = getMenuInfoByIdent(l_ident);
					if (l_menuInfo == null)
					{
						String l_captionKey = getCaptionKey(i_attributes);
						MenuInfoFactory l_miFactory = new MenuInfoFactory();
						l_miFactory.beginMenu();
						l_miFactory.setCaptionKey(l_captionKey);
						setPropertiesFromAttributes(l_miFactory, i_attributes);
						l_menuInfo = l_miFactory.createMenuInfo();
						m_menuInfoByIdent.put(l_ident, l_menuInfo);
					}
					m_parseMode = MODE_BUILD_MENU;
				}
				else
				{
					// Without an Ident nothing is created, the mode stays top-level and null is
					// returned.
					LOG.log(Level.SEVERE,
							"Menu element must have an ident attribute!");
				}

				break;
			case MODE_BUILD_MENU:
				break;
			case MODE_BUILD_LEGACY:
				break;
			}

			return l_menuInfo;
		}
	}

	/**
	 * Handles MenuItem elements in all three modes. At top level it reads the legacy form:
	 * MenuLocation is mapped to an ident, and a placeholder parent captioned "<dummy menu>" is
	 * created if no Menu with that ident has appeared yet. The item is added to that parent, and
	 * an item that turns out to be a MENU switches to legacy mode for its children. In the build
	 * modes the item goes under whatever MenuInfo is on top of the digester stack.
	 */
	class MenuItemFactory extends AbstractObjectCreationFactory
	{
		@Override
		public Object createObject(Attributes i_attributes) throws Exception
		{
			MenuInfo l_menuInfo = null;
			updateParseMode(getDigester());

			if (!acceptVariant(i_attributes, getDigester()))
			{
				return null;
			}

			switch (m_parseMode)
			{
			case MODE_TOPLEVEL:
				String l_menuLocation = getMenuLocation(i_attributes);
				// An unknown location gives a null ident, so nothing is built for this element.
				String l_ident = lookupIdentForMenuLocation(l_menuLocation);
				if (l_ident != null)
				{
					MenuInfo l_parent = getMenuInfoByIdent(l_ident);
					if (l_parent == null)
					{
						MenuInfoFactory l_miFactory = new MenuInfoFactory();
						l_miFactory.beginMenu();
						l_miFactory.setCaptionKey("<dummy menu>");
						l_parent = l_miFactory.createMenuInfo();
						m_menuInfoByIdent.put(l_ident, l_parent);
					}
					l_menuInfo = createLegacyMenuInfo(i_attributes);
					l_parent.addSubMenu(l_menuInfo);
					// TODO: must we change mode?
					if (l_menuInfo.getType() == IMenuInfo.MENU)
					{
						m_parseMode = MODE_BUILD_LEGACY;
					}
				}

				break;
			case MODE_BUILD_MENU:
				l_menuInfo = createMenuInfo(i_attributes)
						.createMenuInfo();
				break;
			case MODE_BUILD_LEGACY:
				l_menuInfo = createLegacyMenuInfo(i_attributes);
				break;
			}

			// The digester stack holds the MenuInfo of the enclosing element, so this links the
			// new item into the tree being built; a null top leaves it unattached.
			MenuInfo l_topOfStack = (MenuInfo) getDigester().peek();
			if (l_topOfStack != null)
			{
				l_topOfStack.addSubMenu(l_menuInfo);
			}

			return l_menuInfo;
		}

		/**
		 * Legacy items use a Caption equal to SEPARATOR_CAPTION to mean a separator.
		 */
		private MenuInfo createLegacyMenuInfo(Attributes i_attributes)
				throws InvalidMenuItemException
		{
			String l_caption = i_attributes.getValue("Caption");
			MenuInfo l_menuInfo;

			if (SEPARATOR_CAPTION.equals(l_caption))
			{
				MenuInfoFactory l_miFactory = new MenuInfoFactory();
				l_miFactory.beginSeparator();
				setPropertiesFromAttributes(l_miFactory, i_attributes);
				l_menuInfo = l_miFactory.createMenuInfo();
			}
			else
			{
				MenuInfoFactory l_miFactory = createMenuInfo(i_attributes);

				// Legacy conversion
				if (l_miFactory.getImageKey() == null)
				{
					// setPropertiesFromAttributes has already copied Image, so the Icon attribute
					// is used only when Image was absent.
					String l_iconKey = getIconKey(i_attributes);
					l_miFactory.setImageKey(l_iconKey);
				}
				l_menuInfo = l_miFactory.createMenuInfo();
			}
			return l_menuInfo;
		}

		/**
		 * A non-empty ActionName makes a MENU_ITEM carrying that action; without one the element
		 * becomes a MENU, which is how nested submenus are expressed. The type is set before
		 * setPropertiesFromAttributes because that method picks which attributes to copy by type.
		 */
		private MenuInfoFactory createMenuInfo(Attributes i_attributes)
				throws InvalidMenuItemException
		{
			MenuInfoFactory l_menuInfoFactory = new MenuInfoFactory();
			
			String l_captionKey = getCaptionKey(i_attributes);
			String l_actionKey = getActionKey(i_attributes);

			if (l_actionKey != null && !l_actionKey.isEmpty())
			{
				l_menuInfoFactory.beginMenuItem();
				l_menuInfoFactory.setCaptionKey(l_captionKey);
				l_menuInfoFactory.setActionKey(l_actionKey);
			}
			else
			{
				l_menuInfoFactory.beginMenu();
				l_menuInfoFactory.setCaptionKey(l_captionKey);
			}
			setPropertiesFromAttributes(l_menuInfoFactory, i_attributes);
			return l_menuInfoFactory;
		}
	}

	/**
	 * Handles RadioItem elements, which are built only in MODE_BUILD_MENU; in the other modes
	 * nothing is built.
	 */
	class MenuRadioItemFactory extends AbstractObjectCreationFactory
	{
		@Override
		public Object createObject(Attributes i_attributes) throws Exception
		{
			MenuInfo l_menuInfo = null;
			updateParseMode(getDigester());

			if (!acceptVariant(i_attributes, getDigester()))
			{
				return null;
			}

			switch (m_parseMode)
			{
			case MODE_TOPLEVEL:
				// nothing to do
				break;
			case MODE_BUILD_MENU:
				l_menuInfo = createMenuInfo(i_attributes);
				break;
			case MODE_BUILD_LEGACY:
				// nothing to do
				break;
			}

			MenuInfo l_topOfStack = (MenuInfo) getDigester().peek();
			if (l_topOfStack != null)
			{
				l_topOfStack.addSubMenu(l_menuInfo);
			}
			return l_menuInfo;

		}

		/**
		 * A radio item must carry a non-empty ActionName; otherwise InvalidMenuItemException is
		 * thrown out of the factory.
		 */
		private MenuInfo createMenuInfo(Attributes i_attributes)
				throws InvalidMenuItemException
		{
			String l_captionKey = getCaptionKey(i_attributes);
			String l_actionKey = getActionKey(i_attributes);

			MenuInfoFactory l_miFactory = new MenuInfoFactory();

			if (l_actionKey != null && !l_actionKey.isEmpty())
			{
				l_miFactory.beginRadioItem();
				l_miFactory.setCaptionKey(l_captionKey);
				l_miFactory.setActionKey(l_actionKey);
				setPropertiesFromAttributes(l_miFactory, i_attributes);
				return l_miFactory.createMenuInfo();
			}
			else
			{
				throw new InvalidMenuItemException(
						"Cannot create radioItem without action.");
			}
		}
	}

	/**
	 * Handles ToggleItem elements; only MODE_BUILD_MENU builds one, and in top-level mode nothing
	 * is built.
	 */
	class MenuToggleItemFactory extends AbstractObjectCreationFactory
	{
		@Override
		public Object createObject(Attributes i_attributes) throws Exception
		{
			MenuInfo l_menuInfo = null;
			updateParseMode(getDigester());

			if (!acceptVariant(i_attributes, getDigester()))
			{
				return null;
			}

			switch (m_parseMode)
			{
			case MODE_TOPLEVEL:
				break;
			case MODE_BUILD_MENU:
				l_menuInfo = createMenuInfo(i_attributes);
				break;
			}

			MenuInfo l_topOfStack = (MenuInfo) getDigester().peek();
			if (l_topOfStack != null)
			{
				l_topOfStack.addSubMenu(l_menuInfo);
			}
			return l_menuInfo;
		}

		/**
		 * Unlike a radio item, a toggle without an action becomes a plain MENU. It then gets no
		 * group or checked state, because setPropertiesFromAttributes sets those only for toggle
		 * and radio types.
		 */
		private MenuInfo createMenuInfo(Attributes i_attributes)
				throws InvalidMenuItemException
		{
			String l_captionKey = getCaptionKey(i_attributes);
			String l_actionKey = getActionKey(i_attributes);

			MenuInfoFactory l_miFactory = new MenuInfoFactory();

			if (l_actionKey != null && !l_actionKey.isEmpty())
			{
				l_miFactory.beginToggleItem();
				l_miFactory.setCaptionKey(l_captionKey);
				l_miFactory.setActionKey(l_actionKey);
			}
			else
			{
				l_miFactory.beginMenu();
				l_miFactory.setCaptionKey(l_captionKey);
			}
			setPropertiesFromAttributes(l_miFactory, i_attributes);
			return l_miFactory.createMenuInfo();
		}
	}

	/**
	 * Separators skip updateParseMode, so they neither change nor depend on the mode and are
	 * attached to whatever is on top of the stack.
	 */
	class SeparatorFactory extends AbstractObjectCreationFactory
	{
		@Override
		public Object createObject(Attributes i_attributes) throws Exception
		{
			if (!acceptVariant(i_attributes, getDigester()))
			{
				return null;
			}

			MenuInfoFactory l_miFactory = new MenuInfoFactory();
			l_miFactory.beginSeparator();
			setPropertiesFromAttributes(l_miFactory, i_attributes);
			MenuInfo l_menuInfo = l_miFactory.createMenuInfo();
			MenuInfo l_topOfStack = (MenuInfo) getDigester().peek();
			if (l_topOfStack != null)
			{
				l_topOfStack.addSubMenu(l_menuInfo);
			}
			return l_menuInfo;
		}
	}

	/**
	 * Wraps the owner in DefaultResources and delegates. Parsing runs inside the constructor, so
	 * the menus are ready once it returns, and IOException or SAXException from the stream surface
	 * here.
	 */
	public MenuDigester(InputStream i_menuXML, IPackageEntity i_owner,
			IVariantFilter i_variantFilter, boolean i_deviceRelated)
			throws IOException, SAXException
	{
		this(i_menuXML, new DefaultResources(i_owner), i_variantFilter,
				i_deviceRelated);
	}

	/**
	 * Variant that is never device related, for use inside this package.
	 */
	MenuDigester(InputStream i_menuXML, IResources i_resources,
			IVariantFilter i_variantFilter) throws IOException, SAXException
	{
		this(i_menuXML, i_resources, i_variantFilter, false);
	}

	MenuDigester(InputStream i_menuXML, IResources i_resources,
			IVariantFilter i_variantFilter, boolean i_deviceRelated)
			throws IOException, SAXException
	{
		m_variantFilter = i_variantFilter;
		m_deviceRelated = i_deviceRelated;
		Digester digester = new Digester();

		digester.addFactoryCreate("*/" + NODE_MENU, new MenuFactory());
		digester
				.addFactoryCreate("*/" + NODE_MENUITEM, new MenuItemFactory());
		digester
				.addFactoryCreate("*/" + NODE_SEPARATOR, new SeparatorFactory());
		digester.addFactoryCreate("*/" + NODE_MENURADIOITEM,
				new MenuRadioItemFactory());
		digester.addFactoryCreate("*/" + NODE_MENUTOGGLEITEM,
				new MenuToggleItemFactory());

		// The map and mode must be set before parse, because the factories use both while the
		// document is read.
		m_menuInfoByIdent = new LinkedHashMap<String, IMenuInfo>();
		m_parseMode = MODE_TOPLEVEL;

		digester.parse(i_menuXML);
	}

	/**
	 * Returns null for an ident that never appeared as a top-level Menu or as the target of a
	 * legacy MenuLocation.
	 */
	public MenuInfo getMenuInfoByIdent(String i_ident)
	{
		return (MenuInfo) m_menuInfoByIdent.get(i_ident);
	}

	/**
	 * Returns to top-level mode when no enclosing object is on the stack, meaning the element lies
	 * outside any built menu. A descendant of a variant-excluded element also finds null on top,
	 * and resetting there would make it a new top-level entry, so for such descendants the current
	 * mode is kept.
	 */
	protected void updateParseMode(Digester i_digester)
	{
		if (i_digester.peek() == null && !isExcludedChild(i_digester.getMatch()))
		{
			m_parseMode = MODE_TOPLEVEL;
		}
	}

	/**
	 * True when the match lies under the recorded excluded element, e.g. excluded "Menus/Menu" and
	 * current "Menus/Menu/MenuItem"; the trailing slash keeps a sibling such as "Menus/MenuItem"
	 * from counting. The first match outside that subtree clears the record, so the exclusion
	 * lasts only until the subtree is left.
	 */
	private boolean isExcludedChild(String i_match)
	{
		if (m_excludedMatch != null)
		{
			if (i_match.startsWith(m_excludedMatch + "/"))
			{
				return true;
			}
			else
			{
				// leave the excluded subtree
				m_excludedMatch = null;
			}
		}
		return false;
	}

	/**
	 * Copies the attributes allowed for the factory's already chosen type. Constraints are set for
	 * every type, plus DeviceRelated=TRUE when this digester is device related. KeyStroke is set
	 * only for MENU_ITEM; HelpID, ToolTip and Image for all types except separators; Group and
	 * Selected only for toggle and radio items. The type checks matter because MenuInfoFactory
	 * throws IllegalArgumentException for a group or checked state on other types.
	 */
	protected void setPropertiesFromAttributes(
			MenuInfoFactory i_menuInfoFactory, Attributes i_attributes)
			throws InvalidMenuItemException
	{
		Map<String, Object> l_attr = MenuAttributes
				.getConstraints(i_attributes);
		if (m_deviceRelated)
		{
			l_attr.put("DeviceRelated", Boolean.TRUE);
		}
		i_menuInfoFactory.setConstraints(l_attr);
		if (i_menuInfoFactory.getType() == IMenuInfo.MENU_ITEM)
		{
			i_menuInfoFactory.setKeyStroke(getKeyStrokeKey(i_attributes));
		}
		if (i_menuInfoFactory.getType() != IMenuInfo.SEPARATOR)
		{
			i_menuInfoFactory.setHelpId(getHelpID(i_attributes));
			i_menuInfoFactory.setToolTipKey(getToolTipKey(i_attributes));
			i_menuInfoFactory.setImageKey(getImageKey(i_attributes));
		}
		if (i_menuInfoFactory.getType() == IMenuInfo.TOGGLE_ITEM
				|| i_menuInfoFactory.getType() == IMenuInfo.RADIO_ITEM)
		{
			i_menuInfoFactory.setGroup(getGroup(i_attributes));
			i_menuInfoFactory.setChecked(getIsSelected(i_attributes));
		}

	}

	/**
	 * Maps legacy MenuLocation values to menu idents, building the table on first use; two
	 * locations share "DeviceMenu", and unknown locations give null.
	 */
	protected String lookupIdentForMenuLocation(String i_menuLocation)
	{
		if (m_lookupMap == null)
		{
			m_lookupMap = new HashMap<String, String>();
			m_lookupMap.put("TOOL_MENU_LEGACY_DEVICE", "LegacyDeviceMenu");
			m_lookupMap.put("TOOL_MENU_DEVICE", "DeviceMenu");
			m_lookupMap.put("TOOL_MENU_COMMUNICATION", "DeviceMenu");
			m_lookupMap.put("TOOL_MENU_VIEW", "ViewMenu");
			m_lookupMap.put("TOOL_MENU_OPTIONS", "OptionsMenu");
			m_lookupMap.put("TOOL_MENU_HELP", "HelpMenu");
		}
		return m_lookupMap.get(i_menuLocation);
	}

	/**
	 * Each attribute getter reads one named attribute through MenuAttributes.getAttribute and
	 * casts it to the expected type.
	 */
	protected String getIdent(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("Ident", i_attributes);
	}

	protected String getMenuLocation(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("MenuLocation",
				i_attributes);
	}

	protected String getCaptionKey(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("Caption", i_attributes);
	}

	protected String getKeyStrokeKey(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("KeyStroke", i_attributes);
	}

	protected String getToolTipKey(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("ToolTip", i_attributes);
	}

	protected String getHelpID(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("HelpID", i_attributes);
	}

	protected String getIconKey(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("Icon", i_attributes);
	}

	protected String getImageKey(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("Image", i_attributes);
	}

	protected String getSelectedImageKey(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("SelectedImage",
				i_attributes);
	}

	/**
	 * ActionName decides between item and submenu in the factories: null or empty means a MENU.
	 */
	protected String getActionKey(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("ActionName", i_attributes);
	}

	/**
	 * Returns a Boolean, which setPropertiesFromAttributes passes on to
	 * MenuInfoFactory.setChecked.
	 */
	protected Boolean getIsSelected(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (Boolean) MenuAttributes.getAttribute("Selected", i_attributes);
	}

	protected String getGroup(Attributes i_attributes)
			throws InvalidMenuItemException
	{
		return (String) MenuAttributes.getAttribute("Group", i_attributes);
	}
}
