/*
 * Runs the same three-day read but sends the result to a listener instead of
 * TranslationItemsBuilder: null or empty gives onReadError with Empty, otherwise onReadComplete;
 * with no listener the result is dropped.
 */
package ru.prinolix.vos.radio;

import java.util.ArrayList;
import java.util.Map;

import ru.prinolix.vos.radio.misc.IProgramReaderListener;

public class ProgramReaderEv extends ProgramReader {

    private IProgramReaderListener listener;

    public ProgramReaderEv setListener(IProgramReaderListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onPostExecute(ArrayList<Map<String, String>> fullList) {
        if(this.listener!=null)
        {
            if(fullList==null || fullList.size()==0)
                this.listener.onReadError("Empty");
            else
                this.listener.onReadComplete(fullList);
        }
    }
}
