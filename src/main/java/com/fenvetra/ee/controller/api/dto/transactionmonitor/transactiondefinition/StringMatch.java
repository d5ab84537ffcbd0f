/*
 * Holds a match type and a pattern and tests strings against them. matchString picks its
 * comparison by looking up the type's ordinal in StringMatchTypeOrdinals. The compiled regex is
 * transient, so it is rebuilt lazily after deserialization or deepCopy, and it plays no part in
 * equals, hashCode or toString.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.Equality;
import com.fenvetra.ee.util.collections.HashCombiner;

import java.util.regex.Pattern;

/**
 * A pattern and the way it is compared with a string.
 */
public class StringMatch implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matches every string.
     */
    public static final StringMatch ALWAYS_MATCH = new StringMatch(StringMatchType.STARTSWITH, "");

    private StringMatchType matchType;
    private String matchPattern;
    private transient Pattern regex;

    public StringMatch(StringMatchType matchType, String matchPattern) {
        this.matchType = matchType;
        this.matchPattern = matchPattern;
    }

    public StringMatchType getMatchType() {
        return matchType;
    }

    public String getMatchPattern() {
        return matchPattern;
    }

    /**
     * @return true when {@code s} matches the pattern by the match type; a null string matches nothing.
     */
    public boolean matchString(String s) {
        if (s == null) {
            return false;
        }
        // matchType must be non-null, because ordinal() is called on it; the case numbers come
        // from the lookup table, not from the ordinal directly.
        switch (StringMatchTypeOrdinals.ordinals[matchType.ordinal()]) {
            case 1:
                return s.startsWith(matchPattern);
            case 2:
                return s.endsWith(matchPattern);
            case 3:
                return s.contains(matchPattern);
            case 4:
                return s.equals(matchPattern);
            case 5:
                // Compiled on first regex use and then reused; a pattern with bad syntax throws
                // PatternSyntaxException here.
                if (regex == null) {
                    regex = Pattern.compile(matchPattern);
                }
                // matches() needs the whole string to match, so pattern "ab" against "xaby" gives
                // false.
                return regex.matcher(s).matches();
            case 6:
                // The pattern is a comma-separated list with items trimmed: "a, b" splits to "a"
                // and " b", so s "b" matches the trimmed second item.
                for (String item : matchPattern.split(",")) {
                    if (s.equals(item.trim())) {
                        return true;
                    }
                }
                return false;
            case 7:
                // Ignores the pattern; any string of at least one character matches.
                return s.length() > 0;
            default:
                return false;
        }
    }

    public StringMatch deepCopy() {
        // The cached regex is not carried over; the copy compiles its own on first use.
        return new StringMatch(matchType, matchPattern);
    }

    public static boolean safeEquals(StringMatch m1, StringMatch m2) {
        return Equality.areEqual(m1, m2);
    }

    public static boolean safeEquals(StringMatch[] m1, StringMatch[] m2) {
        return Equality.areEqual(m1, m2);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StringMatch)) {
            return false;
        }
        StringMatch other = (StringMatch) obj;
        // Instances are equal when the type is the same constant and the patterns are equal;
        // hashCode uses the same two fields, which keeps the two consistent.
        return matchType == other.matchType && Equality.areEqual(matchPattern, other.matchPattern);
    }

    @Override
    public int hashCode() {
        return HashCombiner.hash(matchType, matchPattern);
    }

    @Override
    public String toString() {
        // Enum name and pattern joined by a colon, for example EQUALS:foo.
        return matchType + ":" + matchPattern;
    }
}
