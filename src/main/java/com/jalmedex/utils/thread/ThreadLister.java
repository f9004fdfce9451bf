package com.jalmedex.utils.thread;

import com.jalmedex.logger.Log;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Utility Class and Applet for listing Threads, their groups, and their states.
 * ThreadLister implements a public listAllThreads() method which writes the thread
 * information to a specified PrintWriter. This class cannot know about the
 * context in which it is running, so it looks up the thread group hierarchy to
 * the root, so that it can list this information starting at the system thread
 * group.
 * 
 */

public class ThreadLister
{

    private static void printThreadInfo(PrintWriter out, Thread t, boolean showClasses, String indent)
    {
        if (t == null)
            return;
        // Always prints name, priority and the daemon and alive flags. The class name is added
        // only when showClasses is set.
        out.println(indent + "Thread: " + t.getName() + "  Priority=" + t.getPriority() + ((t.isDaemon()) ? " Daemon" : "") + ((t.isAlive()) ? "" : " Not Alive")
                + ((showClasses) ? "  Class=" + t.getClass().getName() : ""));
    }

    private static void printGroupInfo(PrintWriter out, ThreadGroup g, boolean showClasses, String indent)
    {
        int num_threads, num_groups;
        Thread[] threads;
        ThreadGroup[] groups;

        if (g == null)
            return;

        // activeCount is an estimate that includes threads in subgroups. enumerate with
        // recurse=false fills only direct members, so unused slots stay null, and the print
        // methods skip those.
        num_threads = g.activeCount();
        num_groups = g.activeGroupCount();
        threads = new Thread[num_threads];
        groups = new ThreadGroup[num_groups];

        g.enumerate(threads, false);
        g.enumerate(groups, false);

        out.println(indent + "Thread Group: " + g.getName() + "  Max Priority=" + g.getMaxPriority() + ((g.isDaemon()) ? " Daemon" : "")
                + ((showClasses) ? "  Class=" + g.getClass().getName() : ""));

        for (int i = 0; i < num_threads; i++)
            printThreadInfo(out, threads[i], showClasses, indent + "    ");
        // Recurses into direct subgroups, indenting each level by four more spaces.
        for (int i = 0; i < num_groups; i++)
            printGroupInfo(out, groups[i], showClasses, indent + "    ");
    }

    /** list all the threads etc. in the system */
    public static void listAllThreads(PrintWriter out)
    {
        listAllThreads(out, false);
    }

    /**
     * list all the threads etc. in the system
     * 
     * @param out
     *            to write to
     * @param showClasses
     *            should we show Class names
     */
    public static void listAllThreads(final PrintWriter out, final boolean showClasses)
    {
        try
        {
            try
            {
                // Runs privileged so the group walk and enumeration are checked against this
                // class's permissions rather than its callers'. A refusal is logged and rethrown
                // with its message.
                AccessController.doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        _listAllThreads(out, showClasses);
                        return null;
                    }
                });
            }
            catch (SecurityException se) {
            	Log.exception(se, "cannot list thread details", true);
            	throw new SecurityException("Security policy prevents thread listing: " + se);
            }
        }
        catch (NoClassDefFoundError ncdfe) // access control classes unavailable
        {
            _listAllThreads(out, showClasses);
        }
    }

    private static void _listAllThreads(PrintWriter out, boolean showClasses)
    {
        ThreadGroup current_thread_group, root_thread_group, parent;

        // Walk up to the root thread group
        current_thread_group = Thread.currentThread().getThreadGroup();
        // Climbs to the group with no parent, so the listing covers every group rather than only
        // the caller's.
        root_thread_group = current_thread_group;
        parent = root_thread_group.getParent();
        while (parent != null)
        {
            root_thread_group = parent;
            parent = root_thread_group.getParent();
        }

        /* Now List it: */
        printGroupInfo(out, root_thread_group, showClasses, "");
    }

    /**
     * The method main() is a test function for ThreadLister.listAllThreads().
     * It prints its arguments and runs ThreadLister.listAllThreads() with a
     * PrintWriter to standard out.
     */
    public static void main(String args[])
    {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out));

        out.println("Thread Listing:");

        for (int i = 0; i < args.length; i++)
        {
            out.println(args[i]);
        }
        listAllThreads(out);
        // The writer wraps System.out without closing it, so the buffered listing appears only
        // after this flush.
        out.flush();
    }

    public static class Applet extends java.applet.Applet
    {

        TextArea textarea;

        public void init()
        {
            textarea = new TextArea();
            setLayout(new BorderLayout());
            add("Center", textarea);
        }

        public void start()
        {
            // Each start() rebuilds the listing as a string and replaces the text area's contents.
            StringWriter sout = new StringWriter();
            PrintWriter out = new PrintWriter(sout);

            ThreadLister.listAllThreads(out);

            out.flush();
            textarea.setText(sout.toString());
        }

    } // End of Applet

}
