package de.galrivio.sopas.et.rest.adapter.api;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An inclusive range of ports within 1024 to 65535. It searches for a free port around a randomly
 * chosen start.
 */
public class PortRange {

  private final static Logger LOG = Logger.getLogger(PortRange.class.getName());

  private final static int DEFAULT_SEARCH_RADIUS = 15;

  /** The MIN / MAX_PORTNUMBER are the lowest/highest valid ports usable by a regular user. */
  private final static int MIN_PORTNUMBER = 1024;
  private final static int MAX_PORTNUMBER = 0xFFFF;

  private final int m_lowerBound;
  private final int m_upperBound;

  /**
   * Both the availability check and the random source can be replaced, so the search can run
   * without binding real sockets.
   */
  private Predicate<Integer> m_isPortAvailable = PortRange::isPortAvailable;
  private Function<Integer, Integer> m_getRandomNumberFunction = this::getRandomNumber;

  public PortRange(final int lowerBound, final int upperBound) {
    this.m_lowerBound = ensureValidPortNumber(lowerBound);
    this.m_upperBound = ensureValidPortNumber(upperBound);

    if (this.m_lowerBound > this.m_upperBound) {
      throw new IllegalArgumentException("The lowerBound must be LTE the upperBound value.");
    }
  }

  /**
   * Expects exactly {lower, upper}. A null array or null element throws NullPointerException, and
   * any other length throws IllegalArgumentException.
   */
  public static PortRange fromBounds(final Integer[] bounds) {
    if (Objects.requireNonNull(bounds, "bounds is null").length != 2) {
      throw new IllegalArgumentException("Bounds must exactly contain two elements: "
          + "The lower and the upper bound.");
    }
    return new PortRange(Objects.requireNonNull(bounds[0], "bounds[0] is null"),
        Objects.requireNonNull(bounds[1], "bounds[1] is null"));
  }

  private static int ensureValidPortNumber(final int portNumber) {
    if ((portNumber >= MIN_PORTNUMBER) && (portNumber <= MAX_PORTNUMBER)) {
      return portNumber;
    }
    throw new IllegalArgumentException("Port number must be in between " + MIN_PORTNUMBER
        + " and " + MAX_PORTNUMBER + ".");
  }

  /**
   * Returns the lower bound of this range.
   * @return Lower bound.
   */
  public int getLowerBound() {
    return this.m_lowerBound;
  }

  /**
   * Returns the upper bound of this range.
   * @return Upper bound.
   */
  public int getUpperBound() {
    return this.m_upperBound;
  }

  /**
   * Finds an unused port. This method will lookup a port in a specific
   * {@see PortRange}.
   * 
   * @return a {@link int} value
   * @throws java.io.IOException if any.
   */
  public int findUnusedPort() throws IOException {
    return findUnusedPort(DEFAULT_SEARCH_RADIUS, Collections.emptySet());
  }

  /**
   * Finds an unused port. This method will lookup a port in a specific
   * {@see PortRange}.
   * 
   * @return a {@link int} value
   * @throws java.io.IOException if any.
   */

