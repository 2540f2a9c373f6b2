package models;

/**
 * A reward card of a brand; it carries the RewardDetails fields (a raffle's draw date and prizes
 * too), as the raffle details screen reads it.
 */
public class Card extends RewardDetails {
}
