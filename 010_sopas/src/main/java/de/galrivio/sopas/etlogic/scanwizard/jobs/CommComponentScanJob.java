/*
 * A scan job that holds a list of communication component configurations, which JAXB reads and
 * writes inside a "components" wrapper. Each concrete component class is registered as an element
 * reference, so every entry is stored under its own root element and read back as that class. The
 * Builder creates an unselected job and appends components. The copy constructor builds a fresh
 * instance of each component and fills it through that component's copyInto, so the copy gets its
 * own component objects. toString joins the components' strings with commas after the job label.
 */
package de.galrivio.sopas.etlogic.scanwizard.jobs;

import de.galrivio.sopas.etlogic.scanwizard.ScanStrategy;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaSerialComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaUsbComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.TalreviaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.HiperfaceComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.IOLinkComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ODSeriesComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.SerialLinkComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CommunicationComponentJob")
public class CommComponentScanJob extends ScanJob {

    @SuppressWarnings("javadoc")
    @XmlElementWrapper(name = "components", required = true)
    @XmlElementRefs({
            // Each concrete component type has to appear here so that JAXB can map its root
            // element, such as SerialLinkComponent, back to the matching class when it reads the
            // list.
            @XmlElementRef(type = ColaTCPComponent.class),
            @XmlElementRef(type = ColaSerialComponent.class),
            @XmlElementRef(type = ColaUsbComponent.class),
            @XmlElementRef(type = HiperfaceComponent.class),
            @XmlElementRef(type = ODSeriesComponent.class),
            @XmlElementRef(type = IOLinkComponent.class),
            @XmlElementRef(type = SerialLinkComponent.class),
            @XmlElementRef(type = TalreviaTCPComponent.class),
    }
    )
    private List<CommunicationComponent> m_communicationComponents = new ArrayList<>();

    /**
     * Constructor
     */
    public CommComponentScanJob() {
        // JAXB creates instances through this no-argument constructor, which uses an empty name
        // and leaves the component list empty.
        this("");
    }

    /**
     * Constructor
     *
     * @param name name of scan job
     */
    public CommComponentScanJob(String name) {
        super(ScanStrategy.COMMUNICATION_COMPONENT, name);
    }

    /**
     * Constructor
     *
     * @param other not <code>null</code>
     */
    CommComponentScanJob(CommComponentScanJob other) {
        // The base copy constructor copies the strategy, the selection state, the label, the
        // disabled state and the type, and the loop below then copies the components.
        super(other);
        // Each component is tested against the type queries in this order, and the first one that
        // matches decides which class is created and filled. A component for which all eight
        // queries return false is not added to the copy.
        for (CommunicationComponent l_communicationComponent : other.getCommunicationComponents()) {
            if (l_communicationComponent.isColaTcpComponent()) {
                ColaTCPComponent l_colaTcpComponent = new ColaTCPComponent();
                l_communicationComponent.toColaTcpComponent().copyInto(l_colaTcpComponent);
                m_communicationComponents.add(l_colaTcpComponent);
            } else if (l_communicationComponent.isColaSerialComponent()) {
                ColaSerialComponent l_colaSerialComponent = new ColaSerialComponent();
                l_communicationComponent.toColaSerialComponent().copyInto(l_colaSerialComponent);
                m_communicationComponents.add(l_colaSerialComponent);
            } else if (l_communicationComponent.isColaUsbComponent()) {
                ColaUsbComponent l_colaUsbComponent = new ColaUsbComponent();
                l_communicationComponent.toColaUsbComponent().copyInto(l_colaUsbComponent);
                m_communicationComponents.add(l_colaUsbComponent);
            } else if (l_communicationComponent.isHiperfaceComponent()) {
                HiperfaceComponent l_hiperfaceComponent = new HiperfaceComponent();
                l_communicationComponent.toHiperfaceComponent().copyInto(l_hiperfaceComponent);
                m_communicationComponents.add(l_hiperfaceComponent);
            } else if (l_communicationComponent.isODSeriesComponent()) {
                ODSeriesComponent l_odSeriesComponent = new ODSeriesComponent();
                l_communicationComponent.toODSeriesComponent().copyInto(l_odSeriesComponent);
                m_communicationComponents.add(l_odSeriesComponent);
            } else if (l_communicationComponent.isIOLinkComponent()) {
                IOLinkComponent l_ioLinkComponent = new IOLinkComponent();
                l_communicationComponent.toIOLinkComponent().copyInto(l_ioLinkComponent);
                m_communicationComponents.add(l_ioLinkComponent);
            } else if (l_communicationComponent.isSerialLinkComponent()) {
                // SerialLinkComponent.copyInto clears the new object's port and baud rate lists
                // and refills them with the same element objects. It then copies the data bits,
                // parity, stop bits and activation values, so only the lists themselves are new.
                SerialLinkComponent l_serialLinkComponent = new SerialLinkComponent();
                l_communicationComponent.toSerialLinkComponent().copyInto(l_serialLinkComponent);
                m_communicationComponents.add(l_serialLinkComponent);
            } else if (l_communicationComponent.isTalreviaTCPComponent()) {
                TalreviaTCPComponent l_talreviaComponent = new TalreviaTCPComponent();
                l_communicationComponent.toTalreviaTCPComponent().copyInto(l_talreviaComponent);
                m_communicationComponents.add(l_talreviaComponent);
            }
        }
    }

    /**
     * Getter
     *
     * @return this job's list of communication component configurations
     */
    public List<CommunicationComponent> getCommunicationComponents() {
        // Returns the live list and not a view, so adding or removing through it changes this job
        // directly.
        return m_communicationComponents;
    }

    @Override
    public String toString() {

        StringBuffer l_buf = new StringBuffer();

        for (CommunicationComponent l_component : m_communicationComponents) {
            l_buf.append(l_component.toString());
            // Appends a separator after every element except the last, so three components give
            // "a, b, c".
            if (m_communicationComponents.indexOf(l_component) < m_communicationComponents.size() - 1) {
                l_buf.append(", ");
            }
        }

        // The joined components follow the label, for example: ComponentScanJob name='Scan' a, b.
        return "ComponentScanJob name='" + getLabel() + "' " + l_buf.toString();
    }

    /**
     * Builder for {@link CommComponentScanJob}
     */
    public static class Builder {

        private final CommComponentScanJob m_product;

        /**
         * Get new builder for communication component job
         *
         * @param name name of scan job
         * @return builder
         */
        public static Builder create(String name) {
            return new Builder(name);
        }

        private Builder(String name) {
            m_product = new CommComponentScanJob(name);
            // Jobs created through the builder start out unselected, whatever the default state of
            // Selectable is.
            m_product.selectedProperty().set(false);
        }

        /**
         * Add communication component configurations. Note: communication components
         * come in all types!
         *
         * @param components communication components
         * @return builder
         */
        public Builder addCommunicationComponent(CommunicationComponent... components) {
            // Components are appended in the order given and are not copied, so later changes to
            // the passed objects show up in the job.
            m_product.m_communicationComponents.addAll(Arrays.asList(components));
            return this;
        }

        /**
         * Get complete {@link CommComponentScanJob}
         * @return complete {@link CommComponentScanJob}
         */
        public CommComponentScanJob build() {
            // Returns the same instance on each call, so calling add methods after build still
            // changes a job that was already returned.
            return m_product;
        }
    }
}
