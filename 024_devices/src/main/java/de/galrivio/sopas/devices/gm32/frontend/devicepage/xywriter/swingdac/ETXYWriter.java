package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swingdac;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * DA control that hosts the Swing XY writer and serves as its IDAControlIntegration.
 */
public class ETXYWriter
	extends DAControl
	implements IDAControlIntegration {

	private Map                                                 properties;
	private LinkedList                                          relatedVariables = new LinkedList();
	/**
	 * Created with this during field initialization, before initializeVariables has run, so
	 * properties is still null at that point.
	 */
	private de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.ETXYWriter xyWriter	 = new de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.ETXYWriter(this);

	/**
	 * Default constructor.
	 */
	public ETXYWriter() {
		super();
	}
	
	/**
	 * @see de.galrivio.sopas.control.api.DAControl#initializeVariables()
	 */
	protected void initializeVariables() {
		super.initializeVariables();
		// Properties are only available between initializeVariables and terminateVariables.
		// Outside that window getValuesFromArguments throws NullPointerException.
		this.properties = getContext().getConfiguration().getProperties();		
	}
	
	/**
	 * @see de.galrivio.sopas.control.api.DAControl#terminateVariables()
	 */
	protected void terminateVariables() {
		// Own state is cleared before the base class tears down, the reverse of the order in
		// initializeVariables.
		this.properties = null;
		super.terminateVariables();
	}

	/**
	 * Liefert die Ansicht des XY-Schreibers.
	 */
	public JComponent getComponent() {
		return this.xyWriter.getView();
	}
	
	/**
	 * @see de.galrivio.sopas.control.api.DAControl#initializeControl()
	 */
	protected void initializeControl() {
		super.initializeControl();
		// The writer's view visibility follows the control policy.
		getPolicy().addControlPolicyListener(new DAControlPolicyListener() {			
			public void visibleChanged(boolean _isVisible) {
				ETXYWriter.this.xyWriter.getView().setVisible(_isVisible);
			}						
		});		
		// The writer is initialized only after the base control and the visibility listener are in
		// place. terminateControl undoes this in reverse order, writer first.
		this.xyWriter.initialize();
	}

	/**
	 * @see de.galrivio.sopas.control.api.DAControl#terminateControl()
	 */
	protected void terminateControl() {
		this.xyWriter.terminate();
		super.terminateControl();
	}
	
	/**
	 * Holt einen String aus einem Property.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getValuesFromArguments(java.lang.String)
	 */
	public String getValuesFromArguments(String _argument) {
		// A missing key yields null, which callers treat as "use a default". A value that is not a
		// String throws ClassCastException.
		return (String)this.properties.get(_argument);
	}
	
	/**
	 * Holt einen String aus einem Ressource Bundle.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getStringFromResourceKey(java.lang.String)
	 */
	public String getStringFromResourceKey(String _identKey) {
		return getContext().getResources().getText(_identKey);
	}
	
	/**
	 * Holt ein Icon aus den Ressourcen.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getIcon(java.lang.String)
	 */
	public Object getIcon(String _key) {
		return new ImageIcon(getContext().getResources().getImage(_key));
	}
	
	
	/**
	 * Holt den aktuellen Userlevel.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getCurrentUserLevel()
	 */
	public int getCurrentUserLevel() {
		return getContext().getDevice().getUserLevel().intValue();
	}
	
	/**
	 * Holt das Conditionobjekt.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getDACondition(java.lang.String)
	 */
	public Object getDACondition(String _name) {
		return getContext().getDevice().getCondition(_name);
	}
	
	/**
	 * Holt das Gerät.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getDADevice()
	 */
	public Object getDADevice() {
		return getContext().getDevice();
	}
	
	/**
	 * Holt das Eventobjekt.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getDAEvent(java.lang.String)
	 */
	public Object getDAEvent(String _name) {
		return getContext().getDevice().getEvent(_name);
	}
	
	/**
	 * Holt das Methodobjekt.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getDAMethod(java.lang.String)
	 */
	public Object getDAMethod(String _name) {
		return getContext().getDevice().getMethod(_name);
	}
	
	/**
	 * Holt das Variablenknoten Objekt.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getDAVariable(java.lang.String)
	 */
	public Object getDAVariable(String _name) {
		IDAVariable variable = getContext().getDevice().getVariable(_name);
		return variable;
	}
	
	/**
	 * Holt den Namen des Gerätes.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#getDeviceName()
	 */
	public String getDeviceName() {
		// The device name is the UID in string form.
		return getContext().getDevice().getUID().toString();
	}
	
	/**
	 * Abfrage, ob das Gerät im Exklusiven Mode ist oder nicht.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#isDeviceInExclusivMode()
	 */
	public boolean isDeviceInExclusivMode() {
		return getContext().getDevice().hasExclusiveAccess();
	}
	
	/**
	 * Abfrage, ob das Gerät online oder offline ist.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration#isDeviceOnline()
	 */
	public boolean isDeviceOnline() {
		return getContext().getDevice().isOnline();
	}
	
	/**
	 * @see de.galrivio.sopas.control.api.DAControl#getRelatedVariables()
	 */
	public Collection getRelatedVariables() {
		// Falls back to the base class's list while the own list is empty.
		if (this.relatedVariables.isEmpty()) {
			return super.getRelatedVariables();
		} else {
			return this.relatedVariables;
		}
	}
	
	/**
	 * Erzeugt die Druckausgabe.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.ETXYWriter#buildPrintOutput(java.lang.StringBuffer, java.util.List)
	 */
	public void buildPrintOutput(StringBuffer _outBuffer, List _images) {
		this.xyWriter.buildPrintOutput(_outBuffer, _images);
	}


}
