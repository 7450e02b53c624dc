/*
 * One wizard step: Wizard binds its title to the title label and its content node to the center
 * pane, and disables Next and Finish while it is invalid. activate and deactivate receive the
 * direction of travel and do nothing by default.
 */
package de.galrivio.sopas.fxdialogs;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public abstract class WizardPage {

	//+++++ members ++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	private final BooleanProperty m_validProperty = new SimpleBooleanProperty(true);
	private final StringProperty m_titleProperty = new SimpleStringProperty();

	//+++++ constructor and helper methods ++++++++++++++++++++++++++++++++++
	
	protected WizardPage(String title) {
		m_titleProperty.set(title);
	}
	
	//+++++ getters and setters +++++++++++++++++++++++++++++++++++++++++++++

	public abstract ObjectProperty<Node> contentProperty();
	
	public BooleanProperty validProperty() {
		return m_validProperty;
	}
	
	public StringProperty titleProperty() {
		return m_titleProperty;
	}

	//+++++ ui event callback methods +++++++++++++++++++++++++++++++++++++++

	protected void activate(Wizard.Direction dir) {}
	
	protected void deactivate(Wizard.Direction dir) {}
	
	
}
