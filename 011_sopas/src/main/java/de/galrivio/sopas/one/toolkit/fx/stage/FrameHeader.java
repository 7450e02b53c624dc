package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * This class is responsible to show a header in a {@link SopasDialog} or {@link SopasFrame} or any container that holds etc a navigation bar, a menu and
 * may have a title.
 */
public class FrameHeader extends HBox
{
	public enum Layout
	{
		/**
		 * The standard layout renders the logo and the tool bar within a separate line above the navigation bar.
		 */
		STANDARD,

		/**
		 * The compact layout renders the navigation bar (or the logo if there is no navigation bar) and the tool bar on the same line.
		 */
		COMPACT
	}

	private static final String DEFAULT_STYLE_CLASS = "header";

	private static final PseudoClass COMPACT = PseudoClass.getPseudoClass("compact");

	private static final String SICK_LOGO = "sickLogo.png";

	private final VBox m_content;
	private final NavigationBar m_navigationBar;
	private final MenuAndToolBar m_toolBar;
	private final BooleanProperty m_logoVisibleProperty;
	private ObjectProperty<Layout> m_layoutProperty;

	private final Map<Layout, Runnable> m_layouter = new HashMap<>();


	/**
	 * @see #FrameHeader(NavigationBar, ObservableList, ToolBar)
	 */
	public FrameHeader()
	{
		this(null, FXCollections.<MenuItem>observableArrayList(), null);
	}

	/**
	 * @see #FrameHeader(NavigationBar, ObservableList, ToolBar)
	 */
	public FrameHeader(NavigationBar navigationBar)
	{
		this(navigationBar, FXCollections.<MenuItem>observableArrayList(), null);
	}

	/**
	 * @see #FrameHeader(NavigationBar, ObservableList, ToolBar)
	 */
	public FrameHeader(ObservableList<? extends MenuItem> menu, ToolBar toolBar)
	{
		this(null, menu, toolBar);
	}

	/**
	 * Constructs a new frame header with the given navigation bar, menu and tool bar.
	 *
	 * @param navigationBar
	 * 		the navigation bar to be used in the header. The design for this header is intended to use the header with a navigation bar.
	 */
	public FrameHeader(NavigationBar navigationBar, ObservableList<? extends MenuItem> menu, ToolBar toolBar)
	{
		m_logoVisibleProperty = new SimpleBooleanProperty(true);

		m_content = new VBox(0);
		HBox.setHgrow(m_content, Priority.ALWAYS);

		m_content.getStyleClass().setAll("header-content");

		getStyleClass().setAll(DEFAULT_STYLE_CLASS);
		setSpacing(0);

		getChildren().setAll(m_content);

		m_navigationBar = navigationBar;
		// A tool bar is built only when a menu or a tool bar is given. A null menu becomes an
		// empty list, so its button exists but stays hidden until items are added.
		m_toolBar = menu == null && toolBar == null ? null : new MenuAndToolBar(Optional.ofNullable(menu).orElse(FXCollections.observableArrayList()), toolBar);

		// Without a navigation bar, STANDARD falls back to the compact arrangement, because the
		// default layout puts the navigation bar into its bottom line.
		m_layouter.put(Layout.STANDARD, navigationBar == null ? this::applyCompactLayout : this::applyDefaultLayout);
		m_layouter.put(Layout.COMPACT, this::applyCompactLayout);
		// The layout property is not created yet, so this always runs the STANDARD entry.
		m_layouter.getOrDefault(getLayout(), this::applyDefaultLayout).run();
	}

	public Layout getLayout()
	{
		// This reports STANDARD both before the property is first requested and while it holds
		// null.
		return m_layoutProperty != null && m_layoutProperty.get() != null ? m_layoutProperty.get() : Layout.STANDARD;
	}

	public void setLayout(Layout mode)
	{
		layoutProperty().set(mode);
	}

	public ObjectProperty<Layout> layoutProperty()
	{
		// The property is created lazily. Every later change re-runs the matching layouter and
		// rebuilds the header.
		if (m_layoutProperty == null)
		{
			m_layoutProperty = new ObjectPropertyBase<Layout>(Layout.STANDARD)
			{
				@Override
				protected void invalidated()
				{
					// A null value is not a key in the map, so it falls back to the default layout
					// runner.
					m_layouter.getOrDefault(getValue(), FrameHeader.this::applyDefaultLayout).run();
				}

				@Override
				public Object getBean()
				{
					return FrameHeader.this;
				}

				@Override
				public String getName()
				{
					return "layout";
				}
			};
		}
		return m_layoutProperty;
	}

