/*
 * Terminates an unpublished entity that never received a child and checks that this neither throws
 * nor leaves it reporting children.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * An entity that never got a child can be terminated.
 */
public class CIDEntityTest {

	@Test
	public void childlessEntityTerminates() {
		CIDEntity l_entity = CIDEntity.createUnpublishedEntity("Empty");
		l_entity.terminate();
		assertFalse(l_entity.hasChildren());
	}
}
