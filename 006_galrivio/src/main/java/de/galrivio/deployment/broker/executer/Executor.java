/*
 * Builds a sequence of execution nodes in which addExecutionNode links each new node to the one
 * added before it, plus one shared exception node for every node added without its own. execute
 * passes the session to the last added node's catchUp. print wraps the shared exception node's and
 * the last node's output in a brokerdescription/model XML envelope.
 */
package de.galrivio.deployment.broker.executer;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExceptionNode;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

import java.util.HashMap;

public class Executor
	{
	private String						_name = "NONAME";
	private String						_connection = "LegacyDiv05";
	private HashMap<String,ExecutionNode> _nodeMap = new HashMap<String, ExecutionNode>();
	private ExecutionNode				_lastNode = null;
	private ExceptionNode				_exceptionNode = new ExceptionNode(true,"globalExceptionNode");
	
	public Executor()
		{
		}
	
	public void setName(String name)
		{
		_name = name;
		}
	
	public void addExecutionNode(ExecutionNode node)
		{
		// A node that already carries an exception node, such as one built from a nested exception
		// element, keeps it.
		if(!node.hasExceptionNode())
			node.setExceptionNode(_exceptionNode);
		_nodeMap.put(node.getMarkName(), node);
		node.setPrep(_lastNode);
		_lastNode = node;
		}

	public void addExceptionNode(ExecutionNode node)
		{
		_exceptionNode.addNode(node);
		}

	public boolean execute(Session session)
		{
		// Returns false when no node was added.
		return _lastNode==null?false:_lastNode.catchUp(session);
		}
	
	public String print()
		{
		String res = "<brokerdescription xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"./brokerdesc.xsd\">\n";
		res+="<model name=\""+_name+"\">\n";
		if(_exceptionNode!=null)
			res+=_exceptionNode.print();
		if(_lastNode!=null)
			res+=_lastNode.print();
		res+="</model>\n</brokerdescription>";
		return res;
		}

	public String getConnectionType()
		{
		return _connection;
		}

	public void setConnectionType(String connection)
		{
		_connection = connection;
		}
	}
