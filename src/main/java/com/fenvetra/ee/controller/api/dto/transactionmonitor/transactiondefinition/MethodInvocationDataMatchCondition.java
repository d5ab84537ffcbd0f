/*
 * Holds one match condition that pairs a method-invocation data gatherer configuration with a
 * string match, for the TransactionMonitor.proto schema. Equality and hashing use exactly these
 * two fields. The hash is computed lazily and cached in transient fields. There are two copy
 * paths: deepCopy() replaces both parts with deep copies, while copy() shares the StringMatch
 * reference and copies only the gatherer config. toString() builds its text from three strings
 * made once in the static initializer.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.util.collections.Equality;
import com.fenvetra.ee.util.collections.HashCombiner;

@ProtoFile(file = "TransactionMonitor.proto")
public class MethodInvocationDataMatchCondition extends APersistentObject implements SingularitySerializable {


    @SkipField
	private static final long serialVersionUID = 1L;
	@FieldOrder(2)
    private MethodInvocationDataGathererConfig methodDataGathererConfig;
    @FieldOrder(3)                        
    private StringMatch match;
    @SkipField
    private transient volatile int hashValue;
    @SkipField
    private transient volatile boolean hashValueDetermined;    
    private static final String[] STRINGS;

    static {
        // Built once at class load; toString() reads index 2, then index 0, then index 1.
        String[] strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        STRINGS = strings;
    }

    /**
     * Reverses the XOR encoding of the stored string constants.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Keys repeat every five characters, so index 7 uses 7 % 5 = 2, which gives key 49.
            switch (index % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled instance for equal contents.
        return new String(chars).intern();
    }
   
	/**
	 * A null part stays null in the copy; each non-null part is replaced by its own deepCopy().
	 */
	public MethodInvocationDataMatchCondition deepCopy() {
	    	MethodInvocationDataMatchCondition copy = new MethodInvocationDataMatchCondition();
	        StringMatch stringMatch = this.getMatch();
	        if(stringMatch != null) copy.setMatch(stringMatch.deepCopy());
	        MethodInvocationDataGathererConfig gathererConfig = this.getMethodDataGathererConfig();
	        if(gathererConfig != null) copy.setMethodDataGathererConfig(gathererConfig.deepCopy());
	        return copy;
	    }


	public MethodInvocationDataGathererConfig getMethodDataGathererConfig() {
		return methodDataGathererConfig;
	}

	public void setMethodDataGathererConfig(
			MethodInvocationDataGathererConfig methodDataGathererConfig) {
		this.methodDataGathererConfig = methodDataGathererConfig;
	}

	public StringMatch getMatch() {
		return match;
	}

	public void setMatch(StringMatch match) {
		this.match = match;
	}

	@Override
	public MethodInvocationDataMatchCondition copy() {
		MethodInvocationDataMatchCondition copy = new MethodInvocationDataMatchCondition();
        copy.setMatch(this.match);
        copy.setMethodDataGathererConfig(this.methodDataGathererConfig == null ? null : this.methodDataGathererConfig.copy());
        return copy;
	}
	
    public int getHashValue() {
		return hashValue;
	}


	/**
	 * Lets a caller preset the cache; hashCode() returns this value while hashValueDetermined is
	 * true.
	 */
	public void setHashValue(int hashValue) {
		this.hashValue = hashValue;
	}


	public boolean isHashValueDetermined() {
		return hashValueDetermined;
	}


	public void setHashValueDetermined(boolean hashValueDetermined) {
		this.hashValueDetermined = hashValueDetermined;
	}


	/**
     * Computed once and then cached.
     */
	@Override
    public int hashCode() {
       // Once the flag is set, later setter calls on either field do not change the returned hash
       // unless the flag is cleared through setHashValueDetermined(false).
       if(!hashValueDetermined) 
       {
    	  hashValue = HashCombiner.hash(methodDataGathererConfig, match);        
    	  hashValueDetermined = true;
       }
       return hashValue;
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-circuits the check; instanceof is false for null, so null yields false.
        boolean result = this == other;
        if(!result && (other instanceof MethodInvocationDataMatchCondition)) {
            MethodInvocationDataMatchCondition otherCondition = (MethodInvocationDataMatchCondition)other;
            result = Equality.areEqual(methodDataGathererConfig, otherCondition.methodDataGathererConfig) &&
                    Equality.areEqual(this.match, otherCondition.match);
        }
        return result;
    }

    @Override
    public String toString() {
       StringBuilder sb = new StringBuilder();
       sb.append(STRINGS[2]);
       sb.append(STRINGS[0]).append(methodDataGathererConfig);
       sb.append(STRINGS[1]).append(match);
       sb.append('}');
       return sb.toString();
    }
}
