package com.fenvetra.ee.agent.appagent.services.bciengine;

public class BciEngineException2 extends Exception
{
    public BciEngineException2(String message)
    {
        super(message);
    }
}
