/*
 * Receives read items as string maps, or an error message.
 */
package ru.prinolix.vos.radio.misc;

import java.util.ArrayList;
import java.util.Map;

public interface IProgramReaderListener {

    void onReadComplete(ArrayList<Map<String,String>> items);
    void onReadError(String err);
}
