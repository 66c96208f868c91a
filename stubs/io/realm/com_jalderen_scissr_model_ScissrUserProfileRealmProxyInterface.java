package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor would generate for a
 * ScissrUserProfile model: JalderenUserProfile implements it and reads and writes its fields only
 * through these realmGet$/realmSet$ methods. The in-process Realm replacement stores the object
 * itself, so the model's own implementations are the ones that run.
 */
public interface com_jalderen_scissr_model_ScissrUserProfileRealmProxyInterface {

    String realmGet$aboutYou();

    String realmGet$bodyType();

    String realmGet$created();

    String realmGet$ethnicity();

    String realmGet$eyeColor();

    String realmGet$gender();

    String realmGet$hairColor();

    String realmGet$height();

    String realmGet$id();

    String realmGet$lookingFor();

    String realmGet$modified();

    String realmGet$orientation();

    boolean realmGet$showAge();

    String realmGet$status();

    String realmGet$userId();

    void realmSet$aboutYou(String value);

    void realmSet$bodyType(String value);

    void realmSet$created(String value);

    void realmSet$ethnicity(String value);

    void realmSet$eyeColor(String value);

    void realmSet$gender(String value);

    void realmSet$hairColor(String value);

    void realmSet$height(String value);

    void realmSet$id(String value);

    void realmSet$lookingFor(String value);

    void realmSet$modified(String value);

    void realmSet$orientation(String value);

    void realmSet$showAge(boolean value);

    void realmSet$status(String value);

    void realmSet$userId(String value);
}
