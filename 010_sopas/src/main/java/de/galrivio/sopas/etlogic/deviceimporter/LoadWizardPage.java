package de.galrivio.sopas.etlogic.deviceimporter;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

/**
 * The abstract wizard page.
 * 
 * 
 * 
 */
abstract class LoadWizardPage extends DynamicWizardPage
{
  private final ObjectProperty< Node > m_contentProperty = new SimpleObjectProperty< Node >();

  protected final ResourceBundle m_resources;

  private final LoadWizardModel m_model;

  /**
   * Instantiates a new load wizard page whose content and title are loaded from its FXML. After instantiation, the page must be bound using {@link #bind()}.
   * 
   * @param model
   *          the model.
   */
  protected LoadWizardPage( final LoadWizardModel model )
  {
    super(null);

    m_model = model;

    try
    {
      // Content and resources are loaded here, before any subclass constructor body runs.
      // Subclasses read their @FXML fields only in bind().
      final FXMLLoader l_loader = FXUtil.loadFXML( this );

      m_contentProperty.set( (Node)l_loader.getRoot() );
      // Subclasses read further keys from this bundle. It must contain "title", or
      // ResourceBundle.getString throws MissingResourceException.
      m_resources = l_loader.getResources();

      titleProperty().set( m_resources.getString( "title" ) );
    }
    catch( final IOException l_e )
    {
      // A failed FXML load is rethrown unchecked, so page construction fails as a whole.
      throw new RuntimeException( "Cannot create wizard page", l_e );
    }
  }

  /** {@inheritDoc} */
  @Override
  public final ObjectProperty< Node > contentProperty()
  {
    return m_contentProperty;
  }

  /**
   * Returns the model.
   * 
   * @return the model.
   */
  protected final LoadWizardModel getModel()
  {
    return m_model;
  }

  /**
   * Binds the page's properties to the model's properties. Must be invoked for a constructed object before it can be used in a dialog.
   */
  abstract void bind();
}
