package de.galrivio.sopas.zero.apiimpl.xmlbeanargs;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * de.galrivio.sopas.zero.apiimpl.xmlbeanargs package.
 * 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java
 * representation of XML content can consist of schema derived interfaces and classes representing the binding of schema
 * type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


        /**
         * Create a new ObjectFactory.
         */
        public ObjectFactory() {
        }

        /**
         * Create an instance of {@link BeanArguments.ArgList }
         * 
         */
        public BeanArguments.ArgList createBeanArgumentsArgList() {
                // Returns a fresh instance whose arg list and id are still null. The schema
                // requires id, so it has to be set before the object is marshalled.
                return new BeanArguments.ArgList();
        }

        /**
         * Create an instance of {@link BeanArguments }
         * 
         */
        public BeanArguments createBeanArguments() {
                // JAXB finds these bound classes through the @XmlRegistry annotation on this
                // factory.
                return new BeanArguments();
        }

        /**
         * Create an instance of {@link BeanArguments.ArgList.Arg }
         * 
         */
        public BeanArguments.ArgList.Arg createBeanArgumentsArgListArg() {
                return new BeanArguments.ArgList.Arg();
        }

}
