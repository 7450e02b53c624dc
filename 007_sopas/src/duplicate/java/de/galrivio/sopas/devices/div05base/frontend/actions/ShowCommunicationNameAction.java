/*
 * Builds a read-only HTML summary of the parameters offered by the clicked context and shows it in
 * a modal dialog at the mouse pointer. actionPerformed fetches the active device and its CID XML
 * document. For each parameter it then asks the helper methods for a CoLa write command, a
 * communication name, a type and an index, each found by an XPath lookup of the parameter's
 * Variable element in the CID. The device and CID are kept in fields so the helpers can reach
 * them, and getType leaves m_IsBasicType set for the caller to read straight after.
 */
package de.galrivio.sopas.devices.div05base.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.devices.div05base.frontend.tools.HTMLTable;
import de.galrivio.sopas.devices.extender.IDADeviceExtender;
import de.galrivio.sopas.devices.extender.IXmlExtender;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.CoreVariableWrapper;
import de.galrivio.sopas.framework.core.paramhelper.IParameterInfo;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.IParameterInfoProvider;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;

import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShowCommunicationNameAction extends AbstractAction {
	private static final long			serialVersionUID	= 1L;
	/**
	 * Prefix of every write command; the trailing space separates it from the communication name
	 * that follows.
	 */
	private static final String		COLA_SWN						= "sWN ";
	/**
	 * Attribute names read from a matching CID Variable element: the name used on the wire and the
	 * index shown in the table.
	 */
	private static final String		COMM_NAME_ID				= "CommunicationName";
	private static final String		COMM_INDEX_ID				= "SVIdx";
	// current CID
	private Document							m_CID								= null;
	/**
	 * Set by getType for the parameter it last looked at and read by actionPerformed right after
	 * that call, so it carries state only between those two steps.
	 */
	private boolean								m_IsBasicType				= false;
	// current device
	private IDeviceObject					m_device						= null;

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Cleared before the loop, where getType sets it again for each parameter.
		m_IsBasicType = false;
		// The event source must be an IContextProvider; any other source makes this cast throw.
		IContextProvider context = (IContextProvider) e.getSource();
		if (context != null) {
			Object contextObject = context.getContext();
			if (contextObject instanceof IParameterInfoProvider) {
				HTMLTable table = new HTMLTable();
				
				//get current device
				m_device = ((ViewControllerHost) AppContext.getBean("ViewControllerHost", ViewControllerHost.class))
						.getViewController().getActiveDevice();
				// get cid
				m_CID = ((IXmlExtender)m_device.getExtender("XMLProvider")).getXML(null);
				IParameterInfo[] infos = ((IParameterInfoProvider) contextObject)
						.getParameterInfo();
				
				table.addHeader(Resources.getText(m_device, "TX_COMMUNICATION_INFO"));
				// Five parallel arrays with one slot per parameter, so column i of every table row
				// describes the same parameter.
				String[] sWriteCommands = new String[infos.length];
				String[] sCommNames = new String[infos.length];
				String[] sTypes = new String[infos.length];
				String[] sValues = new String[infos.length];
				String[] sCommIndexes = new String[infos.length];
				for (int i = 0; i < infos.length; i++) {
					sWriteCommands[i] = getWriteCommand(infos[i]);
					sCommNames[i] = getCommunicationName(infos[i]);
					// getType must run before the m_IsBasicType check below because it sets that
					// flag; a value is read only for basic types, so arrays and structs get an
					// empty cell.
					sTypes[i] = getType(infos[i]);
					sCommIndexes[i] = getCommunicationIndex(infos[i]);
					if (m_IsBasicType) {
						try {
							sValues[i] = infos[i].getParameter().getValue().toString();
						} catch (TypeCheckException e1) {
							// A value that fails its type check becomes an empty cell instead of
							// stopping the whole table.
							sValues[i] = "";
						}
					}
					else 
						sValues[i] = ""; 
				}
				
				
				table.addLabelledRow(Resources.getText(m_device, "TX_WRITE_COMMAND"), sWriteCommands);
				table.addLabelledRow(Resources.getText(m_device, "TX_COMMUNICATION_NAME"), sCommNames);
				table.addLabelledRow(Resources.getText(m_device, "TX_TYPE"), sTypes);
				table.addLabelledRow(Resources.getText(m_device, "TX_COMMUNICATION_INDEX"), sCommIndexes);
				// The first parameter alone decides whether the value row appears: if it is not a
				// basic type, the row is left out even when later parameters have values.
				if((sValues[0] != "")) {
				table.addLabelledRow(Resources.getText(m_device, "TX_VALUE"), sValues);
				}
				
				 ViewController vwCtrl = ((ViewControllerHost) AppContext.getBean("ViewControllerHost",
				          ViewControllerHost.class)).getViewController();
				Container parentCont = vwCtrl.getParentWindow();
				
				String tableText = table.toString();
				
				JPanel panel = new JPanel();
				
				final JTextPane textPane = new JTextPane();
				textPane.setEditable(false);
				textPane.setDropTarget(null);
				textPane.setContentType("text/html");
				textPane.setText(tableText);
				panel.add(textPane);
				
				// Climbs the component tree from the view's parent window to the enclosing JFrame,
				// which then owns the dialog.
				while (! (parentCont instanceof JFrame))
					parentCont = parentCont.getParent();
				JDialog dia = new JDialog((JFrame) parentCont);
				dia.setLocation(MouseInfo.getPointerInfo().getLocation());
				dia.add(panel);
				dia.pack();
				// Modal, so setVisible blocks here until the user closes the dialog.
				dia.setModal(true);
				dia.setVisible(true);
			}
		}
	}

	/**
	 * Returns the name of the first element under the Variable's BasicType and sets m_IsBasicType,
	 * so a BasicType holding an Int element yields "Int". Failing that, the first element under
	 * Array/BasicType gives "Array of Int", and otherwise the Array/Struct query decides on
	 * "Struct". An XPath error is printed and null is returned.
	 */
	private String getType(IParameterInfo info) {
		XPath l_xpath = XPathFactory.newInstance().newXPath();
		
		String sParaName 		= info.getParameter().getName();
		// Matches a Variable by its Name attribute in any Group under any CID child; the parameter
		// name is placed between the quotes of the predicate.
		String l_strXPath 	= "Device/IFD/CID/*/Group/Variable[@Name=\"";
		
		l_strXPath += sParaName;
		String l_strFullXPath = l_strXPath + "\"]/BasicType/*";
		
		try
		{
			NodeList l_result =
					(NodeList) l_xpath.evaluate(l_strFullXPath, m_CID, XPathConstants.NODESET);
			
			if (l_result != null && l_result.item(0) != null) {
				m_IsBasicType = true;
				return l_result.item(0).getNodeName();
			}
			else
				m_IsBasicType = false;

			
			// get Array
			l_strFullXPath = l_strXPath + "\"]/Array/BasicType/*";
			l_result =
					(NodeList) l_xpath.evaluate(l_strFullXPath, m_CID, XPathConstants.NODESET);
			
			if (l_result != null && l_result.item(0) != null) {
				return ("Array of " + l_result.item(0).getNodeName());
			}

			//get struct
			l_strFullXPath = l_strXPath + "\"]/Array/Struct/*";
			l_result =
					(NodeList) l_xpath.evaluate(l_strFullXPath, m_CID, XPathConstants.NODESET);
			
			if (l_result != null) {
				return ("Struct");
			}

		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the first matching Variable: it returns the CommunicationName attribute, or the
	 * parameter name when that attribute is absent, and null when no Variable matches or the XPath
	 * fails.
	 */
	private String getCommunicationName(IParameterInfo info) {
		XPath l_xpath = XPathFactory.newInstance().newXPath();
		
		String sParaName 		= info.getParameter().getName();
		String l_strXPath 	= "Device/IFD/CID/*/Group/Variable[@Name=\"";
		
		l_strXPath += sParaName;
		l_strXPath += "\"]";
		
		try
		{
			NodeList l_result =
					(NodeList) l_xpath.evaluate(l_strXPath, m_CID, XPathConstants.NODESET);
			
			if (l_result != null && l_result.item(0) != null) {
				Node commName = l_result.item(0).getAttributes().getNamedItem(COMM_NAME_ID);
				if (commName == null){
					// no communication name: fall back to the parameter name
					return sParaName;
				}
				String sRet = l_result.item(0).getAttributes().getNamedItem(COMM_NAME_ID).getNodeValue();
				return sRet;
			}
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Joins "sWN ", the communication name and the bytes from serializeData; when serialization
	 * returns null, the command ends after the name.
	 */
	public String getWriteCommand(IParameterInfo parameterInfo) {
		IDeviceParameter l_parameter = parameterInfo.getParameter();
		
		StringBuffer l_ret = new StringBuffer();
		
		l_ret.append(COLA_SWN);
		l_ret.append(getCommunicationName(parameterInfo));
		String l_data = serializeData(l_parameter);
		if (l_data != null) {
			l_ret.append(l_data);
		}
		
		return l_ret.toString();
	}

	/**
	 * Reads the current value from the device through its DA variable and serializes it with a
	 * CoLa A transformer, using the type held by the parameter's delegate, so the parameter must
	 * be a CoreVariableWrapper. Serialization runs only when the CID holds a matching Variable;
	 * the lookup result is not used beyond that check.
	 */
	private String serializeData(IDeviceParameter parameter) {
		ByteBuffer l_buf = new ByteBuffer();
		
		// get the device variable
		IDADevice l_device = ((IDADeviceExtender)m_device.getExtender("DADeviceExtender")).getIDADevice();
		IDAVariable l_var = l_device.getVariable(parameter.getName());
		
		ISerializer l_serializer = new Serializer( new TransformerFactory().createColaATransformer() );
		
		XPath l_xpath = XPathFactory.newInstance().newXPath();
		String l_strXPath 	= "Device/IFD/CID/*/Group/Variable[@Name=\"";
		
		l_strXPath += parameter.getName();
		l_strXPath += "\"]";
		
		try
		{
			NodeList l_result =
					(NodeList) l_xpath.evaluate(l_strXPath, m_CID, XPathConstants.NODESET);
			
			if (l_result != null && l_result.item(0) != null) {
				l_serializer.serialize(l_var.read(), l_buf, ((CoreVariableWrapper)parameter).getDelegate().getType());
				// Copies the filled part of the buffer out; new String then decodes those bytes
				// with the platform default charset.
				byte[] l_ret = new byte[l_buf.getSize()];
				
				l_buf.copyInto(l_ret, 0, 0, l_ret.length );
				return new String (l_ret);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the SVIdx attribute of the first matching Variable, or null when the Variable or
	 * attribute is missing or the XPath fails.
	 */
	private String getCommunicationIndex(IParameterInfo info) {
		XPath l_xpath = XPathFactory.newInstance().newXPath();
		
		String sParaName 		= info.getParameter().getName();
		String l_strXPath 	= "Device/IFD/CID/*/Group/Variable[@Name=\"";
		
		l_strXPath += sParaName;
		l_strXPath += "\"]";
		
		try
		{
			NodeList l_result =
					(NodeList) l_xpath.evaluate(l_strXPath, m_CID, XPathConstants.NODESET);
			
			if (l_result != null && l_result.item(0) != null) {
				Node commIndex = l_result.item(0).getAttributes().getNamedItem(COMM_INDEX_ID);
				if (commIndex != null) {
					return commIndex.getNodeValue();
				}
			}
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
