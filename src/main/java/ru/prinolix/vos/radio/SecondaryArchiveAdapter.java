package ru.prinolix.vos.radio;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The records of one archive entry, filtered the way the archive root is.
 */
public class SecondaryArchiveAdapter extends ArchiveMainAdapter {

    public SecondaryArchiveAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
    }
}
