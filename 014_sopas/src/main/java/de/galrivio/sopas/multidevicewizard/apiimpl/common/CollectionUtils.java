/*
 * Static helpers that run a callback over each element in iteration order: filter and transform
 * build new ArrayLists sized to the input, and accumulate folds the elements into one value.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.common;

import java.util.ArrayList;
import java.util.Collection;

public final class CollectionUtils {
  private CollectionUtils() {
  }

  public static <T> Collection<T> filter(Collection<T> items, IPredicate<T> predicate) {
    Collection<T> l_result = new ArrayList<>(items.size());
    for (T i : items) {
      if (predicate.evaluate(i)) {
        l_result.add(i);
      }
    }
    return l_result;
  }

  public static <T, K> Collection<K> transform(Collection<T> items, ITransformer<T, K> transformer) {
    Collection<K> l_result = new ArrayList<>(items.size());

    for (T i : items) {
      l_result.add(transformer.transform(i));
    }

    return l_result;
  }

  public static <T, K> K accumulate(Collection<T> items, IAccumulator<T, K> accu, K initialAccu) {
    K l_accu = initialAccu;

    for (T i : items) {
      // Each step feeds the previous result back in; on an empty collection initialAccu is
      // returned unchanged.
      l_accu = accu.accumulate(i, l_accu);
    }

    return l_accu;
  }
}