  public int findUnusedPort(final int searchRadius, final Set<Integer> knownUsedPorts)
      throws IOException {
    // A radius of zero is allowed; then only the starting port is tried.
    if (searchRadius < 0) {
      throw new IllegalArgumentException("SearchRadius must be a positive number.");
    }

    // A null set of known ports is treated as empty.
    Set<Integer> l_knownPortsInUse = Optional.ofNullable(knownUsedPorts)
        .orElseGet(Collections::emptySet);

    // Find random starting point
    int l_startingPort = findStartingPoint(searchRadius);

    if (!l_knownPortsInUse.contains(l_startingPort) && m_isPortAvailable.test(l_startingPort)) {
      return l_startingPort;
    }

    /*
     * Check the left and right ports from the starting point until we end up either reached
     * the search radius, or end of the range in both directions.
     * (e.g. If the range has only 10 numbers left, but search radius is 20, we only go 10
     * in both directions.)
     */
    int l_maxPortChange = Math.max(l_startingPort - m_lowerBound, m_upperBound - l_startingPort);
    // Example: for range 2000 to 2010 with radius 15, the start is 2005 and the maximum change is
    // min(5, 15) = 5, which covers the whole range.
    l_maxPortChange = Math.min(l_maxPortChange, searchRadius);

    // Check ports left and right of unusable starting point.
    for (int i = 1; i <= l_maxPortChange; ++i) {
      int l_left = l_startingPort - i;
      int l_right = l_startingPort + i;

      // At each distance the lower port is tried first. The bounds checks let one side keep
      // searching after the other side has passed its limit.
      if ((l_left >= m_lowerBound) && !l_knownPortsInUse.contains(l_left)
          && m_isPortAvailable.test(l_left)) {
        return l_left;
      }

      if ((l_right <= m_upperBound) && !l_knownPortsInUse.contains(l_right)
          && m_isPortAvailable.test(l_right)) {
        return l_right;
      }
    }

    // Only ports within the radius of the start are tried, so a free port farther away in a large
    // range is never returned.
    throw new IOException(
        "No open and unused port found in range " + m_lowerBound + " to " + m_upperBound);
  }

  /**
   * Example: for range 1024 to 2048 with radius 15, the start is 1039 plus a random 0 to 994. That
   * gives 1039 to 2033, which leaves 15 ports free on each side.
   */
  private int findStartingPoint(final int searchRadius) {
    /*
     * The search-diameter checks from the starting port first to the lower limit of
     * the search range, then back up and to the upper limit for each side of the
     * search radius.
     * That means it takes the search radius left + search radius right + 1 to check
     * in total.
     */
    int l_rangeSize = m_upperBound - m_lowerBound;

    int l_searchDiameter = searchRadius * 2;
    // When the range is too small for the radius, the start is the center rounded up; a range of
    // 1024 to 1025 starts at 1025.
    if (l_searchDiameter >= l_rangeSize) {
      // Search radius is too big; start at center of range and ignore radius.
      return m_lowerBound + (int)Math.ceil(l_rangeSize / 2.0);
    } else {
      /*
       * Find a point that leaves enough room for the search radius. At least 1 to left and right.
       */
      return m_lowerBound
          + searchRadius
          + m_getRandomNumberFunction.apply(Math.max(l_rangeSize - l_searchDiameter, 1));
    }
  }

  /**
   * The function receives a bound and must return a value from 0 to that bound inclusive,
   * otherwise the start can fall outside the range. Passing null restores the default.
   */
  protected void setRandomNumberFunction(Function<Integer, Integer> randomNumberFunction) {
    this.m_getRandomNumberFunction = Optional.ofNullable(randomNumberFunction)
        .orElse(this::getRandomNumber);
  }

  private Integer getRandomNumber(Integer upperBound) {
    Random l_random = new Random(System.currentTimeMillis());
    // nextInt is exclusive so increase by one.
    return l_random.nextInt(upperBound + 1);
  }

  public void setIsPortAvailableChecker(Predicate<Integer> function) {
    // Passing null restores the socket-based check.
    this.m_isPortAvailable = Optional.ofNullable(function).orElse(PortRange::isPortAvailable);
  }

  /**
   * Attempts to create a server socket on the port.
   * 
   * @param port port number
   * @return true if the port is available, otherwise false
   */
  public static boolean isPortAvailable(final int port) {
    LOG.log(Level.FINE, "Check if " + port + " is available.");
    // Binds to the local host address only and closes the socket at once. A true result does not
    // reserve the port, so another process may still take it before use.
    try (ServerSocket server = new ServerSocket(port, 50, Inet4Address.getLocalHost())) {
      return true;
    } catch (IOException ex) {
      LOG.log(Level.FINE, "Failed to create server socket on port " + port + ": " + ex.getMessage());
      LOG.log(Level.FINEST, "Failed to create server socket.", ex);
      return false;
    }
  }
}
