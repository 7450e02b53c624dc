package de.galrivio.sopas.idefix.binding.api;

/**
 * Bounds allowed for a numeric value of type {@code T}.
 */
public interface IDFXRange<T extends Number & Comparable<T>>
{
   /**
    * Checks whether a given value lies inside this instance's bounds.
    * <ul>
    * <li>Result less than 0: {@code a_value} is below the lower bound.</li>
    * <li>Result 0: {@code a_value} is inside the bounds.</li>
    * <li>Result greater than 0: {@code a_value} is above the upper bound.</li>
    * </ul>
    * @param a_value Value to test.
    * @return Test result.
    */
   int check (T a_value);

   /**
    * The lower bound. 
    * @return Lower bound value.
    */
   T getMin ();

   /**
    * The upper bound. 
    * @return Upper bound value.
    */
   T getMax ();
}
