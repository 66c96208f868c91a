/*
 * Builder collects int tags in insertion order; build makes an unmodifiable copy, so later puts
 * leave built bundles unchanged.
 */
package com.pushwoosh.tags;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Pushwoosh's TagsBundle: named values that tag this device for targeted pushes.
 */
public class TagsBundle {

    private final Map<String, Object> tags;

    private TagsBundle(Map<String, Object> tags) {
        this.tags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
    }

    public Map<String, Object> getMap() {
        return tags;
    }

    public static class Builder {

        private final Map<String, Object> tags = new LinkedHashMap<>();

        public Builder putInt(String key, int value) {
            tags.put(key, value);
            return this;
        }

        public TagsBundle build() {
            return new TagsBundle(tags);
        }
    }
}
