/*
 * Holds one task's data as JavaFX properties: name, device flag, id, priority, stack, maximum
 * stack usage, message pool and CPU. Each plain getter and setter goes through its property
 * accessor. A value set through a setter therefore reaches any listener or binding attached to
 * that property, and a getter reads whatever a binding has pushed in. The property objects are
 * created only in the constructors and never replaced, so bindings taken from the accessors stay
 * valid for the object's whole life.
 */
package de.galrivio.davinci.com.tasklist;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TaskInfo {
	private StringProperty Name;
	private BooleanProperty Device;
	private LongProperty Id;
	private LongProperty Prio;
	private LongProperty Stack;
	private LongProperty StackMaxUsage;
	private LongProperty MsgPool;
	private DoubleProperty CPU;

	/**
	 * Default values: name AnyTask, device false, id 34, and every other number zero.
	 */
	public TaskInfo() {
		Name = new SimpleStringProperty("AnyTask");
		Device = new SimpleBooleanProperty(false);
		Id = new SimpleLongProperty(34);
		Prio = new SimpleLongProperty(0);
		Stack = new SimpleLongProperty(0);
		StackMaxUsage = new SimpleLongProperty(0);
		MsgPool = new SimpleLongProperty(0);
		CPU = new SimpleDoubleProperty(0);
	}

	/**
	 * Wraps each argument in a new property; maxStackUsage is stored in the StackMaxUsage
	 * property.
	 */
	public TaskInfo(String name, boolean device, long id, long prio, long stack, long maxStackUsage, long msgPool,
			double cpu) {
		Name = new SimpleStringProperty(name);
		Device = new SimpleBooleanProperty(device);
		Id = new SimpleLongProperty(id);
		Prio = new SimpleLongProperty(prio);
		Stack = new SimpleLongProperty(stack);
		StackMaxUsage = new SimpleLongProperty(maxStackUsage);
		MsgPool = new SimpleLongProperty(msgPool);
		CPU = new SimpleDoubleProperty(cpu);
	}

	/**
	 * Accessor names keep the fields' capitalisation, so they read NameProperty, IdProperty and so
	 * on.
	 */
	public StringProperty NameProperty() {
		return Name;
	}

	public String getName() {
		return NameProperty().get();
	}

	public void setName(String Name) {
		NameProperty().set(Name);
	}

	public BooleanProperty DeviceProperty() {
		return Device;
	}

	public boolean isDevice() {
		return DeviceProperty().get();
	}

	public void setDevice(boolean Device) {
		DeviceProperty().set(Device);
	}

	public LongProperty IdProperty() {
		return Id;
	}

	public long getId() {
		return IdProperty().get();
	}

	public void setId(long Id) {
		IdProperty().set(Id);
	}

	public LongProperty PrioProperty() {
		return Prio;
	}

	public long getPrio() {
		return PrioProperty().get();
	}

	public void setPrio(long Prio) {
		PrioProperty().set(Prio);
	}

	public LongProperty StackProperty() {
		return Stack;
	}

	public long getStack() {
		return StackProperty().get();
	}

	public void setStack(long Stack) {
		StackProperty().set(Stack);
	}

	public LongProperty StackMaxUsageProperty() {
		return StackMaxUsage;
	}

	public long getStackMaxUsage() {
		return StackMaxUsageProperty().get();
	}

	public void setStackMaxUsage(long StackMaxUsage) {
		StackMaxUsageProperty().set(StackMaxUsage);
	}

	public LongProperty MsgPoolProperty() {
		return MsgPool;
	}

	public long getMsgPool() {
		return MsgPoolProperty().get();
	}

	public void setMsgPool(long MsgPool) {
		MsgPoolProperty().set(MsgPool);
	}

	/**
	 * CPU is the only double-valued property; the other numeric properties are long.
	 */
	public DoubleProperty CPUProperty() {
		return CPU;
	}

	public double getCPU() {
		return CPUProperty().get();
	}

	public void setCPU(double CPU) {
		CPUProperty().set(CPU);
	}

}
