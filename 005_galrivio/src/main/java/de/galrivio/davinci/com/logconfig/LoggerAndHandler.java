/*
 * Bundles a logger tree with an observable list of named log handlers and serializes both into one
 * log4edp XML document: handlers first, then the root logger and its descendants. LogConfigFactory
 * builds instances from such XML.
 */
package de.galrivio.davinci.com.logconfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class LoggerAndHandler {
	private Logger m_RootLogger;
	/**
	 * JavaFX observable list, so listeners see additions and removals.
	 */
	private ObservableList<LogHandler> m_Handlers; // handler list

	public LoggerAndHandler(Logger rootLogger) {
		this.m_RootLogger = rootLogger;
		this.m_Handlers=FXCollections.observableArrayList();
	}
	
	public void addHandler(LogHandler h) {
		this.m_Handlers.add(h);
	}
	
	public boolean hasHandler(String name) {	// checks whether this has a handler with that name
		Iterator iterator=this.m_Handlers.iterator();
		while(iterator.hasNext()) {
			LogHandler h=(LogHandler)iterator.next();
			if(h.getName().equals(name))
				return true;
		}
		return false;
	}
	
	public Logger getRootLogger() {
		return this.m_RootLogger;
	}
	
	public ObservableList<LogHandler> getHandlers() {
		return this.m_Handlers;
	}

	public void removeHandler(String name) {
		// Stops after the first match, so only one handler with that name is removed and the list
		// is not iterated after it has changed.
		for(LogHandler h:this.m_Handlers) {
			if(h.getName().equals(name)) {
				this.m_Handlers.remove(h);
				return;
			}
		}
	}
	
	public LogHandler getHandler(String name) {
		Iterator iterator=this.m_Handlers.iterator();
		while(iterator.hasNext()) {
			LogHandler h=(LogHandler)iterator.next();
			if(h.getName().equals(name))
				return h;
		}
		// Null when no handler has that name.
		return null;
	}
	
	
	
	public void configure(LoggerAndHandler other) {
		// Builds a new list holding the same LogHandler objects. References obtained earlier from
		// getHandlers no longer follow this object, while the handlers themselves are shared with
		// other. The logger tree is updated in place by full name.
		this.m_Handlers=FXCollections.observableArrayList(other.getHandlers());
		this.m_RootLogger.configureAll(other.getRootLogger());
	}
	
	public StringBuffer toXML() {
		StringBuffer buf=new StringBuffer();
		List<Logger> loggers=new ArrayList<Logger>();
		this.m_RootLogger.getLoggersRecursive(loggers);
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		buf.append("<log4edp:configuration xmlns:log4edp=\"www.vendor.example/div05/edp2/logging\">\n");
		Iterator iter=this.m_Handlers.iterator();
		while(iter.hasNext()) {
			LogHandler hnd=(LogHandler)iter.next();
			hnd.toXML(buf);
		}
		// The root logger writes its descendants itself, after all handlers.
		this.m_RootLogger.toXML(buf);
		buf.append("</log4edp:configuration>\n");
		return buf;
	}
	
	
	
}
