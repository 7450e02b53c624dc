/*
 * Builds a log model from the environment interface, then builds a view by reflection from a
 * package name and a class name, and keeps both for callers. The view is null when its class
 * cannot be created, so users of getSCULogView must handle that case.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dieses Objekt erzeugt das SCULogModel und dynamisch die per Konstruktor angegebene View, die
 * das ISCULogView-Interface implementiert.
 */
public class BasicETSCULog {

	/** Logger für Ausgaben. */
	private static final Logger LOG = Logger.getLogger(BasicETSCULog.class.getName());

	/** SCULogModel Referenz. */
	private SCULogModel scuLogModel;

	/** View, die angezeigt wird. */
	private ISCULogView scuLogView;

	/**
	 * Konstruktor.
	 * @param _modelToETSCULog Schnittstelle zur Umgebung
	 * @param _className Name der View-Klasse
	 * @param _packageName Package der View-Klasse
	 */
	public BasicETSCULog(IModelToETSCULog _modelToETSCULog, String _className, String _packageName) {
		// The model must exist before the view, which receives it in its constructor.
		scuLogModel = new SCULogModel(_modelToETSCULog);
		scuLogView = getView(_className, _packageName);
	}

	public SCULogModel getSCULogModel() {
		return this.scuLogModel;
	}

	public ISCULogView getSCULogView() {
		return this.scuLogView;
	}

	public void setDeviceName(final String _deviceName) {
		this.scuLogModel.setDeviceName(_deviceName);
	}

	/**
	 * Erzeugt die View über Reflection; sie braucht einen öffentlichen Konstruktor mit genau einem
	 * ISCULogModel. Bei einem Fehler wird null zurückgegeben.
	 */
	private ISCULogView getView(String _className, String _packageName) {
		// If either name is missing, the method logs and returns null without trying to load
		// anything.
		if (_className == null || _packageName == null) {
			LOG.log(Level.SEVERE, "In der BasicETSCULog-Klasse wurde als View 0 zurückgegeben");
			return null;
		}
		try {
			// Package a.b and class LogView give a.b.LogView, which is then loaded by
			// Class.forName.
			Class<?> classDefinition = Class.forName(_packageName + "." + _className);
			// The public constructor must declare exactly ISCULogModel as its parameter type; one
			// that takes SCULogModel would not be found.
			Constructor<?> constructor = classDefinition.getConstructor(ISCULogModel.class);
			return (ISCULogView) constructor.newInstance(this.scuLogModel);
		} catch (ReflectiveOperationException | RuntimeException e) {
			LOG.log(Level.SEVERE, "View " + _packageName + "." + _className + " konnte nicht erzeugt werden", e);
			return null;
		}
	}
}
