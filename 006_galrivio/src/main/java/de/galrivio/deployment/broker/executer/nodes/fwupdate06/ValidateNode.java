/*
 * Decides whether a firmware download succeeded. It reads the device status kept in the session's
 * status slot 0 and checks it together with every stored firmware entry. Each failure is reported
 * to the session before false is returned.
 */
package de.galrivio.deployment.broker.executer.nodes.fwupdate06;

import de.galrivio.deployment.abstraction.fwupdate06.FWUPDConnection;
import de.galrivio.deployment.abstraction.fwupdate06.Status6;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.Status;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

/**
 * Checks the device after a DIV06 download: its status must be OK, both firmware sections
 * consistent, and every stored component must have good checksums and equal external and
 * internal versions.
 */
public class ValidateNode extends ExecutionNode
{
	public ValidateNode(String markName)
	{
		super(markName);
	}

	@Override
	public boolean execute(Session session)
	{
		// Slot 0 must hold a DeviceStatus object; a missing status or any other object fails at
		// once.
		Status status = session.getStatus(0);
		Object obj = status == null ? null : status.getObject();
		if (!(obj instanceof FWUPDConnection.DeviceStatus))
		{
			session.report("validate failed: no device status");
			return false;
		}
		FWUPDConnection.DeviceStatus devStatus = (FWUPDConnection.DeviceStatus) obj;
		session.report("device status after download: " + devStatus);
		boolean res = devStatus.getStatus() == Status6.FU_OK && devStatus.getConsistentExt() && devStatus.getConsistentInt();
		for (FWUPDConnection.FwStored fwStored : devStatus.getFwStored())
		{
			// Once res is false, the && short-circuits, so later entries are not checked. An empty
			// stored list leaves the result of the status checks as it is.
			res = res && fwStored.getChecksumOKExt() && fwStored.getChecksumOKInt()
					&& fwStored.getVersionExt().equals(fwStored.getVersionInt());
		}
		if (!res)
			session.report("validate failed");
		return res;
	}
}
