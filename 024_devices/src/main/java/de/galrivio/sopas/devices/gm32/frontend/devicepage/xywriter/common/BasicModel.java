package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.util.Observable;

/**
 * Basisklasse für Modelle, die den Online-, Exklusiv- und Userlevel-Zustand eines Gerätes beobachten.
 */
public abstract class BasicModel extends Observable {

    /** ListernerProxy für die Beobachtung von Zustanadswechseln. */
    private VariableListenerProxy vlpDeviceIsOline = null;
    /** ListernerProxy für den Zustand nach dem exklusiven Zugriffszustand. */
    private VariableListenerProxy vlpExclusivMode = null;
    /** ListernerProxy für die Beobachtung der Userlevel-Wechsel. */
    private VariableListenerProxy vlpUserLevel = null;
    
    /** Der VariablenManger bietet den Zugriff auf Variablen und Methoden. */
    private IVariableManager variableManager = null;
    
    /** Boolean Variable für den Online-Status. */
    private boolean deviceIsOnline = true;
    /** Boolean Variable für den Exclusive Mode Status. */
    private boolean deviceIsInExclusivMode = false;
    /** int Variable für das Userlevel. */
    private int currentUserLevel = 0;
    /** Boolean Variable für den Writeable Status. */
    private boolean allCIDVariablesAreWriteable = true;
    
    
    /**
     * Listener-Proxies aller Variablen, die in diesem Modell beobachtet werden.
     */
    protected VariableListenerProxy[] commonListener;
    
    
    
    /**
     * This only stores the manager. No listener is attached until setDeviceName runs.
     */
    public BasicModel(final IVariableManager _variableManager) {
    	
        this.setVariableManager(_variableManager);
    }

    
    public void setVariableManager(final IVariableManager _channelManager) {
    	
		this.variableManager = _channelManager;
	}
    
    
    public IVariableManager getBasicChannelManager() {
    	
    	return this.variableManager;
    }

    
    /**
     * Entfernt alle Listener im Zusammenhang mit den Variablen
     */
    public void removeAllVariableListener(final boolean _testEnv) {
    	
        // In a test environment the common proxies are not detached, but the array is still
        // discarded below.
        if (!_testEnv && commonListener != null) {
        	
	    	for (int i = 0; i < this.commonListener.length; i++) {
	    		
	    		if (this.commonListener[i] != null) {
	    			this.commonListener[i].detachListener();
	    		}
	    	}
        }
        // The array is always cleared here. A later attachAllVariableListener does nothing until a
        // subclass assigns commonListener again.
        this.commonListener = null;
        
        if (vlpDeviceIsOline != null) {
        	this.vlpDeviceIsOline.detachListener();
        	this.vlpDeviceIsOline = null;
        }
            
	
        if (this.vlpExclusivMode != null) {
        	this.vlpExclusivMode.detachListener();
        	this.vlpExclusivMode = null;
        }
        
        if (this.vlpUserLevel != null) {
        	this.vlpUserLevel.detachListener();
        	this.vlpUserLevel = null;
        }
    }

    
    /**
     * Fügt alle notwendigen Channel-Listener hinzu.    
     */
    public void attachAllVariableListener() {
    	
    	// This attaches only the common proxies. The online, exclusive and user-level proxies are
    	// attached only in setDeviceName.
    	if (commonListener != null) {
    		
    		for (int i = 0; i < this.commonListener.length; i++) {
    			if (commonListener[i] != null) {
    				this.commonListener[i].attachListener();
    			}
    		}
    		
    	}
    }
    
    
    /**
     * Setzt den Device-Name im Channel-Manager. In der Methode werden auch die wichtigen
     * Variablen ausgelesen und ihre Listener hinzugefügt.
     * @param _deviceName Der Gerätename.
     */
    public void setDeviceName(final String _deviceName) {
    	
		// Without a manager, nothing is read and no proxy is created, so the defaults stay: online
		// true, exclusive false, level 0, writeable true.
		if (this.variableManager == null) {
			return;
		}
		
		this.variableManager.setDeviceName(_deviceName);

        
        // Online-Zustand
        this.deviceIsOnline = this.variableManager.isDeviceOnline();
        // The field was just set from the same source, so no change is seen and no online/offline
        // callback fires for the initial state. Only later listener events trigger callbacks.
        this.setOnlineStatus();
        
        this.vlpDeviceIsOline = new VariableListenerProxy(this.variableManager.getDeviceIsOnlineObject(), getModelToETEditElementInterface(), this.variableManager) {
        	
            public void execValueChanged() {
                setOnlineStatus();
            }
        };
        this.vlpDeviceIsOline.attachListener();
 
        
        // Exclusiver-Zustand
        this.deviceIsInExclusivMode = this.variableManager.isDeviceInExclusivMode();
        this.setExclusivModeStatus();
        
        this.vlpExclusivMode = new VariableListenerProxy(this.variableManager.getExclusivModeObject(), getModelToETEditElementInterface(), this.variableManager) {
        	
            public void execValueChanged() {
                setExclusivModeStatus();
            }
        };
        this.vlpExclusivMode.attachListener();
        
        
        // Userlevel der Geräteparameter
        this.currentUserLevel = ~this.variableManager.getCurrentUserLevel();
        // currentUserLevel was set to a value that differs from the current level, so the write
        // access is recomputed here and the matching callback fires.
        setCIDVariablesAreWriteable();
        
        this.vlpUserLevel = new VariableListenerProxy(this.variableManager.getUserLevelObject(), getModelToETEditElementInterface(), this.variableManager) {
        	
            public void execValueChanged() {
                setCIDVariablesAreWriteable();
            }
        };
        this.vlpUserLevel.attachListener();
    }
    

