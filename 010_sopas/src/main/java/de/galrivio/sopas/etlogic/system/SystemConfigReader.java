package de.galrivio.sopas.etlogic.system;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.etlogic.util.SopasSystemUtils;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.descriptionprovider.SystemBlockDescriptionProvider;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to read a <code>SystemConfig</code> for a controller from the controller
 */
public class SystemConfigReader
{

	private static final Logger LOG = Logger.getLogger(SystemConfigReader.class.getName());



	/**
	 * Read the {@link SystemConfig} from a controller with given connection settings.
	 * @param settings The connection settings for the system controller. In this context
	 * we use name addressing.
	 * @return the {@link SystemConfig} read from the controller or <code>null</code> if reading failed
	 */
	public static SystemConfig read(Settings settings)
	{

		// Stays null unless both controller variables are present and read, and in that case the
		// method returns null.
		SystemConfig.Builder l_configBuilder = null;

		// Create a connection and connect to the controller
		IConnection l_connection = new ConnectionFactory(new SystemBlockDescriptionProvider())
				.createConnection(SopasSystemUtils.ensureByNameAddressing(settings));

		// The connection is created before the try, so the finally block can always disconnect it.
		// Errors from creating the connection are not caught and propagate to the caller.
		try
		{
			l_connection.connect();
			LOG.log(Level.FINE, "Connection established. Try to read SlotConfig-Variable from controller.");

			// Try to find the SystemIdent and SlotConfig settings
			IDADevice l_device = l_connection.getRootDevice();
			// The names must match the variables on the controller exactly. If either is missing,
			// no config is built.
			IDAVariable l_slotConfigVariable = l_device.getVariable("slotConfig");
			IDAVariable l_systemIdentVariable = l_device.getVariable("SystemIdent");

			// Initialize the SystemConfig for which to build the settings
			if (l_systemIdentVariable != null && l_slotConfigVariable != null)
			{
				// Read the values from the controller 
				IDANode l_systemIdent = l_systemIdentVariable.read();
				IDANode l_slotConfig = l_slotConfigVariable.read();

				// Once the builder exists, a SystemConfig is returned even if every slot fails and
				// it holds no slots.
				l_configBuilder = new SystemConfig.Builder(
						new Ident(l_systemIdent.getChild("Name").getString(),
								l_systemIdent.getChild("Version").getString(),
								null, true, false, false));

				// Create a slot configuration for every child (sequence) in the slotConfig node
				List<IDANode> l_slotStructs = l_slotConfig.getChildren();
				for (IDANode l_idaNode : l_slotStructs)
				{
					// Each slot has its own try, so one malformed slot is logged and skipped while
					// the rest still load. This also covers runtime exceptions such as a missing
					// child.
					try
					{

						// Read all values from slot and build it
						boolean l_isAssigned = l_idaNode.getChild("assigned").getBoolean();
						// The assigned flag is read first, because the ident, serial number and
						// settings setters throw on an unassigned builder.
						SlotConfig.Builder l_slot = new SlotConfig.Builder(
								l_idaNode.getChild("slotId").getString(), l_isAssigned);
						if (l_isAssigned)
						{
							// A child path uses "/" to reach a nested member of the slot struct.
							l_slot.ident(l_idaNode.getChild("ident/name").getString(),
									l_idaNode.getChild("ident/version").getString());
							l_slot.serialNumber(l_idaNode.getChild("serialnumber").getString());
							l_slot.settings(l_idaNode.getChild("settingsXml").getString());
						}
						l_configBuilder.slots(l_slot.build());

					}
					catch (Exception e)
					{
						LOG.log(Level.SEVERE, "Failed to read slotConfig from controller: " + e.getMessage());
					}
				}
			}
		}
		catch (IOException | DAException e)
		{
			// Failures here are only logged. The result is null if the failure happened before the
			// builder was created.
			LOG.log(Level.SEVERE, "Failed to read SOPASSystemsBlock: " + e.getMessage());
		}
		finally
		{
			try
			{
				// Disconnect is attempted even when connect failed. A close error is logged as a
				// warning and does not change the returned value.
				l_connection.disconnect();
				LOG.log(Level.FINE, "Connection successfully closed");
			}
			catch (IOException e)
			{
				LOG.log(Level.WARNING, "Failed to close connection after reading SOPASSystemsBlock!", e);
			}
		}
		return l_configBuilder != null ? l_configBuilder.build() : null;

	}

}
