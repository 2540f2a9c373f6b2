package models.facebbokdata;

/**
 * A Facebook user. FacebookControllerNew only keeps a PersonLoader for the user's friends; nothing
 * reads its content.
 */
public class Person {

    public static class PersonLoader {
    }
}
