/*
 * Holds compatibility rules grouped by target and checks device identification values against
 * them. Rules are keyed by target name, and the four known names are collected in ALL_TARGETS.
 * Each target's list goes to RuleMatcher.matchRules, where a list passes if any one of its rules
 * matches, and the matches methods combine the per-target results with AND. A target with no list
 * or an empty list does not restrict the result, and neither does a null or empty value to test.
 */
package de.galrivio.sopas.framework.sdd.matching;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CompatibilityFilter {

  /**
   * Rule type codes. RuleMatcher switches on these exact values and toString maps them to names,
   * so changing a number changes how stored rules are evaluated.
   */
  public static final int MATCH = 0;
  public static final int WILDCARDMATCH = 1;
  public static final int REGULAREXPRESSION = 2;
  public static final int RANGE = 3;

  public static final String DEVICEIDENT_NAME = "DeviceIdent.Name";
  public static final String DEVICEIDENT_VERSION = "DeviceIdent.Version";
  public static final String FIRMWARE_VERSION = "FirmwareVersion";
  public static final String SERIAL_NUMBER = "SerialNumber";

  /**
   * The four target keys in a fixed order, wrapped so that callers cannot change the list.
   */
  public static final List<String> ALL_TARGETS;
  static {
    List<String> l_tmp = new ArrayList<String>();
    l_tmp.add(DEVICEIDENT_NAME);
    l_tmp.add(DEVICEIDENT_VERSION);
    l_tmp.add(FIRMWARE_VERSION);
    l_tmp.add(SERIAL_NUMBER);
    ALL_TARGETS = Collections.unmodifiableList(l_tmp);
  }

  /**
   * One rule holds either a single expression, for MATCH, WILDCARDMATCH or REGULAREXPRESSION, or a
   * min/max pair, for RANGE. The fields it does not use stay null.
   */
  public static final class CompatibilityRule {
    private final int m_type;
    private final String m_expression;
    private final String m_min;
    private final String m_max;

    public CompatibilityRule(int type, String expression) {
      m_type = type;
      m_expression = expression;
      m_min = null;
      m_max = null;
    }

    public CompatibilityRule(int type, String min, String max) {
      m_type = type;
      m_expression = null;
      m_min = min;
      m_max = max;
    }

    public int getType() {
      return m_type;
    }

    public String getExpression() {
      return m_expression;
    }

    public String getMin() {
      return m_min;
    }

    public String getMax() {
      return m_max;
    }

    /**
     * Prints the bounds only for RANGE and the expression for every other type, e.g.
     * "[CompatibilityRule Type=Range Min='1.0' Max='2.0']".
     */
    @Override
    public String toString() {
      StringBuffer s = new StringBuffer();
      s.append("[CompatibilityRule Type=");
      switch(m_type) {
        case MATCH:
          s.append("Match ");
          break;
        case WILDCARDMATCH:
          s.append("WildcardMatch ");
          break;
        case REGULAREXPRESSION:
          s.append("RegularExpression ");
          break;
        case RANGE:
          s.append("Range ");
          break;
        default:
          s.append("(unknown) ");
          break;
      }
      if(RANGE == m_type) {
        s.append("Min='").append(m_min).append("' Max='").append(m_max).append("'");
      } else {
        s.append("Expression='").append(m_expression).append("'");
      }
      s.append("]");
      return s.toString();
    }
    
    /**
     * Picks the constructor by type. A RANGE rule ignores expression, and any other type,
     * including an unknown code, ignores min and max.
     */
    public static CompatibilityRule createRule(int type, String expression, String min, String max){
        switch(type){
          case RANGE:
            return new CompatibilityRule(type, min, max);
            
          default:
            return new CompatibilityRule(type, expression);
        }
    }
    
  }

  private final Map<String, List<CompatibilityRule>> m_rules;

  /**
   * Copying into a TreeMap keeps the targets sorted by name, which fixes the order toString prints
   * them in. A TreeMap with natural ordering rejects a null key.
   */
  public CompatibilityFilter(final Map<String, List<CompatibilityRule>> rules) {
    m_rules = Collections.unmodifiableMap( new TreeMap<String, List<CompatibilityRule>>(rules) );
  }

  /**
   * Never returns null. A missing target, or one mapped to null, yields an empty list, which
   * RuleMatcher treats as a pass.
   */
  public List<CompatibilityRule> getRules(String target) {
    List<CompatibilityRule> l_list = m_rules.get(target);
    if (l_list == null) {
      l_list = Collections.emptyList();
    }
    return l_list;
  }

  /**
   * True as soon as any target has at least one rule; null and empty lists are skipped.
   */
  public boolean hasRules() {
    for (List<CompatibilityRule> l_ruleSet : m_rules.values()) {
      if (l_ruleSet != null && !l_ruleSet.isEmpty()) {
        return true;
      }
    }
    return false;
  }

  /**
   * All four targets must pass, and &= evaluates every target without short-circuiting. Example:
   * name rules [WILDCARDMATCH "AB*"] and firmware rules [RANGE "1.0".."2.0"] give true for
   * ("AB100", "x", "1.5", null). The name matches, the version has no rules, "1.5" lies in the
   * range, and a null serial number is not checked.
   */
  public boolean matches(String name, String version, String firmwareVersion, String serialNumber) {
    List<CompatibilityRule> l_firmwareVersionRules = getRules(CompatibilityFilter.FIRMWARE_VERSION);
    List<CompatibilityRule> l_serialNumberRules = getRules(CompatibilityFilter.SERIAL_NUMBER);

    boolean l_matches = true;
    l_matches &= matches(name, version);
    l_matches &= RuleMatcher.matchRules(firmwareVersion, l_firmwareVersionRules);
    l_matches &= RuleMatcher.matchRules(serialNumber, l_serialNumberRules);

    return l_matches;
  }

  /**
   * Checks only the two identity targets; firmware and serial number rules are ignored here.
   */
  public boolean matches(String name, String version) {
    List<CompatibilityRule> l_deviceIdentNameRules = getRules(CompatibilityFilter.DEVICEIDENT_NAME);
    List<CompatibilityRule> l_deviceIdentVersionRules = getRules(CompatibilityFilter.DEVICEIDENT_VERSION);

    boolean l_matches = true;
    l_matches &= RuleMatcher.matchRules(name, l_deviceIdentNameRules);
    l_matches &= RuleMatcher.matchRules(version, l_deviceIdentVersionRules);

    return l_matches;
  }

  /**
   * Targets whose list is null are left out. Each printed target is followed by its rules in list
   * order.
   */
  @Override
  public String toString(){
    StringBuffer s = new StringBuffer();
    s.append("[CompatibilityInfo Rules={");
    Iterator<Map.Entry<String, List<CompatibilityRule>>> l_targetIterator =
      m_rules.entrySet().iterator();
    while(l_targetIterator.hasNext()) {
      Map.Entry<String, List<CompatibilityRule>> l_entry = l_targetIterator.next();
      if(l_entry.getValue() == null) {
        continue;
      }
      
      s.append("{Target=").append(l_entry.getKey()).append(", {");
      Iterator<CompatibilityRule> l_rulesIterator = l_entry.getValue().iterator();
      while(l_rulesIterator.hasNext()) {
        CompatibilityRule l_rule = l_rulesIterator.next();
        s.append(l_rule);
        if(l_rulesIterator.hasNext()) {
          s.append(", ");
        }
      }
      s.append("}}");
      
      if(l_targetIterator.hasNext()) {
        s.append(", ");
      }
    }
    s.append("}]");
    return s.toString();
    
  }
}
