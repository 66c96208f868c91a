package com.jalderen.jalderen.model;

/**
 * A detached copy of a user picture that sorts by its order, "1" before "2".
 */
public class UserPictureWrapper implements Comparable<UserPictureWrapper> {

    private final String picture;
    private final int order;

    public UserPictureWrapper(JalderenUserPicture userPicture) {
        picture = userPicture.getPicture();
        order = Integer.parseInt(userPicture.getOrder());
    }

    public String getPicture() {
        return picture;
    }

    @Override
    public int compareTo(UserPictureWrapper other) {
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
