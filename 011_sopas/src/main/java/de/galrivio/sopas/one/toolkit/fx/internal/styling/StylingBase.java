/*
 * Keeps an ordered list of stylesheet URL strings, copies it into a scene's stylesheets on apply
 * and removes the same strings on remove. addStylesheet and removeStylesheet only edit the list; a
 * scene sees the change on the next apply or remove. Two stylings are equal when they have the
 * same class and report the same name, and the hash uses the name alone.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.styling;

import de.galrivio.sopas.one.toolkit.fx.styling.IStageStyling;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.Scene;

/**
 * Base implementation of the IStageStyling interface providing basic stylesheet handling for inheriting classes.
 * 
 * @see IStageStyling
 */
abstract class StylingBase implements IStageStyling {

    /* FIELDS */
    private final List<String> m_stylesheets = new ArrayList<>();

    /* CONSTRUCTORS */
    public StylingBase() {
        this(Collections.emptyList());
    }

    public StylingBase(Collection<String> stylesheets) {
        m_stylesheets.addAll(stylesheets);
    }

    @Override
    public void apply(Scene scene, Node root) {
        // Skips sheets the scene already has, so applying twice adds no duplicates.
        m_stylesheets.stream().filter(s -> !scene.getStylesheets().contains(s)).forEach(scene.getStylesheets()::add);
    }

    @Override
    public void remove(Scene scene, Node root) {
        // Removes each listed sheet from the scene, including one the scene already held before
        // apply.
        m_stylesheets.forEach(scene.getStylesheets()::remove);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addStylesheet(URL stylesheet) {
        // A null URL is ignored, and a URL already in the list is not added again.
        Optional.ofNullable(stylesheet).ifPresent(s -> {
            String l_url = s.toExternalForm();
            if (!m_stylesheets.contains(l_url)) {
                m_stylesheets.add(l_url);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeStylesheet(URL stylesheet) {
        Optional.ofNullable(stylesheet).ifPresent(s -> m_stylesheets.remove(s.toExternalForm()));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only getName, matching equals, so equal stylings hash alike; for example, two
        // instances of one subclass named default give the same hash.
        result = prime * result + getName().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so a subclass reporting the same name is not equal.
        if (getClass() != obj.getClass())
            return false;

        StylingBase other = (StylingBase) obj;

        return other.getName().equals(getName());
    }
}
