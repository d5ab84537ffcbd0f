package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb;

/**
 * Kind of enterprise bean.
 */
public enum EJBType {
}
