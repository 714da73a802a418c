/*
 * Constructing the merged mapper adds the app package's mapper, so its layouts resolve to their
 * bindings.
 */
package androidx.databinding;

/**
 * Loaded by name from DataBindingUtil; merges the app's mapper and the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new dk.evbefen.borgertip.DataBinderMapperImpl());
    }
}
