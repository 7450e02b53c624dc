package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.extender.variants.IVariantFilterExtender;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.Sequence;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.xml.ParamAssistantParser;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps the parameterization wizard dialog for use as gui-action.
 * <p>The action is parametrized with 3 arguments KEY_DEVICE, KEY_TITLE and KEY_ASSISTANT_NAME. <br>
 * KEY_DEVICE: the IDeviceObject. If this is not provided the current active device from the Viewcontroller
 * is taken <br>
 * KEY_ASSISTANT_NAME: the property-name where to get the Wizard-xml file from. If this is not provided
 * the PROP_KEY_DEFAULT_ASSISTANT is taken.
 * KEY_TITLE: title of the parametrization assistant dialog <br>
 *     
 *
 */
public class ParameterizationAssistantAction extends BasicAction {
	/** logging facility. */
	private static final Logger LOG = Logger.getLogger(ParameterizationAssistantAction.class.getName());
	
	/** default key to get the Assistant-File from. */
	private static final String PROP_KEY_DEFAULT_ASSISTANT = "ParamAssistant";

	/** argument key for Wizard title. */
	public static final String KEY_TITLE = "KEY_TITLE";

	/** argument key for the device property to take the Wizard declaration file name from. */
	public static final String KEY_ASSISTANT_NAME = "KEY_ASSISTANT_NAME";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean execute() {
		// Stays false on every failure path; only the modal dialog action's result can set it to
		// true.
		boolean l_success = false;

		IDeviceObject l_device = (IDeviceObject) arguments.getValue("KEY_DEVICE");
		if (l_device == null) {
			// no device specified fallback to current device 
			l_device = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getActiveDevice();
		}
		String l_assistantName = (String) arguments.getValue(KEY_ASSISTANT_NAME);
		if (l_assistantName == null) {
			// no assistant name specified -> take the default one
			l_assistantName = PROP_KEY_DEFAULT_ASSISTANT;
		}

		String l_assistantTitle = (String) arguments.getValue(KEY_TITLE);
		if (l_assistantTitle == null) {
			// The device may still be null here, because the fallback to the active device can
			// also return null.
			l_assistantTitle = Resources.getText(l_device, "PARAM_WIZARD_TITLE");
		}
		
		if (l_device != null) {
			// The device property named by l_assistantName holds the resource name of the
			// assistant XML. If that resource stream is null, nothing is shown and false is
			// returned.
			String l_assistantResourceName = l_device.getProperty(l_assistantName);
			InputStream is = l_device.getResourceAsStream(l_assistantResourceName);
			if (is != null) {
				try {
					try {
						ParamAssistantParser l_parser = new ParamAssistantParser();
						IVariantFilterExtender l_variantExtender = (IVariantFilterExtender) l_device.getExtender("VariantFilter");
						// Parsing goes through the device's variant filter, so the sequence only
						// holds steps for this device variant.
						l_parser.parse(is, null, l_variantExtender.getXmlPullFilter());
						Sequence l_sequence = l_parser.getSequence();

						INamedValues l_viewArgs = new NamedValues();
						l_viewArgs.setValue("KEY_DEVICE", l_device);
						l_viewArgs.setValue("KEY_SEQUENCE", l_sequence);

						Object l_assistantBean = Resources.getBean("ParameterizationWizardDialog");
						INamedValues l_param = new NamedValues();

						l_param.setValue("KEY_TITLE", l_assistantTitle);
						l_param.setValue("KEY_BEAN", l_assistantBean);
						l_param.setValue("KEY_ARGS", l_viewArgs);
						// The dialog is parented like this action, through the arguments' parent.
						l_param.setParent(arguments.getParent());

						//now call the ShowModalAction.
						IToolAction l_action = (IToolAction)Resources.getBean("ShowModalAction");
						l_action.setArguments(l_param);
						// The modal action's result becomes the return value of execute.
						l_success = l_action.execute();

						// remove all undo/redo edits left behind by the assistant
						ViewController.getInstance().getUndoManager().discardAllEdits();
					} catch (XmlPullParserException e) {
						LOG.log(Level.SEVERE,"Error parsing the Assistant-XML", e);
					} finally {
						// The stream is closed in finally. An IOException from parsing or from
						// closing is dropped by the outer catch, and l_success keeps whatever
						// value it had already reached.
						is.close();
					}
				} catch (IOException e) {
					// not interested in that
				}
			}
		} else {
			LOG.log(Level.SEVERE, "No current device found!");
		}
		return l_success;
	}

}
