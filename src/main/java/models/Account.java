/*
 * Account type with no fields or methods of its own.
 */
package models;

public class Account {
}
