/*
 * Holds the selected, disabled and label state of a selectable item as JavaFX properties, which
 * JAXB reads and writes as XML attributes through property adapters. Subclasses set the label
 * through setLabel or labelWrapper, while callers see only a read-only view of it. The static
 * createSelectionBinding combines the selected properties of a list into one boolean that is true
 * while any item is selected.
 */
package de.galrivio.sopas.one.toolkit.fx;

import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.ReadOnlyStringPropertyXmlAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With access type NONE, JAXB binds only the three annotated fields below, not the getters or
 * property accessors.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class Selectable implements ISelectable {
	@XmlAttribute(name = "selected", required = true)
	@XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
	private final BooleanProperty m_selectedProperty = new SimpleBooleanProperty(false);
	@XmlAttribute(name = "disabled", required = false)
	@XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
	private final BooleanProperty m_disabledProperty = new SimpleBooleanProperty(false);
	/**
	 * The wrapper lets this class and its subclasses write the label, while labelProperty hands
	 * out only the read-only side; the label starts as null.
	 */
	@XmlAttribute(name = "label", required = true)
	@XmlJavaTypeAdapter(ReadOnlyStringPropertyXmlAdapter.class)
	private final ReadOnlyStringWrapper m_labelProperty = new ReadOnlyStringWrapper(null);

	@Override
	public final boolean isSelected() {
		return this.m_selectedProperty.get();
	}

	@Override
	public final BooleanProperty selectedProperty() {
		return this.m_selectedProperty;
	}

	@Override
	public final void setSelected(final boolean selected) {
		// Unlike setDisabled, the write is handed to FXUtil.runLaterAndWait instead of being made
		// directly.
		FXUtil.runLaterAndWait(() -> m_selectedProperty.setValue(selected));
	}

	@Override
	public final boolean isDisabled() {
		return this.m_disabledProperty.get();
	}

	@Override
	public final BooleanProperty disabledProperty() {
		return this.m_disabledProperty;
	}

	@Override
	public final void setDisabled(final boolean selected) {
		this.m_disabledProperty.set(selected);
	}

	@Override
	public final String getLabel() {
		return this.m_labelProperty.get();
	}

	@Override
	public final ReadOnlyStringProperty labelProperty() {
		return this.m_labelProperty.getReadOnlyProperty();
	}

	protected final ReadOnlyStringWrapper labelWrapper() {
		return this.m_labelProperty;
	}

	protected final void setLabel(final String label) {
		this.m_labelProperty.set(label);
	}

	/**
	 * The dependency array is built once from the list's contents at call time, so only the
	 * selected properties of those items invalidate the binding. The Callable then scans the
	 * passed list and returns true at the first selected item. Example: with three items where
	 * only the second is selected, the scan returns true at the second. An empty list gives no
	 * dependencies and a constant false.
	 */
	public static BooleanBinding createSelectionBinding(final List<? extends Selectable> selectables) {
		ObservableList<BooleanProperty> l_selProps = FXCollections.observableArrayList();
		for (ISelectable l_selectable : selectables) {
			l_selProps.add(l_selectable.selectedProperty());
		}

		return Bindings.createBooleanBinding(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				for (Selectable l_selectable : selectables) {
					if (l_selectable.selectedProperty().get()) {
						return true;
					}
				}
				return false;
			}
		}, l_selProps.toArray(new BooleanProperty[0]));
	}
}
