package com.dralatec.traceback;

/**
 * Builds a {@link FieldDefinition}.
 */
public interface FieldDefinitionBuilder {

    FieldDefinitionBuilder setTypeToFind(Class typeToFind);

    FieldDefinition build();
}
