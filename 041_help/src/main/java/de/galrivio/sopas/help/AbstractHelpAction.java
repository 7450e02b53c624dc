package de.galrivio.sopas.help;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;

import javax.help.HelpAction;

/**
 * Abstract implementation of a <CODE>HelpAction</CODE>. This implementation has
 * some facilities to deal with subclasses.
 * 
 * @see javax.help.HelpAction
 * @see javax.help.JHelp
 */
public abstract class AbstractHelpAction implements HelpAction {
	/** Property that defines the visibility/enablement of the help action. */
	private boolean enabled = true;

	/** The object used to build this action. */
	private Object control;

	/** The hash table that stores the properties of the action. */
	private Hashtable<String, Object> table;

	/** The available listeners for this action. */
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * Creates an HelpAction with the given name.
	 * 
	 * @param name
	 *            the name of the action, used by JavaHelp as a hint for
	 *            retrieving it in the GUI.
	 * @param theControl
	 *            the control object which instantiates this action.
	 */
	AbstractHelpAction(final Object theControl, final String name) {
		this.control = theControl;
		// No listener can be registered yet, so storing the name here never fires an event.
		putValue("name", name);
	}

	/**
	 * Returns the instance of the JavaHelp object.
	 * 
	 * @return the control component toUI framework.
	 */
	public Object getControl() {
		return this.control;
	}

	/**
	 * @see javax.help.HelpAction#getValue(java.lang.String)
	 */
	public Object getValue(final String key) {
		// The table is created on the first putValue, so until then every key reads as null.
		if (this.table == null) {
			return null;
		}
		return this.table.get(key);
	}

	/**
	 * @see javax.help.HelpAction#putValue(java.lang.String, java.lang.Object)
	 */
	public void putValue(final String key, final Object value) {
		if (this.table == null) {
			this.table = new Hashtable<String, Object>();
		}

		Object old;

		// A null value removes the key instead of being stored, because Hashtable rejects null
		// values; getValue then returns null for it.
		if (value == null) {
			old = this.table.remove(key);
		} else {
			old = this.table.put(key, value);
		}

		// Fired even when the value did not change; PropertyChangeSupport drops events whose old
		// and new values are equal and non-null.
		firePropertyChange(key, old, value);
	}

	/**
	 * @see javax.help.HelpAction#isEnabled()
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * @see javax.help.HelpAction#setEnabled(boolean)
	 */
	public void setEnabled(final boolean enabled) {
		boolean oldValue = this.enabled;
		this.enabled = enabled;

		firePropertyChange("enabled", oldValue, enabled);
	}

	/**
	 * @see javax.help.HelpAction#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public synchronized void addPropertyChangeListener(
			final PropertyChangeListener propertyChangeListener) {
		// The support object is created with the first listener; until then firePropertyChange
		// returns without notifying anyone.
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new PropertyChangeSupport(this);
		}

		this.propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
	}

	/**
	 * @see javax.help.HelpAction#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public synchronized void removePropertyChangeListener(
			final PropertyChangeListener propertyChangeListener) {
		// Removing a listener that was never added leaves the listener list unchanged.
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new PropertyChangeSupport(this);
		}

		this.propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Notifies all registered property change listeners about a property has
	 * changed.
	 * 
	 * @param propertyName
	 *            The name of the property that has changed.
	 * @param oldVal
	 *            The old property value.
	 * @param newVal
	 *            The new property value.
	 */
	protected void firePropertyChange(final String propertyName, final Object oldVal,
			final Object newVal) {
		// No listener has been registered yet.
		if (this.propertyChangeSupport == null) {
			return;
		}

		this.propertyChangeSupport.firePropertyChange(propertyName, oldVal, newVal);
	}

	/**
	 * Decodes URL escapes such as "%20" in a path taken from a help set URL. A path that is not a
	 * valid URI is returned as it is.
	 * 
	 * @param path
	 *            the path part of a URL.
	 * @return the decoded path.
	 */
	protected static String decodeUrlPath(final String path) {
		try {
			return new URI(path).getPath();
		} catch (final URISyntaxException e) {
			return path;
		}
	}
}
