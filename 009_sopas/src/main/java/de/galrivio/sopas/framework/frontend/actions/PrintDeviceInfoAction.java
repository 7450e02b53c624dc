package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.treeview.visitor.GetPrintXMLVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A action that prints all browseable tree node of a device device in an given project.
 *
 */
public class PrintDeviceInfoAction {

	/** Static logger instance */
	private static final Logger LOG = Logger.getLogger(PrintDeviceInfoAction.class.getName());

	/**
	 * Element to be used in xml to refer to a device document.
	 */
	private static final String DEVICE_OPEN_TAG = "<Device>";
	
	private static final String DEVICE_CLOSE_TAG = "</Device>";

	private static final String HEADER_OPEN_TAG = "<Header>";
	
	private static final String HEADER_CLOSE_TAG = "</Header>";
	
	/**
	 * Element to be used in xml for the caption.
	 */
	private static final String CAPTION_OPEN_TAG = "<Caption>";
	

	/**
	 * Matching close to {@link #CAPTION_OPEN_TAG}
	 */
	private static final String CAPTION_CLOSE_TAG = "</Caption>";

	/**
	 * The device for this action.
	 */
	private IDeviceObject m_device;

	/** Define action to print all browseable tree nodes of given {@code device}.
	 * 
	 * @param device used to reference context information.
	 */
	public PrintDeviceInfoAction(IDeviceObject device) {
		m_device = device;
	}

	/**
	 * Creates a {@link DevicePrintable} instance.
	 * 
	 * 
	 * @return for given device the device printable suitable for project printing.
	 */
	public DevicePrintable getDevicePrintable () {
		// The header is <Device><Header><Caption>instance name</Caption></Header>, and the footer
		// ends with </Device>. The tree printables are placed between the two.
		StringBuffer l_xmlHeader = new StringBuffer();
		StringBuffer l_xmlFooter = new StringBuffer();
		l_xmlHeader.append(DEVICE_OPEN_TAG);

		l_xmlHeader.append(HEADER_OPEN_TAG);
		l_xmlHeader.append(CAPTION_OPEN_TAG);
		// The caption uses the escaped instance name; the log message below uses getName.
		l_xmlHeader.append(StringHelper.escapeXML(m_device.getInstanceName()));
		l_xmlHeader.append(CAPTION_CLOSE_TAG);
		l_xmlHeader.append(HEADER_CLOSE_TAG);
		
		ITreeController l_tree = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getLayout().getTreeController();
		List<GetPrintXMLVisitor.Printable> l_printables = new ArrayList<GetPrintXMLVisitor.Printable>();

		// Any Throwable is caught, so one device that fails does not abort the whole print. The
		// printables list stays empty, and the footer gets a placeholder page so the Device
		// element still has content.
		try {
			l_printables.addAll(l_tree.getPrintables(m_device, false));
		} catch (Throwable t) {
			LOG.log(Level.SEVERE,
					"Can't create print output for device "
							+ m_device.getName() + " because of:\n" + t);
			l_xmlFooter.append("<Page><Group><EditElement><EditElementContrib><PrintCell>" +
					"<PlainText>No print output for this device.</PlainText></PrintCell>" +
					"</EditElementContrib></EditElement></Group></Page>");
		}
		
		
		l_xmlFooter.append(DEVICE_CLOSE_TAG);
		
		// The list is handed over without a copy.
		return new DevicePrintable(l_xmlHeader.toString(), l_xmlFooter.toString(), l_printables);
	}

	/**
	 * Contains printable from one device.
	 *
	 */
	public static class DevicePrintable {
		/**
		 * The header for the device in xml document.
		 */
		private final String m_header;

		/**
		 * The footer for the device in xml document.
		 */
		private final String m_footer;

		/**
		 * The printables from the TreeControllers print utility.
		 */
		private final List<GetPrintXMLVisitor.Printable> m_printables;
		
		/** create a more or less immutable instance. 
		 * 
		 * @param header contains the xml snippet for the device header
		 * @param footer contains the xml snippet for the device footer
		 * @param printables retrived by the devices {@link ITreeController}
		 */
		DevicePrintable (String header, String footer, List<GetPrintXMLVisitor.Printable> printables) {
			m_header = header;
			m_footer = footer;
			// The list reference is stored as given, so later changes to it show up in getXML.
			m_printables = printables;
		}
		
		/** Returns the xml snippet for this devices printable. */
		public String getXML () {
			// Output order is header, each printable's XML in list order, then footer.
			StringBuffer l_buf = new StringBuffer();

			l_buf.append(m_header);

			for (GetPrintXMLVisitor.Printable p : m_printables) {
				l_buf.append(p.getXML());
			}
			
			l_buf.append(m_footer);

			return l_buf.toString();
		}
		
	}
}
