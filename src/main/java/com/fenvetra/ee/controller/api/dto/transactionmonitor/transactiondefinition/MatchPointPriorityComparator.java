/*
 * Orders custom match point definitions by the priority of their match point rule, highest
 * priority first.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import java.util.Comparator;

public class MatchPointPriorityComparator
  implements Comparator<CustomMatchPointDefinition>
{
  public int compare(CustomMatchPointDefinition o1, CustomMatchPointDefinition o2)
  {
    int priority1 = o1.getMatchPointRule().getPriority();
    int priority2 = o2.getMatchPointRule().getPriority();
    // Subtracting the first priority from the second gives descending order: priorities 7 and 3
    // compare as 3 - 7 = -4, so the priority-7 definition sorts first.
    return priority2 - priority1;
  }
}
