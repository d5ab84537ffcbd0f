/*
 * Walks the source table's slots in index order, stopping only at slots whose used flag is set.
 * For each one it yields an entry holding the slot index and value; target is just stored for
 * callers.
 */
package com.fenvetra.ee.agent.util;

final class FlaggedEntryIterator extends BaseIterator<Entry> {
  /**
   * A single entry is reused and overwritten on each step, so callers must copy what they need
   * before advancing.
   */
  private final Entry entry = new Entry();
  private final Table source;
  final Table target;

  public FlaggedEntryIterator(Table target, Table source) {
    this.target = target;
    // Starting at -1 makes the first search begin at slot 0.
    entry.index = -1;
    this.source = source;
  }

  @Override
  protected Entry computeNext() {
    // skip to the next slot that is in use
    int searchBase = entry.index + 1;
    final int length = source.keys.length;
    while (searchBase < length
           && !source.used[searchBase]) {
      searchBase++;
    }
    if (searchBase == length) {
      endOfData();
      return null;
    }
    entry.index = searchBase;
    entry.value = source.values[searchBase];
    return entry;
  }
}
