/*
 * Holds one contact read from the attributes of an XML tag, exposed both through getters and
 * through a read-only Map view keyed by attribute name. ContactsList creates each instance while
 * the parser is on a contact start tag. The Contacts screen lists them and opens a URI built from
 * protocol and value.
 */
package ru.prinolix.vos.radio.contacts;

import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class Contact implements Map<String, String> {

    private String protocol;
    private String value;
    private String label;
    private String text;


    /**
     * Reads the attributes of the tag the parser is currently on, so it must be called at a
     * START_TAG event; an absent attribute leaves its field null.
     */
    private Contact(XmlResourceParser parser) {
        protocol = parser.getAttributeValue(null, "protocol");
        value = parser.getAttributeValue(null, "value");
        label = parser.getAttributeValue(null, "label");
        text = parser.getAttributeValue(null, "text");
    }

    /**
     * Both protocol and value are needed to build the URI that Contacts launches; label and text
     * are optional.
     */
    public boolean isValid(){
        return (protocol!=null && !protocol.isEmpty() && value!=null && !value.isEmpty());
    }

    public String getProtocol() {
        return protocol;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public static Contact create(XmlResourceParser parser){
        return new Contact(parser);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean containsKey(Object key) {
        return false;
    }

    @Override
    public boolean containsValue(Object value) {
        return false;
    }

    @NonNull
    @Override
    public Set<Entry<String, String>> entrySet() {
        return null;
    }

    /**
     * Maps the four attribute names to their fields, so get("label") returns the label; any other
     * key, or a key that is not a String, yields null.
     */
    @Override
    public String get(Object key) {
        if (key instanceof String){
            String k = (String)key;
            if ("text".equals(k)){
                return text;
            }else if ("protocol".equals(k)){
                return protocol;
            }else if ("value".equals(k)){
                return value;
            }else if ("label".equals(k)){
                return label;
            }
        }
        return null;
    }

    /**
     * A contact counts as empty exactly when it lacks a protocol or a value.
     */
    @Override
    public boolean isEmpty() {
        return !isValid();
    }

    @NonNull
    @Override
    public Set<String> keySet() {
        return null;
    }

    @Override
    public String put(String key, String value) {
        return null;
    }

    @Override
    public void putAll(@NonNull Map<? extends String, ? extends String> m) {

    }

    @Override
    public String remove(Object key) {
        return null;
    }

    @Override
    public int size() {
        return 4;
    }

    @NonNull
    @Override
    public Collection<String> values() {
        return null;
    }
}
