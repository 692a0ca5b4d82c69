package ru.prinolix.vos.radio;

import java.util.ArrayList;
import java.util.Map;

/**
 * Exposes a loaded archive list and its level; MainArchiveBuilder reports level 0.
 */
public interface IArchiveItemsBuilder {

    public ArrayList<Map<String, String>> getItems();
    public int getArchiveLevel();
}
