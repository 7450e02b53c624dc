/*
 * Keeps the proxy settings of an options dialog as JavaFX properties whose starting values come
 * from a ProxyConfiguration. Each property's invalidated hook first writes the new value to an
 * ETPrefs user setting. It then checks the other properties' current values and, if they make a
 * usable combination, calls updateProxy, which queues a ConfigureProxyTask on the global task
 * manager. The task gets a newly built ProxyConfiguration, not the one passed to the constructor,
 * and a message box handler fetched from the supplier on every update. Setting an initial value
 * through a property constructor does not fire invalidated, so construction neither writes
 * preferences nor queues a task.
 */
package de.galrivio.sopas.et.dialog.options.model;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.proxy.ConfigureProxyTask;
import de.galrivio.sopas.etlogic.tasks.proxy.ProxyConfiguration;
import de.galrivio.sopas.one.proxyservice.api.IProxyService;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.preferences.ETPrefs;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.StringProperty;
import javafx.beans.property.StringPropertyBase;

/**
 * Encapsulates the bindable properties of the ProxyOptionsDialog, which is a proxy for a {@code ProxyConfiguration}
 * instance.
 */
class ProxyOptionsModel implements IProxyOptionsModel {

  /**
   * Ports are checked against the range 1 to 0xFFFF (65535); isValidPortNumber tests "> 0" rather
   * than MIN_PORTNUMBER, which gives the same lower bound for integer values.
   */
  private static final int MIN_PORTNUMBER = 1;
  private static final int MAX_PORTNUMBER = 0xFFFF;
  private final IProxyService m_proxyService;
  private final IGlobalTaskManager m_globalTaskManager;

  private final BooleanProperty m_useCustomProxyProperty;
  private final BooleanProperty m_useCustomProxyTypeHttpProperty;
  private final BooleanProperty m_useCustomProxyTypeHttpsProperty;
  private final StringProperty m_customProxyServerAddressProperty;
  private final ObjectProperty<Number> m_customProxyServerPort;
  private final BooleanProperty m_useSystemProxyProperty;
  private final BooleanProperty m_useAddressExclusionsProperty;
  private final StringProperty m_proxyAddressExclusionsProperty;

