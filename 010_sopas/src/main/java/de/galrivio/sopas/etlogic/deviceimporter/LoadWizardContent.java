package de.galrivio.sopas.etlogic.deviceimporter;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardContent;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * The {@link DynamicWizardContent} for the loader file wizard.
 * 
 *
 */
public class LoadWizardContent extends DynamicWizardContent
{
  private final LoadWizardModel m_model;
  private final IETDevice m_device;
  private final boolean m_deviceRequired;
  private final boolean m_credentialsRequired;
  private final boolean m_parametersetRequired;

  /**
   * Instantiates a new loader wizard content.
   * 
   * @param model Model for all wizard data
   * @param device selected device
   * @param credentialsRequired Value specifying if the credentials page should be shown
   */
  public LoadWizardContent( LoadWizardModel model, IETDevice device,
      boolean credentialsRequired )
  {
    m_model = model;
    m_device = device;
    //wizard isn't called with deviceInfo --> no device selected (SPC with several devices)
    m_deviceRequired = model.getDeviceInfo()==null;
    // A device not yet chosen may still have parametersets, so the parameterset page comes with
    // device selection, and its skip rule decides later.
    m_parametersetRequired = m_deviceRequired || deviceHasParametersets();
    m_credentialsRequired = credentialsRequired;
  }

  /**
   * Pages are collected in flow order: device, parameterset, credentials. At least one must be
   * present, otherwise get(0) throws.
   */
  @Override
  protected void init()
  {
    List< LoadWizardPage > l_pages = new ArrayList< LoadWizardPage >();
    if( m_deviceRequired )
    {
      LoadWizardPage l_deviceSelectionPage = new DeviceSelectionPage( m_model );
      l_pages.add( l_deviceSelectionPage );
    }
    if( m_parametersetRequired )
    {
      LoadWizardPage l_parametersetSelectionPage = new ParametersetSelectionPage( m_model );
      l_pages.add( l_parametersetSelectionPage );
    }
    LoadWizardPage l_credentialsPage = null;
    if( m_credentialsRequired )
    {
      l_credentialsPage = new CredentialsPage( m_model, m_device );
      l_pages.add( l_credentialsPage );
    }

    for( LoadWizardPage l_page : l_pages )
    {
      addPage( l_page );
      // Each page is bound right after being added, as LoadWizardPage requires before use.
      l_page.bind();
    }

    // Links the first page to all remaining pages under a condition that is always true.
    addEdges( new SimpleBooleanProperty( true ), l_pages.get( 0 ), l_pages.subList( 1, l_pages.size() ).toArray( new LoadWizardPage[l_pages.size() - 1] ) );

    currentPageProperty().set( l_pages.get( 0 ) );
  }

  private boolean deviceHasParametersets()
  {
    // A null at any step of the chain, or an empty list, means no parametersets.
    if( m_model.getDeviceInfo() != null && m_model.getDeviceInfo().getParametersets() != null && m_model.getDeviceInfo().getParametersets().getParametersets() != null
        && !m_model.getDeviceInfo().getParametersets().getParametersets().isEmpty() )
    {
      return true;
    }
    return false;

  }
}
