/*
 * Packs the archive item list with a save time into a Base64 string through Java serialization,
 * and unpacks it again. MainArchiveBuilder writes getOut's string to preferences and reads it back
 * with readValid. readValid yields a serializer only when the string decodes to this type with a
 * non-empty list saved at most three hours ago; any other case gives null.
 */
package ru.prinolix.vos.radio;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class MainArchiveSerializer implements Serializable{

    private ArrayList<Map<String, String>> items;

    /**
     * Null until getOut runs, so an object that was never written fails isValid.
     */
    private Long store_date;

    private MainArchiveSerializer(ArrayList<Map<String, String>> items)
    {
        this.items = items;
    }

    public ArrayList<Map<String, String>> getItems() {
        return items;
    }

    public String getOut()
    {
        String s;
        try
        {
            // Stamped before writeObject so the saved copy carries its own save time.
            this.store_date = new Date().getTime();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            oos.close();
            s = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        catch (IOException e)
        {
            Log.d("x", e.getMessage());
            // Also the result when a stored map is not serializable, since writeObject then throws
            // an IOException.
            s = null;
        }
        return s;
    }

    public boolean isValid()
    {
        long now = new Date().getTime();

        return this.items!=null
                &&
                this.items.size()>0
                &&
                this.store_date!=null
                &&
                (this.store_date+(long)3*60*60*1000)>=now;
    }

    public static MainArchiveSerializer readString(String xenc)
    {
        MainArchiveSerializer serializer = null;

        try
        {
            // Null or under five characters is rejected at once; this and any decode or read
            // failure end in the empty catch and give null.
            if(xenc==null || xenc.length()<5)
                throw new Exception("x");

            byte[] data = Base64.decode(xenc, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object o = ois.readObject();
            ois.close();

            serializer = o instanceof MainArchiveSerializer?(MainArchiveSerializer)o:null;
        }
        catch(Exception e) {}

        return serializer;
    }

    public static MainArchiveSerializer create(ArrayList<Map<String, String>> items)
    {
        return new MainArchiveSerializer(items);
    }

    public static MainArchiveSerializer readValid(String s)
    {
        MainArchiveSerializer serializer=null;
        if(s!=null)
        {
            try
            {
                serializer = MainArchiveSerializer.readString(s);
            }
            catch(Exception e){}
        }

        if(serializer==null || !serializer.isValid())
            serializer = null;

        return serializer;
    }

}
