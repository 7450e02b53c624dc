package de.galrivio.davinci.ui.logconfig;

import de.galrivio.davinci.com.logconfig.ILogConfigAccessor;
import de.galrivio.davinci.com.logconfig.LogHandler;
import de.galrivio.davinci.com.logconfig.Logger;
import de.galrivio.davinci.com.logconfig.LoggerAndHandler;
import de.galrivio.davinci.ui.logconfig.fx.LoggerConfigPaneHandler;
import de.galrivio.davinci.ui.logconfig.fx.LoggerConfigPaneLogger;

import java.util.List;

import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableView;

/**
 * <p>This class is used to connect the logger configuration UI with the {@link ILogConfigAccessor}
 * which is needed for accessing the log configuration</p>
 *
 * @see ILogConfigAccessor
 * @see LoggerAndHandler
 */
public class LoggerConfig{
	
	private ILogConfigAccessor _logConfigAccessor;
	private LoggerConfigPaneLogger loggerConfigPaneLogger;
	private LoggerConfigPaneHandler loggerConfigPaneHandler;

	/**
	 * Use the given ILogConfigAccessor to connect to the log configuration
	 * 
	 * @param logConfigAccessor The accsessor to check and write the log configuration
	 */
	public LoggerConfig(final ILogConfigAccessor logConfigAccessor) {
		// Both panes receive this accessor in init, so it has to be set before init runs.
		_logConfigAccessor = logConfigAccessor;
		// The panes are built here, once per instance, so the getters return the same views on
		// every call.
		init();
	}
	
	private void init() {
		loggerConfigPaneLogger = new LoggerConfigPaneLogger(_logConfigAccessor);
		loggerConfigPaneHandler = new LoggerConfigPaneHandler(_logConfigAccessor);
	}

	/**
	 * <p>get the TreeTableView of the loggerConfigPaneLogger, which can be used to display the log configuration </p>
	 * 
	 * @return The TreeTableView of the {@link LoggerConfigPaneLogger}
	 * 
	 * @see LoggerConfigPaneLogger#getContent()
	 */
	public TreeTableView <Logger> getLoggerPane(){
		if(loggerConfigPaneLogger != null) {
			return loggerConfigPaneLogger.getContent();			
		}else {
			// The pane built here is not stored. Each call creates a new one.
			return new LoggerConfigPaneLogger(_logConfigAccessor).getContent();
		}
	}

	/**
	 * <p>get the TableView of the loggerConfigPaneHandler which can be used to display the properties of the Handler</p>
	 * 
	 * @return TableView of the {@link LoggerConfigPaneHandler}
	 * 
	 * @see LoggerConfigPaneHandler#getContent()
	 */
	public TableView <LogHandler> getHandlerPane(){
		if(loggerConfigPaneLogger != null) {
			return loggerConfigPaneHandler.getContent();
		}else {
			return new LoggerConfigPaneHandler(_logConfigAccessor).getContent();
		}
	}

	/**
	 * <p>This method saves the changes from the {@link LoggerConfigPaneLogger} and the {@link LoggerConfigPaneHandler}
	 * by using the save method and writes the in a new {@link LoggerAndHandler} object. This object is written to
	 * the _logConfigAccessor's log configuration</p>
	 * 
	 * @see LoggerConfigPaneLogger#save()
	 * @see LoggerConfigPaneHandler#save()
	 * @see ILogConfigAccessor#readLogConfig()
	 */
	public void saveConfig(){
		// Handlers are read before the logger. Both results go into one new LoggerAndHandler, and
		// handlers are added in list order. An empty list gives a configuration with no handlers.
		final List <LogHandler> tempHandlers = loggerConfigPaneHandler.save();
		final Logger tempLogger = loggerConfigPaneLogger.save();
		
		final LoggerAndHandler newloggerAndHandler = new LoggerAndHandler(tempLogger);
		for(LogHandler listElem : tempHandlers) {
			newloggerAndHandler.addHandler(listElem);
		}
		// This replaces the accessor's current configuration. saveAsDefaultConfig differs only in
		// writing the default instead.
		_logConfigAccessor.setLogConfig(newloggerAndHandler);
	}

	/**
	 * <p>This method saves the changes from the {@link LoggerConfigPaneLogger} and {@link LoggerConfigPaneHandler}
	 * by using their save method and writes the new {@link LoggerAndHandler} object to the default log configuration
	 * of the _logConfigAccessor </p>
	 * 
	 * @see LoggerConfigPaneLogger#save()
	 * @see LoggerConfigPaneHandler#save()
	 * @see ILogConfigAccessor#readDefaultLogConfig()
	 */
	public void saveAsDefaultConfig(){
		final List <LogHandler> tempHandlers = loggerConfigPaneHandler.save();
		final Logger tempLogger = loggerConfigPaneLogger.save();
		
		final LoggerAndHandler newloggerAndHandler = new LoggerAndHandler(tempLogger);
		for(LogHandler listElem : tempHandlers) {
			newloggerAndHandler.addHandler(listElem);
		}
		// This writes the default configuration and leaves the current one unchanged.
		_logConfigAccessor.setDefaultLogConfig(newloggerAndHandler);
	}

	/**
	 * <p>This method reloads the current log configuration of the _logConfigAccessor</p>
	 * 
	 * @return The current log configuration
	 * 
	 * @see ILogConfigAccessor#readLogConfig()
	 */
	public LoggerAndHandler loadCurrent() {
		// The panes are not updated here. Only the caller receives the read configuration.
		return _logConfigAccessor.readLogConfig();
	}
	
	/**
	 * <p>This method read the default log configuration of the _logConfigAccessor</p>
	 * 
	 * @return The default log configuration
	 * 
	 * @see ILogConfigAccessor#readDefaultLogConfig()
	 */
	public LoggerAndHandler loadDefault() {
		return _logConfigAccessor.readDefaultLogConfig();
	}
	
	/**
	 * <p>This method sets a new {@link ILogConfigAccessor} and sets the new {@link ILogConfigAccessor} 
	 * to the {@link LoggerConfigPaneLogger} and the {@link LoggerConfigPaneHandler}</p>
	 * 
	 * @param accessor The new {@link ILogConfigAccessor}
	 *  
	 * @see LoggerConfigPaneHandler#setAccessor(ILogConfigAccessor)
	 * @see LoggerConfigPaneLogger#setAccessor(ILogConfigAccessor)
	 * @see ILogConfigAccessor
	 */
	public void setAccessor(ILogConfigAccessor accessor) {
		// The panes keep their own accessor reference, so the field and both panes must be changed
		// together. Otherwise the panes keep reading from the old accessor.
		_logConfigAccessor = accessor;
		loggerConfigPaneLogger.setAccessor(_logConfigAccessor);
		loggerConfigPaneHandler.setAccessor(_logConfigAccessor);
	}

	/**
	 * <p>This method sends a request to add a new {@link LogHandler} to the {@link LoggerConfigPaneHandler}</p> 
	 * 
	 * @see LoggerConfigPaneHandler#addHandler()
	 */
	public void addHandler() {
		loggerConfigPaneHandler.addHandler();
	}

}
