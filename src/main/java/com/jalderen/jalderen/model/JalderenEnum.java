/*
 * Realm row for one option in a lookup category: type names the category, key is the stored code,
 * value is its display text, and primaryKey keeps rows unique.
 */
package com.jalderen.jalderen.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import lombok.Getter;
import lombok.Setter;

public class JalderenEnum extends RealmObject {

    @Getter
    @Setter
    @PrimaryKey
    @Required
    private String primaryKey;

    @Getter
    @Setter
    private String type;

    @Getter
    @Setter
    private String key;

    @Getter
    @Setter
    private String value;

    public JalderenEnum() {
    }

    public JalderenEnum(String primaryKey, String type, String key, String value) {
        this.primaryKey = primaryKey;
        this.type = type;
        this.key = key;
        this.value = value;
    }
}
