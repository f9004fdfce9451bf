/*
 * Captures what the ACCT log4j category writes while a call and a resource usage are recorded for
 * one account, and checks that a blank account name is refused. Both kinds of record come out in
 * the same fields.
 */
package com.jalmedex.system.framework.accounting;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.apache.log4j.Category;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class AccountingManagerTest {

    @Test
    public void callAndResourceAccountingWriteToAcct() {
        StringWriter out = new StringWriter();
        Category acct = Category.getInstance("ACCT");
        // The layout prints the category name, the message and a line break, so the output shows
        // which category each record went to.
        WriterAppender app = new WriterAppender(new PatternLayout("%c %m%n"), out);
        acct.addAppender(app);
        try {
            CallAccounting calls = AccountingManager.getCallAccounting("orders");
            calls.recordCall("alice", "OrderService", "place", "id=7", 12, true);
            ResourceAccounting res = AccountingManager.getResourceAccounting("orders");
            res.recordUsage("bob", "db", "connections", 3, false);
        } finally {
            // Removed in finally so the appender does not keep collecting output after this test.
            acct.removeAppender(app);
        }
        // %n writes the platform line separator, so the expected text uses it too.
        String nl = System.getProperty("line.separator");
        // The resource record reuses the call fields: the resource name goes into Resource, the
        // usage name into ID and the amount into Duration.
        assertEquals("ACCT Account=orders Caller=alice Resource=OrderService ID=place Duration=12 OK=true" + nl
                + "ACCT Account=orders Caller=bob Resource=db ID=connections Duration=3 OK=false" + nl,
                out.toString());
        try {
            // An account name of only blanks must be refused with IllegalArgumentException.
            AccountingManager.getCallAccounting(" ");
            fail("blank account name accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
