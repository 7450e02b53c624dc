/*
 * Delays every datagram transfer of a PL5Connection by half a second, then passes it on unchanged.
 */
package de.galrivio.deployment.abstraction;

import de.galrivio.deployment.abstraction.pl05.PL5Connection;
import de.galrivio.deployment.broker.Datagram;

public class SlowdownWrapper extends PL5Connection{

	@Override
	public boolean transferData(Datagram dg) {

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return super.transferData(dg);
	}

}
