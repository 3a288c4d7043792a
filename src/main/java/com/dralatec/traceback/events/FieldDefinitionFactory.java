/*
 * Lets ReflectUtils reuse one definition across searches. configure overwrites every search
 * setting at once, while the builder sets only the type to find on a new instance and hands that
 * same instance back.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

/**
 * A {@link FieldDefinition} that {@link ReflectUtils} sets up for each search, and its builder.
 */
final class FieldDefinitionFactory extends FieldDefinition {

    /** Sets up the definition for a new search */
    void configure(Class typeToFind, int skipFields, boolean searchInSuperclass, int superLevelLimit,
                   int modifiersToInclude, boolean searchForExactType, int modifiersToExclude) {
        // All seven settings are written, so nothing from the previous search carries over into
        // the next one.
        this.typeToFind = typeToFind;
        this.skipFields = skipFields;
        this.searchInSuperclass = searchInSuperclass;
        this.superLevelLimit = superLevelLimit;
        this.modifiersToInclude = modifiersToInclude;
        this.searchForExactType = searchForExactType;
        this.modifiersToExclude = modifiersToExclude;
    }

    static final class Builder implements FieldDefinitionBuilder {

        private final FieldDefinitionFactory definition = new FieldDefinitionFactory();

        @Override
        public Builder setTypeToFind(Class typeToFind) {
            definition.typeToFind = typeToFind;
            return this;
        }

        @Override
        public FieldDefinition build() {
            // Returns the builder's own instance, not a copy, so a later setTypeToFind also
            // changes a definition already built.
            return definition;
        }
    }
}
