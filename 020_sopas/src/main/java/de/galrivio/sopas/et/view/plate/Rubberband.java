/*
 * A 200x200 bordered pane that enable and disable show or hide, also recording the state that
 * isEnabled reports.
 */
package de.galrivio.sopas.et.view.plate;

import javafx.scene.layout.Pane;

public class Rubberband extends Pane {

	private boolean m_enabled = false;

	public Rubberband() {
		super();

		getStyleClass().add("selection-border");
		setMinSize(200,200);
	}
	
	public void enable(){
		setManaged(true);
		setVisible(true);
		m_enabled=true;
	}
	
	public void disable(){
		setManaged(false);
		setVisible(false);
		m_enabled=false;
	}
	
	public boolean isEnabled(){
		return m_enabled;
	}

}
