package de.galrivio.sopas.framework.frontend.actions.parameterinfo;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.IDAActionContext;
import de.galrivio.sopas.control.api.util.DAInfoDialogData;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.adapter.DAUnitAdapter;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.paramhelper.IParameterInfo;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.IParameterInfoProvider;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.util.html.HTMLTable;
import de.galrivio.sopas.resources.ResourceDriver;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class encapsulates the acquisition of DANodes for a given EditElement as well as the conversion of
 * DANode to HTML to display them as a single dialog
 *
 */
//@bean VariableInfoHelper
public class VariableInfoHelper
{
 /** Log object for output. */
  private static final Logger LOG = Logger.getLogger(VariableInfoHelper.class.getName());

  /** Resource driver for information within this class. */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(VariableInfoHelper.class);

  /**
   * Set by initialize and cleared by terminate. Methods that read the device or resources need a
   * prior initialize.
   */
  private IDAActionContext m_context;

  public void initialize(IDAActionContext context) {
    m_context = context;
  }

  public void terminate() {
    m_context = null;
  }
  
  /**
   * This method shows a Variable Info Dialog for some of the IParameterInfo elements
   * of a given IParameterInfoProvider (e.g. Parameterpage)
   * @param editElement the IParameterInfoProvider which parameterinfo for the InfoDialog should be fetched
   */
  public void showVariableInfo(IParameterInfoProvider editElement) 
  {
    List<DAInfoDialogData> l_infoDialogData = getInfoDialogData(editElement);

    String l_tableText = dialogDataToHTML(l_infoDialogData);
    
    showVariableInfoDialog(l_tableText);
  }
  
  /**
   * This method shows a Variable Info Dialog for all IParameterInfo elements
   * of a given Control (e.g. Parameterpage)
   * @param daControl the control which info dialog data should be fetched
   */
  public void showVariableInfo(DAControl daControl) 
  {
    // The control supplies its data directly; no number format or unit substitution happens on
    // this path.
    List<DAInfoDialogData> l_infoDialogData = daControl.getInfoDialogData();

    String l_tableText = dialogDataToHTML(l_infoDialogData);
    
    showVariableInfoDialog(l_tableText);
  }

  /**
   * Actual display of the variable info modal dialog.
   * 
   * @param tableText
   *          generated table html text
   */
  void showVariableInfoDialog(String tableText) {
    // Null (an entry had no node) or empty text shows no dialog.
    if (tableText != null && tableText.length() > 0) {
      IToolAction l_toolAction = (IToolAction)Resources.getBean("ShowModalAction");
      INamedValues l_args = new NamedValues();
      l_args.setValue("KEY_TITLE", RES.getString("paraminfo.title"));
      l_args.setValue("KEY_BEAN", new VariableInfoView(tableText));
      l_args.setValue("KEY_PACK", Boolean.TRUE);
      l_args.setValue("KEY_ISRESIZABLE", Boolean.FALSE);
      // The action's current arguments become the parent of the new ones before the new ones
      // replace them.
      l_args.setParent(l_toolAction.getArguments());
      l_toolAction.setArguments(l_args);
      l_toolAction.execute();
    }
  }
  
