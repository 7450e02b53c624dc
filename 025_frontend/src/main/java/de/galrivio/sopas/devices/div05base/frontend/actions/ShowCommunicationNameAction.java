/*
 * Builds an HTML table of communication details for the parameters in the current UI context and
 * shows it in a modal dialog. When the action fires, it fetches the active device and its XML
 * definition. For each parameter it finds the matching Variable element in that XML to read a
 * communication name, a type and an index, and it serializes the live value into a write command.
 * The XML document, the device and the basic-type flag are held in fields that the helper methods
 * read, so the action must set them before any helper runs.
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
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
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

	private static final long serialVersionUID = 1L;
	/**
	 * Prefix of every generated write command; the trailing space separates it from the
	 * communication name that follows.
	 */
	private static final String COLA_SWN = "sWN ";
	private static final String COMM_NAME_ID = "CommunicationName";
	private static final String COMM_INDEX_ID = "SVIdx";
	/**
	 * XML device definition of the active device, replaced on each action and queried by every
	 * XPath helper.
	 */
	private Document m_CID = null;
	/**
	 * Set by getType and read right after it in the same loop pass, so getType must run before the
	 * value for that parameter is chosen.
	 */
	private boolean m_IsBasicType = false;
	private IDeviceObject m_device = null;


	@Override
	public void actionPerformed(ActionEvent e) {
		// Reset so a flag left over from the previous invocation cannot leak into the first
		// parameter.
		m_IsBasicType = false;
		// The event source is cast without a check, so this action only works with sources that
		// are context providers.
		IContextProvider context = (IContextProvider) e.getSource();
		if (context != null) {
			Object contextObject = context.getContext();

			if (contextObject instanceof IParameterInfoProvider) {

				HTMLTable table = new HTMLTable();

				m_device = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getActiveDevice();
				// Passing null asks the XML extender for the device's XML document, which all
				// later lookups search.
				m_CID = ((IXmlExtender) m_device.getExtender("XMLProvider")).getXML(null);

				IParameterInfo[] infos = ((IParameterInfoProvider) contextObject).getParameterInfo();
				table.addHeader(Resources.getText(m_device, "TX_COMMUNICATION_INFO"));
				// Parallel arrays indexed like infos, so column i of every row describes the same
				// parameter.
				String[] sWriteCommands = new String[infos.length];
				String[] sCommNames = new String[infos.length];
				String[] sTypes = new String[infos.length];
				String[] sValues = new String[infos.length];
				String[] sCommIndexes = new String[infos.length];
				for (int i = 0; i < infos.length; i++) {
					sWriteCommands[i] = getWriteCommand(infos[i]);
					sCommNames[i] = getCommunicationName(infos[i]);
					sTypes[i] = getType(infos[i]);
					sCommIndexes[i] = getCommunicationIndex(infos[i]);
					if(m_IsBasicType) {
						try {
							// Only basic-typed parameters show a value; arrays and structs get an
							// empty cell, as does a basic type whose value fails the type check.
							sValues[i] = infos[i].getParameter().getValue().toString();
						} catch (TypeCheckException e1) {
							sValues[i] = "";
						}
					}
					else {
						sValues[i] = "";
					}
				}

				table.addLabelledRow(Resources.getText(m_device, "TX_WRITE_COMMAND"), sWriteCommands);
				table.addLabelledRow(Resources.getText(m_device, "TX_COMMUNICATION_NAME"), sCommNames);
				table.addLabelledRow(Resources.getText(m_device, "TX_TYPE"), sTypes);
				table.addLabelledRow(Resources.getText(m_device, "TX_COMMUNICATION_INDEX"), sCommIndexes);

				// The value row appears only when the first parameter produced a non-empty value,
				// so that parameter decides for the whole table.
				if(!"".equals(sValues[0])) {
			 		table.addLabelledRow(Resources.getText(m_device, "TX_VALUE"), sValues);
				}

			    ViewController vwCtrl = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();

				Container parentCont =  vwCtrl.getParentWindow();

				String tableText = table.toString();
				final JPanel panel = new JPanel();
				final JTextPane textPane = new JTextPane();

				textPane.setEditable(false);
				textPane.setDropTarget(null);
				textPane.setContentType("text/html");
				textPane.setText(tableText);

				panel.add(textPane);

				// Walks up the container chain until it finds the enclosing frame, which becomes
				// the dialog owner.
				while (!(parentCont instanceof JFrame))
					parentCont = parentCont.getParent();

				JDialog dia = new JDialog((JFrame) parentCont);
				// Opens the dialog at the current mouse pointer position.
				dia.setLocation(MouseInfo.getPointerInfo().getLocation());
				dia.add(panel);
				dia.pack();
				dia.setModal(true);
				// Because the dialog is modal, this call blocks until the user closes it.
				dia.setVisible(true);
			}
		}
	}

	/**
	 *	Gets the type for a given parameter
	 */
	private String getType(IParameterInfo info)
	{
		XPath 	l_xpath 			= XPathFactory.newInstance().newXPath();
		String 	sParaName		= info.getParameter().getName();
		// Selects the Variable whose Name attribute equals the parameter name in any Group under
		// Device/IFD/CID; the name is inserted between double quotes.
		String 	l_strXPath			= "Device/IFD/CID/*/Group/Variable[@Name=\"";
				l_strXPath 			= l_strXPath + sParaName;
		String 	l_strFullXPath		= l_strXPath + "\"]/BasicType/*";
		try
		{	//test if Type is a basic type
			NodeList l_result = (NodeList) l_xpath.evaluate(l_strFullXPath, m_CID, XPathConstants.NODESET);
			if (l_result != null && l_result.item(0) != null)
			{
				m_IsBasicType = true;
				// Returns the element name of the first child of BasicType, for example "UInt" for
				// a BasicType holding a UInt element.
				return l_result.item(0).getNodeName();
			}
			m_IsBasicType = false;
		//	test if Type is an Array
			l_strFullXPath = l_strXPath + "\"]/Array/BasicType/*";
			l_result = (NodeList) l_xpath.evaluate(l_strFullXPath, m_CID, XPathConstants.NODESET);
			if (l_result != null && l_result.item(0) != null)
			{
				return "Array of " + l_result.item(0).getNodeName();
			}
		//	test if the type is a strukt
			l_strFullXPath = l_strXPath + "\"]/Array/Struct/*";
			l_result = (NodeList) l_xpath.evaluate(l_strFullXPath , m_CID, XPathConstants.NODESET);
			if (l_result != null)
			{
				return "Struct";
			}
		}catch(XPathExpressionException e)
		{
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 *	Gets the communicationname for a given parameter
	 */
	private String getCommunicationName(IParameterInfo info) {
		XPath 	l_xpath 	= XPathFactory.newInstance().newXPath();
		String 	sParaName	= info.getParameter().getName();
			String 	l_strXPath	= "Device/IFD/CID/*/Group/Variable[@Name=\"";
				 	l_strXPath 	= l_strXPath + sParaName;
				 	l_strXPath 	= l_strXPath + "\"]";
		try {
			NodeList l_result = (NodeList) l_xpath.evaluate(l_strXPath, m_CID, XPathConstants.NODESET);
			if (l_result != null && l_result.item(0) != null)
			{
				// Reads the CommunicationName attribute from the first matching Variable element.
				Node commName = l_result.item(0).getAttributes().getNamedItem(COMM_NAME_ID);
				if(commName == null)
				{
					// If there is no CommunicationName attribute, the parameter name is used as
					// the communication name.
					return sParaName;
				}

				return commName.getNodeValue();
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		// Reached when no Variable element matches the parameter name.
		return null;
	}
	
	/**
	 *	Gets the writecommand for a given parameter
	 */
	public String getWriteCommand(IParameterInfo parameterInfo) {

		IDeviceParameter l_parameter = parameterInfo.getParameter();
		StringBuffer l_ret = new StringBuffer();
		// Builds "sWN " followed by the communication name and then the serialized value; when
		// serialization yields null, only the prefix and the name remain.
		l_ret.append(COLA_SWN);
		l_ret.append(getCommunicationName(parameterInfo));
		String l_data = serializeData(l_parameter);
		if (l_data != null) {
			l_ret.append(l_data);
		}
		return l_ret.toString();
	}

	/**
	 *	Gets the serialized data for a given parameter
	 */
	private String serializeData(IDeviceParameter parameter) {
		ByteBuffer l_buf = new ByteBuffer();
		// Looks up the device-access variable of the same name so its current value can be read
		// from the device.
		IDADeviceExtender tDevExtender = (IDADeviceExtender) m_device.getExtender("DADeviceExtender");
		IDADevice l_device = tDevExtender.getIDADevice();
		IDAVariable l_var = l_device.getVariable(parameter.getName());
		// The serializer uses a CoLa A transformer, so the value is encoded in that format.
		ISerializer l_serializer = new Serializer(new TransformerFactory().createColaATransformer());

		XPath 	l_xpath 	= XPathFactory.newInstance().newXPath();
			String 	l_strXPath	= "Device/IFD/CID/*/Group/Variable[@Name=\"";
					l_strXPath 	= l_strXPath + parameter.getName();
					l_strXPath 	= l_strXPath + "\"]";
		try {
			NodeList l_result = (NodeList) l_xpath.evaluate(l_strXPath, m_CID, XPathConstants.NODESET);
			if (l_result != null && l_result.item(0) != null) {
				// Reads the variable and serializes it according to the core variable type into
				// the buffer; the cast assumes the parameter also implements IParameter.
				l_serializer.serialize(l_var.read(), l_buf, ((IParameter) parameter).getCoreVariable().getType());
				byte[] l_ret = new byte[l_buf.getSize()];
				l_buf.copyInto(l_ret, 0, 0, l_ret.length);
				// The bytes are turned back into text with the platform default charset.
				return new String(l_ret);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 *	Gets the communicationindex for a given parameter
	 */
	private String getCommunicationIndex(IParameterInfo info) {
		XPath 	l_xpath 	= XPathFactory.newInstance().newXPath();
		String 	sParaName	= info.getParameter().getName();
			String 	l_strXPath	= "Device/IFD/CID/*/Group/Variable[@Name=\"";
					l_strXPath 	= l_strXPath + sParaName;
					l_strXPath 	= l_strXPath + "\"]";

		try {
			NodeList l_result = (NodeList) l_xpath.evaluate(l_strXPath, m_CID, XPathConstants.NODESET);
			if (l_result != null && l_result.item(0) != null) {
				// Returns the SVIdx attribute of the matching Variable element, or null when the
				// attribute or the element is absent.
				Node commIndex = l_result.item(0).getAttributes().getNamedItem(COMM_INDEX_ID);
				if (commIndex != null) {
					return commIndex.getNodeValue();
				}
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
}
