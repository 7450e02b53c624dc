/*
 * Model of the wizard's page sequence as Wizard drives it: init during construction, show and hide
 * with the window, back, next and finish on button presses, terminate on close; its page
 * properties drive the button states.
 */
package de.galrivio.sopas.fxdialogs;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;

public abstract class WizardContent {

	protected abstract void init();

	protected abstract void terminate();

	//+++++ getters and setters +++++++++++++++++++++++++++++++++++++++++++++

	protected abstract BooleanProperty firstPageProperty();

	protected abstract BooleanProperty lastPageProperty();

	protected abstract ObjectProperty<? extends WizardPage> currentPageProperty();

	protected abstract void back();

	protected abstract void next();

	protected abstract boolean finish();
	
	protected abstract void show();
	
	protected abstract void hide();
	
	
}
