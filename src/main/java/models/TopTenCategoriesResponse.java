package models;

/**
 * Reply to the top-ten categories call.
 */
public class TopTenCategoriesResponse extends ErrorResponse {
}
