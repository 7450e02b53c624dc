/*
 * Abstract base for a window that shows a device model of type T. The constructor creates a view
 * factory from the subclass's class loader, puts a placeholder panel node into the content
 * property and starts with empty function menu and toolbar lists. The window context is injected
 * once through setWindowContext. The stage, model, bindings, dialogs, help and tool actions are
 * all read from that context, so they need it to be set first. Subclasses supply the init, bind,
 * unbind and dispose steps for their content.
 */
package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.ui.api.annotation.DFXInjection;
import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogBox;
import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogOption;
import de.galrivio.sopas.idefix.ui.api.dialogbox.IDFXDialogBoxHandler;
import de.galrivio.sopas.idefix.ui.internal.DeviceInfoContent;
import de.galrivio.sopas.idefix.ui.internal.ViewFactory;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.annotation.Nonnull;

public abstract class DFXWindow<T extends DFXModel> implements IDFXDialogBoxHandler {

	private final ObjectProperty<Node> m_contentProperty;
	private final ObservableList<MenuItem> m_functionMenuItems;
	private final ObservableList<Node> m_toolBarItems;
	private final IDFXViewFactory m_viewFactory;

	/**
	 * Stays null until injection and can be set only once; the delegating methods below
	 * dereference it.
	 */
	private IDFXWindowContext<? extends DFXModel> m_windowContext;

	public DFXWindow() {
		// getClass() returns the runtime subclass, so views are created with the class loader of
		// the concrete device window.
		final ClassLoader l_deviceClassLoader= this.getClass().getClassLoader();
		m_viewFactory= new ViewFactory(l_deviceClassLoader);
		m_contentProperty= new SimpleObjectProperty<Node>(null);
		// The content shows this placeholder label until a subclass replaces the property value.
		final IDFXPanel l_panel= m_viewFactory.createPanel( "Empty panel", new Label("This is a placeholder. Set your content to the DFXWindow.contentProperty()") );
		this.m_contentProperty.set( l_panel.getPanel() );
		m_functionMenuItems= FXCollections.observableArrayList();
		m_toolBarItems= FXCollections.observableArrayList();
	}

	@DFXInjection
	public final void setWindowContext(final IDFXWindowContext<? extends DFXModel> windowContext) {
		if (windowContext == null) {
			throw new NullPointerException("The window context must not be null!");
		}
		// A second call throws even if it passes the same context.
		if (this.m_windowContext != null) {
			throw new IllegalStateException("The window context is already set!");
		}
		this.m_windowContext= windowContext;
	}

	IDFXWindowContext<? extends DFXModel> getWindowContext() {
		return this.m_windowContext;
	}

	/**
	 * Initializes the content of the window.
	 * 
	 * @return The IDFXWindowContent of the window
	 * @throws Exception
	 *                       If anything goes wrong
	 */
	@Nonnull
	public abstract IDFXWindowContent initWindowContent() throws Exception;

	/**
	 * Binds the content of the window.
	 * 
	 * @throws Exception
	 *                       If anything goes wrong
	 */
	public abstract void bindWindowContent() throws Exception;

	/**
	 * Unbinds the content of the window.
	 * 
	 * @throws Exception
	 *                       If anything goes wrong
	 */
	public abstract void unbindWindowContent() throws Exception;

	/**
	 * Disposes the content of the window, e.g. to free resources.
	 * 
	 * @throws Exception
	 *                       if anything goes wrong
	 */
	public abstract void disposeWindowContent() throws Exception;

	public final Stage getStage() {
		return this.m_windowContext.getStage();
	}

	public final T getModel() {
		// Because of erasure, this cast is not checked here; a model of another type only fails
		// with a ClassCastException where the caller uses it as T.
		return (T) this.m_windowContext.getModel();
	}

	public final ObservableList<MenuItem> getFunctionMenuItems() {
		return m_functionMenuItems;
	}

	public final ObservableList<Node> getToolBarItems() {
		return m_toolBarItems;
	}

	@Override
	public final DFXDialogOption handleAndWait(final DFXDialogBox messageBoxContent) {
		return this.m_windowContext.handleAndWait(messageBoxContent);
	}

	public Image getDeviceImage() {
		// The image resource is resolved relative to DFXWindow's package, not the subclass's;
		// subclasses can override this method to supply their own image.
		return new Image(DFXWindow.class.getResource("DefaultDeviceImage_64x64.png").toExternalForm());
	}

	public final Node getDeviceInfoContent() {
		// Each call builds a new node from the properties of the model's device context.
		return new DeviceInfoContent(getModel().getDeviceContext().getProperties());
	}

	public final IDFXViewFactory getViewFactory() {
		return this.m_viewFactory;
	}

	public final IDFXBindings getIDFXBindings() {
		return this.m_windowContext.getIDFXBindings();
	}

	public final IDFXToolActionProvider getToolActionProvider() {
		// A new provider is returned on every call. Each method reads m_windowContext when it is
		// invoked, not when the provider is created.
		return new IDFXToolActionProvider() {
			@Override
			public void exportDeviceData() {
				DFXWindow.this.m_windowContext.exportDeviceData();
			}
			@Override
			public void savePermanent() {
				DFXWindow.this.m_windowContext.savePermanent();
			}
			@Override
			public void loadApplicationDefaults() {
				DFXWindow.this.m_windowContext.loadApplicationDefaults();
			}
			@Override
			public void loadFactoryDefaults() {
				DFXWindow.this.m_windowContext.loadFactoryDefaults();
			}
			@Override
			public void createPDF() {
				DFXWindow.this.m_windowContext.createPDF();
			}
		};
	}

	public final void showHelp() {
		this.m_windowContext.showHelp();
	}

	public final void showHelp(final String target) {
		this.m_windowContext.showHelp(target);
	}

}
