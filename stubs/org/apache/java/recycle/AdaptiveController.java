// Stand-in for org.apache.java.recycle.AdaptiveController (Apache JServ/Avalon recycle, not served
// by any registry): the default controller ApacheObjectPool names.
package org.apache.java.recycle;

import org.apache.avalon.utils.recycle.Controller;

/**
 * Counts the objects held in the pool and keeps returned objects while fewer than
 * LIMIT are held.
 */
public class AdaptiveController implements Controller {

    public static final int LIMIT = 16;

    private int level;

    public synchronized boolean isThereRoomFor(Object container) {
        return level < LIMIT;
    }

    public synchronized void up() {
        level++;
    }

    public synchronized void down() {
        if (level > 0) level--;
    }
}
