/*
 * Answers argument lookups for the tool's actions and dialogs by turning a string key into a
 * freshly built NamedValues bag of settings. createArgument is the single entry point: it walks
 * one long else-if chain of exact key matches, plus one prefix match for language changes, and
 * fills in the values that key needs. For dialogs these are the bean, its title, its buttons and
 * which button index means OK or Cancel. Localized texts come from Resources and RES, and bean
 * instances from Resources.getBean, each fetched when the key is asked for. The two button-list
 * helpers build their lists once and hand that same instance to every later caller.
 */
package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.resources.ArgumentsResourcePack;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * The tool resource pack provides arguments for tool beans.
 */
public class ToolArgumentsResourcePack extends ArgumentsResourcePack
{
  /** Resources of tool application. */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ToolArgumentsResourcePack.class);
  
  /** List of OK and Cancel buttons with localized strings. */
  private List<String> m_okCancelButtons = null;

  /** List with the OK button as localized string. */
  private List<String> m_okButton = null;
  
  /** Default constructor. */
  public ToolArgumentsResourcePack()
  {
  }
  
  /**
   * Create a new instance using given class loader.
   * @param classLoader The class loader to use.
   */
  public ToolArgumentsResourcePack(ClassLoader classLoader)
  {
    super(classLoader);
  }
  
  /**
   * The OK and Cancel buttons with localized strings. 
   */
  private List<String> okCancelButtons()
  {
    // Lazy creation builds the list and its two localized texts on the first call only. Every
    // later call returns this same instance, so all dialogs using okCancelButtons share one list
    // object, and the texts keep the language that was active at that first call.
    if (m_okCancelButtons == null)
    {
      m_okCancelButtons = new ArrayList<String>();
      // OK is added first and Cancel second, so positions 0 and 1 of this list line up with the
      // KEY_OK value 0 and the KEY_CANCEL value 1 set in createArgument.
      m_okCancelButtons.add(Resources.getText("TOOL_OK_BUTTON"));
      m_okCancelButtons.add(Resources.getText("TOOL_CANCEL_BUTTON"));
    }
    return m_okCancelButtons;
  }

  /**
   * The OK button with localized strings. 
   */
  private List<String> okButton()
  {
    List<String> buttons = new ArrayList<String>();
    buttons.add(Resources.getText("TOOL_OK_BUTTON"));
    
    // This uses the same lazy caching as okCancelButtons: the one-element list is built on the
    // first call, and that instance is returned to every dialog configured with an OK button only.
    if (m_okButton == null)
    {
      m_okButton = new ArrayList<String>();
      m_okButton.add(Resources.getText("TOOL_OK_BUTTON"));
    }
    return m_okButton;
  }
  
  /*-----------------------------------------------------------------------------*/
  /*-- De.sick.sopas.framework.common.resources.ArgumentsResourcePack ---------------*/
  /*-----------------------------------------------------------------------------*/

  /**
   * @see ArgumentsResourcePack#createArgument(String)
   */
  @Override
  protected INamedValues createArgument(String key)
  {
    // A new bag is created on each call, so callers never share the NamedValues object itself,
    // only values put into it such as the cached button lists.
    INamedValues l_argument = new NamedValues();
    // For a null key no branch runs, and the empty bag created above is returned as it is.
    if (key != null)
    {
      if (key.equals("ExtraPage"))
      {
        // The text looked up under TOOL_MENUITEM_EXTRAPAGE is stored as KEY_NAME, and nothing else
        // is set for this key.
        l_argument.setValue("KEY_NAME",Resources.getText("TOOL_MENUITEM_EXTRAPAGE"));
      }
      else
      if (key.equals("ToggleTreeExpandAction.Expand"))
      {
        // The two toggle keys share the value name Expand and differ only in its Boolean: TRUE
        // here, FALSE for the Collapse key.
        l_argument.setValue("Expand", Boolean.TRUE);
      }
      else
      if (key.equals("ToggleTreeExpandAction.Collapse"))
      {
        l_argument.setValue("Expand", Boolean.FALSE);
      }
      else
      if (key.equals("ExclusiveAccessAction.ObtainExclusiveAccess"))
      {
        // Obtaining and releasing exclusive access map to one KEY_MODE flag, TRUE for obtain and
        // FALSE for release.
        l_argument.setValue("KEY_MODE", Boolean.TRUE);
      }
      else
      if (key.equals("ExclusiveAccessAction.ReleaseExclusiveAccess"))
      {
        l_argument.setValue("KEY_MODE", Boolean.FALSE);
      }
      else
      if (key.equals("DisplayHelpAction.ContextHelp"))
      {
        l_argument.setValue("KEY_FIND_HELP_ID", Boolean.TRUE);
      }
      else
      if (key.equals("ShowNewTabAction.ExtraPage"))
      {
        // This key needs two values: the bean instance from Resources.getBean and KEY_USE_CLASS
        // set to TRUE.
        l_argument.setValue("KEY_BEAN",Resources.getBean("ExtraPage"));
        l_argument.setValue("KEY_USE_CLASS",Boolean.TRUE);
      }
      else
      if (key.equals("ShowModalAction.ChangeDeviceGroupDialog"))
      {
        // This is the full dialog recipe repeated by several ShowModalAction keys: title, bean,
        // KEY_PACK, a KEY_ISRESIZABLE flag, the button list, and the indices of the OK and Cancel
        // buttons in that list.
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_TITLE_CHANGE_DEVICEGROUP"));
        l_argument.setValue("KEY_BEAN",
                            Resources.getBean("ChangeDeviceGroupDialog"));
        l_argument.setValue("KEY_PACK",           Boolean.TRUE);
        l_argument.setValue("KEY_ISRESIZABLE",    Boolean.FALSE);
        // The shared okCancelButtons instance is stored here, not a copy, so changing the list
        // through one argument would show in every other dialog that uses it.
        l_argument.setValue("KEY_BUTTONS",        okCancelButtons());
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_CANCEL",         Integer.valueOf(1));
      }
      else
      if (key.equals("ShowModalAction.FileFormatConfigDialog"))
      {
        // Unlike the other dialog keys, this one sets no KEY_TITLE and no KEY_BEAN, only the
        // layout flags, the buttons and their indices.
        l_argument.setValue("KEY_PACK",           Boolean.TRUE);
        l_argument.setValue("KEY_ISRESIZABLE",    Boolean.FALSE);
        l_argument.setValue("KEY_BUTTONS",        okCancelButtons());
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_CANCEL",         Integer.valueOf(1));
      }
      else
      if (key.equals("ShowModalAction.ChooseDeviceDialog"))
      {
        // This title comes from this class's own ResourceDriver RES rather than from
        // Resources.getText, so the string has to exist in the resources found for this class.
        l_argument.setValue("KEY_TITLE",
                            RES.getString("COMPARE_DEVICE_CHOOSER_TITLE"));
        l_argument.setValue("KEY_BEAN",           Resources.getBean("ChooseDeviceDialog"));
        l_argument.setValue("KEY_PACK",           Boolean.TRUE);
        l_argument.setValue("KEY_ISRESIZABLE",    Boolean.FALSE);
        l_argument.setValue("KEY_BUTTONS",        okCancelButtons());
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_CANCEL",         Integer.valueOf(1));
      }
      else
      if (key.equals("ShowModalAction.CompareParameterSetsDialog"))
      {
        l_argument.setValue("KEY_TITLE",
                            RES.getString("COMPARE_PARAMETER_SETS_TITLE"));
        l_argument.setValue("KEY_BEAN",           Resources.getBean("CompareParameterSetsDialog"));
        l_argument.setValue("KEY_PACK",           Boolean.TRUE);
        // This is the only key in the chain that sets KEY_ISRESIZABLE to TRUE.
        l_argument.setValue("KEY_ISRESIZABLE",    Boolean.TRUE);
        // The dialog gets the OK-only list, so only KEY_OK is set and KEY_CANCEL stays absent,
        // since index 1 would not exist in a one-element list.
        l_argument.setValue("KEY_BUTTONS",        okButton());
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
      }
      else
      if (key.equals("ShowModalAction.ProjectLoginDialog"))
      {
        l_argument.setValue("KEY_BEAN",           Resources.getBean("ProjectLoginDialog"));
        l_argument.setValue("KEY_BUTTONS",        okCancelButtons());
        l_argument.setValue("KEY_CANCEL",         Integer.valueOf(1));
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_PROJECT_LOGIN_DIALOG_TITLE"));
        l_argument.setValue("KEY_PACK",           Boolean.TRUE);
        l_argument.setValue("KEY_ISRESIZABLE",    Boolean.FALSE);
      }
      else
      if (key.equals("ShowModalAction.HashCalculatorDialog"))
      {
        l_argument.setValue("KEY_BEAN",           Resources.getBean("HashCalculatorDialog"));
        l_argument.setValue("KEY_BUTTONS",        okButton());
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",          
                            Resources.getText("TOOL_CALC_HASHVALUE_DIALOG_TITLE"));
        l_argument.setValue("KEY_PACK",           Boolean.TRUE);
        l_argument.setValue("KEY_ISRESIZABLE",    Boolean.FALSE);
      }
      else
      if (key.equals("PrintActiveDeviceDocAction.SaveAsPDF")) 
      {
        // The device print key and the project print key get identical arguments, with PRINTOPTION
        // set to the string SAVEASPDF.
        l_argument.setValue("PRINTOPTION", "SAVEASPDF");
      }
      else
      if (key.equals("PrintProjectDocAction.SaveAsPDF")) 
      {
        l_argument.setValue("PRINTOPTION", "SAVEASPDF");
      }
      else
      if (key.equals("SetTabViewLayoutAction.SingleView"))
      {
        // Layout choices are stored as strings, not numbers: "0" single view, "1" horizontal
        // split, "2" vertical split, "3" T, and "4" rotated T.
        l_argument.setValue("KEY_LAYOUT","0");
      }
      else
      if (key.equals("SetTabViewLayoutAction.HorizontalSplit"))
      {
        l_argument.setValue("KEY_LAYOUT","1");
      }
      else
      if (key.equals("SetTabViewLayoutAction.VerticalSplit"))
      {
        l_argument.setValue("KEY_LAYOUT","2");
      }
      else
      if (key.equals("SetTabViewLayoutAction.T"))
      {
        l_argument.setValue("KEY_LAYOUT","3");
      }
      else
      if (key.equals("SetTabViewLayoutAction.RotatedT"))
      {
        l_argument.setValue("KEY_LAYOUT","4");
      }
      else
      if (key.startsWith("ChangeLanguageAction"))
      {
        // This is a prefix match, so any key starting with ChangeLanguageAction lands here, and
        // the stored language is the text after the first dot. For example,
        // "ChangeLanguageAction.de" has its dot at index 20, so the substring from 21 gives "de".
        // With no dot, indexOf returns -1, the substring starts at 0, and the whole key is stored.
        l_argument.setValue("Language",key.substring(key.indexOf('.')+1,key.length()));
      }
      else
      if (key.equals("ShowModalAction.GetAccessMode"))
      {
        // The device method dialogs set only the bean, the buttons, the button indices and the
        // title, and leave KEY_PACK and KEY_ISRESIZABLE unset.
        l_argument.setValue("KEY_BEAN",           Resources.getBean("GetAccessModeDeviceMethodDialog"));
        l_argument.setValue("KEY_BUTTONS",        okButton());
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_DEV_METHOD_DIALOG_GET_ACCESSMODE_TITLE"));
      }
      else
      if (key.equals("ShowModalAction.CorrDataValid"))
      {
        l_argument.setValue("KEY_BEAN",           Resources.getBean("CorrectionDataValidDeviceMethodDialog"));
        // As in the dialogs above, Cancel is index 1 and OK is index 0 in the okCancelButtons
        // list, even though KEY_CANCEL is set first here.
        l_argument.setValue("KEY_BUTTONS",        okCancelButtons());
        l_argument.setValue("KEY_CANCEL",         Integer.valueOf(1));
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_DEV_METHOD_DIALOG_CORR_DATA_VALID_TITLE"));
      }
      else
      if (key.equals("ShowModalAction.CorrDataReset"))
      {
        l_argument.setValue("KEY_BEAN",           Resources.getBean("CorrectionDataResetDeviceMethodDialog"));
        l_argument.setValue("KEY_BUTTONS",        okCancelButtons());
        l_argument.setValue("KEY_CANCEL",         Integer.valueOf(1));
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_DEV_METHOD_DIALOG_CORR_DATA_RESET_TITLE"));
      }
      else
      if (key.equals("ShowModalAction.GetDeltaLaserCurrent"))
      {
        l_argument.setValue("KEY_BEAN",      Resources.getBean("GetDeltaLaserCurrentMethodDialog"));
        l_argument.setValue("KEY_BUTTONS",   okButton());
        l_argument.setValue("KEY_OK",        Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_DEV_METHOD_DIALOG_GET_DELTA_LASER_CURRENT_TITLE"));
      }
      else
      if (key.equals("ShowModalAction.SetTestmode"))
      {
        l_argument.setValue("KEY_BEAN",           Resources.getBean("SetTestmodeDeviceMethodDialog"));
        l_argument.setValue("KEY_BUTTONS",        okCancelButtons());
        l_argument.setValue("KEY_CANCEL",         Integer.valueOf(1));
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_DEV_METHOD_DIALOG_SET_TESTMODE_TITLE"));
      }
      else
      if (key.equals("ShowModalAction.SetSpecialFunction"))
      {
        l_argument.setValue("KEY_BEAN",           Resources.getBean("SetSpecialFunctionDeviceMethodDialog"));
        l_argument.setValue("KEY_BUTTONS",        okCancelButtons());
        l_argument.setValue("KEY_CANCEL",         Integer.valueOf(1));
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_DEV_METHOD_DIALOG_SET_SPECIAL_FUNCTION_TITLE"));
      }
      else
      if ( key.equals("ShowModalAction.EepromRamReadWrite") )
      {
        l_argument.setValue("KEY_BEAN",           Resources.getBean("CalcHashvalueDialog"));
        l_argument.setValue("KEY_BUTTONS",        okButton());
        l_argument.setValue("KEY_OK",             Integer.valueOf(0));
        l_argument.setValue("KEY_TITLE",
                            Resources.getText("TOOL_DEV_METHOD_DIALOG_EEPROM_FLASH_TITLE"));
      }
      else
      if (key.equals("CallDeviceMethodAction.Run"))
      {
        // Each CallDeviceMethodAction key stores the part after its dot as KEY_DEVICEMETHOD,
        // spelled exactly as in the key; for example, "CallDeviceMethodAction.Run" gives "Run".
        l_argument.setValue("KEY_DEVICEMETHOD","Run");
      }
      else
      if (key.equals("CallDeviceMethodAction.Download"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","Download");
      }
      else
      if (key.equals("CallDeviceMethodAction.ParameterValidate"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","ParameterValidate");
      }
      else
      if (key.equals("CallDeviceMethodAction.ParameterStore"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","ParameterStore");
      }
      else
      if (key.equals("CallDeviceMethodAction.ParameterReset"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","ParameterReset");
      }
      else
      if (key.equals("CallDeviceMethodAction.ClrTestmode"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","ClrTestmode");
      }
      else
      if (key.equals("CallDeviceMethodAction.ClrSpecialFunction"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","ClrSpecialFunction");
      }
      else
      if (key.equals("CallDeviceMethodAction.LaserOn"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","LaserOn");
      }
      else
      if (key.equals("CallDeviceMethodAction.LaserOff"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","LaserOff");
      }
      else
      if (key.equals("CallDeviceMethodAction.SerialLinkActivation"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","SerialLinkActivation");
      }
      else
      if (key.equals("CallDeviceMethodAction.SetConfigValid"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","SetConfigValid");
      }
      else
      if (key.equals("CallDeviceMethodAction.NormLevel"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","NormLevel");
      }
      else
      if (key.equals("CallDeviceMethodAction.GetAccessMode"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","GetAccessMode");
      }
      else
      if (key.equals("CallDeviceMethodAction.MethodWriteEeprom"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","MethodWriteEeprom");
      }
      else
      if (key.equals("CallDeviceMethodAction.MethodReadEeprom"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","MethodReadEeprom");
      }
      else
      if (key.equals("CallDeviceMethodAction.MethodReadMemory"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","MethodReadMemory");
      }
      else
      if (key.equals("CallDeviceMethodAction.MethodWriteMemory"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","MethodWriteMemory");
      }
      else
      if (key.equals("CallDeviceMethodAction.SetBurnInMode"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","SetBurnInMode");
      }
      else
      if (key.equals("CallDeviceMethodAction.GetDeltaLaserCurrent"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","GetDeltaLaserCurrent");
      }
      else
      if (key.equals("CallDeviceMethodAction.ClrBurnInMode"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","ClrBurnInMode");
      }
      else
      if (key.equals("CallDeviceMethodAction.SetAlphaValue"))
      {
        l_argument.setValue("KEY_DEVICEMETHOD","SetAlphaValue");
      }
      else
      if (key.equals("CallParameterizedDeviceMethodAction.CorrDataValid"))
      {
        // These keys carry no dialog settings themselves. Each stores, as a plain string, the name
        // of the matching ShowModalAction key, and that key is itself handled earlier in this same
        // chain.
        l_argument.setValue("KEY_SHOW_MODAL_ACTION","ShowModalAction.CorrDataValid");
      }
      else
      if (key.equals("CallParameterizedDeviceMethodAction.CorrDataReset"))
      {
        l_argument.setValue("KEY_SHOW_MODAL_ACTION","ShowModalAction.CorrDataReset");
      }
      else
      if (key.equals("CallParameterizedDeviceMethodAction.GetAccessMode"))
      {
        l_argument.setValue("KEY_SHOW_MODAL_ACTION","ShowModalAction.GetAccessMode");
      }
      else
      if (key.equals("CallParameterizedDeviceMethodAction.SetTestmode"))
      {
        l_argument.setValue("KEY_SHOW_MODAL_ACTION","ShowModalAction.SetTestmode");
      }
      else
      if (key.equals("CallParameterizedDeviceMethodAction.SetSpecialFunction"))
      {
        l_argument.setValue("KEY_SHOW_MODAL_ACTION","ShowModalAction.SetSpecialFunction");
      }
      else
      if ( key.equals("CallParameterizedDeviceMethodAction.EepromRamReadWrite") )
      {
        l_argument.setValue("KEY_SHOW_MODAL_ACTION","ShowModalAction.EepromRamReadWrite");
      }
      else
      if ( key.equals("CallParameterizedDeviceMethodAction.EepromRamReadWrite") )
      {
        l_argument.setValue("KEY_SHOW_MODAL_ACTION","ShowModalAction.EepromRamReadWrite");
      }
      else
      if ( key.equals("CallParameterizedDeviceMethodAction.GetDeltaLaserCurrent") )
      {
        l_argument.setValue("KEY_SHOW_MODAL_ACTION","ShowModalAction.GetDeltaLaserCurrent");
      }
      else
      if (key.equals("DeviceGoOnlineAction.SimpleUI"))
      {
        // Only this key sets SimpleUI, and it sets it to TRUE.
        l_argument.setValue("SimpleUI",Boolean.TRUE);
      }
      else
      {
        // A non-null key that matches no branch drops the bag, so the caller gets null rather than
        // an empty NamedValues.
        l_argument = null;
      }
    }
    return l_argument;
  }
}
