package standin.device.plainsensor.pages;

import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditField;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;

/** A device page in the generated form: one group with an edit field for each of the device's plain parameters. */
public class ParametersPage extends DevicePage {

  @Override
  public void initialize() {
    super.initialize();
    addGroup(new DeviceGroup("Identification") {
      @Override
      public void initialize() {
        super.initialize();
        for (String l_name : new String[] { "SerialNumber", "FirmwareVersion", "LocationName" }) {
          ETEditField l_field = new ETEditField();
          l_field.setArguments(new NamedValues());
          addComponent(initEditElement(l_name, l_name, null, null, null, null, l_field.getArguments(), l_field));
        }
      }
    }, GroupGridBagConstraints.DEFAULT_CONSTRAINTS);
    addGroupsToPage();
    getViewport().setView(mainPanel);
  }
}
