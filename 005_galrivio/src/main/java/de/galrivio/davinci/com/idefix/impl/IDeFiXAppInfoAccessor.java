/*
 * Routes the inherited app-info lookup through the model's task queue. getAppInfo enqueues a task
 * whose work runs the superclass lookup on the device executor and waits there for it. getAppInfo
 * then returns whatever the inherited appInfos property holds. Detailed information is passed
 * straight to the superclass.
 */
package de.galrivio.davinci.com.idefix.impl;

import de.galrivio.davinci.com.appinfo.AppInfo;
import de.galrivio.davinci.com.sopas.impl.SOPASAppInfoAccessor;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.concurrent.DFXTaskBase;

import java.util.Map;

public class IDeFiXAppInfoAccessor extends SOPASAppInfoAccessor {
    private DFXModel m_model;

    private class InfoGetter extends DFXTaskBase<DFXModel, Void> {
        InfoGetter() {
        }

        @Override
        public Void doWork() throws Exception {
            // The private helper reaches the superclass method and bypasses this class's
            // getAppInfo override, which would enqueue yet another task.
            invokeAndWaitOnDeviceExecutor(() -> getSuperAppInfoSummary());
            return null;
        }

        @Override
        public void handleResult(Void result) {
        }

        public void handleException(Exception exception) {
        }
    }

    public IDeFiXAppInfoAccessor(DFXModel model) {
        super(model.getDevice().getIDADevice());
        m_model = model;

    }
 
    @Override
    public Map<String, AppInfo> getAppInfo() {
        m_model.enqueueAsTask("", new InfoGetter());
        return appInfos.get();
    }
    
    private Map<String, AppInfo> getSuperAppInfoSummary() {
        return super.getAppInfo();
    }

    @Override
    public String getDetailedInformation(String name) {
        return super.getDetailedInformation(name);
    }
}
