package com.jalderen.jalderen.messages;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Getter;
import lombok.Setter;

public class MessageModel extends RealmObject {

    /**
     * The id is the Realm primary key, so it must be unique among stored messages.
     */
    @PrimaryKey
    @Getter
    @Setter
    private String id;

    @Getter
    @Setter
    private String picture;

    @Getter
    @Setter
    private String thumbnail;

    @Getter
    @Setter
    private String message;

    @Getter
    @Setter
    private String senderId;

    @Getter
    @Setter
    private String recipientId;

    /**
     * Two messages are equal when their ids match; every other field is ignored. hashCode follows
     * the id as well.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MessageModel) {
            return ((MessageModel)obj).getId().equals(getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }
}
