/*
 * Binds the Cola, Cola2 and HTTP checkboxes, two ways, to the matching properties of the model's
 * ColaTCPComponent. The page is skipped while that component is deselected and is valid while at
 * least one of the three is checked; clearing all three makes it invalid.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaTCPComponent;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

/**
 * Page that allows to select the supported protocols.
 * 
 *
 */
public final class ColaTCPProtocolPage extends ColaProtocolPage
{
  
  @FXML
  protected CheckBox useHttp;
  
  @FXML
  protected Label labelHttp;

  /**
   * Constructor.
   * 
   * @param model ScanWizard model.
   */
  protected ColaTCPProtocolPage(ScanWizardModel model)
  {
    super(model);
  }

  @Override
  void bind()
  {
    ColaTCPComponent l_component = getModel().getCommunicationComponent(ColaTCPComponent.class);

    useCola.selectedProperty().bindBidirectional(l_component.useColaProperty());
    useCola2.selectedProperty().bindBidirectional(l_component.useCola2Property());
    useHttp.selectedProperty().bindBidirectional(l_component.useHttpProperty());

    skipProperty().bind(l_component.selectedProperty().not());
    validProperty().bind(useCola.selectedProperty().or(useCola2.selectedProperty()).or(useHttp.selectedProperty()));
  }

}
