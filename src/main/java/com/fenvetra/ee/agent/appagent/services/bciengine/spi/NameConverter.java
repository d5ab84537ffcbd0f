/*
 * Converts type names into another textual form: names found in the replacements table map
 * straight to their stored value, and any other name goes through a character replacement and gets
 * endMarker appended. normalizeName picks between that path and convertWithSuffix, which splits a
 * name at a marker, appends the trailing part through BufferAppender and then the converted
 * leading part. convertAll applies normalizeName over a list, and the static block fills the table
 * before any of these run.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameConverter {
    
    public static final String startMarker;
    public static final String endMarker    = ""; //$NON-NLS-1$
    public static final String defaultValue = ""; //$NON-NLS-1$
    public static final String nullMarker   = ""; //$NON-NLS-1$
	private static final String sentinel = decodeString(toXorChars(""));
    
    /**
     * Static HashMap filled once in the static initializer; in the code here it is only read
     * afterwards, which matters because it has no synchronization.
     */
    static Map<String, String> replacements = new HashMap<String, String>();
    static{
        startMarker = NameConverter.decodeString(toXorChars(""));
        // Each key is built by toXorChars then decodeString, and all map to nullMarker, so
        // convertName returns nullMarker for any of them.
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
        replacements.put(NameConverter.decodeString(toXorChars("")), nullMarker);
    }
    
    public static String convertName(String name){
        // A name absent from the table falls into the replacement path; a null name is looked up
        // without error but then throws at name.replace.
        if(replacements.get(name) != null){
            return replacements.get(name);
        }
        else{
            StringBuffer buf = new StringBuffer();
            buf.append("");
            buf.append(name.replace("", ""));
            buf.append(endMarker);
            return buf.toString();
            }
    }
    
    public static String normalizeName(String name){
        if(containsMarker(name)){
            return convertWithSuffix(name);
        }
        else{
            return convertName(name);
        }
        
    }
    
    public static String convertWithSuffix(String name){
        StringBuffer buf = new StringBuffer();
        // Suffix and prefix come from the same index search: the suffix keeps the marker itself,
        // the prefix is everything before it.
        String suffix = name.substring(name.indexOf(""), name.length());
        String prefix = name.substring(0, name.indexOf(""));
        BufferAppender.append(buf, suffix, "");
        buf.append(convertName(prefix));
        return buf.toString();
    }
    
    public static boolean containsMarker(String name){
        // Strictly greater than zero, so a marker at position 0 does not count and a name needs
        // text before it.
        return name.indexOf("") > 0;
    }
    
    public static String[] convertAll(List<String> list){
        int flag = AgentFlags.loopGuard;
        // The array is sized to the whole list; if the loop stops early, entries not reached stay
        // null.
        String[] toReturn = new String[list.size()];
        int i =0;
        for (String entry : list){
            toReturn[i++] = normalizeName(entry);
            // stops after the first entry when the flag is set
            if (flag != 0) {
                break;
            }
        }
        return toReturn;
    }
    
    public static void check(String[] array) {
    	final String s = sentinel;
    }
    
    private static char[] toXorChars(String str) {
        char[] toReturn = str.toCharArray();
        
        // Only a one-character input is changed here, by XOR with 18; longer inputs pass through
        // and are transformed only by decodeString.
        if (toReturn.length == 1) {
            toReturn[0] ^= 18;
        }
        return toReturn;
    }
    
    /**
     * XORs each char in place with a key picked by index modulo 5, so index 7 uses the third key;
     * the input array is mutated and the result is interned.
     */
    private static String decodeString(char[] binary) {
        for (int i = 0; i < binary.length; i++) {
            switch (i % 5) {
                case 0:
                    binary[i] ^= 38;
                    break;
                case 1:
                    binary[i] ^= 107;
                    break;
                case 2:
                    binary[i] ^= 109;
                    break;
                case 3:
                    binary[i] ^= 61;
                    break;
                default:
                    binary[i] ^= 18;
                    break;
            }
        }
        return new String(binary).intern();
    }

    
 

}
