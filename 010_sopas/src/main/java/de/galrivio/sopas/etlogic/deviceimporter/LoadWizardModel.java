package de.galrivio.sopas.etlogic.deviceimporter;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.spc.TargetDevice;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.io.File;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.apache.commons.io.FilenameUtils;

/**
 * Model for holding all data for the loading a device file Wizard.
 * 
 * 
 * 
 */
public class LoadWizardModel
{
  /**
   * The type stays at this value until a file with a known extension is set.
   */
  private static final SourcefileType DEFAULT_SOURCEFILETYPE = SourcefileType.NONE;

  /** Location on filesystem for file to load. */
  private SimpleObjectProperty< String > m_sourceFile = new SimpleObjectProperty< String >();

  /** CustomCredentials for loading device. If false --> current credentials are used. */
  private SimpleBooleanProperty m_customCredentials = new SimpleBooleanProperty();

  /** User-level for loading device with custom credentials. */
  private SimpleObjectProperty< DAUserLevel > m_userlevel = new SimpleObjectProperty< DAUserLevel >();

  /** Password for loading device with custom credentials. */
  private SimpleObjectProperty< String > m_pwd = new SimpleObjectProperty< String >();

  /** The target device. */
  private SimpleObjectProperty< TargetDevice > m_targetDevice = new SimpleObjectProperty< TargetDevice >();

  /** The file type property. */
  private final EnumProperty< SourcefileType > m_filetype;

  /** Available devices for the device-selection ListView. */
  private ObservableList< ISpcDeviceInfo > m_spcDeviceItems;

  /** Property for the selected item of device-selection ListView */
  private SimpleObjectProperty< ISpcDeviceInfo > m_deviceInfoProperty = new SimpleObjectProperty< ISpcDeviceInfo >();

  /** Field to get the items listlength for device-selection ListView. */
  private SimpleIntegerProperty m_spcDeviceitemsListlength = new SimpleIntegerProperty();

  /** Available parametersets of the selected device for the parameterset ListView. */
  private ObservableList< ISpcParameterset > m_spcParametersetItems;

  /** Property for the selected item of parameterset ListView */
  private SimpleObjectProperty< ISpcParameterset > m_parametersetProperty = new SimpleObjectProperty< ISpcParameterset >();

  /** Field to get the items listlength for parameterset ListView. */
  private SimpleIntegerProperty m_spcParametersetitemsListlength = new SimpleIntegerProperty( 0 );

  /**
   * Creates a new model for loading a device file dialog.
   * 
   */
  public LoadWizardModel()
  {
    m_filetype = FXUtil.createEnumProperty( SourcefileType.class );
    m_filetype.set( DEFAULT_SOURCEFILETYPE );
    m_spcDeviceItems = FXCollections.observableArrayList();

    // The list's size is not itself observable. This listener mirrors it into an integer property
    // so page skip bindings can react. Every change, including setAll, updates the count.
    m_spcDeviceItems.addListener( new ListChangeListener< ISpcDeviceInfo >()
    {
      public void onChanged( javafx.collections.ListChangeListener.Change< ? extends ISpcDeviceInfo > change )
      {
        m_spcDeviceitemsListlength.set( m_spcDeviceItems.size() );
      }
    } );

    m_spcParametersetItems = FXCollections.observableArrayList();
    // Same for the parameterset count, which hides the parameterset page at one or fewer entries.
    m_spcParametersetItems.addListener( new ListChangeListener< ISpcParameterset >()
    {
      public void onChanged( javafx.collections.ListChangeListener.Change< ? extends ISpcParameterset > change )
      {
        m_spcParametersetitemsListlength.set( m_spcParametersetItems.size() );
      }
    } );
  }

  /**
   * Gets the selected device 
   * @return The selected device
   */
  public ISpcDeviceInfo getDeviceInfo()
  {
    return deviceinfoProperty().getValue();
  }

  /**
   * Returns the object property representing the selected device
   * @return The object property for the selected device
   */
  public SimpleObjectProperty< ISpcDeviceInfo > deviceinfoProperty()
  {
    return m_deviceInfoProperty;
  }

  /**
   * Sets the selected device
   * 
   * @param deviceInfo The selected device
   */
  public void setDeviceInfoProperty( ISpcDeviceInfo deviceInfo )
  {
    // The device is stored first, then the parameterset list is replaced. A null device, or one
    // without parametersets, leaves the list empty and its count at 0.
    deviceinfoProperty().set( deviceInfo );
    if( deviceInfo != null && parametersetsAvailable( deviceInfo ) )
    {
      // setAll replaces the previous device's entries instead of appending to them.
      m_spcParametersetItems.setAll( deviceInfo.getParametersets().getParametersets() );
    }
    else
    {
      m_spcParametersetItems.setAll( FXCollections.< ISpcParameterset > observableArrayList() );
    }
  }

  /**
   * Checks if parametersets are available in the specified device
   * @param deviceInfo The device
   * @return Value specifying if parametersets are available or not
   */
  private boolean parametersetsAvailable( ISpcDeviceInfo deviceInfo )
  {
    // True only when the container and its list both exist and the list has at least one entry.
    if( deviceInfo.getParametersets() != null && deviceInfo.getParametersets().getParametersets() != null && !deviceInfo.getParametersets().getParametersets().isEmpty() )
    {
      return true;
    }
    return false;
  }

