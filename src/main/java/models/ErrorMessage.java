package models;

/**
 * Only a key for the Gson adapters registered in BaseController; no field has this type.
 */
public class ErrorMessage {
}
