/*
 * A mutable key and value pair; both fields are public, so they can be read or changed without the
 * accessors, and Value takes any object.
 */
package peltevel.conductorlite.Model;

public class KSoapParameters {

    public KSoapParameters(String key,Object value){
        this.Key = key;
        this.Value = value;
    }

    public String Key;
    public Object Value;



    public String getKey() {
        return Key;
    }

    public Object getValue() {
        return Value;
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setValue(Object value) {
        Value = value;
    }
}
