/*
 * Describes a dialog that asks the user to pick one of several enum-valued options, each shown
 * with an image, a headline and details. Instances come only from the Builder or from derive. The
 * Builder fills in a missing default or escape option from the first option added. derive copies
 * an existing instance under a new dialog title and, optionally, a new title. The silent ID, the
 * silent option and the RememberOption are only stored and passed on; the class applies no logic
 * to them.
 */
package de.galrivio.sopas.etlogic.tasks.common;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DecisionBoxContent<T extends Enum<T>> {

  private final String m_dialogTitle;
  private final String m_title;
  private final String m_message;
  private final T m_defaultOption;
  private final T m_escapeOption;
  /**
   * Not final because build and derive assign it after construction; from build it is a read-only
   * view of the builder's list.
   */
  private List<Option<T>> m_options;
  private String m_silentID;
  private T m_silentOption;
  private RememberOption m_rememberOption;

  /**
   * Private, so build and derive are the only ways to create an instance; both set the non-final
   * fields after calling this.
   */
  private DecisionBoxContent(String dialogTitle, String title, String message, T defaultOption, T escapeOption) {
    super();
    m_dialogTitle = dialogTitle;
    m_title = title;
    m_message = message;
    m_defaultOption = defaultOption;
    m_escapeOption = escapeOption;
  }

  public final String getDialogTitle() {
    return m_dialogTitle;
  }

  public final String getTitle() {
    return m_title;
  }

  public final String getMessage() {
    return m_message;
  }

  public final T getDefaultOption() {
    return m_defaultOption;
  }

  public final T getEscapeOption() {
    return m_escapeOption;
  }

  /**
   * The list cannot be modified through this getter when it came from build, and derive hands the
   * same list object to each copy.
   */
  public final List<Option<T>> getOptions() {
    return m_options;
  }

  public final String getSilentID() {
    return m_silentID;
  }

  public final T getSilentOption() {
    return m_silentOption;
  }

  public RememberOption getRememberOption() {
    return m_rememberOption;
  }

  public static final <T extends Enum<T>> DecisionBoxContent<T> derive(DecisionBoxContent<T> dbc, String dialogTitle) {
    // Keeps the source's title, so only the dialog title changes.
    return derive(dbc, dialogTitle, dbc.m_title);
  }

  public static final <T extends Enum<T>> DecisionBoxContent<T> derive(DecisionBoxContent<T> dbc,
    String dialogTitle, String title) {
    // The copy shares the options list and the RememberOption object with the source instead of
    // copying them, so setSilent called on either one is seen by both.
    DecisionBoxContent<T> l_decisionBoxContent = new DecisionBoxContent<>(dialogTitle, title, dbc.m_message, dbc.m_defaultOption, dbc.m_escapeOption);
    l_decisionBoxContent.m_silentID = dbc.m_silentID;
    l_decisionBoxContent.m_options = dbc.m_options;
    l_decisionBoxContent.m_silentOption = dbc.m_silentOption;
    l_decisionBoxContent.m_rememberOption = dbc.m_rememberOption;
    return l_decisionBoxContent;
  }

  /* *********************************************************************************************
   * Option
   * ******************************************************************************************* */

  public static class Option<T> {
    private final T m_value;
    private final URL m_image;
    private final String m_headline;
    private final String m_details;

    public Option(T value, URL image, String headline, String details) {
      super();
      m_value = value;
      m_image = image;
      m_headline = headline;
      m_details = details;
    }

    public final T getValue() {
      return m_value;
    }

    public final URL getImage() {
      return m_image;
    }

    public final String getHeadline() {
      return m_headline;
    }

    public final String getDetails() {
      return m_details;
    }
  }

  /**
   * Mutable flag holder; because build and derive pass the same instance along, a value set
   * through one content object is visible through all of them.
   */
  public static class RememberOption {

    private boolean m_silent;

    public void setSilent(boolean silent) {
      m_silent = silent;
    }

    public boolean isSilent() {
      return m_silent;
    }
  }

  /* *********************************************************************************************
   * Builder
   * ******************************************************************************************* */

  public static class Builder<V extends Enum<V>> {

    private final List<Option<V>> m_options;
    private String m_dialogTitle;
    private String m_title;
    private String m_message;
    private V m_defaultOption;
    private V m_escapeOption;
    private String m_silentID;
    private V m_silentOption;
    private RememberOption m_rememberOption;

    public static <V extends Enum<V>> Builder<V> create() {
      return new Builder<V>();
    }

    private Builder() {
      super();
      // Options keep the order in which they are added, and the first one serves as the fallback
      // for the default and escape options in build.
      m_options = new ArrayList<Option<V>>();
    }

    public Builder<V> dialogTitle(String dialogTitle) {
      m_dialogTitle = dialogTitle;
      return this;
    }

    public Builder<V> title(String title) {
      m_title = title;
      return this;
    }

    public Builder<V> message(String msg) {
      m_message = msg;
      return this;
    }

    public Builder<V> option(Option<V> option) {
      m_options.add(option);
      return this;
    }

    public Builder<V> defaultOption(V defaultOption) {
      m_defaultOption = defaultOption;
      return this;
    }

    public Builder<V> escapeOption(V escapeOption) {
      m_escapeOption = escapeOption;
      return this;
    }

    public Builder<V> silent(String silentID) {
      m_silentID = silentID;
      return this;
    }

    public Builder<V> silentOption(V silentOption) {
      m_silentOption = silentOption;
      return this;
    }

    /**
     * This overload sets the RememberOption; the V overload above sets the silent option value.
     */
    public Builder<V> silentOption(RememberOption rememberOption) {
      m_rememberOption = rememberOption;
      return this;
    }

    public DecisionBoxContent<V> build() {

      // Example: with options YES and NO added and no defaults set, YES becomes both the default
      // and the escape option. With no options added and no default set, get(0) throws
      // IndexOutOfBoundsException.
      if (m_defaultOption == null) {
        m_defaultOption = m_options.get(0).getValue();
      }

      if (m_escapeOption == null) {
        m_escapeOption = m_options.get(0).getValue();
      }

      DecisionBoxContent<V> l_decisionBoxContent = new DecisionBoxContent<>(m_dialogTitle, m_title, m_message, m_defaultOption, m_escapeOption);
      l_decisionBoxContent.m_silentID = m_silentID;
      // A view rather than a copy, so options added to this builder after build also appear in the
      // built content.
      l_decisionBoxContent.m_options = Collections.unmodifiableList(m_options);
      l_decisionBoxContent.m_silentOption = m_silentOption;
      l_decisionBoxContent.m_rememberOption = m_rememberOption;
      return l_decisionBoxContent;
    }
  }
}
