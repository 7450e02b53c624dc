/*
 * Provides an on/off control as a Control with selected, armed, highlighted and validation-state
 * properties, each created only on first access. Selected, highlighted and validation state each
 * push their value into CSS pseudo-classes when they change. fire flips the selection unless the
 * control is disabled. Drawing comes from ToggleSwitchSkin, and styling comes from a stylesheet
 * loaded next to this class.
 */
package de.galrivio.sopas.one.fx.controls.toggleswitch;

import de.galrivio.sopas.one.fx.controls.common.IHighlightable;
import de.galrivio.sopas.one.fx.controls.common.IValidatable;
import de.galrivio.sopas.one.fx.controls.internal.skin.ToggleSwitchSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.css.PseudoClass;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * ToggleSwitch as an alternative to the checkbox.
 */
public class ToggleSwitch extends Control implements IHighlightable, IValidatable {

    private static final String DEFAULT_STYLE_CLASS = "toggle-switch";

    private static final PseudoClass SELECTED_PSEUDOCLASS = PseudoClass.getPseudoClass("selected");

    /**
     * Each property stays null until its accessor first runs; the is/get methods return a default
     * instead of creating the property.
     */
    private BooleanProperty m_selectedProperty;
    private BooleanProperty m_armedProperty;
    private BooleanProperty m_hightlightedProperty;
    private ObjectProperty<ValidationState> m_validationStateProperty;
    /**
     * A plain field rather than a property, so changing it notifies no listener.
     */
    private boolean m_showThumbText;

    public ToggleSwitch() {
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
        setAccessibleRole(AccessibleRole.BUTTON);
        m_showThumbText = true;
    }

    public void setShowThumbText(boolean showThumbText) {
        m_showThumbText = showThumbText;
    }

    public boolean isArmed() {
        // An unarmed switch that was never touched reports false without creating the property.
        return m_armedProperty == null ? false : m_armedProperty.get();
    }

    public void arm() {
        setArmed(true);
    }

    public void disarm() {
        setArmed(false);
    }

    private void setArmed(boolean value) {
        armedProperty().set(value);
    }

    /**
     * Only the state is stored; armed has no pseudo-class, unlike the other properties.
     */
    public BooleanProperty armedProperty() {
        if (m_armedProperty == null) {
            m_armedProperty = new BooleanPropertyBase() {
                @Override
                public Object getBean() {
                    return ToggleSwitch.this;
                }

                @Override
                public String getName() {
                    return "armed";
                }
            };
        }
        return m_armedProperty;
    }

    /**
     * Returns <code>true</code> if this <code>ToggleSwitch</code> is selected.
     * 
     * @return <code>true</code> if this <code>ToggleSwitch</code> is selected.
     */
    public boolean isSelected() {
        return m_selectedProperty == null ? false : m_selectedProperty.get();
    }

    /**
     * Sets whether the <code>ToggleSwitch</code> is selected.
     * 
     * @param value
     *            true or false.
     */
    public void setSelected(boolean value) {
        selectedProperty().set(value);
    }

    /**
     * Indicates whether the <code>ToggleSwitch</code> is selected.
     */
    public BooleanProperty selectedProperty() {
        if (m_selectedProperty == null) {
            m_selectedProperty = new BooleanPropertyBase() {
                @Override
                protected void invalidated() {
                    // The "selected" pseudo-class follows the value, so CSS can style the on
                    // state.
                    pseudoClassStateChanged(SELECTED_PSEUDOCLASS, getValue());
                }

                @Override
                public Object getBean() {
                    return ToggleSwitch.this;
                }

                @Override
                public String getName() {
                    return "selected";
                }
            };
        }
        return m_selectedProperty;
    }

    @Override
    public boolean isHighlighted() {
        return m_hightlightedProperty == null ? false : m_hightlightedProperty.get();
    }

    @Override
    public void setHighlighted(boolean value) {
        highlightedProperty().set(value);
    }

    @Override
    public BooleanProperty highlightedProperty() {
        if (m_hightlightedProperty == null) {
            // Starts at false, the same value isHighlighted reports before this property exists.
            m_hightlightedProperty = new BooleanPropertyBase(false) {

                @Override
                public String getName() {
                    return "highlighted";
                }

                @Override
                public Object getBean() {
                    return ToggleSwitch.this;
                }

                @Override
                protected void invalidated() {
                    pseudoClassStateChanged(HIGHLIGHTED_PSEUDOCLASS, getValue());
                }
            };
        }
        return m_hightlightedProperty;
    }

    @Override
    public ValidationState getValidationState() {
        // VALID is returned until the property is created, matching the property's initial value.
        return m_validationStateProperty == null ? ValidationState.VALID : m_validationStateProperty.get();
    }

    @Override
    public void setValidationState(ValidationState validationState) {
        this.validationStateProperty().set(validationState);
    }

    @Override
    public ObjectProperty<ValidationState> validationStateProperty() {
        if (m_validationStateProperty == null) {
            m_validationStateProperty = new ObjectPropertyBase<ValidationState>(ValidationState.VALID) {
                @Override
                public Object getBean() {
                    return ToggleSwitch.this;
                }

                @Override
                public String getName() {
                    return "validationState";
                }

                @Override
                protected void invalidated() {
                    // Each of the four pseudo-classes is true only for its matching state, so
                    // WARNING turns on only the warning class. A null value turns all four off.
                    ToggleSwitch.this.pseudoClassStateChanged(CONFIRMATION_PSEUDOCLASS, ValidationState.CONFIRMATION
                            .equals(this.getValue()));
                    ToggleSwitch.this.pseudoClassStateChanged(WARNING_PSEUDOCLASS, ValidationState.WARNING
                            .equals(this.getValue()));
                    ToggleSwitch.this.pseudoClassStateChanged(ERROR_PSEUDOCLASS, ValidationState.ERROR.equals(this
                            .getValue()));
                    ToggleSwitch.this.pseudoClassStateChanged(VALID_PSEUDOCLASS, ValidationState.VALID.equals(this
                            .getValue()));
                }
            };

        }
        return m_validationStateProperty;
    }

    public boolean isShowThumbText() {
        return m_showThumbText;
    }

    /**
     * The change goes through setSelected, so the pseudo-class and any listeners on
     * selectedProperty update; on a disabled switch nothing changes.
     */
    public void fire() {
        if (!isDisabled()) {
            setSelected(!isSelected());
        }
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ToggleSwitchSkin(this);
    }

    @Override
    public String getUserAgentStylesheet() {
        // The stylesheet is looked up in the same package as this class.
        return ToggleSwitch.class.getResource("toggleswitch.css").toExternalForm();
    }
}
