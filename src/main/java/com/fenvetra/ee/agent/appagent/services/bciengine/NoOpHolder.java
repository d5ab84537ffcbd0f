/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

public class NoOpHolder {
}