  /**
   * Gets the number of available devices
   * @return The property holding the number of available devices
   */
  SimpleIntegerProperty spcDeviceItemsListLengthProperty()
  {
    return m_spcDeviceitemsListlength;
  }

  /**
   * Sets the new available devices
   * @param spcItems Available devices
   */
  public void setSpcDeviceItems( ObservableList< ISpcDeviceInfo > spcItems )
  {
    // Replaces the contents of the model's own list, so views bound to that list instance keep
    // working.
    m_spcDeviceItems.setAll( spcItems );
  }

  /**
   * Gets available devices
   * @return All available devices
   */
  ObservableList< ISpcDeviceInfo > getSpcDeviceItems()
  {
    return m_spcDeviceItems;
  }

  /**
   * Gets all parametersets from the selected device
   * @return All parametersets from the selected device
   */
  ObservableList< ISpcParameterset > getSpcParametersetItems()
  {
    return m_spcParametersetItems;
  }

  /**
   * Gets the number of all parametersets from the selected device
   * @return Number of all parametersets from the selected device
   */
  SimpleIntegerProperty spcParametersetitemsListlengthProperty()
  {
    return m_spcParametersetitemsListlength;
  }

  /**
   * Returns the object property representing the selected parameterset
   * @return The object property for the selected parameterset
   */
  private SimpleObjectProperty< ISpcParameterset > parametersetProperty()
  {
    return m_parametersetProperty;
  }

  /**
   * Gets the selected parameterset
   * @return The selected parameterset
   */
  public ISpcParameterset getParameterset()
  {
    return parametersetProperty().getValue();
  }

  /**
   * Sets the selected parameterset
   * @param parameterset The selected parameterset
   */
  public void setParametersetProperty( ISpcParameterset parameterset )
  {
    // Receives each selection change, so a cleared selection stores null.
    parametersetProperty().set( parameterset );
  }

  /**
   * Sets the source-file property to the filename and detects the file type.
   * 
   * @param sourceFile
   *          The file to set the source file property from.
   */
  public void setSourceFileProperty( String sourceFile )
  {
    // The path is stored even when its extension is unknown. In that case the previous file type
    // is kept, not reset to NONE.
    sourceFileProperty().set( sourceFile );
    if( isExtensionType( "sopas", sourceFile ) )
    {
      sourcefileTypeProperty().setValue( SourcefileType.SPC );
    }
    else if( isExtensionType( "sdv", sourceFile ) )
    {
      sourcefileTypeProperty().setValue( SourcefileType.SDV );
    }
  }

  /**
   * Checks if the file name of the second parameter has the extension type, ignoring case.
   * 
   * @return true iff yes.
   */
  private boolean isExtensionType( final String type, final String newLocation )
  {
    if( type != null && newLocation != null )
    {
      // getName drops the directories, so only the last path component's extension counts. For
      // example, "C:/data.v2/Plant.SOPAS" yields "SOPAS", which matches "sopas" ignoring case. A
      // name without a dot yields an empty extension and never matches. Null arguments give false.
      return type.equalsIgnoreCase( FilenameUtils.getExtension( new File( newLocation ).getName() ) );
    }
    return false;
  }

  /**
   * Returns the property holding the source file to load.
   * 
   * @return the property holding the source file to load. Changing this property will also change the model.
   */
  public SimpleObjectProperty< String > sourceFileProperty()
  {
    return m_sourceFile;
  }

  /**
   * Property of the file type.
   * 
   * @return the property for the file type.
   */
  public SimpleObjectProperty< SourcefileType > sourcefileTypeProperty()
  {
    return m_filetype;
  }

  /**
   * Returns the property holding the target device.
   * 
   * @return the property holding the target device. Changing this property will also change the model.
   */
  public SimpleObjectProperty< TargetDevice > targetdeviceProperty()
  {
    return m_targetDevice;
  }

  /**
   * Returns the property telling whether custom credentials are used.
   * @return the property telling whether custom credentials are used.
   */
  public SimpleBooleanProperty customCredentialsProperty()
  {
    return m_customCredentials;
  }

  /**
   * Returns the property holding the current custom user level.
   * @return the property holding the current custom user level.
   */
  public SimpleObjectProperty< DAUserLevel > userlevelProperty()
  {
    return m_userlevel;
  }

  /**
   * Returns the property holding the current custom password.
   * @return the property holding the custom password.
   */
  public SimpleObjectProperty< String > pwdProperty()
  {
    return m_pwd;
  }

  @Override
  public String toString()
  {
    // One "label : value" entry per line.
    StringBuffer s = new StringBuffer();
    s.append( "Sourcefile : " + sourceFileProperty().get() );
    s.append( "\n" );
    s.append( "SourcefileType : " + sourcefileTypeProperty().get() );
    s.append( "\n" );
    s.append( "selected device from SPC: " + deviceinfoProperty().get() );
    s.append( "\n" );
    s.append( "selected parameterset of device: " + parametersetProperty().get() );
    s.append( "\n" );
    s.append( "CustomCredentials : " + customCredentialsProperty() );
    s.append( "\n" );

    s.append( "UserLevel : " + userlevelProperty() );
    s.append( "\n" );

    // the password itself is masked
    s.append( "Pwd : " + ( pwdProperty().get() == null ? null : "****" ) );
    s.append( "\n" );

    s.append( "TargetDevice : " + targetdeviceProperty().get() );
    s.append( "\n" );

    return s.toString();
  }
}
