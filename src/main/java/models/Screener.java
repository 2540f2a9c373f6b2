package models;

/**
 * A mission's screener question; the same fields as a question Notification.
 */
public class Screener extends Notification {
}
