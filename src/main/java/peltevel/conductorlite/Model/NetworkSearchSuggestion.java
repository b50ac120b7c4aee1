/*
 * A plain pair of text and type, both set once in the constructor; NetworkSearchedAdapter shows
 * the text and picks the row icon from the type.
 */
package peltevel.conductorlite.Model;

/**
 * One suggestion of the search field; type is Constant.SearchDatabase_Local for the local history
 * and Constant.SearchDatabase_Network for the service's suggestions.
 */
public class NetworkSearchSuggestion {

    String text;
    String type;

    public NetworkSearchSuggestion(String text, String type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }
}
