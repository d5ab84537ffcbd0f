/*
 * Checks equality and hashing of JMS message match rules and of their parts, and looking up naming
 * scheme types by label. Every rule is built from a destination, one message property and a
 * text-content match. The helper varies only the queue name and the contained text, so each
 * inequality isolates a single field.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MessageMatchRuleTest {

    /**
     * Only the queue and the text vary. The property (name region, value starting with eu) and the
     * content type TEXT are the same in every rule built here.
     */
    private static MessageMatchRule rule(String queue, String text) {
        MessageMatchRule rule = new MessageMatchRule();
        // The first argument is null in every rule, so the equal pairs below also show that null
        // parts compare equal.
        rule.setDestination(new DestinationMatchData(null, new StringMatch(StringMatchType.EQUALS, queue)));
        MessagePropertyMatchData property = new MessagePropertyMatchData();
        property.setName("region");
        property.setValue(new StringMatch(StringMatchType.STARTSWITH, "eu"));
        rule.setMessageProperties(new MessagePropertyMatchData[]{property});
        MessageContentMatchData content = new MessageContentMatchData();
        content.setMessageMatchType(MessageType.TEXT);
        content.setTextMessageMatchData(new StringMatch(StringMatchType.CONTAINS, text));
        rule.setMessageContent(content);
        return rule;
    }

    @Test
    void equalsByDestinationPropertiesAndContent() {
        assertEquals(new MessageMatchRule(), new MessageMatchRule());
        assertEquals(rule("orders", "urgent"), rule("orders", "urgent"));
        assertEquals(rule("orders", "urgent").hashCode(), rule("orders", "urgent").hashCode());
        assertNotEquals(rule("orders", "urgent"), rule("orders", "late"));
        assertNotEquals(rule("orders", "urgent"), rule("refunds", "urgent"));
    }

    @Test
    void equalsWithUnsetNameOrText() {
        // Both destinations have nothing set, so equals must handle two null parts.
        assertEquals(new DestinationMatchData(), new DestinationMatchData());
        MessageContentMatchData text = new MessageContentMatchData();
        text.setMessageMatchType(MessageType.TEXT);
        // assertEquals still calls equals when both arguments are the same object, so this checks
        // that equals does not fail while the text match is unset.
        assertEquals(text, text);
    }

    @Test
    void namingSchemesByPatternOrLabel() {
        // The enum constant's name is accepted as a label. An unknown label must throw
        // IllegalArgumentException rather than return null.
        assertEquals(JMSNamingSchemeType.CORRELATION_ID, JmsNamingSchemes.findSchemeType("CORRELATION_ID"));
        // MESSAGE_PROPERTY is expected to have exactly one alias.
        assertEquals(1, JmsNamingSchemes.getAliases(JMSNamingSchemeType.MESSAGE_PROPERTY).length);
        assertThrows(IllegalArgumentException.class, () -> JmsNamingSchemes.findSchemeType("NO_SUCH_SCHEME"));
    }
}
