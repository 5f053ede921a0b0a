/*
 * Serializable pair of string key and value; the no-argument constructor leaves both null until
 * the setters run.
 */
package app.model;

public class KeyValue implements java.io.Serializable {
    public String key;
    public String value;

    public KeyValue() {

    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
