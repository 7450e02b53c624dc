package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

/**
 * Super type for TCP and serial cola protocol page.
 * 
 *
 */
abstract class ColaProtocolPage extends ScanWizardPage
{

  /**
   * ColaTCPProtocolPage binds these checkboxes to its component's protocol flags in its own
   * bind().
   */
  @FXML
  protected CheckBox useCola;

  @FXML
  protected CheckBox useCola2;
  
  @FXML
  protected Label labelCola1;

  @FXML
  protected Label labelCola2;
  
  /**
   * Constructor.
   * 
   * @param model ScanWizard model.
   */
  protected ColaProtocolPage(ScanWizardModel model)
  {
    super(model);
  }
}
