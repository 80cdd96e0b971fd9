/*
 * Gson model with one field, written and read under the JSON key "type".
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class TypedItem {
    @SerializedName("type")
    private String typeName;

    public TypedItem(String typeName) {
        this.typeName = typeName;
    }
}