	public NavigationBar getNavigationBar()
	{
		return m_navigationBar;
	}

	public void openMenu()
	{
		if (m_toolBar != null)
		{
			m_toolBar.focusMenu();
		}
	}

	private void applyDefaultLayout()
	{
		// Each layout switch rebuilds the lines from scratch. The shared navigation bar and tool
		// bar move into the new line, because a node can have only one parent.
		m_content.getChildren().clear();
		// This clears the compact pseudo class so the style sheet applies the two-line look.
		pseudoClassStateChanged(COMPACT, false);

		HBox l_lineTop = new HBox();
		l_lineTop.setAlignment(Pos.CENTER_RIGHT);
		l_lineTop.getStyleClass().setAll("header-line");
		VBox.setMargin(l_lineTop, new Insets(3));

		// The logo resource is resolved next to this class. A new image view is created on each
		// rebuild.
		ImageView l_imageView = new ImageView(FrameHeader.class.getResource(SICK_LOGO).toExternalForm());
		l_imageView.getStyleClass().add("sick-logo");

		AnchorPane l_imageViewContainer = new AnchorPane(l_imageView);
		HBox.setHgrow(l_imageViewContainer, Priority.ALWAYS);
		FXUtil.setAnchor(l_imageView, 7.0, -1.0, -1.0, 10.0);
		// Every rebuilt logo container follows the same shared visibility property, so the logo
		// setting survives layout switches.
		FXUtil.bindVisible(m_logoVisibleProperty, l_imageViewContainer);
		l_lineTop.getChildren().add(l_imageViewContainer);

		if (m_toolBar != null)
		{
			l_lineTop.getChildren().add(m_toolBar);
		}

		AnchorPane l_lineBottom = new AnchorPane();
		l_lineBottom.getChildren().add(m_navigationBar);
		FXUtil.setAnchor(m_navigationBar, -1.0, 0.0, -1.0, 0.0);

		m_content.getChildren().addAll(l_lineTop, l_lineBottom);
	}

	private void applyCompactLayout()
	{
		m_content.getChildren().clear();
		// This sets the compact pseudo class so the style sheet can style the single-line header.
		pseudoClassStateChanged(COMPACT, true);

		HBox l_line = new HBox();
		l_line.setAlignment(Pos.CENTER_LEFT);
		l_line.getStyleClass().setAll("header-line");
		VBox.setMargin(l_line, new Insets(0, 3.0, 0, 0));

		m_content.getChildren().addAll(l_line);

		if (m_navigationBar != null)
		{
			l_line.getChildren().add(m_navigationBar);
			HBox.setHgrow(m_navigationBar, Priority.ALWAYS);
		}
		else
		{
			ImageView l_imageView = new ImageView(FrameHeader.class.getResource(SICK_LOGO).toExternalForm());
			l_imageView.setId("sick-logo");
			l_imageView.getStyleClass().add("sick-logo");

			AnchorPane l_imageViewContainer = new AnchorPane(l_imageView);
			FXUtil.setAnchor(l_imageView, 10.0, -1.0, -1.0, 13.0);
			FXUtil.bindVisible(m_logoVisibleProperty, l_imageViewContainer);

			HBox.setHgrow(l_imageViewContainer, Priority.ALWAYS);
			l_line.getChildren().add(l_imageViewContainer);
		}

		if (m_toolBar != null)
		{
			// This is a static HBox constraint, so it is honoured by the line the tool bar is
			// placed in.
			setMargin(m_toolBar, new Insets(3, 0, 3, 0));
			l_line.getChildren().add(m_toolBar);
		}
	}

	public void setLogoVisible(boolean visible)
	{
		m_logoVisibleProperty.set(visible);
	}

	public BooleanProperty logoVisibleProperty()
	{
		return m_logoVisibleProperty;
	}

	public boolean isLogoVisible()
	{
		return m_logoVisibleProperty.get();
	}
}
