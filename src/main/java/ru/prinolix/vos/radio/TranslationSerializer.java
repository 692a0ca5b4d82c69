/*
 * Packs a day's raw schedule rows and a day marker into a Base64 string using Java object
 * serialization, and unpacks them again for the schedule cache. out stamps the save time into
 * _savedStamp just before writing, and isValid later accepts a copy only if that time lies within
 * the previous three hours and the rows are not empty. readValid combines decoding with that age
 * check and returns null for anything missing, undecodable, of another type or stale; checkStamp
 * compares the stored marker with a requested day.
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

public class TranslationSerializer implements Serializable{

    /**
     * Day marker given to create, in epoch milliseconds.
     */
    private Long timestamp;
    private ArrayList<Map<String, String>> data;

    /**
     * Moment of the last out call, in epoch milliseconds; isValid measures the cache age from it.
     */
    private long _savedStamp;

    private TranslationSerializer(Long _timestamp, ArrayList<Map<String, String>> _data) {
        timestamp = _timestamp;
        data = _data;
    }

    public String out(){
        String base64String = null;

        try {
            // Set before writeObject so the save time travels inside the serialized bytes.
            _savedStamp = new Date().getTime();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            oos.close();

            // Encoded with Base64.DEFAULT, the same flags readString uses for decoding.
            base64String = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        catch (IOException e){
            Log.d("x", e.getMessage());
        }
        // Null when writing fails.
        return base64String;
    }

    public boolean doCheckStamp(long stamp){
        if(stamp == timestamp)return true;

        return true;
    }

    public boolean checkStamp(Date req){
        return checkStamp(req.getTime());
    }

    public boolean checkStamp(Long req){
        // Compares the boxed values by equals, and treats a missing marker as matching only a
        // missing request.
        return timestamp == null ? req == null : timestamp.equals(req);
    }

    public ArrayList<Map<String, String>> getData(){
        return data ;
    }

    private static TranslationSerializer readString(String xenc){
        TranslationSerializer serializer = null;
        try {
            // Strings under five characters are rejected at once; this and any decode or class
            // error end in the empty catch, so null is returned.
            if(xenc == null || xenc.length() < 5) throw new Exception("x");
            byte[] data = Base64.decode(xenc, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object o  = ois.readObject();

            ois.close();
            // A decoded object of any other type also yields null.
            serializer = o instanceof TranslationSerializer ? (TranslationSerializer) o : null;
        }
        catch (Exception e){

        }
        return serializer;
    }

    public boolean isValid(){
        Date date = new Date();
        long nowStamp = date.getTime();
        // The window is 1000 × 3600 × 3 = 10,800,000 ms, so at 12:00 a copy saved from 09:00 up to
        // just before 12:00 passes.
        date.setTime(date.getTime() - 1000*3600*3);
        long minStamp = date.getTime();

        return _savedStamp >= minStamp && _savedStamp < nowStamp && data.size() > 0;
    }

    public static TranslationSerializer readValid(String b64enc){
        TranslationSerializer result = readString(b64enc);
        if(result != null){
            if(!result.isValid()){
                result = null;
            }
        }
        return result;
    }

    public static TranslationSerializer create(Long marker, ArrayList<Map<String, String>> _data) {
        return new TranslationSerializer(marker, _data);
    }

    /**
     * Same as the Long overload, with the date turned into epoch milliseconds.
     */
    public static TranslationSerializer create(Date marker, ArrayList<Map<String, String>> _data) {
        return new TranslationSerializer(marker.getTime(), _data);
    }
}
