package models;

/**
 * A reward card of a brand; it carries the RewardDetailsBase fields.
 */
public class Card extends RewardDetailsBase {
}
