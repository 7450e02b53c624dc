/*
 * Reads the device's task table into an observable list of TaskInfo rows. getTaskList invokes the
 * device method RequestTaskInformationItems and blocks until the model has run the call. It then
 * reads NumTasksStored and walks one parallel array per column. The name array creates the rows,
 * and each later array fills one field of the row at the same index, so the name pass must come
 * first. Failures are printed and leave the list partly filled or empty instead of being thrown.
 */
package de.galrivio.davinci.com.idefix.impl;

import de.galrivio.davinci.com.tasklist.TaskInfo;
import de.galrivio.davinci.com.tasklist.TaskListAcceptor;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.model.api.DFXModel;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class IDeFiXListAcceptorImpl implements TaskListAcceptor{
    private DFXModel _model;
    
    public IDeFiXListAcceptorImpl(DFXModel model) {
        _model = model;
    }
    
    @Override
    public ObservableList<TaskInfo> getTaskList(boolean systemTasks) {
        ObservableList<TaskInfo> tasklist = FXCollections.observableArrayList();
        // The list is filled in place before it is returned. When no device is attached it stays
        // empty.
        requestTasks(systemTasks, tasklist);
        return tasklist;
    }

    private void requestTasks(boolean systemTasks, ObservableList<TaskInfo> taskList) {
        if(_model.getDevice().getIDADevice()==null)
            return;
        IDAMethod methode = _model.getDevice().getIDADevice().getMethod("RequestTaskInformationItems");
        IDANode args = methode.createArgs();
        IDANode returnsVal =null;
        
        try {
            args.getChild("WithSystemTasks").setBoolean(systemTasks);
            // Blocks this thread until the model has executed the device call (see
            // runTaskSynchron).
            returnsVal = runTaskSynchron(()->methode.invoke(args));
            final IDANode nodeFinal = returnsVal;
            // NumTasksStored caps how many entries of each array are read, because insertMembers
            // takes the smaller of this count and the array length.
            int count = returnsVal.getChild("NumTasksStored").getNumber().intValue();

            // This pass appends one row per name. A name of the wrong type is printed and the row
            // is still added without a name, so the indices of later arrays stay aligned.
            insertMembers(nodeFinal, "NameArray", count, (IDANode item, Integer i) -> {
                TaskInfo info = new TaskInfo();
                try {
                    info.setName(item.getString());
                } catch (DAInvalidTypeException e1) {
                    e1.printStackTrace();
                }
                taskList.add(info);                        
            });
            // From here on, taskList.get(i) assumes a row already exists at index i. That holds as
            // long as this array is no longer than the names read above.
            insertMembers(nodeFinal, "IsDeviceTaskArray", count, (IDANode item, Integer i) -> {
                try {
                    taskList.get(i).setDevice(item.getBoolean());
                } catch (DAInvalidTypeException e1) {
                    e1.printStackTrace();
                }             
            });
            insertMembers(nodeFinal, "IdArray", count, (IDANode item, Integer i) -> {
                try {
                    taskList.get(i).setId(item.getNumber().longValue());
                } catch (DAInvalidTypeException e1) {
                    e1.printStackTrace();
                }             
            });
            insertMembers(nodeFinal, "PriorityArray", count, (IDANode item, Integer i) -> {
                try {
                    taskList.get(i).setPrio(item.getNumber().longValue());
                } catch (DAInvalidTypeException e1) {
                    e1.printStackTrace();
                }             
            });
            insertMembers(nodeFinal, "StackSizeArray", count, (IDANode item, Integer i) -> {
                try {
                    taskList.get(i).setStack(item.getNumber().longValue());
                } catch (DAInvalidTypeException e1) {
                    e1.printStackTrace();
                }             
            });
            insertMembers(nodeFinal, "StackMaxUsageArray", count, (IDANode item, Integer i) -> {
                try {
                    taskList.get(i).setStackMaxUsage(item.getNumber().longValue());
                } catch (DAInvalidTypeException e1) {
                    e1.printStackTrace();
                }             
            });
            insertMembers(nodeFinal, "MsgPoolSizeArray", count, (IDANode item, Integer i) -> {
                try {
                    taskList.get(i).setMsgPool(item.getNumber().longValue());
                } catch (DAInvalidTypeException e1) {
                    e1.printStackTrace();
                }             
            });
            // CPU usage is stored as a float, while the other numeric columns are stored as long.
            insertMembers(nodeFinal, "CPUUsageArray", count, (IDANode item, Integer i) -> {
                try {
                    taskList.get(i).setCPU(item.getNumber().floatValue());
                } catch (DAInvalidTypeException e1) {
                    e1.printStackTrace();
                }             
            });                      
            
        } catch (DAInvalidTypeException e) {
            e.printStackTrace();
        } catch (DAInvalidPathException e) {
            e.printStackTrace();
        }
    }
    /**
     * Feeds the first min(count, array length) children of the named array to the consumer,
     * together with their index. For example, count 3 with a two-element CPUUsageArray visits
     * indices 0 and 1 and leaves the third row's CPU unset. A missing array or a wrong node type
     * is printed and skips only that column.
     */
    private void insertMembers(IDANode returnsVal, String name, int count, BiConsumer<IDANode, Integer> consumer) {
        try {
            IDANode array;
        
            array = returnsVal.getChild(name);
            List<IDANode> children = array.getChildren();
            int arrayCount = Math.min(count, children.size());
            for (int i=0; i<arrayCount; i++) {
              IDANode item = children.get(i);
              consumer.accept(item, i);
            }
        } catch (DAInvalidPathException e) {
            e.printStackTrace();
        } catch (DAInvalidTypeException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs the job through the model's invokeLater and parks the calling thread on a one-shot
     * latch until the job finishes, then returns its result. The finally block releases the latch
     * even when the job throws, and the result then stays null. An interrupted wait also returns
     * the reference as it stands, which may be null.
     */
    private <T> T runTaskSynchron(Callable<T> job) {
        AtomicReference<T> ref = new AtomicReference<>(null);
        CountDownLatch l = new CountDownLatch(1);
        _model.invokeLater(() -> {
            try {
                ref.set(job.call());
            } finally {
                l.countDown();
            }
            return null;
        });
        try {
            l.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ref.get();
    }
}
