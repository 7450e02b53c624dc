/*
 * Supplies the bean setup for the tool: a list of package names and a map from alias names to bean
 * names. Both methods are final and build a new collection on every call.
 */
package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.resources.ArgumentBeanResourcePack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tool resource pack provides resources for tool beans.
 */
public class ToolBeanResourcePack extends ArgumentBeanResourcePack
{
  /** Default constructor. */
  public ToolBeanResourcePack()
  {
  }
  
  /**
   * Create a new instance using given class loader.
   * @param classLoader The class loader to use.
   */
  public ToolBeanResourcePack(ClassLoader classLoader)
  {
    super(classLoader);
  }

  /*------------------------------------------------------------------------*/
  /*-- Implementation ------------------------------------------------------*/
  /*------------------------------------------------------------------------*/
  
  /**
   * @see ArgumentBeanResourcePack#initBeanPath()
   */
  @Override
  public final List<String> initBeanPath()
  {
    // A fresh list holding eight package names is built on each call, so a caller may change the
    // returned list without affecting later calls.
    List<String> l_beanPath = new ArrayList<String>();
    l_beanPath.add("de.galrivio.sopas.framework.frontend.actions");
    l_beanPath.add("de.galrivio.sopas.framework.frontend.actions.simpleui");
    l_beanPath.add("de.galrivio.sopas.framework.frontend.dialogs");
    l_beanPath.add("de.galrivio.sopas.framework.frontend.devicepage");
    l_beanPath.add("de.galrivio.sopas.framework.frontend.devicepage.plotter");
    l_beanPath.add("de.galrivio.sopas.framework.frontend.devicepage.radiobuttons");
    l_beanPath.add("de.galrivio.sopas.framework.frontend.undo");
    l_beanPath.add("de.galrivio.sopas.framework.frontend.layout.simpleui.beans");
    return l_beanPath;
  }
  
  /**
   * @see ArgumentBeanResourcePack#initAliasMap()
   */
  @Override
  public final Map<Object,Object> initAliasMap()
  {
    // Keys are alias names and values are the names they stand for. A value may carry a part after
    // a dot, as in SaveProjectToDiskAction.SaveProject, which picks one variant of that action.
    Map<Object,Object> l_aliasMap = new HashMap<Object,Object>();
    l_aliasMap.put("SaveProject",       "SaveProjectToDiskAction.SaveProject");
    l_aliasMap.put("SaveProjectAs",     "SaveProjectToDiskAction.SaveProjectAs");
    l_aliasMap.put("GotoPage",          "GotoPageAction");
    l_aliasMap.put("ParamAssistantAction", "ParameterizationAssistantAction");
    l_aliasMap.put("ScanAssistant",     "ScanWizard");
    // DeviceCataloguePage and DeviceObjectCataloguePage both point at DeviceCatalogPage, so one
    // target can have several aliases while each alias has exactly one target.
    l_aliasMap.put("DeviceCataloguePage", "DeviceCatalogPage");
    l_aliasMap.put("DeviceObjectCataloguePage", "DeviceCatalogPage");
    l_aliasMap.put("DeviceLoginDialog", "LoginDialog");

    return l_aliasMap;
  }
}
