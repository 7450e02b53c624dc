/**
 * Places every type in this package in one XML namespace, with namespace-qualified elements.
 */
@XmlSchema(namespace = "http://www.sick.com/sopas/iolinkmapping/1.0.0.0001", elementFormDefault = XmlNsForm.QUALIFIED)
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
