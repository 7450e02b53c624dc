/*
 * Describes the filter for a compare tree: a name filter with a case-sensitivity flag, flags for
 * showing only async nodes and hiding singles, and a read-only predicate over ITreeNode items.
 * DeviceCompareModel.export receives it together with the start node.
 */
package de.galrivio.sopas.etlogic.compare;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;

public interface IDeviceCompareTreeFilter
{

  StringProperty nameFilterProperty();

  String getNameFilter();

  void setNameFilter(String filter);

  boolean hasNameFilter();

  String getLowerCaseNameFilter();

  BooleanProperty nameFilterCaseSensitiveProperty();

  boolean isNameFilterCaseSensitive();

  void setNameFilterCaseSensitive(boolean caseSensitive);

  BooleanProperty showAsyncNodesOnlyProperty();

  void setShowAsyncNodesOnly(boolean showAsyncNodesOnly);

  boolean showAsyncNodesOnly();

  BooleanProperty hideSinglesProperty();

  boolean hideSingles();

  void setHideSingles(boolean hideSingles);

  ReadOnlyObjectProperty<ITreeItemPredicate<ITreeNode>> predicateProperty();

  ITreeItemPredicate<ITreeNode> getPredicate();

}