  /**
   * This Method returns a List of DAInfoDialogData for a given IParameterInfoProvider
   * @param editElement the IParameterInfoProvider that provides the IParameterInfo Elements
   * @return a List of DAInfoDialogData
   */
  List<DAInfoDialogData> getInfoDialogData(IParameterInfoProvider editElement) 
  {
    IParameterInfo[] l_infos = editElement.getParameterInfo();
    List<DAInfoDialogData> l_infoDialogData = new ArrayList<DAInfoDialogData>();
    for( int i = 0; i < l_infos.length; i++) 
    {
      String l_parameterName = l_infos[i].getParameter().getName();
      String l_location = l_infos[i].getLocation();
      
      DAInfoDialogData l_idd = null;
      
      // Register nodes get no variable attached. In getDefaultValue, a null variable makes a
      // choice default fall back to its label.
      if( isMethodRegister( l_parameterName) ) 
      {
        // get the MethodRegister deviceapi DANode
        IDANode l_node = getMethodRegisterValue(l_parameterName);
        // The IllegalArgumentException thrown by getChildNodeAt is not caught anywhere in this
        // method. It ends the whole collection, not just this entry.
        l_node = getChildNodeAt(l_node, l_location);
        l_idd = new DAInfoDialogData(l_node);
      }
      else 
      {
        
        IDAVariable l_variable = m_context.getDevice().getVariable(l_parameterName);
        
        try
        { 
          // get the DANode of the current Variable
          IDANode l_node = l_variable.read();
          l_node = getChildNodeAt(l_node, l_location);
          l_idd = new DAInfoDialogData(l_node);
          
          l_idd.setVariable( l_variable );
        }
        catch(DAException e)
        {
          // A read failure only drops this parameter; the loop continues with the next one.
          LOG.log(Level.WARNING, "Error reading value from variable!");  
          // could not read the value: return no InfoDialogData
        }
      }
      
      if( l_idd != null )
      {
        // set the NumberFormat of IParameterInfo.
        l_idd.setNumberFormat( l_infos[i].getNumberFormat() );
        
        IUnit l_oldUnit = l_infos[i].getUnit();
        // Without a unit in the parameter info, no unit is set here.
        if( l_oldUnit != null )
        {
          // substitute the old Unit with the new one
          DAUnit l_unit = new DAUnitAdapter( l_oldUnit );
          l_idd.setUnit( l_unit );
        }

        l_infoDialogData.add(l_idd);
      }
    }
    
    return l_infoDialogData;
  }
  /**
   * Return the child node node at the given location.
   * 
   * @param node
   *          root node  (may be null)
   * @param coreLocation
   *          location of child node (may be null)
   * @return child node, or the given node if no location is given
   */
  private IDANode getChildNodeAt(IDANode node, String coreLocation) {
    IDANode l_node;
    // A null node, or a null or empty location, returns the node unchanged.
    if( node != null && 
        coreLocation != null && 
        ! coreLocation.isEmpty() )
    {
      String l_daLocation = convertLocationToDeviceAPI(coreLocation);
      try
      {
        l_node = node.getChild(l_daLocation);
      }
      catch (DAInvalidPathException e)
      {
        LOG.log( Level.WARNING, "The given DANode has no Child Node at " + coreLocation );
        // Checked device-API errors are turned into unchecked ones, so callers need no throws
        // clause.
        throw new IllegalArgumentException( "The given DANode has no Child Node at " + coreLocation, e );
      }
      catch (DAInvalidTypeException e)
      {
        LOG.log( Level.WARNING, "The Type of the given Node cannot have Child Nodes." );
        throw new IllegalArgumentException( "The Type of the given Node cannot have Child Nodes.", e );
      }
    }
    else
      l_node = node;    
    return l_node;
  }
  /**
   * Convert the given member-path of the old core to member-path of device api.
   * 
   * @param memberPath 
   *          member-path of old core (e.g. "BulletinHeader.Data[2]")
   * @return String with transposed path, method signature of device not included 
   *          (e.g. "BulletinHeader/Data/2")
   */
  private String convertLocationToDeviceAPI(String memberPath) 
  {
    // Dots become slashes and brackets are dropped with no separator put in their place, so
    // "BulletinHeader.Data[2]" becomes "BulletinHeader/Data2".
    memberPath = memberPath.replace( '.', '/');				// step in layer
    memberPath = memberPath.replace( "[", "");		// remove indexer token
    memberPath = memberPath.replace( "]", "");
    return memberPath;
  }
  private boolean isArgumentRegister(String parameterName)
  {
    return parameterName.endsWith(".MethodArg");
  }
  private boolean isResultRegister(String parameterName)
  {
    return parameterName.endsWith(".MethodResult");
  }
  private boolean isMethodRegister(String parameterName)
  {
    if( !isArgumentRegister(parameterName) && !isResultRegister(parameterName) )
      return false;
    
    return true;
  }
  private IDANode getMethodRegisterValue(String parameterName) {
    IDALegacyMethodRegister l_methodRegister = m_context.getDevice().getMethodRegister();
    // Everything before the first dot is the method name, e.g. "X.MethodResult" gives "X".
    // isMethodRegister has already guaranteed that a dot exists.
    String l_methodName = parameterName.substring(0, parameterName.indexOf( "." ));
    IDAMethod l_method = m_context.getDevice().getMethod( l_methodName );
    // An unknown method is only logged. The null method is still passed to the register lookup
    // below.
    if( l_method == null)
      LOG.log( 
          Level.WARNING, 
          "'" + parameterName + "' refers to a Method Register of an unknown Method.");
    
    IDANode l_result;
    if( isArgumentRegister( parameterName ) )
      l_result = l_methodRegister.getArgumentRegister( l_method );
    else if ( isResultRegister( parameterName ) )
      l_result = l_methodRegister.getResultRegister( l_method );
    else
    {
      // getInfoDialogData checks isMethodRegister first, so it never reaches this branch.
      throw new IllegalArgumentException( parameterName + " is not a MethodRegister!" );
    }
    return l_result;
  }

