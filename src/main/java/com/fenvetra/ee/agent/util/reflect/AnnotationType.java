/*
 * A two-way switch; each constant names which annotation set to read.
 */
package com.fenvetra.ee.agent.util.reflect;

/**
 * Which annotations of a class are read: all, or only those declared on it.
 */
enum AnnotationType
{
    ALL_ANNOTATIONS,
    DECLARED_ANNOTATIONS
}
