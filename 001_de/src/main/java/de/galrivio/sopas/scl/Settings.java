/*
 * Abstract base for the connection settings of every supported transport. When writing JSON,
 * Jackson adds a "type" property holding the subtype name, such as "ColaTCPSettings", and when
 * reading it uses that property to pick the concrete class. JAXB learns the subtypes through
 * XmlSeeAlso. Callers find the transport by asking the is…Variant methods and then narrow with the
 * matching to…Variant. At this level every test returns false and every conversion returns null,
 * so each subclass overrides the pair for its own kind.
 */
package de.galrivio.sopas.scl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.talrevia.TalreviaSettings;
import de.galrivio.sopas.scl.talrevia.TalreviaTCPSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.internal.VirtualSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.scl.sopasair.HttpSettings;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Base class that defines the necessary stuff for {@link Settings} to extend each other and any
 * {@link IConnector} and {@link Settings} corresponding to each other.
 *
 */

@XmlSeeAlso({
		// Subtypes JAXB must know about to bind a Settings reference; a new settings class needs
		// to be listed here.
		Cola2Settings.class,
		ColaSettings.class,
		HiperfaceSettings.class,
		IOLinkSettings.class,
		ODSeriesSettings.class,
		VirtualSettings.class,
		TalreviaSettings.class,
		HttpSettings.class
	})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type" )
@JsonSubTypes
({
		// Each name is the value written to the JSON "type" property; a subclass not listed here
		// cannot be read back from JSON by that name.
		@JsonSubTypes.Type( value = ColaTCPSettings.class, name = "ColaTCPSettings" ),
		@JsonSubTypes.Type( value = ColaUSBSettings.class, name = "ColaUSBSettings" ),
		@JsonSubTypes.Type( value = ColaSerialSettings.class, name = "ColaSerialSettings" ),
		@JsonSubTypes.Type( value = Cola2TCPSettings.class, name = "Cola2TCPSettings" ),
		@JsonSubTypes.Type( value = Cola2USBSettings.class, name = "Cola2USBSettings" ),
		@JsonSubTypes.Type( value = Cola2SerialSettings.class, name = "Cola2SerialSettings" ),
		@JsonSubTypes.Type( value = Cola2CSBSettings.class, name = "Cola2CSBSettings" ),
		@JsonSubTypes.Type( value = HiperfaceSettings.class, name = "HiperfaceSettings" ),
		@JsonSubTypes.Type( value = IOLinkSettings.class, name = "IOLinkSettings" ),
		@JsonSubTypes.Type( value = ODSeriesSettings.class, name = "ODSeriesSettings" ),
		@JsonSubTypes.Type( value = SerialLinkSettings.class, name = "SerialLinkSettings" ),
		@JsonSubTypes.Type( value = TalreviaTCPSettings.class, name = "TalreviaTCPSettings" ),
		@JsonSubTypes.Type( value = HttpSettings.class, name = "HttpSettings" )
	})
public abstract class Settings implements IBuilderProduct
{
	// Self-typed builder: B is the concrete builder and P the settings instance it fills. The
	// product is handed to AbstractBuilder at construction, and build() is final, so subclasses
	// cannot change how the product is returned.
	public static abstract class Builder<B extends Builder<B,P>, P extends Settings> extends AbstractBuilder<Builder<B,P>, P>
	{
		protected Builder(final P p)
		{
			super(p);
		}
		@Override
		public final P build()
		{
			return super.build();
		}
	}

	protected Settings() 
	{
		// Prevent external instantiation.
	}

	/**
	 * Provides device specific configuration info of current settings. As this is purely informational, this method
	 * must not be relied on for any functional code.
	 * @return
	 */
	@JsonIgnore
	public String getDisplayableValue()
	{
		// Fallback label, used when a subclass does not override it.
		return "Settings";
	};
	
	@JsonIgnore
	public boolean isColaVariant()
	{
		return false;
	}
	
	@JsonIgnore
	public ColaSettings toColaVariant()
	{
		return null;
	}
	
	@JsonIgnore
	public boolean isCola2Variant()
	{
		return false;
	}

	@JsonIgnore
	public Cola2Settings toCola2Variant()
	{
		return null;
	}

	@JsonIgnore
	public boolean isIOLinkVariant()
	{
		return false;
	}
	
	@JsonIgnore
	public IOLinkSettings toIOLinkVariant()
	{
		return null;
	}

	@JsonIgnore
	public boolean isHiperfaceVariant()
	{
		return false;
	}
	
	@JsonIgnore
	public HiperfaceSettings toHiperfaceVariant()
	{
		return null;
	}
	
	@JsonIgnore
	public boolean isODSeriesVariant()
	{
		return false;
	}

	@JsonIgnore
	public TalreviaSettings toTalreviaVariant()
	{
		return null;
	}

	@JsonIgnore
	public boolean isTalreviaVariant()
	{
		return false;
	}

	@JsonIgnore
	public ODSeriesSettings toODSeriesVariant()
	{
		return null;
	}
	
	@JsonIgnore
	public boolean isSerialLinkVariant()
	{
		return false;
	}
	
	@JsonIgnore
	public SerialLinkSettings toSerialLinkVariant()
	{
		return null;
	}
	
	@JsonIgnore
	public boolean isHttpVariant()
	{
		return false;
	}
	
	@JsonIgnore
	public HttpSettings toHttpVariant()
	{
		return null;
	}
	
	// Once both objects are Settings, equality rests on hashCode alone. Two distinct settings
	// compare equal exactly when their hashCode values match, so a subclass that needs its own
	// equality must override hashCode.
	@Override
	public boolean equals(final Object obj)
	{
		if(obj == this)
		{
			return true;
		}
		if(obj == null)
		{
			return false;
		}
		if(obj instanceof Settings == false)
		{
			return false;
		}
		if(hashCode() == obj.hashCode())
		{
			return true;
		}
		return false;
	}

	// Nothing to validate at this level; a subclass overrides it to add its own checks.
	@Override
	public void verify() {

	}

	@Override
	public int hashCode()
	{
		return 1337;
	}
}
