package app.model;

import P4.c_2;

/**
 * typeName is stored exactly as passed, and a null is not rejected.
 */
public class TypedItem {
    @c_2("type")
    private String typeName;

    public TypedItem(String typeName) {
        this.typeName = typeName;
    }
}
