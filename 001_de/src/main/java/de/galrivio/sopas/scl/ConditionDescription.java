package de.galrivio.sopas.scl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The description of a condition. Provides information on the (internal) evaluator, the type and the evaluation target.
 */
public final class ConditionDescription implements IBuilderProduct
{
   public enum Type {LOCAL, WRITE, VALIDITY, FRONTEND};

   private final String m_name;
   private final Type m_type;
   private final ConditionEvaluator m_evaluator;
   private Collection<String> m_evaluationTargets;
   /**
    * Not final: verify() replaces m_usedVariables with a read-only view.
    */
   private Collection<String> m_usedVariables;


   /**
    * Hidden c'tor. Use the corresponding builder for construction.
    *
    * @param name The name of the condition.
    * @param type Overall Condition type.
    * @param evaluator Evaluator implementation.
    */
   private ConditionDescription(String name, Type type, ConditionEvaluator evaluator)
   {
      // Arguments are stored as given; a null name, type or evaluator is only reported by
      // verify().
      m_name = name;
      m_type = type;
      m_evaluator = evaluator;
      // Both lists keep insertion order and take duplicates and null, since the builder adds
      // without checks.
      m_evaluationTargets = new ArrayList<String>();
      m_usedVariables = new ArrayList<String>();
   }

   /**
    * Returns the condition evaluator implementation.
    *
    * @return Evaluator for this condition type.
    */
   public final ConditionEvaluator getEvaluator()
   {
      return m_evaluator;
   }

   /**
    * Returns the full name of the condition.
    *
    * @return The full name of the condition.
    */
   public final String getName()
   {
      return m_name;
   }

   /**
    * Returns the type of the condition.
    *
    * @return The condition type.
    */
   public final ConditionDescription.Type getType()
   {
      return m_type;
   }

   /**
    * Returns a list of strings with the names of variables to be modified as side effect.
    *
    * @return A list of VarIDs of variables to be modified as side effect.
    */
   public final Collection<String> getEvaluationTargets()
   {
      // Returns the internal list itself; changes by the caller show up in this object, also after
      // verify().
      return m_evaluationTargets;
   }

   /**
    * Returns the names of variables used by the evaluator.
    *
    * @return A list of VarIDs used by the evaluator.
    */
   public final Collection<String> getUsedVariables()
   {
      // Before verify() this is the internal modifiable list; afterwards a read-only view, and
      // changes throw UnsupportedOperationException.
      return m_usedVariables;
   }

   @Override
   public String toString()
   {
      return getName() + " " + getType() + " [" + getEvaluator() + "]";
   }

   @Override
   public void verify()
   {
      // Each message prints the checked value, which at that point is always null.
      if (m_name == null)
      {
         throw new IllegalArgumentException("Invalid name: " + m_name);
      }

      if (m_type == null)
      {
         throw new IllegalArgumentException("Invalid type: " + m_type);
      }

      if (m_evaluator == null)
      {
         throw new IllegalArgumentException("Invalid evaluator: " + m_evaluator);
      }

      // Only the used variables become read-only; the evaluation targets stay modifiable.
      m_usedVariables = Collections.unmodifiableCollection(m_usedVariables);
   }

   /**
    * Builder pattern to instantiate a condition description object.
    */
   public static final class Builder extends AbstractBuilder<Builder, ConditionDescription>
   {
      /**
       * C'tor.
       *
       * @param name The name of the condition.
       * @param type Overall Condition type.
       * @param evaluator Evaluator implementation.
       */
      public Builder(String name, ConditionDescription.Type type, ConditionEvaluator evaluator)
      {
         super(new ConditionDescription(name, type, evaluator));
      }

      /**
       * Adds a name of a variable that is modified by the condition evaluator on side effect.
       *
       * @param evaluationTarget The VarID of the write effect.
       * @return This object.
       */
      public Builder evaluationTarget(String evaluationTarget)
      {
         // No check for null or duplicates; the target is appended in call order.
         getProduct().m_evaluationTargets.add(evaluationTarget);
         return this;
      }

      /**
       * Adds the ID of a variable that is used by the condition evaluator.
       *
       * @param usedVariable VarID used by the condition evaluator.
       * @return This object.
       */
      public Builder usedVariable(String usedVariable)
      {
         // Throws UnsupportedOperationException once verify() has run on the product.
         getProduct().m_usedVariables.add(usedVariable);
         return this;
      }
   }
}
