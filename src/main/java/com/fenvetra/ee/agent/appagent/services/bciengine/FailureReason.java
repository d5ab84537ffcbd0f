package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Why a transformation failed.
 */
public enum FailureReason
{
}
