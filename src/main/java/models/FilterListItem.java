package models;

/**
 * One choice (mission type or brand) in the mission filter.
 */
public class FilterListItem extends NameIconId {
}