  /**
   * 
   * Convert the given List of DAInfoDialogData into a HTML-String
   * @param infoDialogData List of DAInfoDialogData
   * @return HTML-String, or null if an entry has no node
   */
  String dialogDataToHTML(List<DAInfoDialogData> infoDialogData) 
  {
    HTMLTable l_table = new HTMLTable(); 
    
    Iterator<DAInfoDialogData> i = infoDialogData.iterator();
    while (i.hasNext()) 
    {
      DAInfoDialogData l_infoDialogData = i.next();
      IDANode l_node = l_infoDialogData.getNode();
      
      // One entry without a node aborts the whole table. The null result makes
      // showVariableInfoDialog show nothing at all.
      if( l_node == null )
        return null;
    
      // place Header in table
      l_table.addHeader(RES.getString("paraminfo.header"));
      
      // place caption (may be null)
      String l_label = l_infoDialogData.getCaption();
      if ( l_label != null && l_label.length() > 0 ) {
        l_table.addLabelledValue(RES.getString("paraminfo.label"), l_label);
      }

      IDAVariable l_variable;
      
      // An invalid path or type only stops the rows of this entry. Rows already added stay, and
      // the remaining entries are still rendered.
      try {
        l_variable = l_infoDialogData.getVariable();
        
        // basic type attributes
        if (l_node.isBasicType()) {
          
          // add default value
          String l_defaultValue = getDefaultValue(l_node, l_variable, l_infoDialogData);
          l_table.addLabelledValue(RES.getString("paraminfo.defaultvalue"), l_defaultValue);

          if (l_node.isNumber()) {
            IDANumberAttributes l_attributes = l_node.getNumberAttributes();
            DAUnit l_unit = l_infoDialogData.getUnit();
            NumberFormat l_numberFormat = l_infoDialogData.getNumberFormat();
            {
              // add minimum value
              Number l_minReal = -1.0f * Float.MAX_VALUE;
              Number l_minLReal = -1.0 * Double.MAX_VALUE;
              Number l_minNumber = l_attributes.getMinValue();
              StringBuilder l_minValue = new StringBuilder();
              // Number.equals also compares the boxed type: l_minReal is a Float and l_minLReal a
              // Double. A Double bound that equals -Float.MAX_VALUE does not match this branch and
              // is formatted as a plain number.
              if (l_minReal.equals(l_minNumber)) {
                l_minValue.append("~ -3.403 * 10^38");
                if (l_unit != null)
                  l_minValue.append(' ').append(l_unit.getLabel());
              }
              else if (l_minLReal.equals(l_minNumber)) {
                l_minValue.append("~ -1.798 * 10^308");
                if (l_unit != null)
                  l_minValue.append(' ').append(l_unit.getLabel());
              }
              else
                l_minValue.append(formatNumber(l_minNumber, l_unit, l_numberFormat));
              
              l_table.addLabelledValue(RES.getString("paraminfo.minval"), l_minValue.toString());
            }
            {
              // add maximum value
              Number l_maxReal = Float.MAX_VALUE;
              Number l_maxLReal = Double.MAX_VALUE;
              Number l_maxNumber = l_attributes.getMaxValue();
              StringBuilder l_maxValue = new StringBuilder();
            
              // Same type-sensitive comparison as for the minimum. Only a Float equal to
              // Float.MAX_VALUE or a Double equal to Double.MAX_VALUE gets the rounded text.
              if (l_maxReal.equals(l_maxNumber)) {
                l_maxValue.append("~ 3.403 * 10^38");
                if (l_unit != null)
                  l_maxValue.append(' ').append(l_unit.getLabel());
              }
              else if (l_maxLReal.equals(l_maxNumber)) {
                l_maxValue.append("~ 1.798 * 10^308");
                if (l_unit != null)
                  l_maxValue.append(' ').append(l_unit.getLabel());
              }
              else
                l_maxValue.append(formatNumber(l_maxNumber, l_unit, l_numberFormat));
             
              l_table.addLabelledValue(RES.getString("paraminfo.maxval"), l_maxValue.toString());
            }
          }
          else if (l_node.isChoice()) {
            // possible choices are not listed
          }
          else if (l_node.isString()) {
            // supported characters are not listed
          }
        } 
        // array type attributes
        else if (l_node.isArray()) {
          // add default/min/max value, strings are not supported
          IDANode l_firstChild = l_node.getChild(Integer.toString(0));
          // child contains basic type values
          if (l_firstChild.isBasicType()) {
            // The first child decides the type of the whole array; all children are then read by
            // index.
            StringBuffer l_defaultValues = new StringBuffer();
            StringBuffer l_minValues = new StringBuffer();
            StringBuffer l_maxValues = new StringBuffer();
            // sum up values stored in the child nodes
            for (int j = 0; j < l_node.getArrayLength(); ++j) {
              IDANode l_child = l_node.getChild(Integer.toString(j));
              // separate value elements with comma, except first
              if (j > 0) {
                // A separator is added only after non-empty text. getMinValue and getMaxValue
                // return "" for non-number children, so a boolean array such as [true, false]
                // gives the default "true, false" and no min or max rows.
                if (l_defaultValues.length() > 0)
                  l_defaultValues.append(", ");
                if (l_minValues.length() > 0)
                  l_minValues.append(", ");
                if (l_maxValues.length() > 0)
                  l_maxValues.append(", ");
              }
              l_defaultValues.append(getDefaultValue(l_child, l_variable, l_infoDialogData));
              l_minValues.append(getMinValue(l_child, l_variable, l_infoDialogData));
              l_maxValues.append(getMaxValue(l_child, l_variable, l_infoDialogData));
            }
                        
            l_table.addLabelledValue(RES.getString("paraminfo.defaultvalue"), l_defaultValues.toString());
            if( l_minValues.length() > 0 )
              l_table.addLabelledValue(RES.getString("paraminfo.minval"), l_minValues.toString());
            if( l_maxValues.length() > 0 )
              l_table.addLabelledValue(RES.getString("paraminfo.maxval"), l_maxValues.toString());
          }
        }
        else if (l_node.isStruct()) {
          // no support for structs
        }
      } catch (DAInvalidPathException e) {
        // ignore invalid path exceptions
      } catch (DAInvalidTypeException e) {
        // ignore invalid type exceptions
      }
    }
  
    return l_table.toString();
  }
  
