package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponent;
import de.galrivio.sopas.etlogic.util.UnsupportedCommunicationHandler;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.Selectable;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

/**
 * Defines the page in the scanwizard which shows the communication interfaces
 */
public final class CommunicationComponentPage extends ScanWizardPage
{

   /** Handles the communications which are not supported by the sensor */
   private final UnsupportedCommunicationHandler m_unsupportedCommunicationsHandler =
      new UnsupportedCommunicationHandler();
   
   @FXML
   private ListView<CommunicationComponent> listCommComponents;
   @FXML
   private CheckBox selectAll;

   /**
    * Constructs the CommunicationComponentPage
    * @param p_scanWizardModel
    *        is the model of the scanwizard
    */
   protected CommunicationComponentPage( final ScanWizardModel p_scanWizardModel )
   {
      super( p_scanWizardModel );
   }


   @Override
   void bind()
   {
      listCommComponents.setCellFactory( FXUtil.createSelectableCellsFactory( listCommComponents ) );

      // The list shows only the components the handler keeps. Validity and select-all below use
      // the full model list instead, so a component not shown still counts toward both.
      listCommComponents.setItems( m_unsupportedCommunicationsHandler
            .removeUnsupportedCommunications( getModel().getCommunicationComponents() ) );
      
      // Validity follows the selection state of all components in the model.
      validProperty().bind( Selectable.createSelectionBinding( getModel().getCommunicationComponents() ) );
      
      selectAll.selectedProperty().bindBidirectional( getModel().getCommunicationComponents().selectAllProperty() );
   }

}
