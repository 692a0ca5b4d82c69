package ru.prinolix.vos.radio;

import android.content.SharedPreferences;

/**
 * Gives a preferences store and receives start and end notices of an update, the end one with its
 * builder.
 */
interface ITranslationControl {

    SharedPreferences getPreferencesObject();

    void onBeforeTranslationControlUpdateStarts();
    void onAfterTranslationControlUpdateEnds(TranslationItemsBuilder builder);
}
