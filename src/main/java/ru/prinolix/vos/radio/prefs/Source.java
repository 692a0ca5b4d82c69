/*
 * Holds one stream source's URL, display text and id, given once to create and read back only
 * through the getters.
 */
package ru.prinolix.vos.radio.prefs;

/**
 * One stream source read from res/xml/streamsources.xml.
 */
public class Source {

    private String url;
    private String text;
    private int id;

    private Source(String url, String text, int id) {
        this.url = url;
        this.text = text;
        this.id = id;
    }

    /**
     * The constructor is private, so this is the only way to build a Source.
     */
    public static Source create(String url, String text, int id) {
        return new Source(url, text, id);
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
