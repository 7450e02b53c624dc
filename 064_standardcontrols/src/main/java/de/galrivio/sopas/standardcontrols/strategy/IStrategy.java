/*
 * The operations a PassiveControl uses to reach its data: listener registration, asynchronous read
 * and write, template nodes, choice texts and member resolution.
 */
package de.galrivio.sopas.standardcontrols.strategy;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;

public interface IStrategy {
	void addListener();

	void removeListener();

	void write(IDANode node);

	void read();

	IDANode createTemplateNode();

	String getChoiceText(IDAChoice choice);

	IDANode resolveValue(IDANode node);
}
