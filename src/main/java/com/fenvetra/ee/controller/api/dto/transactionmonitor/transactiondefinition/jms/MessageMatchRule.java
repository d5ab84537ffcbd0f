/*
 * Groups the optional criteria of one JMS match rule: a correlation ID match, an array of message
 * property matches, a destination match and a content match. equals compares exactly these four
 * fields, each null-safely, with the array going through Equality.arraysEqual. hashCode combines
 * them with a 31 multiplier and is recomputed on every call, because there is no cache and the
 * setters reset nothing. toString lists each property, then the destination, then the content, and
 * leaves out the correlation ID.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.collections.CollectionUtils;
import com.fenvetra.ee.util.collections.Equality;

public class MessageMatchRule extends IMatchPointRule {

    private static final long serialVersionUID = -970772944362844002L;
    private StringMatch jmsCorrelationID;
    /**
     * Stored and returned by reference, with no copy made in either direction.
     */
    private MessagePropertyMatchData[] messageProperties;
    private DestinationMatchData destination;
    private MessageContentMatchData messageContent;
    /**
     * Three labels computed at class load. toString prefixes properties with slot 2, the
     * destination with slot 0 and the content with slot 1.
     */
    private static final String [] decodedStrings = static_decodeStrings();

    public StringMatch getJmsCorrelationID() {
        return jmsCorrelationID;
    }

    public void setJmsCorrelationID(StringMatch jmsCorrelationID) {
        this.jmsCorrelationID = jmsCorrelationID;
    }

    public MessagePropertyMatchData[] getMessageProperties() {
        return messageProperties;
    }

    public void setMessageProperties(MessagePropertyMatchData[] messageProperties) {
        this.messageProperties = messageProperties;
    }

    public DestinationMatchData getDestination() {
        return destination;
    }

    public void setDestination(DestinationMatchData destination) {
        this.destination = destination;
    }

    public MessageContentMatchData getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContentMatchData messageContent) {
        this.messageContent = messageContent;
    }

    /**
     * Only the four fields declared here are compared; no superclass state takes part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageMatchRule)) {
            return false;
        }
        MessageMatchRule mmrd = (MessageMatchRule) o;
        // Short-circuits on the first differing field, in this order: correlation ID, properties,
        // destination, content.
        return (
                safeEquals(jmsCorrelationID, mmrd.getJmsCorrelationID()) &&
                        Equality.arraysEqual(messageProperties, mmrd.getMessageProperties()) &&
                        safeEquals(destination, mmrd.getDestination()) &&
                        safeEquals(messageContent, mmrd.getMessageContent()));
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0, and each step multiplies the running total by 31. For
        // example, a rule with only a destination of hash d gives 0, then 0, then d, then 31 * d.
        int result = (jmsCorrelationID != null ? jmsCorrelationID.hashCode() : 0);
        // The array hash comes from CollectionUtils.arrayHashCode, which keeps the hash consistent
        // with the element-wise array comparison in equals.
        result = 31 * result + (messageProperties != null ? CollectionUtils.arrayHashCode(messageProperties) : 0);
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        result = 31 * result + (messageContent != null ? messageContent.hashCode() : 0);
        return result;
    }

    /**
     * Two nulls count as equal and a single null as unequal; otherwise the result is
     * o1.equals(o2), so the element types' own equals methods decide.
     */
    private boolean safeEquals(Object o1, Object o2) {
         if (o1 != null){
             if (!o1.equals(o2)) {
                 return false;
             }
         }else
          {
            if (o2  != null){
                return false;
            }
        }
        return true;
    }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    // With a null array the loop is skipped; an empty array also prints nothing for properties.
    if (getMessageProperties() != null) {
      for (MessagePropertyMatchData messageProperty : getMessageProperties()) {
        sb.append(decodedStrings[2]).append(messageProperty).append("");
      }
    }
    // The destination and content are always printed, and StringBuilder shows an unset one as
    // "null".
    sb.append(decodedStrings[0]).append(destination).append("");
    sb.append(decodedStrings[1]).append(getMessageContent()).append("");
    return sb.toString();
  }

  // Unmasks the XOR-encoded string constants
  private static   String [] static_decodeStrings() {
      final String [] strings = new String[3];
        // Builds three strings, each with the key cycle 125, 3, 56, 100, 15 picked by index mod 5
        // and restarting at index 0; for example index 6 gives 6 % 5 = 1 and key 3.
        char[] chars = "".toCharArray();

        int len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 125);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 3);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 56);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 100);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 15);
                }
            }
        }
        // new String(char[]) copies the array, so pointing chars at a new array afterwards leaves
        // this slot unchanged.
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();

        len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 125);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 3);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 56);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 100);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 15);
                }
            }
        }
        strings[1] = new String(chars).intern();
        chars = "".toCharArray();

        len = chars.length;
        for (int i = 0; i < (len = len); i++) {

            switch (i % 5) {
                case 0: {
                    final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 125);
                    break;
                }
                case 1:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 3);
                    break;
                }
                case 2:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 56);
                    break;
                }
                case 3:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 100);
                    break;
                }
                default:{
                     final char[] temp = chars;                    
                    final int i1 = i;
                    temp[i1] = (char) (temp[i1] ^ 15);
                }
            }
        }
        strings[2] = new String(chars).intern();
        return strings;
    }

}