  /**
   * Constructs a {@code ProxyOptionsModel} instance.
   *
   * @param proxyConfig
   *          current proxy configuration, not null
   * @param proxyService
   *          instance of {@link IProxyService}, not null
   * @param taskManager
   *          instance of {@link IGlobalTaskManager}, not null
   * @param messageBoxSupplier
   *          a supplier which provides an instance of {@link IMessageBoxHandler}, not null
   */
  public ProxyOptionsModel(final ProxyConfiguration proxyConfig, final IProxyService proxyService,
      final IGlobalTaskManager taskManager, final Supplier<IMessageBoxHandler> messageBoxSupplier) {
    Objects.requireNonNull(proxyConfig, "proxyConfig must not be null");
    m_proxyService = Objects.requireNonNull(proxyService, "proxyService must not be null");
    m_globalTaskManager = Objects.requireNonNull(taskManager, "taskManager must not be null");
    Objects.requireNonNull(messageBoxSupplier, "messageBoxSupplier must not be null");

    m_useCustomProxyProperty = new BooleanPropertyBase(proxyConfig.isCustomProxyEnabled()) {
      @Override
      protected void invalidated() {
        ETPrefs.setUserSetting("Proxy/Custom/Selected", String.valueOf(get()));
        // Turning the custom proxy off always updates. Turning it on updates only when HTTP or
        // HTTPS is selected and the address and port are valid. For example, enabling it with HTTP
        // on, address "proxy" and no port saves the preference but queues no task.
        if (!get() || (get() && (m_useCustomProxyTypeHttpProperty.get() || m_useCustomProxyTypeHttpsProperty.get())
            && hasValidProxyServerConfiguration())) {
          updateProxy(messageBoxSupplier.get());
        }
      }

      @Override
      public Object getBean() {
        return ProxyOptionsModel.this;
      }

      @Override
      public String getName() {
        return "useCustomProxy";
      }
    };
    m_useCustomProxyTypeHttpProperty = new BooleanPropertyBase(proxyConfig.isHttpProxyEnabled()) {
      @Override
      protected void invalidated() {
        ETPrefs.setUserSetting("Proxy/Custom/Type/Http", String.valueOf(get()));
        // Clearing the HTTP type always updates; setting it needs a valid address and port, but
        // this check does not look at whether the custom proxy itself is enabled.
        if (!get() || (get() && hasValidProxyServerConfiguration())) {
          updateProxy(messageBoxSupplier.get());
        }
      }

      @Override
      public Object getBean() {
        return ProxyOptionsModel.this;
      }

      @Override
      public String getName() {
        return "useCustomProxyHttp";
      }
    };
    m_useCustomProxyTypeHttpsProperty = new BooleanPropertyBase(proxyConfig.isHttpsProxyEnabled()) {
      @Override
      protected void invalidated() {
        ETPrefs.setUserSetting("Proxy/Custom/Type/Https", String.valueOf(get()));
        // Same rule as the HTTP type: clearing always updates, setting needs a valid address and
        // port.
        if (!get() || (get() && hasValidProxyServerConfiguration())) {
          updateProxy(messageBoxSupplier.get());
        }
      }

      @Override
      public Object getBean() {
        return ProxyOptionsModel.this;
      }

      @Override
      public String getName() {
        return "useCustomProxyHttps";
      }
    };
    m_customProxyServerAddressProperty = new StringPropertyBase(proxyConfig.getHttpProxyAddress()) {
      @Override
      protected void invalidated() {
        // A null address is stored as an empty string, so the preference never holds the text
        // "null".
        ETPrefs.setUserSetting("Proxy/Custom/Server/Address", String.valueOf(Optional.ofNullable(get()).orElse("")));
        // Address edits update only while the custom proxy and at least one type are on; the
        // address itself is not checked for blankness here, unlike the type toggles.
        if (m_useCustomProxyProperty.get() && (m_useCustomProxyTypeHttpProperty.get() || m_useCustomProxyTypeHttpsProperty.get())) {
          updateProxy(messageBoxSupplier.get());
        }
      }

      @Override
      public Object getBean() {
        return ProxyOptionsModel.this;
      }

      @Override
      public String getName() {
        return "customProxyServerAddress";
      }
    };
    // A stored port outside 1 to 65535 starts as null, so the field shows empty rather than an
    // unusable number. For example, 0 becomes null and 8080 stays 8080.
    m_customProxyServerPort = new ObjectPropertyBase<Number>(
        isValidPortNumber(Integer.valueOf(proxyConfig.getHttpProxyPort())) ? Integer.valueOf(proxyConfig.getHttpProxyPort()) : null) {
      @Override
      protected void invalidated() {
        // A null or out-of-range port is saved as an empty string instead of its number, which
        // keeps the preference either blank or a usable port.
        final String l_portNumber = isValidPortNumber(get()) ? String.valueOf(get()) : "";
        ETPrefs.setUserSetting("Proxy/Custom/Server/Port", l_portNumber);
        // Port edits follow the same gate as address edits; an invalid port still queues an update
        // when the custom proxy and a type are on.
        if (m_useCustomProxyProperty.get() && (m_useCustomProxyTypeHttpProperty.get() || m_useCustomProxyTypeHttpsProperty.get())) {
          updateProxy(messageBoxSupplier.get());
        }
      }

      @Override
      public Object getBean() {
        return ProxyOptionsModel.this;
      }

      @Override
      public String getName() {
        return "customProxyServerPort";
      }
    };
    m_useSystemProxyProperty = new BooleanPropertyBase(proxyConfig.isSystemProxyEnabled()) {
      @Override
      protected void invalidated() {
        ETPrefs.setUserSetting("Proxy/System/Selected", String.valueOf(get()));
        // The system proxy toggle has no precondition: both switching it on and off queue an
        // update.
        updateProxy(messageBoxSupplier.get());
      }

      @Override
      public Object getBean() {
        return ProxyOptionsModel.this;
      }

      @Override
      public String getName() {
        return "useSystemProxy";
      }
    };
    m_useAddressExclusionsProperty = new BooleanPropertyBase(proxyConfig.isNoProxyListEnabled()) {
      @Override
      protected void invalidated() {
        ETPrefs.setUserSetting("Proxy/Exclusion/Selected", String.valueOf(get()));
        // Enabling exclusions with a null or whitespace-only list saves the preference but queues
        // no update; disabling always updates.
        if (!get() || (get() && m_proxyAddressExclusionsProperty.get() != null && !m_proxyAddressExclusionsProperty.get().trim().isEmpty())) {
          updateProxy(messageBoxSupplier.get());
        }
      }

      @Override
      public Object getBean() {
        return ProxyOptionsModel.this;
      }

      @Override
      public String getName() {
        return "useAddressExclusions";
      }
    };
    m_proxyAddressExclusionsProperty = new StringPropertyBase(String.join(";", proxyConfig.getNoProxyList())) {
      @Override
      protected void invalidated() {
        ETPrefs.setUserSetting("Proxy/Exclusion/Addresses", String.valueOf(Optional.ofNullable(get()).orElse("")));
        // Editing the list has an effect only while exclusions are enabled; otherwise only the
        // preference is written.
        if (m_useAddressExclusionsProperty.get()) {
          updateProxy(messageBoxSupplier.get());
        }
      }

      @Override
      public Object getBean() {
        return ProxyOptionsModel.this;
      }

      @Override
      public String getName() {
        return "proxyAddressExclusions";
      }
    };
  }

