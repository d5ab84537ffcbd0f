/*
 * Identifies transactions either by a set of BciTarget entries or by a name. Each constructor sets
 * only one of the two and leaves the other null.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;

import java.util.Set;

public class TransactionSelector {
    private Set<BciTarget> targets;
    private String name;

    public TransactionSelector(Set<BciTarget> targets) {
        this.targets = targets;
    }

    public TransactionSelector(String name) {
        this.name = name;
    }

    public Set<BciTarget> getTargets() {
        return targets;
    }

    public String getName() {
        return name;
    }

    public boolean hasTargets() {
        return targets != null;
    }

    /**
     * True for a selector built from a name, and also for one built from a null target set, since
     * only the null check on targets decides.
     */
    public boolean isNameBased() {
        return !hasTargets();
    }
}
