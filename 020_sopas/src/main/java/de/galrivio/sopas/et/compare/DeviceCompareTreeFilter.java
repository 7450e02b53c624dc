/*
 * Keeps the compare tree's filter settings (name text, case sensitivity, asynchronous-only, hide
 * singles) as JavaFX properties and derives one tree predicate from them. The predicate property
 * is bound, so it is recomputed whenever any of the four settings changes. While no filter is
 * active it holds null. Otherwise it holds a fresh predicate that passes this filter to each
 * node's accept method, and the node decides by reading the getters here. A lower-cased copy of
 * the name text is kept bound alongside it for case-insensitive matching.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.compare.IDeviceCompareTreeFilter;
import de.galrivio.sopas.etlogic.compare.ITreeItemPredicate;
import de.galrivio.sopas.etlogic.compare.ITreeNode;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

public class DeviceCompareTreeFilter implements IDeviceCompareTreeFilter
{
	/**
	 * Callers see this only through predicateProperty; it is bound below, so setting it directly
	 * would throw.
	 */
	private final ObjectProperty<ITreeItemPredicate<ITreeNode>> m_predicateProperty = new SimpleObjectProperty<>(null);
	private final StringProperty m_nameFilterProperty = new SimpleStringProperty("");
	private final StringProperty m_lowerCaseNameFilterProperty = new SimpleStringProperty("");
	private final BooleanProperty m_nameFilterCaseSensitiveProperty = new SimpleBooleanProperty(false);
	private final BooleanProperty m_showAsynchronNodesOnlyProperty = new SimpleBooleanProperty(false);
	private final BooleanProperty m_noSinglesProperty = new SimpleBooleanProperty(false);

	public DeviceCompareTreeFilter()
	{
		// Tracks only the name text: "Motor" yields "motor", while null or "" pass through
		// unchanged.
		m_lowerCaseNameFilterProperty.bind(Bindings.createStringBinding(() -> {
			if (hasNameFilter())
			{
				return m_nameFilterProperty.get().toLowerCase();
			}

			return m_nameFilterProperty.get();
		}, m_nameFilterProperty));

		// Case sensitivity does not make the filter active, but it is a dependency. Toggling it
		// while a filter is active therefore swaps in a new predicate object, which notifies
		// listeners so they filter again.
		m_predicateProperty.bind(Bindings.createObjectBinding(() -> {
			if (isFilterActive())
			{
				return ITreeItemPredicate.create(node -> node.accept(this));
			}
			else
			{
				return null;
			}
		}, m_nameFilterProperty, m_nameFilterCaseSensitiveProperty, m_showAsynchronNodesOnlyProperty,
				m_noSinglesProperty));
	}

	private boolean isFilterActive()
	{
		return hasNameFilter() || showAsyncNodesOnly() || hideSingles();
	}

	@Override
	public ReadOnlyObjectProperty<ITreeItemPredicate<ITreeNode>> predicateProperty()
	{
		return m_predicateProperty;
	}

	@Override
	public ITreeItemPredicate<ITreeNode> getPredicate()
	{
		return m_predicateProperty.get();
	}

	@Override
	public BooleanProperty nameFilterCaseSensitiveProperty()
	{
		return m_nameFilterCaseSensitiveProperty;
	}

	public void setNameFilterCaseSensitive(boolean value)
	{
		m_nameFilterCaseSensitiveProperty.set(value);
	}

	public boolean isNameFilterCaseSensitive()
	{
		return m_nameFilterCaseSensitiveProperty.get();
	}

	@Override
	public StringProperty nameFilterProperty()
	{
		return m_nameFilterProperty;
	}

	public String getNameFilter()
	{
		return m_nameFilterProperty.get();
	}

	public String getLowerCaseNameFilter()
	{
		return m_lowerCaseNameFilterProperty.get();
	}

	public boolean hasNameFilter()
	{
		// Null and the empty string both count as no name filter.
		return !((m_nameFilterProperty.get() == null) || m_nameFilterProperty.get().isEmpty());
	}

	public void setNameFilter(String name)
	{
		m_nameFilterProperty.set(name);
	}

	public boolean hideSingles()
	{
		return m_noSinglesProperty.get();
	}

	@Override
	public BooleanProperty hideSinglesProperty()
	{
		return m_noSinglesProperty;
	}

	public void setHideSingles(boolean value)
	{
		m_noSinglesProperty.set(value);
	}

	public boolean showAsyncNodesOnly()
	{
		return m_showAsynchronNodesOnlyProperty.get();
	}

	@Override
	public BooleanProperty showAsyncNodesOnlyProperty()
	{
		return m_showAsynchronNodesOnlyProperty;
	}

	public void setShowAsyncNodesOnly(boolean value)
	{
		m_showAsynchronNodesOnlyProperty.set(value);
	}
}
