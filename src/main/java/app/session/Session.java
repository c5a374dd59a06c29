/*
 * The state of one recorded session, shared between threads. stopOnce and events are thread-safe
 * containers, while recordNumber, cache and cachedFiles are plain fields. sessionName is fixed at
 * construction.
 */
package app.session;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One recorded session: its events (touches, orientation, views, network calls...), its folder and
 * the record folders written so far. stopOnce is set when the session ends.
 */
public final class Session {

    public final String sessionName;
    /**
     * Once this is true, LifecycleManager drops touches and posts no settle task.
     */
    public final AtomicBoolean stopOnce = new AtomicBoolean(false);
    /**
     * The synchronized wrapper covers single calls such as add, but iterating the list still needs
     * a lock on the list itself.
     */
    public final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    public int recordNumber;
    public File cache;
    public final Map<String, File> cachedFiles = new HashMap<>();

    public Session(String sessionName) {
        this.sessionName = sessionName;
    }
}
