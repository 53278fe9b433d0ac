package de.teldatix.android.eyeguidecf.db;

/**
 * Hears changes of the favourites and their settings, on the main thread.
 */
public interface ChangeListener {

    /**
     * One entity's favourite state changed: id is its entity id, dataClass its class and state
     * its new state bits (2 unchecked, 4 checked, 8 complete, 16 note, 32 picture).
     */
    void onChanged(String id, Class<?> dataClass, Integer state);

    /** Several favourites or the reminder settings changed (a sync, a reminder setting). */
    void onComplete();

    /** The favourites must be read anew as a whole (new content, a changed sort order). */
    void onReset();
}
