/*
 * Holds the match-point configurations for one transient business-transaction discovery session,
 * identified by a session id. The configurations exist in two forms: a serialized array, and a
 * transient working list that addTransactionMatchPointConfig fills. toDTO turns the working list
 * of a given object into a new instance whose array holds each entry's own toDTO result.
 * getConfigMap lazily indexes the array by entry point type after sorting each config's custom
 * definitions. Equality and the hash code depend on the array alone.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointPriorityComparator;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transient BT discovery config
 */
public class TransientBTDiscoveryConfig implements ITransientOperationParameters {

    private static final long serialVersionUID = 1L;
    private String transientBTSessionId;

    private TransactionMatchPointConfig[] configurations;
    /**
     * The transient modifier keeps this list out of the serialized form, so only the array
     * travels.
     */
    private transient List<TransactionMatchPointConfig> configList = new ArrayList<TransactionMatchPointConfig>();
    private transient Map<TransactionEntryPointType, TransactionMatchPointConfig> configMap;

    /**
     * Constructor
     */
    public TransientBTDiscoveryConfig() {
    }

    /**
     * Constructor
     *
     * @param configurations Set of match point configs
     */
    public TransientBTDiscoveryConfig(TransactionMatchPointConfig[] configurations)
    {
        this.configurations = configurations;
    }

    public TransactionMatchPointConfig[] getConfigurations() {

        return configurations;
    }

    public void setConfigurations(TransactionMatchPointConfig[] configurations) {
        this.configurations = configurations;
    }

    public List<TransactionMatchPointConfig> getConfigList() {
        return configList;
    }

    public void addTransactionMatchPointConfig(TransactionMatchPointConfig matchPointConfig) {
        configList.add(matchPointConfig);
    }

    public void setConfigList(List<TransactionMatchPointConfig> configList) {
        this.configList = configList;
    }

    public void updateTransactionMatchPointConfig(TransactionMatchPointConfig matchPointConfig) {


    }

    /**
     * Reads the list of the argument, not of this object, and does not copy the session id.
     * Example: a list of three configs yields an array of length 3 whose index i holds list entry
     * i converted by its own toDTO.
     */
    public TransientBTDiscoveryConfig toDTO(TransientBTDiscoveryConfig config) {
        TransientBTDiscoveryConfig discoveryDTO = new TransientBTDiscoveryConfig();
        discoveryDTO.configurations = new TransactionMatchPointConfig[0];
        // An empty list skips the loop and keeps the zero-length array set above, so the returned
        // configurations are never null.
        if (config.configList.size() != 0) {
            TransactionMatchPointConfig[] matchPointDTO;
            matchPointDTO = new TransactionMatchPointConfig[config.configList.size()];
            for (int i = 0; i < config.configList.size(); i++) {
                matchPointDTO[i] = config.configList.get(i).toDTO();
            }
            discoveryDTO.configurations = matchPointDTO;
            return discoveryDTO;
        }
        return discoveryDTO;
    }

    public String getTransientBTSessionId() {
        return transientBTSessionId;
    }

    public void setTransientBTSessionId(String transientBTSessionId) {
        this.transientBTSessionId = transientBTSessionId;
    }

    public Map<TransactionEntryPointType, TransactionMatchPointConfig> getConfigMap() { // expects that configurations has been set first
        // The null check builds the map only once. Later calls return the same map even if
        // setConfigurations has run since.
        if (null == configMap) {
            configMap = new HashMap<TransactionEntryPointType, TransactionMatchPointConfig>();
            // when we build the map, we also go through the definitions of each config and sort them
            for (TransactionMatchPointConfig cfg : configurations) {
                // The custom definitions are sorted by MatchPointPriorityComparator and written
                // back into the same config, so building the map changes the configs in place.
                ArrayList defs = cfg.getCustomMatchPointDefinitionsAsArrayList();
                CollectionUtils.sort(defs, new MatchPointPriorityComparator());
                cfg.setCustomDefinitions(defs);
                // HashMap.put replaces an existing entry, so when two configs share an entry point
                // type, the one later in the array wins.
                configMap.put(cfg.getEntryPointType(), cfg);
            }
        }
        return configMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransientBTDiscoveryConfig that = (TransientBTDiscoveryConfig) o;
        // Arrays.equals compares the arrays element by element using each element's equals, and it
        // treats two null arrays as equal. The session id and the working list play no part in
        // equality.
        if (!Arrays.equals(configurations, that.configurations)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the array, as equals does, so equal objects get equal hash codes. A null array
        // gives 0.
        return configurations != null ? CollectionUtils.arrayHashCode(configurations) : 0;
    }

    @Override
    public String toString() {
        // The session id is followed by a closing quote, and the working list is rendered through
        // its own toString.
        return strings[0] + transientBTSessionId + '\'' +
                strings[1] + CollectionUtils.safeToString(configurations) +
        		strings[2] + configList +'}';
    }
  private static final String[] strings;
// XOR-decodes the texts used by toString
static {
final String[] ss = new String[3];
final int[] keys = {103, 113, 71, 69, 72};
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
strings = ss;}
}
