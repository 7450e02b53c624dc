package de.galrivio.sopas.one.toolkit.fx.internal.styling;

import de.galrivio.sopas.one.toolkit.fx.styling.IStageStyling;
import de.galrivio.sopas.one.toolkit.fx.styling.IStylingManager;
import de.galrivio.sopas.one.toolkit.fx.styling.StageStylings;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;

/**
 * The StylingManager implementation of the {@link IStylingManager} interface.
 * <p>
 * It is implemented as a singleton, accessible through {@link StylingManager#getInstance()}.
 *
 * @see IStylingManager
 * @see StageStylings
 * @see IStageStyling
 */
public class StylingManager implements IStylingManager {

    /* STATIC FIELDS */
    private static StylingManager ms_instance;

    /* FIELDS */
    private ObjectProperty<IStageStyling> m_stylingProperty;
    /**
     * Stylesheet URLs registered per styling name. They are handed to a styling when it becomes
     * current.
     */
    private final Map<String, Set<URL>> m_stylesheets = new HashMap<>();

    /* CONSTRUCTORS */
    private StylingManager() {
    }

    /**
     * Get the default IStylingManager instance.
     *
     * @return The default IStylingManager instance.
     */
    public static IStylingManager getInstance() {
        if (ms_instance == null) {
            ms_instance = new StylingManager();
        }

        return ms_instance;
    }

    /**
     * Gets the property holding the current styling.
     *
     * @return The property of the current IStageStyling.
     *
     * @see IStageStyling
     */
    @Override
    public ObjectProperty<IStageStyling> stylingProperty() {

        if (m_stylingProperty == null) {
            // Created lazily, starting with the default styling. Setting this initial value does
            // not call invalidated.
            m_stylingProperty = new ObjectPropertyBase<IStageStyling>(StageStylings.getDefaultStyling()) {
                @Override
                protected void invalidated() {
                    // Null may be set; getStyling then falls back to the default.
                    if (getValue() != null) {
                        // The new styling gets the sheets registered under its name. The previous
                        // styling keeps those it received.
                        m_stylesheets.getOrDefault(getValue().getName(), Collections.emptySet())
                                .forEach(getValue()::addStylesheet);
                    }
                }

                @Override
                public Object getBean() {
                    return StylingManager.this;
                }

                @Override
                public String getName() {
                    return "styling";
                }
            };
        }

        return m_stylingProperty;
    }

    /**
     * Sets the IStageStyling to use.
     *
     * @param styling The styling to use.
     *
     * @see IStageStyling
     */
    @Override
    public void setStyling(IStageStyling styling) {
        stylingProperty().set(styling);
    }

    /**
     * Get the current IStageStyling.
     *
     * @return The current IStageStyling.
     *
     * @see IStageStyling
     */
    @Override
    public IStageStyling getStyling() {
        // Falls back to the default without creating the property.
        return m_stylingProperty != null && m_stylingProperty.get() != null ? m_stylingProperty.get()
                : StageStylings.getDefaultStyling();
    }

    /**
     * Registers the provided stylesheet for the given stylings.
     *
     * @param stylesheet The URL of the stylesheet to register.
     * @param stylings   The names of the stylings for which to apply the provided stylesheet.
     *
     * @see IStageStyling
     */
    @Override
    public void registerStylesheet(URL stylesheet, String... stylings) {
        for (String l_styling : stylings) {
            Set<URL> l_stylesheets = m_stylesheets.get(l_styling);

            if (l_stylesheets == null) {
                l_stylesheets = new HashSet<>();
                m_stylesheets.put(l_styling, l_stylesheets);
            }

            // A URL already registered for this name is skipped entirely, so the current styling
            // is not asked again.
            if (l_stylesheets.isEmpty() || !l_stylesheets.contains(stylesheet)) {
                l_stylesheets.add(stylesheet);

                // Only the current styling receives the sheet now. Others receive it through
                // invalidated when they become current.
                if (getStyling().getName().equals(l_styling)) {
                    getStyling().addStylesheet(stylesheet);
                }
            }
        }
    }

    /**
     * Unregisters the provided stylesheet for the given stylings.
     *
     * @param stylesheet The URL of the stylesheet to unregister.
     * @param stylings   The names of the stylings for which to remove the provided stylesheet.
     *
     * @see IStageStyling
     */
    @Override
    public void unregisterStylesheet(URL stylesheet, String... stylings) {
        for (String l_styling : stylings) {

            // Unknown names are ignored. A styling that is no longer current keeps any sheet it
            // received earlier.
            if (m_stylesheets.containsKey(l_styling)) {
                m_stylesheets.get(l_styling).remove(stylesheet);

                if (getStyling().getName().equals(l_styling)) {
                    getStyling().removeStylesheet(stylesheet);
                }
            }
        }
    }
}