  @Override
  public BooleanProperty useCustomProxyProperty() {
    return m_useCustomProxyProperty;
  }

  @Override
  public BooleanProperty useCustomProxyTypeHttpProperty() {
    return m_useCustomProxyTypeHttpProperty;
  }

  @Override
  public BooleanProperty useCustomProxyTypeHttpsProperty() {
    return m_useCustomProxyTypeHttpsProperty;
  }

  @Override
  public StringProperty customProxyServerAddressProperty() {
    return m_customProxyServerAddressProperty;
  }

  @Override
  public StringProperty proxyAddressExlusionsProperty() {
    return m_proxyAddressExclusionsProperty;
  }

  @Override
  public ObjectProperty<Number> customProxyServerPortProperty() {
    return m_customProxyServerPort;
  }

  @Override
  public BooleanProperty useSystemProxyProperty() {
    return m_useSystemProxyProperty;
  }

  @Override
  public BooleanProperty useAddressExclusionsProperty() {
    return m_useAddressExclusionsProperty;
  }

  private boolean isValidPortNumber(final Number number) {
    boolean l_isValid = false;

    // Null fails, as do values outside 1 to 65535. For example, 65536 and 0 fail and 1 passes. The
    // test uses intValue, so non-integer Numbers are truncated first.
    if (number != null && number.intValue() > 0 && number.intValue() <= MAX_PORTNUMBER) {
      l_isValid = true;
    }

    return l_isValid;
  }

  /**
   * True only when the address is non-null and not blank after trimming, and the port is non-null
   * and between MIN_PORTNUMBER and MAX_PORTNUMBER.
   */
  private boolean hasValidProxyServerConfiguration() {
    boolean l_isValid = false;

    if (m_customProxyServerAddressProperty.get() != null && !m_customProxyServerAddressProperty.get().trim().isEmpty()) {
      if (m_customProxyServerPort.get() != null) {
        if (m_customProxyServerPort.get().intValue() >= MIN_PORTNUMBER && m_customProxyServerPort.get().intValue() <= MAX_PORTNUMBER) {
          l_isValid = true;
        }
      }
    }

    return l_isValid;
  }

  @Override
  public void updateProxy(final IMessageBoxHandler messageBoxHandler) {
    // The task is queued, not run inline, and every qualifying change queues its own task. Several
    // quick edits therefore produce several queued tasks, handled in whatever order the task
    // manager gives them.
    m_globalTaskManager.enqueue(new ConfigureProxyTask(m_proxyService, new ProxyConfiguration(), messageBoxHandler));
  }
}
