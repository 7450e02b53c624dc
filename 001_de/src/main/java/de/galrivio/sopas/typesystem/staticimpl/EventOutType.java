/*
 * Describes an outgoing event made of a name and event index fixed by the builder constructor,
 * plus an optional communication name and an optional parameter type. createDefaultProperties()
 * puts null under both optional keys, so their getters return null until the builder sets them.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IParameterType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class EventOutType extends TypeBase implements IEventOutType {

    public static final class Builder extends TypeBase.Builder<EventOutType, Builder> {

        public Builder(String name, int eventIndex) {
            super(EventOutType.createDefaultProperties());
            getProperties().put("Name", name);
            getProperties().put("EventIndex", eventIndex);
        }

        public final Builder communicationName(String value) {
            getProperties().put("CommunicationName", value);
            return this;
        }

        /**
         * Only one parameter is kept; a second call replaces the first.
         */
        public final Builder parameter(IParameterType parameter) {
            getProperties().put("Parameter", parameter);
            return this;
        }

        @Override
        public EventOutType build() {
            return new EventOutType(getProperties());
        }

    }

    /**
     * Storing null explicitly keeps both keys present with a null value, and the getters' casts
     * pass that null through.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> result = TypeBase.createDefaultProperties();
        result.put("CommunicationName", null);
        result.put("Parameter", null);
        return result;
    }

    private EventOutType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public String getName() {
        return (String) getProperties().get("Name");
    }

    @Override
    public String getCommunicationName() {
        return (String) getProperties().get("CommunicationName");
    }

    @Override
    public int getEventIndex() {
        return (Integer) getProperties().get("EventIndex");
    }

    @Override
    public IParameterType getParameter() {
        return (IParameterType) getProperties().get("Parameter");
    }

    @Override
    public boolean hasParameter() {
        // True exactly when a parameter object was set; passing null to parameter() makes it false
        // again.
        if (getParameter() != null) {
            return true;
        }
        return false;
    }

}
