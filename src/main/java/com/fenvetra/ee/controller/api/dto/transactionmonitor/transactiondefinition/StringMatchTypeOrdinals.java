/*
 * Maps the ordinal of each StringMatchType constant to a fixed case number from 1 to 7 for use in
 * switch statements. Each assignment has its own guard, so a constant missing at runtime is
 * skipped through the caught NoSuchFieldError.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

class StringMatchTypeOrdinals
{
  /**
   * The array is sized from the enum when the class loads, and any constant without an assignment
   * keeps 0.
   */
  static final int[] ordinals = new int[StringMatchType.values().length];

  static
  {
    try
    {
      ordinals[StringMatchType.STARTSWITH.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {
    }
    try
    {
      ordinals[StringMatchType.ENDSWITH.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {
    }
    try
    {
      ordinals[StringMatchType.CONTAINS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {
    }
    try
    {
      ordinals[StringMatchType.EQUALS.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {
    }
    try
    {
      ordinals[StringMatchType.REGEX.ordinal()] = 5;
    }
    catch (NoSuchFieldError e) {
    }
    try
    {
      ordinals[StringMatchType.INLIST.ordinal()] = 6;
    }
    catch (NoSuchFieldError e) {
    }
    try
    {
      ordinals[StringMatchType.NOT_EMPTY.ordinal()] = 7;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
