package de.galrivio.sopas.udd.jaxb.conditions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Root of a Conditions document: the Condition entries in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"condition"})
@XmlRootElement(name = "Conditions")
public class Conditions {

    // One entry per Condition child element. The list stays null until it is filled by
    // unmarshalling or read through getCondition.
    @XmlElement(name = "Condition")
    protected List<Condition> condition;

    /**
     * Gets the value of the condition property.
     *
     * <p>This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will be
     * present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the condition property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     * getCondition().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list {@link Conditions.Condition }
     */
    public List<Conditions.Condition> getCondition() {
        // Created on first access, so a document without Condition elements still gives an empty
        // list rather than null. Callers add to this live list, because there is no setter.
        if (condition == null) {
            condition = new ArrayList<>();
        }
        return this.condition;
    }

    // One named condition. Its inputs and targets are kept together with its type, fallback and
    // implementation attributes.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"usedVariableOrUsedConditionOrEvaluationTarget"})
    public static class Condition {

        // The three child kinds share one list so their mixed order in the document is kept. Each
        // item's class records its tag: UsedVariable, UsedCondition or EvaluationTarget. When
        // writing, the tag is chosen from the item's class.
        @XmlElements({
            @XmlElement(name = "UsedVariable", type = Conditions.Condition.UsedVariable.class),
            @XmlElement(name = "UsedCondition", type = Conditions.Condition.UsedCondition.class),
            @XmlElement(name = "EvaluationTarget", type = Conditions.Condition.EvaluationTarget.class)
        })
        protected List<Object> usedVariableOrUsedConditionOrEvaluationTarget;

        // CollapsedStringAdapter trims leading and trailing whitespace and folds inner runs of
        // whitespace to one space, so " a  b " is stored as "a b". Type, FallbackValue and
        // ImplementingClass are not collapsed.
        @XmlAttribute(name = "Name", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "NMTOKEN")
        protected String name;

        @XmlAttribute(name = "Type", required = true)
        protected String type;

        // Boxed Boolean: null means the attribute was absent, which is not the same as false.
        @XmlAttribute(name = "FallbackValue")
        protected Boolean fallbackValue;

        @XmlAttribute(name = "ImplementingClass")
        protected String implementingClass;

        // Collapsed like Name, but without the NMTOKEN schema type.
        @XmlAttribute(name = "CallingConvention")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String callingConvention;

        /**
         * Gets the value of the usedVariableOrUsedConditionOrEvaluationTarget
         * property.
         *
         * <p>This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the usedVariableOrUsedConditionOrEvaluationTarget property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         * getUsedVariableOrUsedConditionOrEvaluationTarget().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list {@link Conditions.Condition.UsedVariable }
         * {@link Conditions.Condition.UsedCondition }
         * {@link Conditions.Condition.EvaluationTarget }
         *
         *
         */
        public List<Object> getUsedVariableOrUsedConditionOrEvaluationTarget() {
            // Created on first access, like getCondition. Items must be one of the three nested
            // classes, or marshalling has no tag to write for them.
            if (usedVariableOrUsedConditionOrEvaluationTarget == null) {
                usedVariableOrUsedConditionOrEvaluationTarget = new ArrayList<>();
            }
            return this.usedVariableOrUsedConditionOrEvaluationTarget;
        }

        /**
         * Gets the value of the name property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the type property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getType() {
            return type;
        }

        /**
         * Sets the value of the type property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setType(String value) {
            this.type = value;
        }

        /**
         * Gets the value of the fallbackValue property.
         *
         * @return possible object is {@link Boolean }
         *
         */
        public Boolean isFallbackValue() {
            // Returns null when FallbackValue was absent. Unboxing that result into a boolean
            // throws NullPointerException.
            return fallbackValue;
        }

        /**
         * Sets the value of the fallbackValue property.
         *
         * @param value allowed object is {@link Boolean }
         *
         */
        public void setFallbackValue(Boolean value) {
            this.fallbackValue = value;
        }

        /**
         * Gets the value of the implementingClass property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getImplementingClass() {
            return implementingClass;
        }

        /**
         * Sets the value of the implementingClass property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setImplementingClass(String value) {
            this.implementingClass = value;
        }

        /**
         * Gets the value of the callingConvention property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getCallingConvention() {
            return callingConvention;
        }

        /**
         * Sets the value of the callingConvention property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setCallingConvention(String value) {
            this.callingConvention = value;
        }

        // EvaluationTarget, UsedCondition and UsedVariable each carry only a Name attribute, with
        // no whitespace collapsing. The required flag alone does not make unmarshalling reject a
        // missing Name. The name is then null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class EvaluationTarget {

            @XmlAttribute(name = "Name", required = true)
            protected String name;

            /**
             * Gets the value of the name property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setName(String value) {
                this.name = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class UsedCondition {

            @XmlAttribute(name = "Name", required = true)
            protected String name;

            /**
             * Gets the value of the name property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setName(String value) {
                this.name = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class UsedVariable {

            @XmlAttribute(name = "Name", required = true)
            protected String name;

            /**
             * Gets the value of the name property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setName(String value) {
                this.name = value;
            }
        }
    }
}
