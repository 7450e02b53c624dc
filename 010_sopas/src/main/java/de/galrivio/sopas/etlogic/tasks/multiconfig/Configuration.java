/*
 * Holds one configuration entry as JavaFX properties: an observable name, an observable thumbnail
 * image and a fixed integer id with no setter. The byte-array constructor decodes non-empty
 * thumbnail bytes into an Image. Null or empty bytes leave the image property empty, and the URL
 * constructor always does. Setters and getters go straight through the properties, so anything
 * bound to nameProperty or imageProperty sees each change. The id is read by tasks that cast an
 * IDFXConfiguration down to this class.
 */
package de.galrivio.sopas.etlogic.tasks.multiconfig;

import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.image.Image;

class Configuration implements IDFXConfiguration {
	private static final Logger LOG = Logger.getLogger( Configuration.class.getName() );

	private final StringProperty m_nameProperty;
	private final ObjectProperty< Image > m_imageProperty;
	private final int m_configurationId;

	// the image URL is not used; the image stays empty
	Configuration( final String name, final URL configurationImageUrl, final int configurationId )
	{
		this.m_configurationId = configurationId;
		m_nameProperty = new SimpleStringProperty( name );
		m_imageProperty = new SimpleObjectProperty<>();
	}

	Configuration( final String name, final byte[] configurationImageBytes, final int configurationId )
	{
		this.m_configurationId = configurationId;
		m_nameProperty = new SimpleStringProperty( name );
		m_imageProperty = new SimpleObjectProperty<>();
		// Null and zero-length arrays skip decoding, leaving the image property holding null.
		if( configurationImageBytes != null && configurationImageBytes.length > 0 )
		{
			// Try-with-resources closes the stream after decoding. The IOException caught below
			// can come only from that close, because the Image constructor does not throw it for
			// bad image data.
			try( final InputStream l_is = new ByteArrayInputStream( configurationImageBytes ) )
			{
				m_imageProperty.set( new Image( l_is ) );
			}
			catch( final IOException i_ex )
			{
				// Only a one-line summary goes out at SEVERE; the full stack trace is logged at
				// FINE.
				LOG.log( Level.SEVERE, "Failed to create thumbnail image from bytes: " + i_ex.getMessage() );
				LOG.log( Level.FINE, "Failed to create thumbnail image from bytes!", i_ex );
			}
		}
	}

	@Override
	public StringProperty nameProperty()
	{
		return m_nameProperty;
	}

	@Override
	public void setName( final String name )
	{
		m_nameProperty.set( name );
	}

	@Override
	public String getName()
	{
		return m_nameProperty.get();
	}

	@Override
	public ObjectProperty< Image > imageProperty()
	{
		return m_imageProperty;
	}

	@Override
	public void setImage( final Image image )
	{
		m_imageProperty.set( image );
	}

	@Override
	public Image getImage()
	{
		return m_imageProperty.get();
	}

	/**
	 * gets the configuration Id
	 *
	 * @return the  configuration id
	 */
	public int getId()
	{
		// This is the value CloneConfigurationTask converts to a Short and sends to the device as
		// the id argument.
		return m_configurationId;
	}
}