  /**
   * Format given value with possible presentationformat and NumberFormat.
   * @param number value to be formatted
   * @param unit optional unit for value
   * @param numberFormat optional format of value
   * @return string representation of value
   */
  protected String formatNumber(Number number, DAUnit unit, NumberFormat numberFormat) {
    // no NumberFormat? take Format from DAUnit
    if (numberFormat == null && unit != null) {
      // Format precedence: the parameter info's NumberFormat, then the unit's format, then the
      // default locale format.
      numberFormat = unit.getNumberFormat();
    }

    // not even a DAUnit present
    if (numberFormat == null)
      numberFormat = NumberFormat.getInstance();

    // convert value to presentation value if possible
    Number l_presentationValue = number;
    // The unit converts the device value to its presentation value before formatting. Its label is
    // appended after a space if the formatted text is non-empty.
    if (unit != null)
      l_presentationValue = unit.toPresentationValue(number);

    StringBuffer l_result = new StringBuffer(numberFormat.format(l_presentationValue));
    
    // and finally assemble the real string
    if (unit != null) {
      if (l_result.length() > 0)
        l_result.append(' ');
        
      l_result.append(unit.getLabel());
    }
    
    return l_result.toString();
  }

  /**
   * Get the default value as string from the given node.
   * 
   * @param node
   *          used to set value
   * @param variable
   *          variable where node is attached to (may be null!)
   * @param infoDialogData
   *          containing additional data used by DAInfoDialogData
   * @return default value as string
   * @throws DAInvalidTypeException
   */
  private String getDefaultValue(IDANode node, IDAVariable variable, DAInfoDialogData infoDialogData) throws DAInvalidTypeException {
    // Types not handled below, such as structs, yield an empty string.
    String l_defaultValue = "";
    if (node.isBoolean()) {
      IDABooleanAttributes l_attributes = node.getBooleanAttributes();
      l_defaultValue = String.valueOf(l_attributes.getDefaultValue());
    }
    else if (node.isNumber()) {
      IDANumberAttributes l_attributes = node.getNumberAttributes();
      DAUnit l_unit = infoDialogData.getUnit();
      NumberFormat l_numberFormat = infoDialogData.getNumberFormat();
      Number l_defaultNumber = l_attributes.getDefaultValue();
      l_defaultValue = formatNumber(l_defaultNumber, l_unit, l_numberFormat);
    }
    else if (node.isChoice()) {
    	IDAChoiceAttributes l_attributes = node.getChoiceAttributes();
      IDAChoice l_defaultChoice = l_attributes.getDefaultValue();
      // Reset to null so that the label fallback applies when there is no variable or no
      // translated text.
      l_defaultValue = null;
      // translate the current value
      if (variable != null) {
        l_defaultValue = m_context.getResources().getChoiceText(variable, l_defaultChoice);
      }
      
      if (l_defaultValue == null) {
        l_defaultValue = l_defaultChoice.getLabel();
      }
    }
    else if (node.isString()) {
      IDAStringAttributes l_attributes = node.getStringAttributes();
      // (char)34 is a double quote, so the default abc is shown as "abc". A null default shows as
      // "null" in quotes.
      l_defaultValue = (char)34 + l_attributes.getDefaultValue() + (char)34;
    }
    
    return l_defaultValue;
  }
  
