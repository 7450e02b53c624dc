/*
 * Builds the device's status message list from five severity variables and keeps it current. The
 * constructor registers EMsgInfo, EMsgDebug, EMsgWarning, EMsgError and EMsgFatal for on-change
 * updating, and fires the inherited change notification whenever any of them changes.
 * getStatusMessages turns each entry that has occurred into a StatusMessage with a looked-up text
 * and formatted times. Clearing calls the device method ClearErrorMessages through a queued task
 * and fires the notification again once that method stops running.
 */
package de.galrivio.davinci.com.idefix.impl;

import de.galrivio.davinci.com.sopas.impl.SOPASSystemStatusAccessor;
import de.galrivio.davinci.com.systemstatus.StatusMessage;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXDevice;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.concurrent.DFXTaskBase;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javafx.beans.property.BooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class IDeFiXSystemStatusAccessor extends SOPASSystemStatusAccessor {
    private DFXModel _model;
    private IDFXDevice _device;


    /**
     * Invokes a device method with default arguments on the device executor. It fires the change
     * notification once the method reports NOT_RUNNING, and the task itself does not wait for the
     * call.
     */
    private class MethodCaller extends DFXTaskBase<DFXModel, Void> {
        private IDAMethod _method;
        
        public MethodCaller(IDAMethod method) {
            _method = method;
        }
        
        @Override
        public Void doWork() throws Exception {
            invokeLaterOnDeviceExecutor(()-> {
                DAMethodListener listener = new DAMethodListener(){
                    @Override
                    public void stateChanged(IDAMethod source, DAMethodState state) {
                        if (state.equals(DAMethodState.NOT_RUNNING)) {
                            fireNewValues();
                        }
                    }
                };
                try {
                    // The listener is attached before invoke, so it is already in place when this
                    // call changes state.
                    _method.addMethodListener(listener);
                    _method.invoke(_method.createArgs());
                } catch (DAException e) {
                    e.printStackTrace();
                }
            });
            return null;
        }

        @Override
        public void handleResult(Void result) {
            // throw away
        }

        public void handleException(Exception exception) {
            exception.printStackTrace();
        }
    }
    

    /**
     * Defaults to TimeOccur, so times are read as Unix times instead of operating seconds.
     */
    public IDeFiXSystemStatusAccessor(DFXModel model, ResourceDriver driver) {
        this(model, driver, TimeFormat.TimeOccur);
    }
    
    public IDeFiXSystemStatusAccessor(DFXModel model, ResourceDriver driver, TimeFormat timeFormat) {
        super(model.getDevice().getIDADevice(), driver, timeFormat);
        this._model = model;
        this._device = this._model.getDevice();
        
        IDFXVariable info = this._device.getVariable("EMsgInfo");
        IDFXVariable debug = this._device.getVariable("EMsgDebug");
        IDFXVariable warning = this._device.getVariable("EMsgWarning");
        IDFXVariable error = this._device.getVariable("EMsgError");
        IDFXVariable fatal = this._device.getVariable("EMsgFatal");
        // These listeners ignore the old and new values and only fire the inherited notification.
        // The message list itself is rebuilt by getStatusMessages.
        this._model.getDeviceContext().getUpdatingManager().registerOnChangeUpdating(info);
        this._model.getDeviceContext().getUpdatingManager().registerOnChangeUpdating(debug);
        this._model.getDeviceContext().getUpdatingManager().registerOnChangeUpdating(warning);
        this._model.getDeviceContext().getUpdatingManager().registerOnChangeUpdating(error);
        this._model.getDeviceContext().getUpdatingManager().registerOnChangeUpdating(fatal);
        
        info.valueProperty().addListener((obs, oldVal, newVal) -> {
            fireNewValues();
        });
        debug.valueProperty().addListener((obs, oldVal, newVal) -> {
            fireNewValues();
        });
        warning.valueProperty().addListener((obs, oldVal, newVal) -> {
            fireNewValues();
        });
        error.valueProperty().addListener((obs, oldVal, newVal) -> {
            fireNewValues();
        });
        fatal.valueProperty().addListener((obs, oldVal, newVal) -> {
            fireNewValues();
        });    
    }
    
    @Override
    public ObservableList<StatusMessage> getStatusMessages() {
        try {
            ObservableList<StatusMessage> statusMessages = FXCollections.observableArrayList();
            
            // This is a HashMap, so the order in which severities appear in the result is not
            // fixed.
            Map<String,IDANode> nodeMap = new HashMap<>();
            nodeMap.put("Info", _device.getVariable("EMsgInfo").getValue());
            nodeMap.put("Debug", _device.getVariable("EMsgDebug").getValue());
            nodeMap.put("Warning", _device.getVariable("EMsgWarning").getValue());
            nodeMap.put("Error", _device.getVariable("EMsgError").getValue());
            nodeMap.put("Fatal", _device.getVariable("EMsgFatal").getValue());
            for (Map.Entry<String, IDANode> entry : nodeMap.entrySet()) {
                IDANode node = entry.getValue();
                List<IDANode> childList = node.getChildren();
                for (IDANode child : childList) {
                    // Keeps the low 24 bits of ErrorId as the lookup id. For example, 0x12ABCDEF
                    // becomes 0xABCDEF and the resource key TX_MSGRES_ABCDEF. The value must be a
                    // Long for the cast to succeed.
                    Integer id = new Integer(Integer.parseInt(Long.toString(((Long) (child.getChild("ErrorId").getValue()) & 0xFFFFFF))));
                    StatusMessage message = new StatusMessage();
                    try {
                        // Entries with no occurrences are skipped. NumberOccurance must hold an
                        // Integer.
                        if ((Integer) child.getChild("NumberOccurance").getValue() > 0) {
                            String errorDesc = "";
                            try {
                                // A missing resource leaves the text empty, and the next check
                                // replaces it with a fallback that names the hex id.
                                errorDesc = _resourceDriver.getString("TX_MSGRES_" + Integer.toHexString(id).toUpperCase()); 
                            } catch (MissingResourceException ex) {
                                //there is no such message id
                            }
                            if (errorDesc.isEmpty()) {
                                errorDesc = "No error message found for error #" + Integer.toHexString(id).toUpperCase();
                            }
                            String firstTime;
                            String lastTime;
                            // TimeOccur reads the TimeOccur fields as Unix times. Any other format
                            // reads the OpSecs fields through createTimestring.
                            if(_timeFormat == TimeFormat.TimeOccur) {
                                firstTime = createUnixTimeString(child.getChild("FirstTime/TimeOccur").getNumber().longValue());
                                lastTime = createUnixTimeString(child.getChild("LastTime/TimeOccur").getNumber().longValue());
                            } else {
                                firstTime = createTimestring(child.getChild("FirstTime/OpSecs").getNumber().longValue());
                                lastTime = createTimestring(child.getChild("LastTime/OpSecs").getNumber().longValue());
                            }
                            // The displayed id comes from the full ErrorId, not from the 24-bit
                            // value used for the text lookup.
                            message.createMessage(entry.getKey(), firstTime,
                                    lastTime,errorDesc, child.getChild("ExtInfo").getString(),
                                    child.getChild("ErrorState").getNumber().longValue(), child.getChild("NumberOccurance").getValue().toString(),
                                    createHexString(child.getChild("ErrorId").getNumber().intValue())); 
                            statusMessages.add(message);
                        }
                    } catch(MissingResourceException e) {
                        System.err.println(e.getMessage());
                    }
                }
            }
            return statusMessages;
        } catch (DAInvalidTypeException | DAInvalidPathException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void deleteStatusMessages() {
        // The method object is fetched now, on the calling thread. The call itself runs later on
        // the device executor.
        _model.enqueueAsTask("",new MethodCaller(_device.getIDADevice().getMethod("ClearErrorMessages")));
    }

    @Override
    public void reloadStatusMessages() {
    }

    @Override
    public BooleanProperty getMessagesChangedProperty() {
        return messagesChanged;
    }
}
