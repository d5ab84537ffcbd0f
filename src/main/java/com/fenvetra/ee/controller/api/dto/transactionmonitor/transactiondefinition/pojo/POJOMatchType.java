/*
 * Choices for which classes a POJO method rule covers; POJOMatchTypeParser reads them from rule
 * text by constant name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

/**
 * Which classes a method rule applies to: the named class, its implementors, its subclasses or the classes it annotates.
 */
public enum POJOMatchType {
    MATCHES_CLASS,
    IMPLEMENTS_INTERFACE,
    INHERITS_FROM_CLASS,
    HAS_CLASS_ANNOTATION
}
