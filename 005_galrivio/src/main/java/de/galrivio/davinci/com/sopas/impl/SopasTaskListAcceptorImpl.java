/*
 * Builds a task list by invoking the device method RequestTaskInformationItems and reading the
 * parallel arrays in its reply. NameArray is read first and creates one TaskInfo per element; each
 * later array sets one field on the entry at the same index. Each array is walked up to the
 * smaller of NumTasksStored and its own length. Device errors are printed, and the caller still
 * gets whatever entries were built, or an empty list when there is no device.
 */
package de.galrivio.davinci.com.sopas.impl;

import de.galrivio.davinci.com.tasklist.TaskInfo;
import de.galrivio.davinci.com.tasklist.TaskListAcceptor;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

import java.util.List;
import java.util.function.BiConsumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SopasTaskListAcceptorImpl implements TaskListAcceptor
{
	private IDADevice _device;

	public SopasTaskListAcceptorImpl(IDADevice device)
	{
		_device = device;
	}
	
	@Override
	public ObservableList<TaskInfo> getTaskList(boolean systemTasks)
	{
		ObservableList<TaskInfo> tasklist = FXCollections.observableArrayList();
		// The list is filled in place and returned even when the request fails partway.
		requestTasks(systemTasks, tasklist);
		return tasklist;
	}


	private void requestTasks(boolean systemTasks, ObservableList<TaskInfo> taskList)
	{
		if(_device != null)
		{
			IDAMethod methode = _device.getMethod("RequestTaskInformationItems");
			IDANode args = methode.createArgs();
			IDANode returnsVal = null;
			try
			{
				// WithSystemTasks must be set on the arguments before invoking, because it decides
				// whether system tasks are included.
				args.getChild("WithSystemTasks").setBoolean(systemTasks);
				returnsVal = methode.invoke(args);

				int count = returnsVal.getChild("NumTasksStored").getNumber().intValue();

				// This pass must run first, because later passes call taskList.get(i) on the
				// entries added here. A failed name read still adds the TaskInfo without a name,
				// which keeps the indices aligned.
				insertMembers(returnsVal, "NameArray", count, (item, i) -> {
					TaskInfo info = new TaskInfo();
					try
					{
						info.setName(item.getString());
					}
					catch(DAInvalidTypeException e)
					{
						e.printStackTrace();
					}

					taskList.add(info);
				});

				// Index i is the position created by the name pass, so each array fills the same
				// task in order.
				insertMembers(returnsVal, "IsDeviceTaskArray", count, (item, i) -> {
					try
					{
						taskList.get(i).setDevice(item.getBoolean());
					}
					catch(DAInvalidTypeException e)
					{
						e.printStackTrace();
					}
				});

				insertMembers(returnsVal, "IdArray", count, (item, i) -> {
					try
					{
						taskList.get(i).setId(item.getNumber().longValue());
					}
					catch(DAInvalidTypeException e)
					{
						e.printStackTrace();
					}
				});

				insertMembers(returnsVal, "PriorityArray", count, (item, i) -> {
					try
					{
						taskList.get(i).setPrio(item.getNumber().longValue());
					}
					catch(DAInvalidTypeException e)
					{
						e.printStackTrace();
					}
				});

				insertMembers(returnsVal, "StackSizeArray", count, (item, i) -> {
					try
					{
						taskList.get(i).setStack(item.getNumber().longValue());
					}
					catch(DAInvalidTypeException e)
					{
						e.printStackTrace();
					}
				});

				insertMembers(returnsVal, "StackMaxUsageArray", count, (item, i) -> {
					try
					{
						taskList.get(i).setStackMaxUsage(item.getNumber().longValue());
					}
					catch(DAInvalidTypeException e)
					{
						e.printStackTrace();
					}
				});

				insertMembers(returnsVal, "MsgPoolSizeArray", count, (item, i) -> {
					try
					{
						taskList.get(i).setMsgPool(item.getNumber().longValue());
					}
					catch(DAInvalidTypeException e)
					{
						e.printStackTrace();
					}
				});

				insertMembers(returnsVal, "CPUUsageArray", count, (item, i) -> {
					try
					{
						// CPU usage is read as a float, while the other numeric fields are read as
						// longs.
						taskList.get(i).setCPU(item.getNumber().floatValue());
					}
					catch(DAInvalidTypeException e)
					{
						e.printStackTrace();
					}
				});

			}
			catch (DAInvalidTypeException e)
			{
				e.printStackTrace();
			}
			catch (DAInvalidPathException e)
			{
				e.printStackTrace();
			}
			catch (DAException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Example: with count 5 and an array of 3 children, the consumer runs for i = 0, 1 and 2. A
	 * missing array is printed and skipped, so that field stays unset on every task.
	 */
	private void insertMembers(IDANode returnsVal, String name, int count, BiConsumer<IDANode, Integer> consumer)
	{
		try
		{
			IDANode array = returnsVal.getChild(name);
			List<IDANode> children = array.getChildren();

			int arrayCount = Math.min(count, children.size());

			for(int i=0; i < arrayCount; i++)
			{
				IDANode item = children.get(i);
				consumer.accept(item, i);
			}
		}
		catch(DAInvalidPathException e)
		{
			e.printStackTrace();
		}
		catch(DAInvalidTypeException e)
		{
			e.printStackTrace();
		}
	}

}
