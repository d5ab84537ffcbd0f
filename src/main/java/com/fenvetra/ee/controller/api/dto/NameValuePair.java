/*
 * Stores a name and a value as strings, with annotations that tie the fields to a proto message.
 * The static helpers convert between pair arrays, maps and name lists; the sorted variants order
 * by name through a TreeMap or CollectionUtils.sort. When input is null or empty, most of these
 * helpers return the shared empty array. equals and hashCode treat null names and values as equal
 * to each other, and truncateTo shortens both strings in place.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.util.collections.CollectionUtils;
import com.fenvetra.ee.util.collections.Equality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Since,for many classes, the complete set of properties and associated values are not defined at compile time,
 * a simple name:value pair <code>class</code>.
 */    
@ProtoFile(
                protoFile  = "DtoBase.proto",
                protoType  = ".appdynamics.pb.Common.NameValuePair",
                importFile = "Common.proto",
                generated  = true
          ) 
public class NameValuePair extends APersistentObject
    implements SingularitySerializable
{
	@SkipField
    private static final long serialVersionUID = 1L;
	
	/**
	 * Returned for null or empty input. It has length zero, so sharing it between callers cannot
	 * leak changes.
	 */
	@SkipField
	public static final NameValuePair[] EMPTY_NAME_VALUE_PAIR_ARRAY = new NameValuePair[0];
	
    @FieldOrder(2)	
    private String name;
    
	@FieldOrder(3)
	private String value;

    /**
     * Index 0 and 1 are the toString labels, index 2 is the message for a null name, and index 3
     * is the message for a negative length.
     */
    private static final String[] STRINGS;

    // Decodes the texts used by toString() and the exception messages.
    static {
        String[] strings = new String[4];
        for (int n = 0; n < strings.length; n++) {
            char[] chars = "".toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            strings[n] = new String(chars).intern();
        }
        STRINGS = strings;
    }
	
    public NameValuePair()
    {
    }

    public NameValuePair(String name, String value)
    {
        super();
        this.name = name;
        this.value = value;
    }
    
    public NameValuePair(String name, Object value)
    {
        // Any object is stored through its toString, so Integer 5 becomes "5"; a null value stays
        // null.
        this(name, value == null ? null : value.toString());
    }
    
    /**
     * Copies the name and value of this instance into the passed in target instance.
     * @param nvpCopy target instance
     */
    public void deepCopy(NameValuePair nvpCopy){
        // The target must be non-null. Strings are immutable, so later setter calls on either pair
        // do not affect the other.
        nvpCopy.setName(this.name);
        nvpCopy.setValue(this.value);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
    
    public String toString()
    {
    	// Prints the name and value between two labels; null fields appear as "null".
    	return STRINGS[0] + name + STRINGS[1] + value;
    }

    public boolean equals(Object obj)
    {
        // Returns at once when Equality.areSame reports the two objects as the same.
        if (Equality.areSame(obj, this))
            return true;
        
        if (obj instanceof NameValuePair)
        {
            NameValuePair nvp = (NameValuePair) obj;
            
            // Compares names without risking a null dereference: two null names match, and a null
            // name never matches a non-null one.
            if (!(getName() == null ? nvp.getName() == null : getName().equals(nvp.getName())))
            {
                return false;
            }
            
            // A null value matches only another null value.
            if (getValue() == null)
            {
                return nvp.getValue() == null;
            }
            
            return getValue().equals(nvp.getValue());
        }
        
        return false;
    }    
    
    @Override
    public int hashCode()
    {
        // Starts at 17 and multiplies by 37 at each step. A null field adds 0, which keeps the
        // hash consistent with equals treating two nulls as equal.
        int result = 17;
        result = 37*result + (getName() == null ? 0 : getName().hashCode());
        return 37*result + (getValue() == null ? 0 : getValue().hashCode());
    }
    
    /**
     * Truncates the name and value to the length specified
     * 
     * @param maxLen
     */
    public void truncateTo(int maxLen)
    {
        // Checks the length before changing anything, so a negative length leaves both fields
        // untouched. A length of 0 turns non-null fields into empty strings.
        if (maxLen < 0)
            throw new IllegalStateException(STRINGS[3] + maxLen);
        
        // Strings no longer than maxLen stay as they are. For example, name "latency" with maxLen
        // 3 becomes "lat".
        if (name != null)
            this.name = name.substring(0, Math.min(maxLen, name.length()));
        
        if (value != null)
            this.value = value.substring(0, Math.min(maxLen, value.length()));
    }
    
    public static Map<String, String> convertNameValuePairsToMap(NameValuePair[] nvPairArray) {
        Map<String, String> nvMap = new HashMap<String, String>();
        // A null array is treated as empty. When names repeat, the later pair overwrites the
        // earlier one. A null element throws NullPointerException.
        for (NameValuePair nvp: nvPairArray != null ? nvPairArray : new NameValuePair [] {} ) {
            nvMap.put(nvp.getName(), nvp.getValue());
        }
        return nvMap;
    }
    
    public static Map<String, String> convertNameValuePairsToOrderedMap(NameValuePair[] nvPairArray) {
        // LinkedHashMap keeps the array's order for the first occurrence of each name, while later
        // values still win.
        Map<String, String> nvMap = new LinkedHashMap<String, String>();
        for (NameValuePair nvp: nvPairArray != null ? nvPairArray : new NameValuePair [] {} ) {
            nvMap.put(nvp.getName(), nvp.getValue());
        }
        return nvMap;
    }
    
    public static NameValuePair[] convertMap(Map<String, String> nvMap) {
        
        if ( nvMap == null || nvMap.size() == 0) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        
        // The array follows the map's key iteration order: unspecified for a HashMap, sorted by
        // name for a TreeMap.
        NameValuePair[] nvPairArray = new NameValuePair[nvMap.size()];
        
        int arrayIndex = 0;
        for (String name: nvMap.keySet()) {
            nvPairArray[arrayIndex++] = new NameValuePair(name, nvMap.get(name));
        }
        
        return nvPairArray;
    }

    public static NameValuePair[] convertMapToOrderedNameValuePairs(Map<String, String> nvMap) {
        if ( nvMap == null || nvMap.isEmpty()) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        // Copying into a TreeMap sorts the keys by name. A null key makes the TreeMap throw
        // NullPointerException.
        Map<String, String> orderedMap = new TreeMap<String, String>(nvMap);
        return convertMap(orderedMap);
    }
    
    /**
     * Sorts the pairs by name.
     * 
     * @param nvPairArray
     * @return the sorted <code>nvPairArray</code>
     */
    public static NameValuePair[] orderNameValuePairs(final NameValuePair[] nvPairArray) {
        
        // sanity checks
        if (nvPairArray == null || nvPairArray.length == 0) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        
        // the TreeMap sorts by name and keeps the last pair for each name
        final Map<String, NameValuePair> nvMap = new TreeMap<String, NameValuePair>();
        for (final NameValuePair nvp: nvPairArray) {
            
            // Rejects null names up front, since the TreeMap orders by name with natural ordering.
            if (nvp.getName() == null) {
                throw new IllegalArgumentException(STRINGS[2]);
            }
            
            // For example, the input [b=1, a=2, b=3] yields [a=2, b=3].
            nvMap.put(nvp.getName(), nvp);
        }
        // The TreeMap's values come out in name order, so the array is sorted.
        return CollectionUtils.toArray(nvMap.values(), new NameValuePair[nvMap.size()]);
    }
    
    /**
     * Convert the list into <code>NameValuePair</code> objects (with values set to
     * null), sorted by name.
     */
    public static NameValuePair[] convertListToOrderedNameValuePairs(final List<String> list) {
        if (list == null || list.isEmpty()) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        // A single name skips copying and sorting but still goes through the null check.
        if (list.size() == 1) {
            final String name = list.get(0);
            if (name == null) {
                throw new IllegalArgumentException(STRINGS[2]);
            }
            return new NameValuePair[] {new NameValuePair(name, null)};
        }
        // Sorts a copy so the caller's list keeps its order. Duplicate names are kept, unlike in
        // orderNameValuePairs.
        final List<String> listCopy = new ArrayList<String>(list);
        CollectionUtils.sort(listCopy);
        final NameValuePair[] nvPairArray = new NameValuePair[listCopy.size()];
        for (int i = 0 ; i < nvPairArray.length ; i++) {
            final String name = listCopy.get(i); 
            if (name == null) {
                throw new IllegalArgumentException(STRINGS[2]);
            }
            nvPairArray[i] = new NameValuePair(name, null);
        }
        return nvPairArray;
    }

    public static NameValuePair getByName(NameValuePair[] pairs, String name) {
        if (pairs == null)
            return null;
        
        // Returns the first match. Pairs with a null name are skipped, and a null name argument
        // never matches. A null element throws NullPointerException.
        for (NameValuePair pair : pairs) 
            if (pair.getName() != null && pair.getName().equals(name))
                return pair;
        
        return null;    
    }
    
    
    public static String convertNVPToCSV(NameValuePair[] pairs)     {

        // A null array gives an empty string rather than null.
        if(pairs == null)  {
            return "";
        }
        
        StringBuilder strNvp = new StringBuilder();
        for(int i = 0; i < pairs.length; i ++ ) {
            NameValuePair nvPair = pairs[i];
            // Each pair adds its name, a separator and its value; StringBuilder writes null names
            // or values as "null".
            strNvp.append(nvPair.getName()).append("").append(nvPair.getValue());
            // A separator goes between pairs but not after the last one.
            if(i != pairs.length - 1) {
                strNvp.append("");
            }
        }
        
        
        return strNvp.toString();    
    }
    
    
    public static String safeGetValueByName(NameValuePair[] pairs, String name) {
    
    	NameValuePair pair = getByName(pairs, name);
    	// Returns null in three cases: pairs is null, no pair has that name, or the matching
    	// pair's value is null. Callers cannot tell these cases apart.
    	return pair == null ? null : pair.getValue();
    }
    
}
