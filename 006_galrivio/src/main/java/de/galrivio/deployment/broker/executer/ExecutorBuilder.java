/*
 * Turns a locator into an Executor. An existing file path is read as an XML broker model, a
 * built-in type name selects a hardcoded legacy sequence, and streams go straight to the XML
 * route. buildModel dispatches the model's top-level elements by tag to the build methods, which
 * recurse through body, if, loop and exception elements and return ExecutionNodes added in
 * document order. State elements are instantiated by reflection from a simple or qualified class
 * name, falling back to NopNode. handleAnnotation then attaches message, error text, parameter and
 * node-local exception handlers.
 */
package de.galrivio.deployment.broker.executer;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.executer.nodes.ClusterNode;
import de.galrivio.deployment.broker.executer.nodes.CommandNode;
import de.galrivio.deployment.broker.executer.nodes.ConditionalNode;
import de.galrivio.deployment.broker.executer.nodes.ExceptionNode;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;
import de.galrivio.deployment.broker.executer.nodes.LoopNode;
import de.galrivio.deployment.broker.executer.nodes.fwupdate06.ValidateNode;
import de.galrivio.deployment.broker.executer.nodes.general.ConnectNode;
import de.galrivio.deployment.broker.executer.nodes.general.NopNode;
import de.galrivio.deployment.broker.executer.nodes.general.StartLoaderNode;
import de.galrivio.deployment.broker.executer.nodes.pl05.ApprovalNode;
import de.galrivio.deployment.broker.executer.nodes.pl05.FinishNode;
import de.galrivio.deployment.broker.executer.nodes.pl05.RebootNode;
import de.galrivio.deployment.broker.executer.nodes.pl05.TransferNode;
import de.galrivio.deployment.broker.executer.nodes.pl05.UnitConfigNode;
import de.galrivio.deployment.broker.tools.Gen;
import de.galrivio.deployment.packformat.tools.XMLFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExecutorBuilder
	{
	/**
	 * Element and attribute names of the model XML. They are compared exactly with getNodeName and
	 * getAttribute, so case and any namespace prefix must match.
	 */
	private static final String	COMMAND_ATTR	= "command";
	private static final String	CONDITION_ATTR	= "condition";
	private static final String	TYPE_ATTR	= "type";
	private static final String	NAME_ATTR	= "name";
	private static final String	BODY_TAG	= "body";
	private static final String	EXCEPTION_TAG	= "exception";
	private static final String	PARAMETER_TAG	= "parameter";
	private static final String	ERRORTEXT_TAG	= "errortext";
	private static final String	MESSAGE_TAG	= "message";
	private static final String	DO_TAG		= "do";
	private static final String	STATE_TAG	= "state";
	private static final String	LOOP_TAG	= "loop";
	private static final String	IF_TAG		= "if";
	
	/**
	 * Names of the built-in sequences. build(String, URL[]) looks them up with valueOf, so a
	 * locator must spell one exactly, case included.
	 */
	public enum ExecutorType
		{
		LegacyDiv05,
		LegacyDiv06
		}

	/**
	 * Tries the locator first as a file path, then as an ExecutorType name. For example,
	 * "LegacyDiv06" with no such file selects buildLegacy06, while any unknown name falls back to
	 * the LegacyDiv05 sequence.
	 */
	public static Executor build(String anyLocator, URL[] plugins)
		{
		File inFile = new File(anyLocator);
		if(inFile.exists())
			{
			try
				{
				FileInputStream inStream = new FileInputStream(inFile);
				return build(inStream, plugins);
				}
			catch(FileNotFoundException e)
				{
				// A file that existed but could not be opened is not fatal: control falls through
				// and the locator is retried as a type name.
				e.printStackTrace();
				}
			}
		ExecutorType type = ExecutorType.LegacyDiv05;
		try
			{
			type = ExecutorType.valueOf(anyLocator);
			}
		catch(IllegalArgumentException|NullPointerException e)
			{
			type = ExecutorType.LegacyDiv05;
			}
		return build(type);
		}

	/**
	 * LegacyDiv05 and any other value take the default branch to buildLegacy05.
	 */
	public static Executor build(ExecutorType type)
		{
		switch(type)
			{
			case LegacyDiv06:
				return buildLegacy06();
			case LegacyDiv05:
			default:
				return buildLegacy05();
			}
		}
	
	/**
	 * Parses the whole stream as XML and builds the executor from it, passing plugins on to state
	 * node creation.
	 */
	public static Executor build(InputStream inStream, URL[] plugins)
		{
		XMLFile xfile = new XMLFile();
		xfile.loadDocumentFromStream(inStream);
		return buildModel(xfile, plugins);
		}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// GENERATE LEGACY SEQUENCES
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	private static Executor buildLegacy06()
		{
		return null;
		}
	
	/**
	 * Hardcoded LegacyDiv05 sequence. The reboot inside the loop is followed by a second
	 * StartLoaderNode within reconnectBody, while the reboot after finish is guarded by the
	 * not-appspace condition.
	 */
	private static Executor buildLegacy05()
		{
		// connection
		// appspeaceCondition
		// loop
		//		loopbody
		//		rebootconditon
		//		reboot command
		ClusterNode loopBody = new ClusterNode("download");
		ClusterNode reconnectBody = new ClusterNode("reconnect");
		UnitConfigNode unitConfigNode = new UnitConfigNode("config");
		TransferNode transferNode = new TransferNode("transfer");
		ConnectNode connectNode = new ConnectNode("connect");
		ApprovalNode approvalNode = new ApprovalNode();
		StartLoaderNode startNode = new StartLoaderNode("startLoader");
		StartLoaderNode startNode2 = new StartLoaderNode("startLoader2");
		FinishNode finish = new FinishNode("finish");
		RebootNode reboot1 = new RebootNode("reboot");
		RebootNode reboot2 = new RebootNode("reboot2");
		// Condition strings in the constraint language, handed to ConditionalNode. They compare
		// the global appspace config value with 'true'.
		String isAppSpaceCondition = "config(global:'appspace')=='true'";
		String isNotAppSpaceCondition = "config(global:'appspace')!='true'";
		// & joins two comparisons, so the in-loop reboot condition needs global
		// rebootafterapplication equal to 'true' and local DEVICE_TYPE equal to 'APP'.
		String isRebootCondition = "config(global:'rebootafterapplication')=='true'&config(local:'DEVICE_TYPE')=='APP'";
		
		// Both commands are the same sopas ScriptCommand method and differ only in the SLCmd
		// argument, psync versus sync.
		ExecutionNode psyncNode = new CommandNode("psync", Command.BuildMethode("sopas", "ScriptCommand", Gen.args("SLCmd", "psync").get()));
		ExecutionNode syncNode = new CommandNode("sync", Command.BuildMethode("sopas", "ScriptCommand", Gen.args("SLCmd", "sync").get()));
		
		ConditionalNode pSyncNodeCond = new ConditionalNode("psyncCond", psyncNode, isAppSpaceCondition);
		ConditionalNode syncNodeCond = new ConditionalNode("syncCond", syncNode, isAppSpaceCondition);
		ConditionalNode conditionalReboot1 = new ConditionalNode("condReboot", reconnectBody, isRebootCondition);

		ConditionalNode conditionalReboot2 = new ConditionalNode("condReboot2", reboot2, isNotAppSpaceCondition);
		Executor executor = new Executor();
		executor.setName("div05legacy");
		reconnectBody.addNode(reboot1);
		reconnectBody.addNode(startNode2);
		
		loopBody.addNode(unitConfigNode);
		loopBody.addNode(transferNode);
		loopBody.addNode(conditionalReboot1);
		LoopNode downloadLoop = new LoopNode("loopnode", loopBody);
		// The order of these calls is the sequence order, since each added node is linked to the
		// one added just before it.
		executor.addExecutionNode(connectNode);
		executor.addExecutionNode(approvalNode);
		executor.addExecutionNode(startNode);
		executor.addExecutionNode(pSyncNodeCond);
		executor.addExecutionNode(downloadLoop);
		executor.addExecutionNode(syncNodeCond);
		executor.addExecutionNode(finish);
		executor.addExecutionNode(conditionalReboot2);
		return executor;
		}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// GENERATE SEQUENCES FROM MODELFILE
	//////////////////////////////////////////////////////////////////////////////////////////////

	private static Executor buildModel(XMLFile xfile, URL[] plugins)
		{
		Executor executor = new Executor();
		// Model name and connection type come from XPath lookups under brokerdescription. The
		// connection type is what getConnectionType later reports.
		executor.setName(xfile.readSingleValue("brokerdescription/model/@name"));
		
		
		String connection = xfile.readSingleValue("brokerdescription/connection/@type");
		executor.setConnectionType(connection);
		
		// get parent nodes and go through
	
		NodeList nlist = xfile.getNodeList("brokerdescription/model/*");
		// Visits the model's child elements in document order. The instanceof check skips any
		// non-element node.
		for (Node node : XMLFile.toIterable(nlist))
			{
			if(node instanceof Element)
				{
				Element elem = (Element)node;
				String name = elem.getNodeName();
				
				// Unrecognised tags are ignored. Exception elements extend the executor's shared
				// exception node instead of joining the sequence.
				if(name.equals(IF_TAG))
					executor.addExecutionNode(buildIf(elem, plugins));
				else
				if(name.equals(LOOP_TAG))
					executor.addExecutionNode(buildLoop(elem, plugins));
				else
				if(name.equals(STATE_TAG))
					executor.addExecutionNode(buildState(elem, plugins));
				else
				if(name.equals(DO_TAG))
					executor.addExecutionNode(buildDo(elem, plugins));
				else
				if(name.equals(EXCEPTION_TAG))
					buildGlobalException(elem, executor, plugins);
				}
			}
		
		return executor;
		}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// HANDLE DIFFERENT ELEMENTS
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	private static ExecutionNode buildDo(Element elem, URL[] plugins)
		{
		String name = elem.getAttribute(NAME_ATTR);
		String command = elem.getAttribute(COMMAND_ATTR);
		// The command attribute text is parsed into a Command, and the name attribute becomes the
		// node's name.
		CommandNode node = new CommandNode(name, Command.parse(command));
		handleAnnotation(elem, node, plugins);
		return node;
		}

	private static ExecutionNode buildState(Element elem, URL[] plugins)
		{
		String name = elem.getAttribute(NAME_ATTR);
		String type = elem.getAttribute(TYPE_ATTR);
		// The type attribute names the ExecutionNode class. If instantiation fails the result is
		// null, and handleAnnotation then skips it.
		ExecutionNode node = createExecutionNode(name, type, plugins);
		handleAnnotation(elem, node, plugins);
		return node;
		}

	private static ExecutionNode createExecutionNode(String name, String type, URL[] plugins)
		{
		System.out.println("NodeName:" + name);
		System.out.println("Nodetype:" + type);
		System.out.println("Plugins:");
		if(plugins!=null)
			for(URL url:plugins)
				System.out.println(url.getFile());
		
		// look for the class name in the known node packages,
		// let match the first,
		// if not found take Nop

		ExecutionNode node = null;
	
		// The simple or qualified type name is replaced by the fully qualified name of the first
		// class found, or by NopNode's name.
		type = resolveClass(type, (ClassLoader)null);
		System.out.println("Found : " + type + " for " + name);
		try
			{
			// The resolved class needs a public constructor taking a single String, which receives
			// the node name.
			Constructor<?> constructor = Class.forName(type).getConstructor(String.class);
			node = (ExecutionNode)constructor.newInstance(name);
			}
		catch(ClassNotFoundException | InstantiationException 
				| IllegalAccessException | IllegalArgumentException 
				| InvocationTargetException | NoSuchMethodException
				| SecurityException e)
			{
			// Any of the listed reflection failures is printed and leaves node null.
			e.printStackTrace();
			}
		return node;
		}

	private static String resolveClass(String type, ClassLoader classLoader)
		{
		// Default when no package yields a class, so an unknown type still produces a NopNode
		// instance.
		String res = NopNode.class.getName();
		// Search order is the type as given, which allows a fully qualified name, then the
		// packages of ClusterNode, StartLoaderNode, ApprovalNode and ValidateNode. For example
		// RebootNode resolves to ApprovalNode's package unless an earlier package also defines it.
		String[] packages = new String[]
				{
				"",
				ClusterNode.class.getPackage().getName()+".",
				StartLoaderNode.class.getPackage().getName()+".",
				ApprovalNode.class.getPackage().getName()+".",
				ValidateNode.class.getPackage().getName()+"."
				};
		for(String packageName:packages)
			{
			try
				{
				// The first package that loads wins. getName gives the fully qualified name that
				// createExecutionNode loads again.
				String found = Class.forName(packageName+type).getName();
				res = found;
				break;
				}
			catch(ClassNotFoundException e)
				{
				// not in this package, try the next one
				}
			}
		
		return res;
		}

	private static void handleAnnotation(Element elem, ExecutionNode node, URL[] plugins)
		{
		if(node!=null)
			{
			// Each annotation is optional and is applied only when its sub-element exists.
			// testString rejects only null, so a present but empty element is applied too.
			String report = getTextInSubElement(elem, MESSAGE_TAG);
			if(testString(report))
				node.setReportMessage(report);
			String error = getTextInSubElement(elem, ERRORTEXT_TAG);
			if(testString(error))
				node.setFailureMessage(error);
			String param = getTextInSubElement(elem, PARAMETER_TAG);
			if(testString(param))
				node.setParameter(param);
			// The local exception node is attached here, before the caller hands the node to
			// Executor.addExecutionNode, so that method's hasExceptionNode check already sees it.
			insertException(node,elem, plugins);
			}
		}

	private static void insertException(ExecutionNode node, Element elemIn, URL[] plugins)
		{
		// Only the first exception element found is used, and it is set as the node's exception
		// node.
		Element elem = getSubElement(elemIn, EXCEPTION_TAG);
		if(elem!=null)
			{
			// subnodes
			ExceptionNode clusternode = new ExceptionNode("exceptionNodeOf"+node.getMarkName());
			node.setExceptionNode(clusternode);
			NodeList childs = elem.getChildNodes();
			for(Node child:XMLFile.toIterable(childs))
				{
				if(child instanceof Element)
					{
					Element elemChild = (Element)child;
					String nameChild = elemChild.getNodeName();
					// Only state and do children become handlers, added in document order. Other
					// tags are skipped.
					if(nameChild.equals(STATE_TAG))
						clusternode.addNode(buildState(elemChild, plugins));
					else
					if(nameChild.equals(DO_TAG))
						clusternode.addNode(buildDo(elemChild, plugins));
					}
				}
			}
		}

	private static boolean testString(String string)
		{
		return string!=null;
		}

	private static String getTextInSubElement(Element elem, String name)
		{
		Element e = getSubElement(elem,name);
		// Returns the full text content of the first matching element, including the text of its
		// descendants, or null when there is none.
		return e==null?null:e.getTextContent();
		}

	private static Element getSubElement(Element elem, String name)
		{
		Element res = null;
		// getElementsByTagName searches all descendants in document order, not only direct
		// children. A tag inside a nested child element is therefore picked up when it comes
		// first.
		NodeList elems = elem.getElementsByTagName(name);
		if(elems.getLength()>0)
			res = (Element)elems.item(0);
		return res;
		}

	private static ExecutionNode buildLoop(Element elem, URL[] plugins)
		{
		String name = elem.getAttribute(NAME_ATTR);
		// The loop's content is its first element child, and later elements are not read.
		Element child = getFirstElement(elem);
		String childName = child.getNodeName();
		
		
		ExecutionNode node = null;
		// body gives a ClusterNode of several steps and state gives a single node. Any other first
		// element, such as do, leaves the result null.
		if(childName.equals(BODY_TAG))
			node = new LoopNode(name, buildBody(child, plugins));
		else
		if(childName.equals(STATE_TAG))
			node = new LoopNode(name, buildState(child, plugins));
		
		return node;
		}

	private static Element getFirstElement(Element elem)
		{
		// Skips text and comment nodes such as indentation whitespace. With no element child, i
		// reaches the length and item returns null, which callers dereference, so loop and if
		// elements need an element child.
		NodeList list = elem.getChildNodes();
		int i=0;
		while(i<list.getLength())
			{
			if(list.item(i) instanceof Element)
				break;
			i++;
			}
		return (Element) list.item(i);
		}

	private static ExecutionNode buildBody(Element elem, URL[] plugins)
		{
		String name = elem.getAttribute(NAME_ATTR);
		NodeList childs = elem.getChildNodes();
		// The cluster is named by the body's name attribute. Children are added in document order,
		// and loop elements and unknown tags are skipped at this level.
		ClusterNode clusternode = new ClusterNode(name);
		for(Node node:XMLFile.toIterable(childs))
			{
			if(node instanceof Element)
				{
				Element elemChild = (Element)node;
				String nameChild = elemChild.getNodeName();
				if(nameChild.equals(IF_TAG))
					clusternode.addNode(buildIf(elemChild, plugins));
				else
				if(nameChild.equals(STATE_TAG))
					clusternode.addNode(buildState(elemChild, plugins));
				else
				if(nameChild.equals(DO_TAG))
					clusternode.addNode(buildDo(elemChild, plugins));
				}
			}
		return clusternode;
		}

	private static void buildGlobalException(Element elem, Executor executor, URL[] plugins)
		{
		// Every state or do child is appended to the executor's shared exception node. Several
		// exception elements accumulate into that same node.
		NodeList childs = elem.getChildNodes();
		for(Node node:XMLFile.toIterable(childs))
			{
			if(node instanceof Element)
				{
				Element elemChild = (Element)node;
				String nameChild = elemChild.getNodeName();
				if(nameChild.equals(STATE_TAG))
					executor.addExceptionNode(buildState(elemChild, plugins));
				else
				if(nameChild.equals(DO_TAG))
					executor.addExceptionNode(buildDo(elemChild, plugins));
				}
			}
		}

	private static ExecutionNode buildIf(Element elem, URL[] plugins)
		{
		String name = elem.getAttribute(NAME_ATTR);
		// The condition text is handed to ConditionalNode unchanged, for example
		// config(global:'appspace')=='true'.
		String cond = elem.getAttribute(CONDITION_ATTR);
		Element child = getFirstElement(elem);
		String childName = child.getNodeName();
		ExecutionNode node = null;
		// The first element child is the guarded part: body, state, do or loop. Any other tag
		// leaves the result null.
		if(childName.equals(BODY_TAG))
			node = new ConditionalNode(name, buildBody(child, plugins), cond);
		else
		if(childName.equals(STATE_TAG))
			node = new ConditionalNode(name, buildState(child, plugins), cond);
		else
		if(childName.equals(DO_TAG))
			node = new ConditionalNode(name, buildDo(child, plugins), cond);
		else
		if(childName.equals(LOOP_TAG))
			node = new ConditionalNode(name, buildLoop(child, plugins), cond);
			
		return node;
		}

	/**
	 * Manual check that builds from a fixed model path with no plugins and prints the regenerated
	 * XML. If that file is absent, the path string falls back to the LegacyDiv05 sequence.
	 */
	public static void main(String[] args)
		{
		// test execution builder
		Executor e = ExecutorBuilder.build("H:/PackageLoader/PackageStudio/fwu06model.xml", null);
		System.out.println(e.print());
		}


	}
