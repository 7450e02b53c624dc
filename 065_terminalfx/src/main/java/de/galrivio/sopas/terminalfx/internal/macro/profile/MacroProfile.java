/*
 * A named, selectable group of macros, mapped to XML by JAXB. The macros sit under a required
 * macros wrapper, and the default flag is an isDefault attribute. addMacro, updateMacro and
 * removeMacro notify the registered IMacroProfileChangeListeners synchronously, in registration
 * order. Each notice is an anonymous Change that overrides exactly one flag and returns the macro
 * concerned. Add and remove notify only when the list reports a change; update always notifies.
 */
package de.galrivio.sopas.terminalfx.internal.macro.profile;

import de.galrivio.sopas.one.toolkit.fx.Selectable;
import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "MacroProfile")
public class MacroProfile extends Selectable {

    @XmlElementWrapper(name = "macros", required = true)
    @XmlElementRefs({@XmlElementRef(type = Macro.class)})
    private List<Macro> m_macros = new ArrayList<>();
    @XmlAttribute(name = "isDefault", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private BooleanProperty m_defaultProperty = new SimpleBooleanProperty(false);
    /**
     * Marked transient, so listeners are not part of the profile's serialized state. A LinkedList
     * allows the same listener to be registered more than once.
     */
    private transient List<IMacroProfileChangeListener> m_listener = new LinkedList<>();

    /**
     * Leaves the label unset, isDefault false and selection as Selectable starts it. JAXB needs a
     * no-argument constructor to create an instance before it fills the fields.
     */
    public MacroProfile() {
    }

    public MacroProfile(final String label) {
        this(label, false);
    }

    /**
     * Profiles built with a label start selected; only the no-argument constructor leaves
     * selection alone.
     */
    public MacroProfile(final String label, final boolean isDefault) {
        super();
        setLabel(label);
        setDefault(isDefault);
        setSelected(true);
    }

    /**
     * Returns the backing list itself, so adding or removing through it fires no Change events.
     */
    public List<Macro> getMacros() {
        return m_macros;
    }

    public BooleanProperty defaultProperty() {
        return m_defaultProperty;
    }

    public boolean isDefault() {
        return m_defaultProperty.get();
    }

    public void setDefault(final boolean isDefault) {
        m_defaultProperty.set(isDefault);
    }


    public void addMacro(final Macro macro) {
        // ArrayList.add always returns true, so the same macro can be added twice, and each add
        // fires its own event.
        if (m_macros.add(macro)) {
            fireMacroChanged(new IMacroProfileChangeListener.Change(this) {
                @Override
                public boolean wasAdded() {
                    return true;
                }

                @Override
                public Macro getMacro() {
                    return macro;
                }
            });
        }

    }

    /**
     * Does not touch or check the list. Listeners are told even if the macro is not in this
     * profile.
     */
    public void updateMacro(final Macro macro) {
        fireMacroChanged(new IMacroProfileChangeListener.Change(this) {
            @Override
            public boolean wasUpdated() {
                return true;
            }

            @Override
            public Macro getMacro() {
                return macro;
            }
        });
    }

    public boolean removeMacro(final Macro macro) {
        // Removes the first element equal to macro. For example, with [a, b, a], removing a leaves
        // [b, a] and fires one event.
        boolean l_result = m_macros.remove(macro);
        if (l_result) {
            fireMacroChanged(new IMacroProfileChangeListener.Change(this) {
                @Override
                public boolean wasRemoved() {
                    return true;
                }

                @Override
                public Macro getMacro() {
                    return macro;
                }
            });
        }

        return l_result;
    }

    public void getMacro(final Macro macro) {
        m_macros.contains(macro);
    }

    public void setProfileLabel(final String label) {
        setLabel(label);
    }

    /**
     * A listener added twice is called twice per change; removeListener drops one registration at
     * a time.
     */
    public boolean addListener(final IMacroProfileChangeListener listener) {
        return m_listener.add(listener);
    }

    public boolean removeListener(final IMacroProfileChangeListener listener) {
        return m_listener.remove(listener);
    }

    /**
     * Runs on the caller's thread. If a listener throws, the exception reaches the caller of
     * addMacro, updateMacro or removeMacro, and later listeners are not called.
     */
    private void fireMacroChanged(final IMacroProfileChangeListener.Change change) {
        m_listener.forEach(listener -> listener.onChanged(change));
    }

}
