/*
 * Collects per-device usage statistics together with the reported device info. For each of
 * variables, methods and events it gives a set of per-item records, one summarized record, and
 * counts of items created versus in use.
 */
package de.galrivio.sopas.scl;

import java.util.Set;

public interface IDeviceStatistics extends IStatistics
{
	IDeviceInfo getDeviceInfo();
	
	Set<IVariableStatistics> getVariableStatistics();
	IVariableStatistics getSummarizedVariableStatistics();
	int getNumberOfVariablesCreated();
	int getNumberOfVariablesInUse();
	
	Set<IMethodStatistics> getMethodStatistics();
	IMethodStatistics getSummarizedMethodStatistics();
	int getNumberOfMethodsCreated();
	int getNumberOfMethodsInUse();
	
	Set<IEventStatistics> getEventStatistics();
	IEventStatistics getSummarizedEventStatistics();
	int getNumberOfEventsCreated();
	int getNumberOfEventsInUse();
}
