package utils;

/**
 * Values shared with the server: task type ids (Task.getTypeId), error codes (err_code) and error
 * types (err_params.type).
 */
public class Constants {

    // Task type ids. 20 barcode, 21 website, 22 product placement, 23 view, 24 view and rate and
    // 25 share are compared as literals in TasksListSwipeAdapter.
    public static final String TASK_TYPE_ID_MULTIPLE_CHOICES = "1";
    public static final String TASK_TYPE_ID_PRODUCT_AVAILABILITY = "2";
    public static final String TASK_TYPE_ID_YES_NO = "3";
    public static final String TASK_TYPE_ID_SLIDER = "4";
    public static final String TASK_TYPE_ID_TEXT = "5";
    public static final String TASK_TYPE_ID_FORCED_RATING = "6";
    public static final String TASK_TYPE_ID_RATING = "7";
    public static final String TASK_TYPE_ID_NUMBER = "8";
    public static final String TASK_TYPE_ID_TIMER = "9";
    public static final String TASK_TYPE_ID_PRICE = "10";
    public static final String TASK_TYPE_ID_DOCUMENT = "11";
    public static final String TASK_TYPE_ID_AUDIO = "12";
    public static final String TASK_TYPE_ID_VIDEO = "13";
    public static final String TASK_TYPE_ID_PHOTO = "14";
    public static final String TASK_TYPE_ID_LOCATION_CAPTURE = "15";
    public static final String TASK_TYPE_ID_HAPPINESS_METER = "16";
    public static final String TASK_TYPE_ID_DATE = "17";
    public static final String TASK_TYPE_ID_APP_DOWNLOAD = "26";

    // Error codes handled in BaseAsyncTask.handleErrors.
    public static final int ERROR_CODE_401_UNAUTHORIZED_REQUEST = 401;
    public static final int ERROR_CODE_406_BLOCKED_USER = 406;
    public static final int ERROR_CODE_409_EMAIL_RELATED_TO_EXISTING_USER = 409;

    // How a claim error is shown: a toast, or a dialog asking for input (e-mail).
    public static final String Error_TYPE_TOAST = "toast";
    public static final String Error_TYPE_INPUT = "input";

    /**
     * Set by TwitterController after the OAuth exchange, read when the Twitter session is built.
     */
    public static String TWITTER_ACCESS_TOKEN;
    public static String TWITTER_ACCESS_TOKEN_SECRET;
}
