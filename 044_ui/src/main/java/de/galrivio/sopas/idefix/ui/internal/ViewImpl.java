package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.ui.api.DFXIconSet;
import de.galrivio.sopas.idefix.ui.api.IDFXDetailsView;
import de.galrivio.sopas.idefix.ui.api.IDFXView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IconSet;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;

/**
 * The <code>ViewImpl</code> implements the {@link IDFXView} and wraps a
 * {@link View} in to enable using the API.
 *
 */
public class ViewImpl implements IDFXView, IDFXDetailsView {
	/** The view. */
	private View m_view;

	/**
	 * Instantiates a new view impl.
	 *
	 * @param p_strTitle
	 *          view title
	 * @param p_content
	 *          view content
	 */
	public ViewImpl(final String p_strTitle, final Node p_content) {
		// A details view has no icons, toolbar or menu items.
		this(p_strTitle, null, p_content, null, null);
	}

	/**
	 * Instantiates a new view impl.
	 *
	 * @param p_strTitle
	 *          view title
	 * @param p_viewIcons
	 *          icons of the view
	 * @param p_content
	 *          view content
	 * @param p_panelToolBar
	 *          toolbar at the view
	 * @param p_panelMenuItems
	 *          menu items at the view
	 */
	public ViewImpl(final String p_strTitle,
			final DFXIconSet p_viewIcons,
			final Node p_content,
			final ToolBar p_panelToolBar,
			final ObservableList<MenuItem> p_panelMenuItems) {
		final View.Builder l_builder = View.Builder.create(p_strTitle, p_content);
		if(p_viewIcons != null) {
			l_builder.icon(new IconSet(p_viewIcons.getNormalIcon(), p_viewIcons.getSelectedIcon()));
		}
		if (p_panelToolBar != null) {
			l_builder.toolbar(p_panelToolBar);
		}
		// An empty list is treated like null, so no menu items are added.
		if (p_panelMenuItems != null && p_panelMenuItems.size() > 0) {
			l_builder.menuItem(p_panelMenuItems.toArray(new MenuItem[0]));
		}
		// The title is also stored as tool tip text. The title accessors below read and write only
		// the tool tip property, so changing the title later does not touch the value given to
		// Builder.create.
		l_builder.toolTipText(p_strTitle);
		m_view = l_builder.build();
	}

	/**
	 * Package-private so the wrapped toolkit view can be handed to the panels in this package.
	 */
	IView getView() {
		return m_view;
	}

	/** {@inheritDoc} */
	@Override
	public ObjectProperty<Node> contentProperty() {
		return m_view.contentProperty();
	}

	/** {@inheritDoc} */
	@Override
	public IDFXView setContent(final Node content) {
		m_view.contentProperty().set(content);
		return this;
	}

	/** {@inheritDoc} */
	@Override
	public Node getContent() {
		return m_view.contentProperty().get();
	}

	/** {@inheritDoc} */
	@Override
	public StringProperty titleProperty() {
		return m_view.toolTipTextProperty();
	}

	/** {@inheritDoc} */
	@Override
	public IDFXView setTitle(final String title) {
		m_view.toolTipTextProperty().set(title);
		return this;
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return m_view.toolTipTextProperty().get();
	}

	/** {@inheritDoc} */
	@Override
	public ReadOnlyBooleanProperty selectedProperty() {
		return m_view.selectedProperty();
	}

	/** {@inheritDoc} */
	@Override
	public void select() {
		// There is no way to deselect through this class. The property is exposed read-only, and
		// this method only ever sets it to true.
		m_view.selectedProperty().set(true);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isSelected() {
		return m_view.selectedProperty().get();
	}
}
