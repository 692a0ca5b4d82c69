/*
 * Holds the second archive level as one shared instance. load either serves a list cached by URL
 * or starts a SecondaryArchiveReader, whose result comes back through setHashMap. setHashMap
 * caches successful results, replaces the current items and notifies the controller. The
 * controller must be set first, because load does nothing without it.
 */
package ru.prinolix.vos.radio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecondaryArchiveBuilder implements IArchiveItemsBuilder {

    private static SecondaryArchiveBuilder instance = null;

    private IArchiveResponce controller;
    private ArrayList<Map<String, String>> items;
    private HashMap<String, ArrayList<Map<String, String>>> cache;

    private SecondaryArchiveBuilder() {
        // Registering here is what makes getInstance() return this same object afterwards.
        instance = this;
        cache = new HashMap<>();
        items = new ArrayList<>();
    }

    public SecondaryArchiveBuilder load(String url) {
        if(controller == null || url == null) return this;
        // The controller gets onBeforeLoadArchive even on a cache hit; in that case
        // onAfterLoadArchive follows synchronously.
        controller.onBeforeLoadArchive();
        if(cache.containsKey(url)) {
            ArrayList<Map<String, String>> data = cache.get(url);
            // Passing a null url stops the cached list from being stored again.
            setHashMap(data, null);
        } else {
            new SecondaryArchiveReader().execute(url);
        }
        return this;
    }

    public SecondaryArchiveBuilder setHashMap(ArrayList<Map<String, String>> data, String url) {
        // Only successful fetches are cached. A null result empties items but still notifies the
        // controller, so a failure shows up as an empty archive.
        if(url != null && data != null) cache.put(url, data);
        if(data == null) data = new ArrayList<>();

        items.clear();
        items.addAll(data);

        if(controller != null) controller.onAfterLoadArchive(this);

        return this;
    }

    public SecondaryArchiveBuilder clear() {
        items.clear();
        return this;
    }

    public SecondaryArchiveBuilder clearAll() {
        items.clear();
        cache.clear();
        return this;
    }

    public SecondaryArchiveBuilder setController(IArchiveResponce controller) {
        this.controller = controller;
        return this;
    }

    @Override
    public ArrayList<Map<String, String>> getItems() {
        // Returns the live list, so a later load changes what a caller already holds.
        return items;
    }

    @Override
    public int getArchiveLevel() {
        return 1;
    }

    public static SecondaryArchiveBuilder getInstance() {
        if(instance == null) {
            return new SecondaryArchiveBuilder();
        } else {
            return instance;
        }
    }
}
