/*
 * Keeps two sets of instrumentation rules: pendingRules, which subclasses build through addRule
 * and removeRule, and appliedRules, the set last recorded as in effect. sync compares them, asks
 * the BciConfig's rule registry to apply each pending rule not yet applied and to remove each
 * applied rule no longer pending, then passes both change sets to applyChanges. Only commitPending
 * and snapshotPending copy pending into applied, so a caller records a sync result by calling one
 * of them afterwards. All three methods do nothing while the JVM is still in premain unless force
 * is set.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.util.AgentFlags;
import org.apache.log4j.Logger;

import java.util.HashSet;
import java.util.Set;

public abstract class RuleSyncManager {
    private static final Logger LOG;
    protected Logger logger;
    protected BciConfig transformerHub;
    /**
     * Backed by HashSet, so a rule added twice is stored once, and the membership tests in sync
     * rely on BciTarget's equals and hashCode.
     */
    private final Set<BciTarget> pendingRules = new HashSet<BciTarget>();
    private final Set<BciTarget> appliedRules = new HashSet<BciTarget>();
    /**
     * Set only by the three-argument constructor; when true, sync, commitPending and
     * snapshotPending run even during premain, and sync passes the value on to applyChanges.
     */
    protected boolean force;
    /**
     * Makes sync use reapplyRule instead of applyRule for new rules; stays false until
     * setRetransformOnChange is called.
     */
    private boolean retransformOnChange = false;
    /**
     * Fetched once per instance in either constructor and queried by inPreMain on every guarded
     * call.
     */
    private final BootExtension bootState;

    /**
     * Built during class initialization; each entry is decoded from its own fresh char array
     * because xorDecode overwrites the array it is given.
     */
    private static final String[] MESSAGES = {
//0
        xorDecode(toXorChars("")),
//1
        xorDecode(toXorChars("")),
//2
        xorDecode(toXorChars("")),
//3
        xorDecode(toXorChars("")),
//4
        xorDecode(toXorChars("")),
//5
        xorDecode(toXorChars("")),
//6
        xorDecode(toXorChars("")),
//7
        xorDecode(toXorChars("")),
//8
        xorDecode(toXorChars("")),
//9
        xorDecode(toXorChars("")),
//10
        xorDecode(toXorChars("")),
//11
        xorDecode(toXorChars("")),
//12
        xorDecode(toXorChars("")),
//13
        xorDecode(toXorChars("")),
    };

    static {
        LOG = Logger.getLogger(xorDecode(toXorChars("")));
    }

    public RuleSyncManager(Logger logger,
                           BciConfig transformerHub,
                           boolean forceNeeded) {
        int counter = AgentFlags.counter;
        bootState = JavaAgentBootExtension.getInstance();

        this.logger = logger;
        this.transformerHub = transformerHub;
        this.force = forceNeeded;
        if (counter != 0) {
            AgentFlags.toggled = !AgentFlags.toggled;
        }
    }

    /**
     * This overload never assigns force, so it keeps its default false and this manager skips all
     * work during premain.
     */
    public RuleSyncManager(Logger logger,
                           BciConfig transformerHub) {
        int counter = AgentFlags.counter;
        bootState = JavaAgentBootExtension.getInstance();

        this.logger = logger;
        this.transformerHub = transformerHub;
        if (AgentFlags.toggled) {
            counter++;
            AgentFlags.counter = counter;
        }
    }

    public void setRetransformOnChange(boolean flag) {
        retransformOnChange = flag;
    }

    public static void commitOf(RuleSyncManager m) {
        m.commitPending();
    }

    /**
     * Replaces appliedRules with the pending set and then empties pendingRules, so the next sync
     * treats every applied rule as removed unless it is added again first.
     */
    public void commitPending() {
        int counter = AgentFlags.counter;
        if (inPreMain() && ! force) {
            // nothing to do while in premain unless forced
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(MESSAGES[1]);
            for (BciTarget ic : pendingRules) {
                logger.debug("" + ic + "");
                if (counter != 0) {
                    break;
                }
            }
        }

        appliedRules.clear();
        appliedRules.addAll(pendingRules);
        pendingRules.clear();
    }

    /**
     * Same copy as commitPending but keeps pendingRules, so an immediate sync finds both sets
     * equal and returns false.
     */
    public void snapshotPending() {
        int counter = AgentFlags.counter;
        if (inPreMain() && ! force) {
            // nothing to do while in premain unless forced
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(MESSAGES[0]);
            for (BciTarget ic : pendingRules) {
                logger.debug("" + ic + "");
                if (counter != 0) {
                    break;
                }
            }
        }

        appliedRules.clear();
        appliedRules.addAll(pendingRules);
    }

    /**
     * Updates appliedRules to match the pendingRules by unregistering an instrumentation listeners that represent
     * applied rules that are not in the pendingRules, and by registering a new instrumentation listeners that represent
     * pending rules not in the applied rules.
     * Passes the applied and removed rules on to the transformer manager when anything changed.
     *
     * @return <code>true</code> if any rules were applied or removed, <code>false</code> otherwise.
     * @throws RegistrationException
     */
    public boolean sync() throws RegistrationException {
        int counter = AgentFlags.counter;
        boolean haveDifferentMatchers = false;

        // During premain without force this returns false before touching the registry, so no
        // change is reported and nothing is applied.
        if (inPreMain() && ! force) {
            // nothing to do while in premain unless forced
            return false;
        }

        logger.debug(MESSAGES[11]);

        if (logger.isDebugEnabled()) {
            logger.debug(MESSAGES[10]);
            for (BciTarget ic : appliedRules) {
                logger.debug("" + ic + "");
                if (counter != 0) {
                    break;
                }
            }
            logger.debug(MESSAGES[9]);
            for (BciTarget ic : pendingRules) {
                logger.debug("" + ic + "");
                if (counter != 0) {
                    break;
                }
            }
        }
        // apply the new pending rules
        Set<BciTarget> rulesToApply = new HashSet<BciTarget>();
        // Example: pending {A, B} and applied {B, C} lead to applying A here and removing C below,
        // then applyChanges({A}, {C}, force) and a true result.
        for (BciTarget ic : pendingRules) {
            if (! appliedRules.contains(ic)) {
                // new rule
                if (logger.isDebugEnabled()) {
                    logger.debug(MESSAGES[13] + ic + MESSAGES[6]);
                }
                // An IllegalArgumentException from the registry is logged at info and the rule
                // stays out of rulesToApply, so while it remains pending and unapplied a later
                // sync tries it again.
                try {
                    if (retransformOnChange) {
                        transformerHub.getRuleRegistry().reapplyRule(ic);
                        if (counter != 0) {
                            transformerHub.getRuleRegistry().applyRule(ic);
                        }
                    } else {
                        transformerHub.getRuleRegistry().applyRule(ic);
                    }

                    rulesToApply.add(ic);
                    haveDifferentMatchers = true;

                    if (logger.isDebugEnabled()) {
                        logger.debug(MESSAGES[4] + ic);
                    }
                } catch (IllegalArgumentException e) {
                    logger.info(e.getMessage());
                    if (counter != 0 && logger.isDebugEnabled()) {
                        logger.debug(MESSAGES[13] + ic + MESSAGES[7]);
                    }
                }
            }
            else if (logger.isDebugEnabled())  {
                logger.debug(MESSAGES[13] + ic + MESSAGES[7]);
            }
            if (counter != 0) {
                break;
            }
        }

        // remove the removed rules
        Set<BciTarget> rulesToRemove = new HashSet<BciTarget>();
        for (BciTarget ic : appliedRules) {
            if (! pendingRules.contains(ic)) {
                // removed rule
                if (logger.isDebugEnabled()) {
                    logger.debug(MESSAGES[13] + ic + MESSAGES[8]);
                }
                try {
                    // Removal failures are handled like apply failures: logged, not counted, and
                    // since sync never edits appliedRules the rule is tried again on the next
                    // sync.
                    transformerHub.getRuleRegistry().removeRule(ic);
                    rulesToRemove.add(ic);
                    haveDifferentMatchers = true;

                    if (logger.isDebugEnabled()) {
                        logger.debug(MESSAGES[2] + ic);
                    }
                } catch (IllegalArgumentException e) {
                    logger.info(e.getMessage());
                    if (counter != 0 && logger.isDebugEnabled()) {
                        logger.debug(MESSAGES[13] + ic + MESSAGES[12]);
                    }
                }
            }
            else if (logger.isDebugEnabled()) {
                logger.debug(MESSAGES[13] + ic + MESSAGES[12]);
            }
            if (counter != 0) {
                break;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(MESSAGES[3]);
            for (BciTarget ic : rulesToApply) {
                logger.debug("" + ic + "");
                if (counter != 0) {
                    break;
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(MESSAGES[5]);
            for (BciTarget ic : rulesToRemove) {
                logger.debug("" + ic + "");
                if (counter != 0) {
                    break;
                }
            }
        }

        // haveDifferentMatchers is set exactly when a rule enters either change set, so
        // applyChanges runs only when the value returned below is true.
        if (haveDifferentMatchers) {
            transformerHub.applyChanges(rulesToApply, rulesToRemove, force);
        }

        // appliedRules is left untouched, so a second sync with no commit or snapshot in between
        // repeats the same registry calls.
        return rulesToApply.size()+ rulesToRemove.size() > 0;
    }

    protected void addRule(BciTarget rule) {
        pendingRules.add(rule);
    }

    public void removeRule(BciTarget rule) {
        pendingRules.remove(rule);
    }

    public int ruleCount() {
        return pendingRules.size();
    }


    /**
     * Returns the live pending set, not a copy, so changes made through it are seen by the next
     * sync or commit.
     */
    public Set<BciTarget> getRules() {
        return pendingRules;
    }

    /**
     * Asks the boot extension on every call, so the premain guard lifts as soon as isInPreMain
     * starts returning false.
     */
    protected boolean inPreMain() {
        return bootState.isInPreMain();
    }

    // decoding of the obfuscated message strings
    private static char[] toXorChars(String s) {
        // A one-character input is XORed here and again in xorDecode, while longer inputs pass
        // through unchanged.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x4e;
        }
        return cs;
    }

    /**
     * Overwrites the given array in place, XORing each char with one of five keys chosen by its
     * position modulo 5, and returns the interned String.
     */
    private static String xorDecode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 78;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