    /**
     * Setzt den Online-Zustand des Gerätes.
     */
    private void setOnlineStatus() {
    	
    	boolean newOnlineStatus = this.variableManager.isDeviceOnline();
		if (newOnlineStatus != this.deviceIsOnline) {
			
		    this.deviceIsOnline = newOnlineStatus;
		    if (this.deviceIsOnline) {
		    	this.deviceIsOnline();
		    } else {
		        this.deviceIsOffline();
		    }
		}
    }
    
    
    /**
     * Setzt den Exklusiv-Zustand des Gerätes.
     */
    private void setExclusivModeStatus() {
    	
    	boolean newExclusivModeStatus = this.variableManager.isDeviceInExclusivMode();
		if (newExclusivModeStatus != this.deviceIsInExclusivMode) {
			
		    this.deviceIsInExclusivMode = newExclusivModeStatus;
		    if (this.deviceIsInExclusivMode) {
		    	this.deviceIsInExclusivMode();
		    } else {
		    	this.deviceIsNotInExclusivMode();
		    }
		}
    }
    
    
    /**
     * Setzt den Schreibzugriffstatus 
     */
    private void setCIDVariablesAreWriteable() {
		
    	int newUserLevel = this.variableManager.getCurrentUserLevel();
		// Write access is recomputed only when the user level actually changes.
		if (newUserLevel != this.currentUserLevel) {
			
		    this.currentUserLevel = newUserLevel;
		    
		    // Every CID variable must require a level at or below the current one. For example,
		    // levels {2,4} at current level 3: 4 > 3, so the variables are blocked. At level 4 all
		    // are writeable.
		    allCIDVariablesAreWriteable = true;
		    int[] variableWriteAccessUserLevels =  this.variableManager.getWriteAccessUserlevelsOfCIDVariables();
		    
		    for (int idx = 0; variableWriteAccessUserLevels != null && idx < variableWriteAccessUserLevels.length; idx++) {
		    	
		        if (variableWriteAccessUserLevels[idx] > this.currentUserLevel) {
		        	
		            allCIDVariablesAreWriteable = false;
		            // The loop stops at the first blocked variable, so this callback fires at most
		            // once per level change.
		            this.oneCIDVariableIsBlocked();
		            break;
		            
		        } else {
		        	allCIDVariablesAreWriteable = true;
		        }
		    }
		    
		    // A null array leaves the flag true but fires no callback. An empty array fires
		    // allCIDVariablesAreWriteable.
		    if (variableWriteAccessUserLevels != null && allCIDVariablesAreWriteable) {
		    	allCIDVariablesAreWriteable();
		    }
		}
    }
    
    
    /**
     * Informiert alle Observer über einen Werte- oder Zustandswechsel.
     * @param _args Der Wert der Zustandsänderung.
     */
    public void informObserver(final int _args) {
    	
    	// Observable.notifyObservers notifies nobody unless the changed flag is set first.
    	this.setChanged();
    	// Observers receive the state code boxed as an Integer argument.
    	this.notifyObservers(new Integer(_args));
    	this.clearChanged();
    }

    
    /**
     * Info-Methode.
     * @return Wird true ausgegeben, dann ist das Gerät mit dem Programm online.
     */
    public boolean isDeviceOnline() {
    	
    	return this.deviceIsOnline;
    }
    
    
    /**
     * Info-Methode.
     * @return Wird true ausgegeben, dann befindet sich das Gerät im exklusiven Zugriffsmodus.
     */
    public boolean isDeviceInExclusivMode() {
    	
    	return this.deviceIsInExclusivMode;
    }
    
    
    /**
     * Info-Methode.
     * @return Wird true ausgegeben, können der Gerätevariablen freigegeben werden.
     */
    public boolean isEveryCIDVariableWriteable() {
    	
    	return this.allCIDVariablesAreWriteable;
    }
    
    
    /**
     * Getter, um den int-Wert des akutellen Userlevels zu erhalten.
     * @return Gibt den int-Wert des akutellen Userlevels zurück.
     */
    public int getCurrentUserLevel() {
    	
    	return this.currentUserLevel;
    }
    
    
    /**
     * Diese Methoden werden bei einem Wechsel des Online-, Exklusiv- bzw.
     * Schreibzugriffsstatus ausgelöst.
     */
    public abstract void deviceIsOnline();
    public abstract void deviceIsOffline();
    public abstract void deviceIsInExclusivMode();
    public abstract void deviceIsNotInExclusivMode();
    public abstract void allCIDVariablesAreWriteable();
    public abstract void oneCIDVariableIsBlocked();

    
    /**
     * Gibt ein :Object zurück, welches von jedem ModelToET...Interface implementiert wird.
     * Dieser Service wird für die Bestimmung des Threads gebraucht.
     * @return Object
     */
    public abstract Object getModelToETEditElementInterface();
}
