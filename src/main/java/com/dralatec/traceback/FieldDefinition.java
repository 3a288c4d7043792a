package com.dralatec.traceback;

import java.util.ArrayList;
import java.util.List;

/**
 * What a field search looks for: the field's type, its modifiers, the types to ignore,
 * how many matches to skip and how far up the superclasses to look.
 */
public class FieldDefinition {

    protected Class typeToFind;
    protected boolean searchForExactType;
    protected int skipFields;
    protected boolean searchInSuperclass;
    protected int superLevelLimit;
    protected int modifiersToInclude;
    protected int modifiersToExclude;
    protected List<Class> typesToIgnore = new ArrayList<Class>();

    public Class getTypeToFind() {
        return typeToFind;
    }

    public boolean shouldSearchForExactType() {
        return searchForExactType;
    }

    public int getSkipFields() {
        return skipFields;
    }

    public boolean shouldSearchInSuperclass() {
        return searchInSuperclass;
    }

    public int getSuperLevelLimit() {
        return superLevelLimit;
    }

    public int getModifiersToInclude() {
        return modifiersToInclude;
    }

    public int getModifiersToExclude() {
        return modifiersToExclude;
    }

    public List<Class> getTypesToIgnore() {
        return typesToIgnore;
    }
}
