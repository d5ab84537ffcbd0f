package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * The request a retransformation runs for; null for a plain rescan.
 */
public class RetransformContext
{
}
