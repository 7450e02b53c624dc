package de.galrivio.sopas.etlogic.compare;

import java.util.function.Predicate;

import javafx.scene.control.TreeItem;

/**
 * Decides whether a tree item with the given value is shown under its parent.
 *
 * @param <T>
 *            type of the tree item values
 */
@FunctionalInterface
public interface ITreeItemPredicate<T>
{
  boolean test(TreeItem<T> parent, T value);

  /**
   * Wraps a predicate on the value alone; the parent is not looked at.
   */
  static <T> ITreeItemPredicate<T> create(Predicate<T> predicate)
  {
    return (parent, value) -> predicate.test(value);
  }
}
