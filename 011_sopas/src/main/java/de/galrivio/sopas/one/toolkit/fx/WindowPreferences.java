/*
 * Mirrors window geometry, panel visibility, splitter position and maximized state between JavaFX
 * properties and a java.util.prefs node. The constructor first loads each property from its key,
 * using a default when the key is absent. It attaches listeners only after that, so loading writes
 * nothing back. Each later change is stored as a string under the same key. Position and size are
 * stored only while the state is NORMAL and the window is not iconified, so geometry seen while
 * maximized or iconified leaves the stored values untouched.
 */
package de.galrivio.sopas.one.toolkit.fx;

import de.galrivio.sopas.one.toolkit.fx.stage.StageDecorator.State;

import java.util.prefs.Preferences;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class WindowPreferences {
	private final Preferences m_prefs;
	private final SimpleDoubleProperty m_xProperty;
	private final SimpleDoubleProperty m_yProperty;
	private final SimpleDoubleProperty m_widthProperty;
	private final SimpleDoubleProperty m_heightProperty;
	/**
	 * Iconified is neither loaded nor stored; it starts false and only gates the geometry
	 * listeners below.
	 */
	private final SimpleBooleanProperty m_iconifiedProperty;
	private final SimpleBooleanProperty m_scanResultVisibleProperty;
	private final SimpleBooleanProperty m_deviceCatalogVisibleProperty;
	private final SimpleBooleanProperty m_emulatorsVisibleProperty;
	/**
	 * Persisted only as the boolean maximized key, not as the State value itself.
	 */
	private final ObjectProperty<State> m_stateProperty;
	private final SimpleDoubleProperty m_splitterPositionProperty;

	public WindowPreferences(final Preferences prefs) {
		this.m_prefs = prefs;

		this.m_xProperty = new SimpleDoubleProperty();
		this.m_yProperty = new SimpleDoubleProperty();
		this.m_widthProperty = new SimpleDoubleProperty();
		this.m_heightProperty = new SimpleDoubleProperty();
		this.m_iconifiedProperty = new SimpleBooleanProperty();
		this.m_scanResultVisibleProperty = new SimpleBooleanProperty();
		this.m_deviceCatalogVisibleProperty = new SimpleBooleanProperty();
		this.m_emulatorsVisibleProperty = new SimpleBooleanProperty();
		this.m_splitterPositionProperty = new SimpleDoubleProperty();
		this.m_stateProperty = new SimpleObjectProperty<>(State.NORMAL);

		// Double.valueOf throws NumberFormatException if a stored value is not a valid number. The
		// x and y keys default to Double.MAX_VALUE when absent.
		this.m_xProperty.set(Double.valueOf(this.m_prefs.get("windowX", String.valueOf(Double.MAX_VALUE))));
		this.m_yProperty.set(Double.valueOf(this.m_prefs.get("windowY", String.valueOf(Double.MAX_VALUE))));
		this.m_widthProperty.set(Double.valueOf(this.m_prefs.get("windowWidth", "1024")));
		this.m_heightProperty.set(Double.valueOf(this.m_prefs.get("windowHeight", "768")));
		// Boolean.valueOf yields true only for the string true in any letter case, so any other
		// stored text reads as false.
		this.m_scanResultVisibleProperty.set(Boolean.valueOf(this.m_prefs.get("scanResultVisible", "true")));
		this.m_deviceCatalogVisibleProperty.set(Boolean.valueOf(this.m_prefs.get("deviceCatalogVisible", "true")));
		this.m_emulatorsVisibleProperty.set(Boolean.valueOf(this.m_prefs.get("emulatorsVisible", "true")));
		this.m_splitterPositionProperty.set(Double.valueOf(this.m_prefs.get("splitterPosition", "0.65")));
		// Loading can produce only MAXIMIZED or NORMAL; a stored false gives NORMAL.
		Boolean l_maximized = Boolean.valueOf(this.m_prefs.get("maximized", "false"));
		if (l_maximized) {
			this.m_stateProperty.set(State.MAXIMIZED);
		} else {
			this.m_stateProperty.set(State.NORMAL);
		}

		this.m_xProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
				// Example: moving the window to x 200 while maximized leaves windowX at its old
				// value. Once the state is NORMAL and the window is not iconified, a later move to
				// 250 stores the string 250.0.
				if (m_stateProperty.get() == State.NORMAL && !iconifiedProperty().get()) {
					m_prefs.put("windowX", String.valueOf(newValue));
				}
			}
		});
		this.m_yProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
				if (m_stateProperty.get() == State.NORMAL && !iconifiedProperty().get()) {
					m_prefs.put("windowY", String.valueOf(newValue));
				}
			}
		});
		this.m_widthProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
				// Stores the property's current value, which equals newValue inside this listener.
				if (m_stateProperty.get() == State.NORMAL && !iconifiedProperty().get()) {
					m_prefs.put("windowWidth", String.valueOf(m_widthProperty.get()));
				}
			}
		});
		this.m_heightProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
				if (m_stateProperty.get() == State.NORMAL && !iconifiedProperty().get()) {
					m_prefs.put("windowHeight", String.valueOf(m_heightProperty.get()));
				}
			}
		});
		// Panel visibility is stored on every change, whatever the window state; each of these
		// keys defaults to true.
		this.m_scanResultVisibleProperty.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
				m_prefs.put("scanResultVisible", String.valueOf(newValue));
			}
		});
		this.m_deviceCatalogVisibleProperty.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
				m_prefs.put("deviceCatalogVisible", String.valueOf(newValue));
			}
		});
		this.m_emulatorsVisibleProperty.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
				m_prefs.put("emulatorsVisible", String.valueOf(newValue));
			}
		});
		// The splitter position defaults to 0.65 and is stored on every change, without the state
		// check that the geometry listeners use.
		this.m_splitterPositionProperty.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
				m_prefs.put("splitterPosition", String.valueOf(newValue));
			}
		});
		this.m_stateProperty.addListener(new ChangeListener<State>() {
			@Override
			public void changed(final ObservableValue<? extends State> observable, final State oldValue, final State newValue) {
				// Any state other than MAXIMIZED is stored as false, so it loads as NORMAL on the
				// next start.
				m_prefs.put("maximized", String.valueOf(newValue.equals(State.MAXIMIZED)));
			}
		});
	}

	public SimpleDoubleProperty xProperty() {
		return this.m_xProperty;
	}

	public ObjectProperty<State> stateProperty() {
		return this.m_stateProperty;
	}

	public SimpleDoubleProperty yProperty() {
		return this.m_yProperty;
	}

	public SimpleDoubleProperty widthProperty() {
		return this.m_widthProperty;
	}

	public SimpleDoubleProperty heightProperty() {
		return this.m_heightProperty;
	}

	public SimpleBooleanProperty scanResultVisibleProperty() {
		return this.m_scanResultVisibleProperty;
	}

	public SimpleBooleanProperty deviceCatalogVisibleProperty() {
		return this.m_deviceCatalogVisibleProperty;
	}

	public SimpleBooleanProperty emulatorsVisibleProperty() {
		return this.m_emulatorsVisibleProperty;
	}

	public SimpleDoubleProperty splitterPositionProperty() {
		return this.m_splitterPositionProperty;
	}

	/**
	 * While this is true, the geometry listeners store no position or size.
	 */
	public BooleanProperty iconifiedProperty() {
		return this.m_iconifiedProperty;
	}
}
