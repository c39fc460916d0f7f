/*
 * Picks an integer from a list of condition/value pairs by testing each condition against the
 * given string with CheckUtil.matchesCondition.
 */
package com.ew.sdk.nads.manager;

import com.ew.sdk.util.CheckUtil;
import com.ew.sdk.nads.data.ConditionValue;

import java.util.List;

public class ConditionValueResolver {

  private static class ConditionValueResolverHolder {
    private static final ConditionValueResolver INSTANCE = new ConditionValueResolver();
  }

  public static ConditionValueResolver getInstance() {
    return ConditionValueResolverHolder.INSTANCE;
  }

  private ConditionValueResolver() {
  }

  public int resolveValue(String conditionStr, List<ConditionValue> conditionValues) {
    int value = 1;
    if (conditionValues == null || conditionValues.size() == 0) {
      return value;
    }
    int size = conditionValues.size();
    // The first match wins, so list order sets priority. A null or empty list, or no match at all,
    // yields the default 1.
    for (int i = 0; i < size; i++) {
      ConditionValue conditionValue = conditionValues.get(i);
      if (CheckUtil.matchesCondition(conditionValue.condition, conditionStr)) {
        value = conditionValue.value;
        break;
      }
    }
    return value;
  }

}
