/*
 * Cost carries everything from Value with nothing added, and it is Serializable.
 */
package models;

import java.io.Serializable;

public class Cost extends Value implements Serializable{
}
