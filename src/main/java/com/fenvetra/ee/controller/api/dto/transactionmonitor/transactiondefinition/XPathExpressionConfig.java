/*
 * Holds one XPath expression and a flag saying whether it is optional, as a serializable object
 * tied to TransactionMonitor.proto through the ProtoFile annotation.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.SkipField;

@ProtoFile("TransactionMonitor.proto")
public class XPathExpressionConfig implements SingularitySerializable
{
  /**
   * The FieldOrder numbers give each field its position for serialization. Keep them stable when
   * adding or reordering fields.
   */
  @FieldOrder(2)
  private boolean optional;
  @FieldOrder(3)
  private String expression;

  /**
   * SkipField keeps serialVersionUID out of the serialized fields.
   */
  @SkipField
  private static final long serialVersionUID = 1L;
  
  
	public XPathExpressionConfig()
	{
	}

	/**
	 * This constructor leaves optional at its default of false.
	 */
	public XPathExpressionConfig(String expression)
	{
		this.expression = expression;
	}

	public XPathExpressionConfig(boolean optional, String expression)
	{
		this.optional = optional;
		this.expression = expression;
	}

	public boolean isOptional()
	{
		return optional;
	}

	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

	public String getExpression()
	{
		return expression;
	}

	public void setExpression(String expression)
	{
		this.expression = expression;
	}
	
	/**
	 * Joins two label strings with the expression and the optional flag. A null expression appears
	 * as the text "null" through StringBuilder.append.
	 */
	public String toString()
	{
		return new StringBuilder().append(strings[0]).append(this.expression).append(strings[1]).append(this.optional).toString();
	}
  
  

	private static final String[] strings;

	static {
	 strings = new String[2];

	strings[ 0 ] = "".intern();
	strings[ 1 ] = "".intern();

	}
}
