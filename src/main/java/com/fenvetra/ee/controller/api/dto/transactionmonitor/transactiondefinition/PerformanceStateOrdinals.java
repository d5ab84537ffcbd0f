/*
 * Maps the ordinal of each PerformanceState constant to a fixed case number, so that switch
 * statements such as the one in PerformanceStateCounts.addCount use stable numbers rather than
 * enum positions.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.PerformanceState;

class PerformanceStateOrdinals
{
      /**
       * Any constant not assigned below keeps the entry 0, which matches no case.
       */
      static final int[] ordinals = new int[PerformanceState.values().length];
      
      static
      {

            // Each lookup has its own guard. A constant missing at runtime throws
            // NoSuchFieldError, which is swallowed so the remaining entries are still filled.
            try
            {
                  ordinals[PerformanceState.UNDEFINED.ordinal()] = 1;
            }
            catch (NoSuchFieldError e) {
            }
            try
            {
                  ordinals[PerformanceState.UNKNOWN.ordinal()] = 2;
            }
            catch (NoSuchFieldError e) {
            }
            try
            {
                  ordinals[PerformanceState.NORMAL.ordinal()] = 3;
            }
            catch (NoSuchFieldError e) {
            }
            try
            {
                  ordinals[PerformanceState.WARNING.ordinal()] = 4;
            }
            catch (NoSuchFieldError e) {
            }
            try
            {
                  ordinals[PerformanceState.CRITICAL.ordinal()] = 5;
            }
            catch (NoSuchFieldError e)
            {
            }
      }
}
