/*
 * Declares an empty type in the facebbokdata package that holds no fields or methods.
 */
package models.facebbokdata;

public class UserData {


}
