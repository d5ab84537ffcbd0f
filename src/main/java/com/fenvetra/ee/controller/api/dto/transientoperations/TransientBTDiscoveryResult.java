/*
 * Bundles the result of a transient business-transaction discovery: a summary of entry point types
 * with their counts, and the details of each discovered transaction. Both are arrays, set and read
 * through accessors. toString renders both with Arrays.toString, each after a prefix built once
 * when the class loads.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import java.util.Arrays;

/**
 * Transient BT discovery result
 */
public class TransientBTDiscoveryResult  implements ITransientOperationResult
{

    private static final long serialVersionUID = 1L;

    private EntryPointTypeAndCount[] summary;

    private TransientBTInfo[] transientBTInfos;

    public TransientBTDiscoveryResult()
    {
    }

    public TransientBTInfo[] getTransientBTInfos()
    {
        return transientBTInfos;
    }

    public void setTransientBTInfos(TransientBTInfo[] transientBTInfos)
    {
        this.transientBTInfos = transientBTInfos;
    }

    public EntryPointTypeAndCount[] getSummary()
    {
        return summary;
    }

    public void setSummary(EntryPointTypeAndCount[] summary)
    {
        this.summary = summary;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints "null" for a null array, so an unset summary or detail list does
        // not throw here. The prefixes are used in reverse index order: strings[1] comes first and
        // strings[0] second.
        return strings[1] + Arrays.toString(summary) + strings[0] + Arrays.toString(transientBTInfos)+ '}';
    }
  private static final String[] strings;
// XOR-decodes the texts used by toString
static {
final String[] ss = new String[2];
final int[] keys = {35, 63, 20, 27, 73};
final char[] chars0 = "".toCharArray();
for (int i = 0; i < chars0.length; i++) {
    chars0[i] ^= keys[i % 5];
}
String decoded0 = new String(chars0).intern();
ss[0] = decoded0;
final char[] chars1 = "".toCharArray();
for (int i = 0; i < chars1.length; i++) {
    chars1[i] ^= keys[i % 5];
}
String decoded1 = new String(chars1).intern();
ss[1] = decoded1;
strings = ss;}
}
