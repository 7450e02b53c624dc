/*
 * Checks that showing a second task help in ETTaskHelp replaces the fold groups of the first
 * instead of adding to them. The offer helper uses reflection to put ready-made TaskHelp entries
 * into the private m_cache map of the TaskHelpManager singleton, so no help file is read.
 */
package de.galrivio.sopas.framework.frontend.taskhelp;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.gfb.IGroupFoldingBar;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/** The task help bar of the simple device window. Needs a display (xvfb-run). */
public class ETTaskHelpTest {

	@SuppressWarnings("unchecked")
	private static void offer(String id, String header, String... titles) throws Exception {
		// One block per title, each with a small HTML body and no sub-blocks; an empty titles list
		// gives a help with no blocks.
		BlockInfo[] l_blocks = new BlockInfo[titles.length];
		for (int i = 0; i < titles.length; i++) {
			l_blocks[i] = new BlockInfo(titles[i], "<p>" + titles[i] + "</p>", Collections.<BlockInfo> emptyList());
		}
		// The cache belongs to the singleton, so the entries put here stay for any later test in
		// the same JVM.
		Field l_cache = TaskHelpManager.class.getDeclaredField("m_cache");
		l_cache.setAccessible(true);
		((Map<String, TaskHelp>) l_cache.get(TaskHelpManager.getInstance())).put(id,
				new TaskHelp(new TaskHelpInfo(id, header, Arrays.asList(l_blocks)), "jar:file:/help.jar!/th/task.xml"));
	}

	@Test // the user opens one task help and then another
	public void secondHelpReplacesTheGroupsOfTheFirst() throws Exception {
		offer("TASKHELP_first", "First", "a", "b");
		offer("TASKHELP_second", "Second", "c");
		ETTaskHelp l_help = new ETTaskHelp();
		l_help.setToolTaskHelp("TASKHELP_first");
		l_help.setDeviceTaskHelp("TASKHELP_second", null);
		// The second help has the single block "c", so one group is expected; keeping the first
		// help's "a" and "b" would raise the count.
		assertEquals(1, ((IGroupFoldingBar) l_help.getComponent()).getGroupCount());
	}
}
