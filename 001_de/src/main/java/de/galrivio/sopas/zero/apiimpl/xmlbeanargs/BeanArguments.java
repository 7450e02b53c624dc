package de.galrivio.sopas.zero.apiimpl.xmlbeanargs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ArgList" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="Arg" maxOccurs="unbounded">
 *                     &lt;complexType>
 *                       &lt;simpleContent>
 *                         &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *                           &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *                           &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" default="string" />
 *                         &lt;/extension>
 *                       &lt;/simpleContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *                 &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
                "argList",
})
@XmlRootElement(name = "BeanArguments")
public class BeanArguments {

        // Field access binds this list directly. It stays null until a getter or the unmarshaller
        // fills it, and with no setter, callers change it only through getArgList().
        @XmlElement(name = "ArgList", required = true)
        protected List<ArgList> argList;

        /**
         * Gets the value of the argList property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
         * argList property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getArgList().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link BeanArguments.ArgList }
         * 
         * 
         */
        public List<ArgList> getArgList() {
                // Created on first access, so getArgList never returns null. A document with no
                // ArgList element yields an empty list.
                if (argList == null) {
                        argList = new ArrayList<ArgList>();
                }
                // Returns the live list, so additions and removals change what gets marshalled.
                return this.argList;
        }

        /**
         * <p>
         * Java-Klasse für anonymous complex type.
         * 
         * <p>
         * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="Arg" maxOccurs="unbounded">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
         *                 &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
         *                 &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" default="string" />
         *               &lt;/extension>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *       &lt;/sequence>
         *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                        "arg",
        })
        public static class ArgList {

                // Holds the Arg children in document order. Like argList, it stays null until
                // first access.
                @XmlElement(name = "Arg", required = true)
                protected List<Arg> arg;
                // Typed as an XML ID, so this value must be unique among all ID attributes in one
                // document, including every Arg id. The collapsing adapter trims the value and
                // reduces inner runs of whitespace to one space, so " a  b " is read as "a b".
                @XmlAttribute(required = true)
                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                @XmlID
                @XmlSchemaType(name = "ID")
                protected String id;

                /**
                 * Gets the value of the arg property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
                 * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
                 * the arg property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * 
                 * <pre>
                 * getArg().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list {@link BeanArguments.ArgList.Arg }
                 * 
                 * 
                 */
                public List<Arg> getArg() {
                        // Created lazily so callers never have to check for null.
                        if (arg == null) {
                                arg = new ArrayList<Arg>();
                        }
                        return this.arg;
                }

                /**
                 * Ruft den Wert der id-Eigenschaft ab.
                 * 
                 * @return possible object is {@link String }
                 * 
                 */
                public String getId() {
                        return id;
                }

                /**
                 * Legt den Wert der id-Eigenschaft fest.
                 * 
                 * @param value allowed object is {@link String }
                 * 
                 */
                public void setId(String value) {
                        // This value is the XML ID. Reusing a value already taken elsewhere in the
                        // document breaks the ID uniqueness rule.
                        this.id = value;
                }

                /**
                 * <p>
                 * Java-Klasse für anonymous complex type.
                 * 
                 * <p>
                 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
                 * 
                 * <pre>
                 * &lt;complexType>
                 *   &lt;simpleContent>
                 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
                 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
                 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" default="string" />
                 *     &lt;/extension>
                 *   &lt;/simpleContent>
                 * &lt;/complexType>
                 * </pre>
                 * 
                 * 
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                                "value",
                })
                public static class Arg {

                        // The element's text content, which is the whole body of the Arg element.
                        @XmlValue
                        protected String value;
                        // Shares the document-wide ID space with ArgList ids, so an Arg and an
                        // ArgList cannot carry the same id.
                        @XmlAttribute(required = true)
                        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                        @XmlID
                        @XmlSchemaType(name = "ID")
                        protected String id;
                        // Optional attribute, left null when absent, so marshalling omits it
                        // rather than writing the default.
                        @XmlAttribute
                        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                        protected String type;

                        /**
                         * Ruft den Wert der value-Eigenschaft ab.
                         * 
                         * @return possible object is {@link String }
                         * 
                         */
                        public String getValue() {
                                return value;
                        }

                        /**
                         * Legt den Wert der value-Eigenschaft fest.
                         * 
                         * @param value allowed object is {@link String }
                         * 
                         */
                        public void setValue(String value) {
                                this.value = value;
                        }

                        /**
                         * Ruft den Wert der id-Eigenschaft ab.
                         * 
                         * @return possible object is {@link String }
                         * 
                         */
                        public String getId() {
                                return id;
                        }

                        /**
                         * Legt den Wert der id-Eigenschaft fest.
                         * 
                         * @param value allowed object is {@link String }
                         * 
                         */
                        public void setId(String value) {
                                this.id = value;
                        }

                        /**
                         * Ruft den Wert der type-Eigenschaft ab.
                         * 
                         * @return possible object is {@link String }
                         * 
                         */
                        public String getType() {
                                // Applies the schema default: an absent type attribute reads as
                                // "string", while the field itself stays null.
                                if (type == null) {
                                        return "string";
                                } else {
                                        return type;
                                }
                        }

                        /**
                         * Legt den Wert der type-Eigenschaft fest.
                         * 
                         * @param value allowed object is {@link String }
                         * 
                         */
                        public void setType(String value) {
                                // Passing null brings back the default reading of "string" in
                                // getType.
                                this.type = value;
                        }

                }

        }

}
