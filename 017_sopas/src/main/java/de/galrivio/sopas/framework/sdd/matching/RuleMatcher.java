/*
 * Tests a single string value against a list of compatibility rules, dispatching on each rule's
 * type code to an exact, wildcard, regular-expression or range test.
 */
package de.galrivio.sopas.framework.sdd.matching;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class RuleMatcher {

  /**
   * Logger class instance.
   */
  private final static Logger LOG
    = Logger.getLogger(RuleMatcher.class.getName());


  /**
   * Returns true for a null or empty target or for an empty rule list; otherwise it stops at the
   * first matching rule. An unknown rule type is logged and counts as no match. The list must not
   * be null.
   */
  public static boolean matchRules(String target, List<CompatibilityFilter.CompatibilityRule> rules) {
    if (target == null || target.isEmpty()) {
      return true;
    }
    boolean l_match = rules.isEmpty();
    Iterator<CompatibilityFilter.CompatibilityRule> l_ruleIterator = rules.iterator();
    while (!l_match && l_ruleIterator.hasNext()) {
      CompatibilityFilter.CompatibilityRule l_rule = l_ruleIterator.next();
      switch (l_rule.getType()) {
        case CompatibilityFilter.MATCH:
          l_match = exactMatch(target, l_rule.getExpression());
          break;
        case CompatibilityFilter.WILDCARDMATCH:
          l_match = wildcardMatch(target, l_rule.getExpression());
          break;
        case CompatibilityFilter.REGULAREXPRESSION:
          l_match = regularExpressionMatch(target, l_rule.getExpression());
          break;
        case CompatibilityFilter.RANGE:
          l_match = rangeMatch(target, l_rule.getMin(), l_rule.getMax());
          break;
        default:
          LOG.log(Level.SEVERE, "Unknown MatchRule: {0}",
                  (Integer) l_rule.getType());
      }
    }
    return l_match;
  }

  static boolean exactMatch(String match, String pattern) {
    if (match == null) {
      if (pattern == null) {
        return true;
      } else {
        return false;
      }
    }

    // Case-insensitive, so "abc" matches the pattern "ABC".
    return match.equalsIgnoreCase(pattern);
  }

  /**
   * Escapes dots first, then turns '*' into ".*" and '?' into '.'. So "1.*" becomes "1\..*", which
   * matches "1.20" but not "120". Other regular-expression characters pass through unescaped.
   */
  static boolean wildcardMatch(String match, String pattern) {
    String l_pat = pattern;
    l_pat = l_pat.replaceAll("\\.", "\\\\.");
    l_pat = l_pat.replaceAll("\\*", ".*");
    l_pat = l_pat.replace('?', '.');
    return regularExpressionMatch(match, l_pat);
  }

  /**
   * Pattern.matches requires the whole value to match, not just a substring.
   */
  private static boolean regularExpressionMatch(String match,
                                        String pattern) {
    return Pattern.matches(pattern, match);
  }

  static boolean rangeMatch(String match, String min, String max) {
    if (match == null || min == null || max == null) {
      return false;
    }

    // Both bounds are inclusive and compared as strings, case-sensitively and character by
    // character. "1.5" lies between "1.0" and "2.0", while "10" sorts before "9".
    return match.compareTo(min) >= 0 && match.compareTo(max) <= 0;
  }
}
