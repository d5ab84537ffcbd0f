/*
 * Has one constant, DEFAULT, so a bounded map has no other eviction choice.
 */
package com.fenvetra.ee.util.collections.bounded;

/**
 * How a bounded map makes room for a new entry when it is full.
 */
public enum EvictionPolicy
{
    DEFAULT
}
