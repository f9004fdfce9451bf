/*
 * Checks that a patched Log4J socket appender falls back when its receiver goes away and resumes
 * sending once the receiver is back. A Receiver thread accepts connections on loopback and feeds
 * each one through Log4J's SocketNode into a private hierarchy. That hierarchy's root appender
 * records the rendered messages. A filter on the shared fallback appender records and denies
 * events of category t3fb, so the test sees which messages went to the fallback.
 * AbstractFallbackAppender.usingFallback is static state read throughout the test.
 */
package com.jalmedex.logger.impl;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Priority;
import org.apache.log4j.net.SocketAppenderPatched;
import org.apache.log4j.net.SocketNode;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootCategory;
import org.junit.Test;

public class FallbackAppenderTest {

    /** Log4J's own SocketNode as the receiver on loopback, its events kept in a list. */
    static class Receiver extends Thread {
        final ServerSocket server;
        final List sockets = new Vector();
        final Hierarchy hierarchy = new Hierarchy(new RootCategory(Priority.DEBUG));

        Receiver(int port, final List messages) throws Exception {
            server = new ServerSocket();
            // Lets the second Receiver bind the same port right after the first one is closed.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", port));
            hierarchy.getRoot().addAppender(new AppenderSkeleton() {
                protected void append(LoggingEvent e) { messages.add(e.getRenderedMessage()); }
                public void close() {}
                public boolean requiresLayout() { return false; }
            });
            // Daemon, like the per-connection threads, so these threads do not keep the JVM alive.
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                while (true) {
                    // accept throws once shutdown closes the server socket, which ends the loop.
                    Socket s = server.accept();
                    sockets.add(s);
                    Thread node = new Thread(new SocketNode(s, hierarchy));
                    node.setDaemon(true);
                    node.start();
                }
            } catch (Exception closed) {
            }
        }

        void shutdown() throws Exception {
            server.close();
            // Closing the accepted sockets as well makes sending on the existing connection fail,
            // not only new connections.
            for (int i = 0; i < sockets.size(); i++) ((Socket)sockets.get(i)).close();
            join(5000);
        }
    }

    static void waitFor(List list, Object item) throws InterruptedException {
        // Polls at most 100 times at 50 ms and returns silently on timeout.
        for (int i = 0; i < 100 && !list.contains(item); i++) Thread.sleep(50);
    }

    @Test
    public void switchesToFallbackWhenReceiverIsDownAndResumes() throws Exception {
        final List received = new Vector();
        final List fallen = new Vector();
        // Port 0 picks a free port; that same port is reused for the second Receiver.
        Receiver receiver = new Receiver(0, received);
        int port = receiver.server.getLocalPort();

        AppenderSkeleton fallback = (AppenderSkeleton)Log4JProvider.getFallbackAppender();
        fallback.addFilter(new Filter() {
            public int decide(LoggingEvent e) {
                // Denying keeps t3fb events from being written by the fallback while still
                // recording which ones reached it.
                if (e.categoryName.equals("t3fb")) { fallen.add(e.getRenderedMessage()); return DENY; }
                return NEUTRAL;
            }
            public String[] getOptionStrings() { return new String[0]; }
            public void setOption(String key, String value) {}
        });
        SocketAppenderPatched socket = new SocketAppenderPatched();
        socket.setRemoteHost("127.0.0.1");
        socket.setPort(port);
        // Set low, in milliseconds, so the socket appender retries soon after the receiver
        // returns.
        socket.setReconnectionDelay(100);
        socket.activateOptions();
        Category cat = Category.getInstance("t3fb");
        cat.setAdditivity(false);
        cat.addAppender(socket);
        try {
            cat.info("one");
            waitFor(received, "one");
            assertTrue(received.contains("one"));
            assertTrue(fallen.isEmpty());

            receiver.shutdown();
            // Sends up to 50 messages 20 ms apart, stopping as soon as the fallback flag is set.
            for (int i = 0; i < 50 && !AbstractFallbackAppender.usingFallback; i++) {
                cat.info("down" + i);
                Thread.sleep(20);
            }
            assertTrue(AbstractFallbackAppender.usingFallback);
            // The first message caught by the fallback must not have reached the receiver.
            String failed = (String)fallen.get(0);
            assertFalse(received.contains(failed));

            // the receiver is back; after the retry delay sending resumes
            receiver = new Receiver(port, received);
            // The 3.2 second wait must outlast the fallback's retry delay, not only the 100 ms
            // reconnection delay.
            Thread.sleep(3200);
            cat.info("again");
            waitFor(received, "again");
            assertTrue(received.contains("again"));
            assertFalse(AbstractFallbackAppender.usingFallback);
            assertFalse(fallen.contains("again"));
        } finally {
            cat.removeAppender(socket);
            socket.close();
            fallback.clearFilters();
            // Shuts down the second receiver, since receiver was reassigned above.
            receiver.shutdown();
        }
    }
}