  /**
   * Get the maximum value as string from the given node.
   * 
   * @param node
   *          used to set value
   * @param variable
   *          variable where node is attached to (may be null!)
   * @param infoDialogData
   *          containing additional data used by DAInfoDialogData
   * @return max value as string
   * @throws DAInvalidTypeException
   */
  private String getMaxValue(IDANode node, IDAVariable variable, DAInfoDialogData infoDialogData) throws DAInvalidTypeException {
    String l_maxValue = "";
    if (node.isNumber()) {
      IDANumberAttributes l_attributes = node.getNumberAttributes();
      DAUnit l_unit = infoDialogData.getUnit();
      NumberFormat l_numberFormat = infoDialogData.getNumberFormat();
      Number l_minNumber = l_attributes.getMaxValue();
      l_maxValue = formatNumber(l_minNumber, l_unit, l_numberFormat);
    }
    return l_maxValue;
  }
  
  /**
   * Get the minimum value as string from the given node.
   * 
   * @param node
   *          used to set value
   * @param variable
   *          variable where node is attached to (may be null!)
   * @param infoDialogData
   *          containing additional data used by DAInfoDialogData
   * @return min value as string
   * @throws DAInvalidTypeException
   */
  private String getMinValue(IDANode node, IDAVariable variable, DAInfoDialogData infoDialogData) throws DAInvalidTypeException {
    String l_minValue = "";
    if (node.isNumber()) {
      IDANumberAttributes l_attributes = node.getNumberAttributes();
      DAUnit l_unit = infoDialogData.getUnit();
      NumberFormat l_numberFormat = infoDialogData.getNumberFormat();
      Number l_minNumber = l_attributes.getMinValue();
      l_minValue = formatNumber(l_minNumber, l_unit, l_numberFormat);
    }
    return l_minValue;
  }
  
}
