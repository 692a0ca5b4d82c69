package ru.prinolix.vos.radio;

import java.util.ArrayList;
import java.util.Map;

/**
 * Single shared instance. The constructor registers itself, so getInstance() returns the same
 * builder from then on.
 */
public class MainArchiveBuilder implements IArchiveItemsBuilder {

    private static MainArchiveBuilder instance = null;

    IArchiveResponce controller;

    private ArrayList<Map<String, String>> items;

    private MainArchiveBuilder()
    {
        MainArchiveBuilder.instance = this;

        this.items = new ArrayList<>();
    }

    public MainArchiveBuilder setController(IArchiveResponce c)
    {
        controller = c;
        return this;
    }

    public MainArchiveBuilder clear()
    {
        this.items.clear();
        return this;
    }

    /**
     * A controller must be set first. A missing or stale cache makes readValid return null, and the
     * exception that follows is what starts the network read.
     */
    public MainArchiveBuilder load()
    {
        controller.onBeforeLoadArchive();

        try
        {
            String cached = controller.getPreferencesObject().getString("ARCLIST", null);
            MainArchiveSerializer serializer = MainArchiveSerializer.readValid(cached);

            // Cached data is not written back, since that would restamp it and keep a stale list
            // alive.
            this.setHashMap(serializer.getItems(), false);
        }
        catch(Exception e)
        {
            new ArchiveReaderMain().execute();
        }
        return this;
    }

    public MainArchiveBuilder setHashMap(ArrayList<Map<String, String>> data, boolean writeCache)
    {
        if(writeCache)
        {
            MainArchiveSerializer serializer = MainArchiveSerializer.create(data);

            if (this.controller != null && serializer != null)
            {
                String out = serializer.getOut();

                this.controller.getPreferencesObject()
                        .edit()
                        .putString("ARCLIST", out)
                        .commit();

            }
        }

        // Copies into the same list, so references obtained from getItems stay current; the
        // caller's list is not kept. It is copied first, as it may be that same list.
        data = new ArrayList<>(data);
        this.items.clear();
        this.items.addAll(data);

        if(this.controller!=null)
            this.controller.onAfterLoadArchive(this);

        return this;
    }

    public MainArchiveBuilder setHashMap(ArrayList<Map<String, String>> data)
    {
        return this.setHashMap(data, true);
    }

    public static MainArchiveBuilder getInstance()
    {
        return MainArchiveBuilder.instance==null?new MainArchiveBuilder():MainArchiveBuilder.instance;
    }

    @Override
    public ArrayList<Map<String, String>> getItems() {
        return this.items;
    }

    @Override
    public int getArchiveLevel() {
        return 0;
    }

}
