/*
 * Mutable pair of a name and a POJOMatchType, set in the constructor and changeable through the
 * setters.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

class MatchCriteria {

    public MatchCriteria(String name, POJOMatchType matchType) {
        this.name = name;
        this.matchType = matchType;
    }

    private String name;
    private POJOMatchType matchType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public POJOMatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(POJOMatchType matchType) {
        this.matchType = matchType;
    }

    @Override
    public String toString() {
        // Concatenates with no separator, so name "Foo" and a match type whose toString is "X"
        // give "FooX"; a null field prints as "null".
        return name + matchType;
    }
}
