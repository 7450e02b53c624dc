package de.galrivio.sopas.one.fx.controls.trafficlight;

import de.galrivio.sopas.one.fx.controls.internal.skin.TrafficLightSkin;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.StringConverter;

/**
 * This is a skinned traffic light. You can choose from four colors:
 * <ul>
 * <li>Off</li>
 * <li>Red</li>
 * <li>Yellow</li>
 * <li>Green</li>
 *</ul>
 *
 * Code sample:
 * <pre>
 * {@code final TrafficLight trafficLight = new TrafficLight(); 
 * trafficLight.setColor(TrafficLights.RED);}
 * </pre>
 */
public class TrafficLight extends Control {
	
	private static final String DEFAULT_STYLE_CLASS = "traffic-light";
	
	/**
	 * Colors for the traffic light.
	 */
	@Deprecated
	public enum TrafficLights {
		/**
		 * All off.
		 */
		OFF,

		/**
		 * Color red.
		 */
		RED,

		/**
		 * Color yellow.
		 */
		YELLOW,

		/**
		 * Color green.
		 */
		GREEN;
	}

	/**
	 * Colors for the traffic light.
	 */
	public enum Status {
		/**
		 * All off.
		 */
		OFF,

		/**
		 * Color red.
		 */
		RED,

		/**
		 * Color yellow.
		 */
		YELLOW,

		/**
		 * Color green.
		 */
		GREEN;
	}

	private final ObjectProperty<TrafficLights> m_colorProperty;
    private ObjectProperty<Status> m_statusProperty;
    private final StringProperty m_helper;
	private String m_stylesheet;
	

    /**
     * Creates a traffic light control.
     */
    public TrafficLight() {
       // A null status leaves the status at its OFF default.
       this(null);
    }
    
    
    public TrafficLight(Status status) {
        super();

        m_colorProperty = new SimpleObjectProperty<TrafficLights>(TrafficLights.OFF);
        m_helper = new SimpleStringProperty();

        Optional.ofNullable(status).ifPresent(this::setStatus);

        // setAll replaces all default style classes, so only the traffic-light CSS selector
        // applies.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);

        // Color and status are kept in sync through m_helper, which carries the enum constant
        // name. Both enums must keep identical constant names, because valueOf throws
        // IllegalArgumentException for a name the other enum lacks.
        Bindings.bindBidirectional(this.m_helper, this.m_colorProperty, new StringConverter<TrafficLights>() {

            @Override
            public TrafficLights fromString(String string) {
                return TrafficLights.valueOf(string);
            }

            @Override
            public String toString(TrafficLights object) {
                return object.name();
            }
        });

        // This binding comes second, so on construction m_helper takes the status value, and that
        // value overrides the color's OFF default. Swapping the two bindings would let color reset
        // a status passed to the constructor.
        Bindings.bindBidirectional(this.m_helper, statusProperty(), new StringConverter<Status>() {

            @Override
            public Status fromString(String string) {
                return Status.valueOf(string);
            }

            @Override
            public String toString(Status object) {
                return object.name();
            }
        });
    }

    public void setStatus(Status status) {
        statusProperty().set(status);
    }

    public Status getStatus() {
        // A missing or null status is reported as OFF rather than null.
        if (null == m_statusProperty || null == m_statusProperty.get()) {
            return Status.OFF;
        }
        return statusProperty().get();
    }

    /**
     * Created lazily. The bean and the name "status" identify this property to listeners and CSS.
     */
    public ObjectProperty<Status> statusProperty() {
        if (m_statusProperty == null) {
            m_statusProperty = new ObjectPropertyBase<Status>(Status.OFF) {

                @Override
                public Object getBean() {
                    return TrafficLight.this;
                }

                @Override
                public String getName() {
                    return "status";
                }
            };
        }
        return m_statusProperty;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new TrafficLightSkin(this);
    }
    
	/**
	 * Returns the style sheet that is to be found near the implementation
	 * of this class.
	 */
	public String getUserAgentStylesheet() {
		if (null == m_stylesheet) {
			// Resolved relative to this class's package. It is computed once and then cached.
			m_stylesheet = TrafficLight.class.getResource("trafficlight.css").toExternalForm();
		}
		return m_stylesheet;
	}
		
	/**
	 * Sets the color of the {@link TrafficLight}.
	 * 
	 * @param color One of the {@link TrafficLights}.
	 */
    @Deprecated
	public void setColor(TrafficLights color) {
		colorProperty().set(color);
	}
	
	/**
	 * Returns the color of the {@link TrafficLight}.
	 */
    @Deprecated
	public TrafficLights getColor() {
		return colorProperty().get();
	}
	
	/**
	 * The property for the color.
	 */
    @Deprecated
	public ObjectProperty<TrafficLights> colorProperty() {
		return m_colorProperty;
	}
}
