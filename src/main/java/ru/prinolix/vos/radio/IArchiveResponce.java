package ru.prinolix.vos.radio;

import android.content.SharedPreferences;

/**
 * Supplies the cache preferences and is called before loading and after items are set.
 */
public interface IArchiveResponce {

    SharedPreferences getPreferencesObject();

    void onBeforeLoadArchive();
    void onAfterLoadArchive(IArchiveItemsBuilder builder);

}
