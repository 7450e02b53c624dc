/*
 * Runs a wizard dialog that leads the user through device selection, PLC selection and loading a
 * configuration, followed by a name, save and finish page for one PLC tool. Every page shares one
 * DeviceObject, which collects the user's choices, and the first three also share one
 * PropertyHandler. A hierarchy listener on the load page replaces the pages after the active page
 * with the chain for the chosen tool. When Next is pressed on a save page, the matching generator
 * runs against the shared device before the wizard advances.
 */
package de.galrivio.vision.generator.wizard;

import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.vision.generator.plc.DeviceObject;
import de.galrivio.vision.generator.plc.GeneratorBase;
import de.galrivio.vision.generator.plc.GeneratorS7;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class WizardSheet extends DefaultPropertySheet {

	// properties
	private DeviceObject device = new DeviceObject();
	/**
	 * The relative path resolves against the process working directory, so the properties file is
	 * found only when the program starts from the directory that contains doc.
	 */
	private PropertyHandler propertyHandler = new PropertyHandler(new File("doc" + File.separator + "gendata.properties"));
	
	// pages
	private PageDeviceSelection deviceSelectionPage = new PageDeviceSelection(propertyHandler, device);
	private PagePLCSelection plcSelectionPage = new PagePLCSelection(propertyHandler, device);
	private PageLoadConfiguration loadPage = new PageLoadConfiguration(propertyHandler, device);

	/**
	 * Each tool has its own name, save and finish page, so switching tools swaps whole chains
	 * rather than changing the content of a page.
	 */
	private PageStep7Properties namePage_Step7_V5 = new PageStep7Properties(device);
	private PageTwinCAT2Properties namePage_TwinCAT_V2 = new PageTwinCAT2Properties(device);
	private PageTIA12Properties namePage_TIA_V12 = new PageTIA12Properties(device);
	private PageSaveResult savePage_Step7_V5 = new PageSaveResult("awl", "AWL file", propertyHandler, device);
	private PageSaveResult savePage_TwinCAT_V2 = new PageSaveResult("exp", "TwinCat PLC Control Export", propertyHandler, device);
	private PageSaveResult savePage_TIA_V12 = new PageSaveResult("scl", "SCL Sources", propertyHandler, device);
	private PageFinish finishPage_Step7_V5 = new PageFinish("Import the generated *.awl file " +
													"as an \"External Source\" into " +
													"your Step7 tool and compile it", device);
	private PageFinish finishPage_TwinCAT_V2 = new PageFinish("Import the generated *.exp file " +
													  "into your TwinCAT PLC Control " +
													  "using the \"Project --> Import...\" menu", device);
	private PageFinish finishPage_TIA_V12 = new PageFinish("Import the generated *.scl file " +
			  									   "as an \"External Source\" into " +
			  									   "your TIA-Portal tool and compile it", device);

	public WizardSheet() {
		super(2, null);
		
		addPage(deviceSelectionPage);
		addPage(plcSelectionPage);
		addPage(loadPage);
		// HierarchyEvent also fires when the load page is shown or hidden, so the chain is rebuilt
		// whenever the user reaches that page.
		loadPage.addHierarchyListener(new Listener());
	    // All three chains are added at first, TwinCAT first; the listener later trims them down
	    // to one.
	    addPage(namePage_TwinCAT_V2);
		addPage(savePage_TwinCAT_V2);
		addPage(finishPage_TwinCAT_V2);
		addPage(namePage_Step7_V5);
		addPage(savePage_Step7_V5);
		addPage(finishPage_Step7_V5);
		addPage(namePage_TIA_V12);
		addPage(savePage_TIA_V12);
		addPage(finishPage_TIA_V12);
	}

	// Rebuilds the pages following the load page according to the selected PLC tool
	private final class Listener implements HierarchyListener {
		public void hierarchyChanged(HierarchyEvent e) {
			// The strings must match the values stored in the device exactly; if none matches, the
			// pages are left as they are.
			if (device.getPlcTool().equals("TwinCAT V2.x")) {
				removeAllAfterActivePage();
				addPage(namePage_TwinCAT_V2);
				addPage(savePage_TwinCAT_V2);
				addPage(finishPage_TwinCAT_V2);
			} 
			else if (device.getPlcTool().equals("Step7 V5.x")) {
				removeAllAfterActivePage();
				addPage(namePage_Step7_V5);
				addPage(savePage_Step7_V5);
				addPage(finishPage_Step7_V5);
			} 
			else if (device.getPlcTool().equals("TIA V12.x")) {
				removeAllAfterActivePage();
				addPage(namePage_TIA_V12);
				addPage(savePage_TIA_V12);
				addPage(finishPage_TIA_V12);
			} 
		}
	}
	
	protected void doFinish() {
		super.doFinish();
	}
	
	/**
	 * The help page is given as a relative name.
	 */
	protected void doHelp() {
		String htmlPath = "Main.htm";
		new HelpBrowser().createBrowser(htmlPath);
	}

	protected void doNext() {
		
		// The check runs before super.doNext, so generation happens while the save page is still
		// current and before the finish page is shown.
		if (savePage_Step7_V5.isShowing()) {
			GeneratorS7 gen = new GeneratorS7();
			try {
				// Step7 uses GeneratorS7 with "big", while TwinCAT and TIA use GeneratorBase with
				// "little" and "big".
				gen.startGenerator(device, "big");
			}
			catch (Exception e) {
				String message = "Error:\n" + e.getLocalizedMessage();
				JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
				// The exception is not rethrown, so execution still reaches the final super.doNext
				// call.
				super.doBack();
			}
		}
		if (savePage_TwinCAT_V2.isShowing()) {
			GeneratorBase gen = new GeneratorBase();
			try {
				gen.startGenerator(device, "little");
			}
			catch (Exception e) {
				String message = "Error:\n" + e.getLocalizedMessage();
				JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
				super.doBack();
			}
		}
		if (savePage_TIA_V12.isShowing()) {
			GeneratorBase gen = new GeneratorBase();
			try {
				gen.startGenerator(device, "big");
			}
			catch (Exception e) {
				String message = "Error:\n" + e.getLocalizedMessage();
				JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
				super.doBack();
			}
		}
		super.doNext();
	}

}
