/*
 * Holds a named range of integer codes, from lowerBound to upperBound, plus disable and captureURL
 * flags, with plain accessors. Its toString joins fixed label strings with the field values. Those
 * labels are unmasked once, when the class loads, by decode and kept in TO_STRING_PARTS, which
 * toString reads by fixed index.
 */
package com.fenvetra.ee.controller.api.dto;

@ProtoFile(file = "ErrorMonitor.proto")
public class HttpErrorReturnCode extends APersistentObject implements SingularitySerializable
{

	@SkipField
	private static final long serialVersionUID = 1L;
	
	@ProtoField(2)
	private String name;
	
	@ProtoField(3)
	private int lowerBound;
	@ProtoField(4)
	private int upperBound; 
	@ProtoField(5)
	private boolean disable;
	@SkipField
	private boolean captureURL;

	/**
	 * Filled once at class load; toString reads index 3 first, then 0, 2, 1 and 4.
	 */
	private static final String[] TO_STRING_PARTS = { decode(""), decode(""), decode(""), decode(""), decode("") };

	// Reverses the XOR masking of the string constants
	private static String decode(String masked)
	{
		// Each char is XORed with a key picked by its index modulo 5, so the keys repeat every
		// five chars; index 7 gives 7 % 5 = 2 and key 43. Applying the same XOR twice gives back
		// the input.
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 30;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 43;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 4;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	public HttpErrorReturnCode()
	{
	}

	/**
	 * Sets only the name and bounds, stored as given with no ordering check between them; disable
	 * and captureURL keep their default false.
	 */
	public HttpErrorReturnCode(String _name, int _lowerBound, int _uppperBound)
	{
		name = _name;
		lowerBound = _lowerBound;
		upperBound = _uppperBound;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getLowerBound()
	{
		return lowerBound;
	}

	public void setLowerBound(int lowerBound)
	{
		this.lowerBound = lowerBound;
	}

	public int getUpperBound()
	{
		return upperBound;
	}

	public void setUpperBound(int upperBound)
	{
		this.upperBound = upperBound;
	}
	
	public boolean isCaptureURL()
	{
		return captureURL;
	}

	public void setCaptureURL(boolean captureURL)
	{
		this.captureURL = captureURL;
	}

	@Override
	public String toString()
	{
		// captureURL is left out of the output; the name is followed by a quote char and the text
		// ends with a brace.
		StringBuilder sb = new StringBuilder();
		sb.append(TO_STRING_PARTS[3]);
		sb.append(TO_STRING_PARTS[0]).append(name).append('\'');
		sb.append(TO_STRING_PARTS[2]).append(disable);
		sb.append(TO_STRING_PARTS[1]).append(lowerBound);
		sb.append(TO_STRING_PARTS[4]).append(upperBound);
		sb.append('}');
		return sb.toString();
	}

	public boolean isDisable()
	{
		return disable;
	}

	public void setDisable(boolean disable)
	{
		this.disable = disable;
	}
}
