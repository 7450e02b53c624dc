/*
 * Models a node in a tree of loggers. Each node holds its parent, its own name segment, a level,
 * an observable notify-parent flag and a comma-separated list of handler names, and keeps its
 * children in insertion order. getSubLogger resolves dotted names through the tree and can create
 * missing nodes. configureAll copies settings from another tree by matching full names. toXML
 * writes this node and all its descendants in pre-order as flat sibling elements, which the
 * factory rebuilds into the same tree.
 */
package de.galrivio.davinci.com.logconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class Logger {
	/**
	 * Null only for the root; getFullName, isDefaultConfigured and toXML treat a null parent as
	 * the root.
	 */
	private Logger m_Parent; // parent logger for configuration
	private String m_Name; // name of this logger, without overhanging names
	private LogLevel m_Level;
	/**
	 * A JavaFX property, exposed through notifyParentProperty for binding or listening.
	 */
	private BooleanProperty m_NotifyParent;
	private String m_HandlerNames; // comma-separated list of handler names
	private List<Logger> m_Children;
	
	public Logger(Logger parent,String name,LogLevel level,boolean notifyParents) {
		this.m_Parent=parent;
		this.m_Name=name;
		this.m_Level=level;
		this.m_NotifyParent=new SimpleBooleanProperty(notifyParents);
		this.m_HandlerNames="";
		this.m_Children=new ArrayList<>();
	}
	
	public void configure(Logger from) {
		// Copies the level, the notify-parent flag and the handler names only; name, parent and
		// children stay as they are.
		this.m_Level=from.getLevel();
		this.m_NotifyParent.set(from.getNotifyParent());
		this.m_HandlerNames = from.getHandlerNamesString();
	}

	public void getLoggersRecursive(List<Logger> loggers) {	// adds this and all sub-loggers to loggers list
		// Pre-order: each node is added before its children, so the root comes first.
		loggers.add(this);
		for(Logger child:this.m_Children) {
			child.getLoggersRecursive(loggers);
		}
	}
	
	public void configureAll(Logger otherRootLogger) {	// configure all sub-loggers based on a different root logger
		List<Logger> allLoggers = new ArrayList<>();
		this.getLoggersRecursive(allLoggers);			// get all loggers
		for(Logger current:allLoggers) {
			String fn = current.getFullName();			// determine full name
			// The lookup does not create loggers, so loggers missing from the other tree keep
			// their settings and loggers present only there are not added. The root's full name is
			// empty, which resolves to the other root.
			Logger other=otherRootLogger.getSubLogger(fn,false);
			if(other!=null) {							// configure current logger
				current.configure(other);
			}
		}
	}
	
	public String getName() {
		return this.m_Name;
	}
	
	public void setName(String newName) {
		this.m_Name=newName;
	}
	
	public String getFullName() {
		// Example: the root gives an empty string whatever its name, its child a gives a, and a's
		// child b gives a.b.
		if(this.m_Parent!=null) {
			String parentName=this.m_Parent.getFullName();
			if(!parentName.isEmpty())
				return parentName+"."+this.getName();
			else
				return this.getName();
		}
		else {
			return "";
		}
	}
	
	public void setLevel(LogLevel level) {
		this.m_Level=level;
	}
	
	public LogLevel getLevel() {
		return this.m_Level;
	}
	
	public boolean getNotifyParent() {
		return this.m_NotifyParent.get();
	}
	
	public BooleanProperty notifyParentProperty() {
		return this.m_NotifyParent;
	}
	
	public void setNotifyParent(boolean notify) {
		this.m_NotifyParent.set(notify);
	}

	public void addHandlerName(String name) {
		// Example: starting empty, adding x and then y gives "x,y".
		if(!m_HandlerNames.isEmpty())
			m_HandlerNames+=","+name;
		else
			m_HandlerNames+=name;
	}
	
	public void setHandlerNames(String names) {
		this.m_HandlerNames = names;
	}
	
	public List<String> getHandlerNamesList() {
		List<String> handlerList = new ArrayList<>();
		if(!m_HandlerNames.equals("")) {
			String[] handlers=m_HandlerNames.split(",");
			// Arrays.asList is fixed-size, so the returned list allows replaceAll but throws
			// UnsupportedOperationException on add or remove; the empty case returns an ordinary
			// ArrayList. Entries are trimmed, e.g. "a, b" gives a and b.
			handlerList=Arrays.asList(handlers);
			handlerList.replaceAll((handler)->handler.trim());
		}
		return handlerList;
	}
	
	public String getHandlerNamesString() {
		return m_HandlerNames;
	}
	
	public void addChild(Logger child) {
		this.m_Children.add(child);
	}
	
	public List<Logger> getChildren() {
		// Read-only view; new children must be added through addChild.
		return Collections.unmodifiableList(m_Children);
	}
	
	public boolean isDefaultConfigured() {	// true if the level equals the parent's and no handlers are assigned
		// The root has no parent, so it is never default-configured. Levels are compared by
		// identity, which works because each LogLevel is a single shared instance.
		boolean hasSameLevelAsParent=false;
		if(this.m_Parent!=null)
			hasSameLevelAsParent=this.m_Level==this.m_Parent.getLevel();
		if(hasSameLevelAsParent && this.m_HandlerNames.isEmpty())
			return true;
		return false;
	}
	
	public void toXML(StringBuffer buf)
	{
		String fullName="";
		if(this.m_Parent!=null) {	// handle non-root logger
			fullName=this.getFullName();
			buf.append("  <logger name=\""+fullName+"\">\n");
		}
		else {	// root logger
			buf.append("  <root>\n");
		}

		buf.append("    <notify-parent value=\""+this.m_NotifyParent.get()+"\"/>\n");

		buf.append("    <level value=\"");
		buf.append(this.m_Level.toString());
		buf.append("\"/>\n");
		
		Iterator iter=this.getHandlerNamesList().iterator();
		while(iter.hasNext()) {
			String s=(String)iter.next();
			buf.append("    <loghandler-ref ref=\"");
			buf.append(s);
			buf.append("\"/>\n");
		}
		// Each element is closed before the children are written, so descendants appear as
		// following siblings identified by full name rather than nested inside it.
		if(this.m_Parent!=null)
			buf.append("  </logger>\n");
		else
			buf.append("  </root>\n");
		
		iter=this.m_Children.iterator();
		while(iter.hasNext()) {
			Logger v=(Logger)iter.next();
			v.toXML(buf);
		}
	}
	
	public Logger getSubLogger(String name,boolean create) {
		Logger result=null; // default: fail
		// An empty name means this logger itself.
		if(name=="")
			result=this;
		else {
			Logger parentLogger=this;
			String parent="",child=name;
			// Splits at the last dot, e.g. a.b.c into parent a.b and child c, and resolves the
			// parent path first with the same create flag.
			int lastDot=name.lastIndexOf('.');
			if(lastDot>=0) {
				parent=name.substring(0,lastDot);
				child=name.substring(lastDot+1);
				parentLogger=this.getSubLogger(parent,create);
			}
			if(parentLogger==null)
				return result;
			List<Logger> children=parentLogger.getChildren();
			Iterator iter=children.iterator();
			while(iter.hasNext()) {
				Logger childLogger=(Logger)iter.next();
				// The loop does not stop at a match, so with duplicate names the last matching
				// child wins.
				if(childLogger.getName().equals(child)) {
					result=childLogger;
				}
			}
			if(result==null) {
				iter=children.iterator();
				while(iter.hasNext()) {
					Logger childLogger=(Logger)iter.next();
					// If no direct child matches, each child tries to resolve the whole name
					// relative to itself without creating, and the first child that finds it wins.
					Logger l=childLogger.getSubLogger(name,false);
					if(result==null && l!=null) {
						result=l; 	// found result in sub-child
						break;
					}
				}
			}
			if(result==null && create==true) {	// still not found
				// A newly created logger gets level INHERIT and notify-parent true.
				Logger l=new Logger(parentLogger,child,LogLevel.INHERIT,true);
				parentLogger.addChild(l);
				result=l;
			}
		}
		return result;
	}


}
