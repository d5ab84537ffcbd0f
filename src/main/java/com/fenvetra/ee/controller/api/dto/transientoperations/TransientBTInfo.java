/*
 * Describes one transaction found during transient discovery: its name, type, load, id and
 * discovery timestamp, each exposed through a getter and a setter with no checks. toString labels
 * all five values with prefixes that the static block builds once when the class loads, and it
 * uses them in the index order 4, 0, 1, 3, 2.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

/**
 * Transient BT info
 */
public class TransientBTInfo implements ITransientOperationResult  {
    private static final long serialVersionUID = 1L;
    private String name;
    private String type;
    /**
     * The load, the id and the timestamp are long primitives that default to 0, so a value that
     * was never set reads as 0 rather than as absent.
     */
    private long load;
    private long btID;
    private long discoverTimestamp;

    /**
     * Constructor
     */
    public TransientBTInfo() {
    }

    /**
     * Transient bt name if any
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Type
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Discovery timestamp
     *
     * @return ts
     */
    public long getDiscoverTimestamp() {
        return discoverTimestamp;
    }

    public void setDiscoverTimestamp(long discoverTimestamp) {
        this.discoverTimestamp = discoverTimestamp;
    }

    /**
     * Current load
     *
     * @return load
     */
    public long getLoad() {
        return load;
    }

    public void setLoad(final long load) {
        this.load = load;
    }

    public long getBtID() {
        return btID;
    }

    public void setBtID(long btID) {
        this.btID = btID;
    }

    @Override
    public String toString() {
        // The name and the type are wrapped in single quotes, and the three numbers are appended
        // as plain decimal digits.
        return strings[4] + name +
                '\'' + strings[0] + type + '\'' +
                strings[1] + load +
                strings[3] + btID +
                strings[2] + discoverTimestamp +
                '}';
    }
  private static final String[] strings;
// XOR-decodes the texts used by toString
static {
final String[] ss = new String[5];
// Each of the five texts goes through the same loop, which XORs character i with keys[i % 5]; the
// result is then interned and stored at its index in ss.
final int[] keys = {63, 19, 89, 103, 7};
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
final char[] chars2 = "".toCharArray();
for (int i = 0; i < chars2.length; i++) {
    chars2[i] ^= keys[i % 5];
}
String decoded2 = new String(chars2).intern();
ss[2] = decoded2;
final char[] chars3 = "".toCharArray();
for (int i = 0; i < chars3.length; i++) {
    chars3[i] ^= keys[i % 5];
}
String decoded3 = new String(chars3).intern();
ss[3] = decoded3;
final char[] chars4 = "".toCharArray();
for (int i = 0; i < chars4.length; i++) {
    chars4[i] ^= keys[i % 5];
}
String decoded4 = new String(chars4).intern();
ss[4] = decoded4;
// strings is assigned only after all five entries are filled, and static initialization finishes
// before any toString call can use it.
strings = ss;}
}
