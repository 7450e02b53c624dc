/* Stand-in: Device page of the PlainSensor stand-in driver (see PlainSensorDriver). */
package standin.device.plainsensor.pages;

import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.ETActionButton;
import de.galrivio.sopas.framework.frontend.devicepage.ETCheckBox;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditField;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;

/**
 * A device page in the generated form: one group with an edit field for each of the device's plain parameters, and one
 * for the method SetAccessMode: edit fields on its argument register, a button that calls it with them, and a check box
 * on its result register. As the framework's pages do, it puts its main panel into its viewport once the groups are added.
 */
public class ParametersPage extends DevicePage {

  private static final String METHOD = "SetAccessMode";

  @Override
  public void initialize() {
    super.initialize();
    addGroup(new DeviceGroup("Identification") {
      @Override
      public void initialize() {
        super.initialize();
        for (String l_name : new String[] { "SerialNumber", "FirmwareVersion", "LocationName" }) {
          ETEditField l_field = field(null);
          addComponent(initEditElement(l_name, l_name, null, null, null, null, l_field.getArguments(), l_field));
        }
      }
    }, GroupGridBagConstraints.DEFAULT_CONSTRAINTS);
    addGroup(new DeviceGroup(METHOD) {
      @Override
      public void initialize() {
        super.initialize();
        for (String l_member : new String[] { "NewMode", "Password" }) {
          ETEditField l_field = field(l_member);
          addComponent(initEditElement(METHOD + ".MethodArg", l_member, null, null, null, null, l_field.getArguments(), l_field));
        }
        ETActionButton l_button = new ETActionButton();
        l_button.setArguments(new NamedValues());
        l_button.getArguments().setValue(ETActionButton.KEY_METHOD, METHOD);
        addComponent(initEditElement(METHOD, METHOD, null, null, null, null, l_button.getArguments(), l_button));
        ETCheckBox l_result = new ETCheckBox();
        l_result.setArguments(new NamedValues());
        l_result.getArguments().setValue(ETEditElement.KEY_LOCATION, "success");
        l_result.getArguments().setValue(ETEditElement.KEY_READONLY, Boolean.TRUE);
        addComponent(initEditElement(METHOD + ".MethodResult", "success", null, null, null, null, l_result.getArguments(), l_result));
      }
    }, GroupGridBagConstraints.DEFAULT_CONSTRAINTS);
    addGroupsToPage();
    getViewport().setView(mainPanel);
  }

  /** @return an edit field with its arguments: on a member (location) of its parameter or on the whole parameter */
  private static ETEditField field(String location) {
    ETEditField l_field = new ETEditField();
    l_field.setArguments(new NamedValues());
    if (location != null) {
      l_field.getArguments().setValue(ETEditElement.KEY_LOCATION, location);
    }
    return l_field;
  }
}
