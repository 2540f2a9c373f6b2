/*
 * Keeps the missions a user has started in a local SQLite database and rebuilds them as model
 * objects for the rest of the app. A mission row keyed by UserMissionId owns task rows. Each task
 * owns one details row, which owns option and data rows, and each data row may own one attachment
 * row. User answers, visible-task links and media files are keyed by task id plus user mission id.
 * Writers flatten lists into delimited strings and readers split them back, so both sides must
 * agree on the separators.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import http.HttpResponse;

import java.io.File;
import java.util.ArrayList;

import models.AttachmentData;
import models.MediaFile;
import models.MissionStartDetails;
import models.Option;
import models.PreExpiryData;
import models.Task;
import models.TaskData;
import models.TaskDetails;
import models.UserTaskAnswer;
import models.VisibleTask;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file is new and
 * onUpgrade when the stored schema version is below VERSION. Every read and write method reaches
 * the database through getWritableDatabase, and the constructor is private, so callers go through
 * getInstance.
 */
public  class DatabaseController extends SQLiteOpenHelper {

    private static final String TAG = "SolnoVel";

    /**
     * Stays null until the first getInstance call. From then on the same helper is handed to every
     * caller for the life of the process.
     */
    private static DatabaseController instance;

    /**
     * Passed to the superclass constructor only when the single instance is built, so assigning a
     * new value afterwards does not change which file the existing instance uses.
     */
    public static String DATABASE_NAME = "UserMissions";

    /**
     * Table names are spliced into the CREATE, ALTER and raw count statements below. Renaming one
     * changes the schema for new installs only; an existing database keeps its old table names.
     */
    public static String TABLE_MISSION = "Mission";
    public static String TABLE_TASK = "Task";
    private static final String TABLE_DETAILS = "Details";
    private static final String TABLE_OPTIONS = "Options";
    private static final String TABLE_DATA= "Data";
    private static final String TABLE_ATTACHMENT_DATA="AttachmentData";
    private final static String TABLE_USER_ANSWER = "UserAnswer";
    private static final String TABLE_MEDIA_TASK = "MediaTask";
    private static final String TABLE_MEDIA_TASK_FILES = "MediaTaskFiles";
    private static final String TABLE_VISIBLE_TASKS = "VisibleTasks";

    //task and mission table columns
    public static String COL_ID = "Id";
    /**
     * Column names are shared across tables. For example Id, UserMissionId, TaskId and
     * UserAnswerValue appear in several CREATE statements, so a rename here renames the column in
     * each of those tables.
     */
    public static String COL_TYPE_ID = "TypeId";
    public static String COL_TYPE = "Type";
    public static String COL_QUESTION = "Question";
    public static String COL_SKIPPABLE = "Skippable";
    public static String COL_PRE_EXPIRY_NOTIFICATION= "PreExpiryNotification";
    public static String COL_SYNCING_ERROR_MESSAGE = "SyncingErrorMessage";
    public static String COL_PRE_EXPIRY_MESSAGE = "PreExpiryMessage";
    public static String COL_EXPIRY_MESSAGE = "ExpiryMessage";
    public static String COL_CONNECTION_ERROR_MESSAGE = "ConnectionErrorMessage";
    public static String COL_TIME = "Time";
    public static String COL_LOGIC = "Logic";
    public static String COL_LOGIC_CODE = "LogicCode";
    public static String COL_START_RANGE = "StartRange";
    public static String COL_PHOTO_OUT_OF_RANGE_ALERT = "PhotoOutOfRangeAlert";
    public static String COL_START_OUT_OF_RANGE_ALERT = "StartOutOfRangeAlert";
    private static final String COL_MISSION_ID = "MissionId";
    private static final String COL_EMAIL = "Email";
    private static final String COL_COMPLETION_TIME = "CompletionTime";
    private static final String COL_IS_EXPIRY_SHOWED = "IsExpiryShowed";
    private static final String COL_IS_PRE_EXPIRY_SHOWED = "IsPreExpiryShowed";
    private static final String COL_CHOOSE_FROM = "ChooseFrom";
    private static final String COL_CROP_INDICES = "CropIndices";

    //visible tasks and user answer columns
    private static final String COL_PARENT_TASK_ID = "ParentTaskId";
    private static final String COL_NEXT_TASK_ID = "NextTaskId";
    private static final String COL_VISIBLE_TASKS = "VisibleTasks";
    private static final String COL_TASK_IS_VIEWED = "IsViewed";
    private static final String COL_QUESTION_TEXT = "QuestionText";

    //details table columns
    private static final String COL_TASK_ID = "TaskId";
    private static final String COL_MIN = "Min";
    private static final String COL_MAX = "Max";
    private static final String COL_UNIT = "Unit";
    private static final String COL_STEP = "Step";
    private static final String COL_LABEL_START = "LabelStart";
    private static final String COL_LABEL_END = "LabelEnd";
    private static final String COL_REF_IMAGE = "RefImage";
    private static final String COL_SCRIPT = "Script";
    private static final String COL_APP_URL = "AppUrl";
    private static final String COL_APP_ICON = "AppIcon";
    private static final String COL_APP_NAME = "AppName";
    private static final String COL_URL = "Url";
    private static final String COL_SHARE_ON = "ShareOn";
    private static final String COL_PUBLISH = "Publish";
    private static final String COL_HARDWIRE = "Hardwire";
    private static final String COL_HINT= "Hint";
    private static final String COL_PLACEHOLDER = "Placeholder";

    //options table columns
    private static final String COL_DETAILS_ID = "DetailsId";
    private static final String COL_VALUE = "Value";

    //data table columns
    private static final String COL_THUMB = "Thumb";
    private static final String COL_PROFILE_PIC = "ProfilePic";
    private static final String COL_USER_NAME="UserName";
    private static final String COL_POST_TEXT = "PostText";
    private static final String COL_ATTACHMENT_TYPE = "AttachmentType";
    private static final String COL_DATE = "Date";

    //attachmentData table columns
    private static final String COL_DATA_ID = "DataId";
    private static final String COL_ICON = "Icon";
    private static final String COL_TITLE = "Title";
    private static final String COL_LINK = "Link";
    private static final String COL_TEXT = "Text";
    private static final String COL_PHOTO = "Photo";

    //user answer table columns
    public static String COL_USER_ANSWER_VALUE = "UserAnswerValue";
    private static final String COL_LAST_SELECTED = "LastSelected";

    //media task columns
    private static final String COL_MEDIA_TASK_ID = "MediaTaskId";
    private static final String COL_FILE_PATH = "FilePath";
    private static final String COL_FILE_NAME = "FileName";
    private static final String COL_SOCIAL_POST_ID = "SocialPostId";

    //Mission Start details columns
    private static final String COL_START_DATE = "StartTime";
    private static final String COL_IS_SUBMITTED = "IsSubmitted";

    private static final String COL_ANSWER_PATH = "AnswersPath";

    /**
     * Id is declared INTEGER PRIMARY KEY, which makes it an alias of the SQLite row id. The value
     * insertTaskDetails gets back from insert is therefore this Id. getTaskDetails passes it to
     * getTaskOption and getTaskDetailsData, which match it against DetailsId. Ranges, units and
     * labels are stored as text whatever their meaning.
     */
    private final String QRY_CREATE_DETAILS_TABLE = "CREATE TABLE " + TABLE_DETAILS + "(" + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_TASK_ID + " INTEGER,"
            + COL_MIN + " VARCHAR,"
            + COL_MAX + " VARCHAR,"
            + COL_UNIT + " VARCHAR,"
            + COL_STEP + " VARCHAR,"
            + COL_LABEL_START + " VARCHAR,"
            + COL_LABEL_END + " VARCHAR,"
            + COL_REF_IMAGE + " VARCHAR,"
            + COL_SCRIPT + " VARCHAR,"
            + COL_APP_URL + " VARCHAR,"
            + COL_APP_ICON + " VARCHAR,"
            + COL_APP_NAME + " VARCHAR,"
            + COL_URL + " VARCHAR,"
            + COL_TYPE+ " VARCHAR,"
            + COL_SHARE_ON + " VARCHAR,"
            + COL_HARDWIRE + " VARCHAR,"
            + COL_HINT + " VARCHAR,"
            + COL_PLACEHOLDER + " VARCHAR,"
            + COL_PUBLISH + " VARCHAR," +
            "FOREIGN KEY(" + COL_TASK_ID + ") REFERENCES " + TABLE_TASK + "(" + COL_ID + "))";

    /**
     * Options has no primary key, so inserting the same option twice for one details row stores
     * two rows, and getTaskOption returns both. Id here is the option's own id from the model, not
     * a row id.
     */
    private final String QRY_CREATE_OPTIONS_TABLE = "CREATE TABLE " + TABLE_OPTIONS + "(" + COL_DETAILS_ID + " INTEGER ,"
            + COL_ID + " INTEGER,"
            + COL_VALUE + " VARCHAR," +
            "FOREIGN KEY(" + COL_DETAILS_ID + ") REFERENCES " + TABLE_DETAILS + "(" + COL_ID + "))";

    /**
     * Id in Data is a plain column, not a key. getTaskDetailsData reads it as text and passes it
     * to getAttachmentData, which matches it against AttachmentData.DataId.
     */
    private final String QRY_CREATE_DATA_TABLE = "CREATE TABLE " + TABLE_DATA + "(" + COL_ID + " INTEGER,"
            + COL_DETAILS_ID + " INTEGER,"
            + COL_VALUE + " VARCHAR,"
            + COL_THUMB + " VARCHAR,"
            + COL_PROFILE_PIC + " VARCHAR,"
            + COL_USER_NAME + " VARCHAR,"
            + COL_POST_TEXT + " VARCHAR,"
            + COL_ATTACHMENT_TYPE+" VARCHAR,"
            + COL_DATE + " VARCHAR," +
            "FOREIGN KEY(" + COL_DETAILS_ID + ") REFERENCES " + TABLE_DETAILS + "(" + COL_ID + "))";

    private final String QRY_CREATE_ATTACHMENT_DATA_TABLE = "CREATE TABLE " + TABLE_ATTACHMENT_DATA + "(" +
            COL_DATA_ID + " INTEGER,"
            + COL_ICON + " VARCHAR,"
            + COL_TITLE + " VARCHAR,"
            + COL_LINK + " VARCHAR,"
            + COL_TEXT + " VARCHAR,"
            + COL_PHOTO + " VARCHAR," +
            "FOREIGN KEY(" + COL_DATA_ID + ") REFERENCES " + TABLE_DATA + "(" + COL_ID + "))";


    /**
     * These two column names are instance fields rather than static constants. The table-creation
     * strings below are instance fields too, so they are built after these are set.
     */
    private String COL_IS_VISIBLE = "IsVisible";
    private String COL_USER_MISSION_ID = "UserMissionId";

    /**
     * Task has no primary key, so the same task Id can appear under several user missions. Reads
     * and most updates therefore scope by UserMissionId as well. updateTaskVisibility is the
     * exception: it filters by Id alone and touches the rows of every mission.
     */
    private final String QRY_CREATE_TASK_TABLE = "CREATE TABLE " + TABLE_TASK + "(" + COL_ID + " INTEGER,"
            + COL_USER_MISSION_ID + " INTEGER ,"
            + COL_TYPE_ID + " VARCHAR,"
            + COL_TYPE + " VARCHAR,"
            + COL_QUESTION + " VARCHAR,"
            + COL_ICON + " VARCHAR,"
            + COL_SKIPPABLE + " VARCHAR,"
            + COL_IS_VISIBLE + " INTEGER," +
            "FOREIGN KEY(" + COL_USER_MISSION_ID + ") REFERENCES " + TABLE_MISSION + "(" + COL_USER_MISSION_ID + "))";

    /**
     * UserAnswer has no key either. Several rows can exist for one task and mission pair, which is
     * why getUserAnswers returns a list and getIsTaskViewed keeps the last value it reads.
     */
    private final String QRY_CREATE_USER_ANSWER_TABLE = "CREATE TABLE " + TABLE_USER_ANSWER + "(" +
            COL_TASK_ID + " INTEGER,"
            + COL_USER_MISSION_ID + " INTEGER,"
            + COL_USER_ANSWER_VALUE + " VARCHAR,"
            + COL_VISIBLE_TASKS + " VARCHAR,"
            + COL_NEXT_TASK_ID + " VARCHAR,"
            + COL_TASK_IS_VIEWED + " INTEGER,"
            + COL_LAST_SELECTED + " INTEGER," +
            "FOREIGN KEY(" + COL_TASK_ID + ") REFERENCES " + TABLE_TASK + "(" + COL_ID + "))";


    /**
     * Id is an INTEGER PRIMARY KEY, so insertMediaTask gets the generated row id back. Lookups in
     * isMediaTaskExists still go through TaskId.
     */
    private final String QRY_CREATE_MEDIA_TASK_TABLE = "CREATE TABLE " + TABLE_MEDIA_TASK + "(" +
            COL_ID + " INTEGER PRIMARY KEY,"
            + COL_TASK_ID + " INTEGER,"
            + COL_USER_MISSION_ID + " INTEGER,"
            + COL_USER_ANSWER_VALUE + " VARCHAR,"
            + COL_VISIBLE_TASKS + " VARCHAR,"
            + COL_NEXT_TASK_ID + " VARCHAR," +
            "FOREIGN KEY(" + COL_TASK_ID + ") REFERENCES " + TABLE_TASK + "(" + COL_ID + "))";

    /**
     * ChooseFrom and CropIndices are already part of this statement for fresh installs. Databases
     * created at older versions receive them through onUpgrade instead, so both paths must list
     * the same columns.
     */
    private final String QRY_CREATE_MEDIA_TASK_FILES_TABLE = "CREATE TABLE " +
            TABLE_MEDIA_TASK_FILES + "(" +
            COL_MEDIA_TASK_ID + " INTEGER,"
            + COL_USER_MISSION_ID + " INTEGER,"
            + COL_FILE_PATH + " VARCHAR,"
            + COL_SOCIAL_POST_ID + " VARCHAR,"
            + COL_FILE_NAME + " VARCHAR,"
            + COL_CHOOSE_FROM + " VARCHAR,"
            + COL_CROP_INDICES + " VARCHAR," +
            "FOREIGN KEY(" + COL_MEDIA_TASK_ID + ") REFERENCES " + TABLE_MEDIA_TASK + "(" + COL_ID + "))";


    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade
     * with the stored number, so each increase needs an upgrade step there. The same column must
     * also be added to the matching CREATE string.
     */
    private final static int VERSION = 4;
    /**
     * One row per child task made visible under a parent task within a mission. insertVisibleTasks
     * deletes rows by ParentTaskId when that parent leaves the answer path.
     */
    private final String QRY_CREATE_VISIBLE_TASKS_TABLE = "CREATE TABLE " +
            TABLE_VISIBLE_TASKS + "(" +
            COL_TASK_ID + " INTEGER ,"
            + COL_PARENT_TASK_ID + " INTEGER ,"
            + COL_USER_MISSION_ID + " INTEGER ,"
            + COL_USER_ANSWER_VALUE + " VARCHAR,"
            + COL_QUESTION_TEXT + " VARCHAR," +
            "FOREIGN KEY(" + COL_USER_MISSION_ID + ") REFERENCES " + TABLE_MISSION + "(" + COL_USER_MISSION_ID + "))";

    private String COL_AUTHENTICATED = "Authenticated";

    /**
     * UserMissionId is the INTEGER PRIMARY KEY, so a second insert with the same id fails and
     * insert returns -1. VisibleTasks holds the comma-joined id list written by insertMission.
     * Flags such as IsExpiryShowed, Logic, Authenticated and IsSubmitted are stored as 0 or 1.
     */
    private final String QRY_CREATE_MISSION_TABLE = "CREATE TABLE " + TABLE_MISSION + "(" +
            COL_USER_MISSION_ID + " INTEGER PRIMARY KEY,"
            + COL_MISSION_ID + " VARCHAR,"
            + COL_EMAIL + " VARCHAR ,"
            + COL_PRE_EXPIRY_NOTIFICATION + " INTEGER,"
            + COL_PRE_EXPIRY_MESSAGE + " VARCHAR,"
            + COL_SYNCING_ERROR_MESSAGE + " VARCHAR,"
            + COL_EXPIRY_MESSAGE + " VARCHAR,"
            + COL_CONNECTION_ERROR_MESSAGE + " VARCHAR,"
            + COL_TIME + " VARCHAR,"
            + COL_COMPLETION_TIME+ " VARCHAR,"
            + COL_START_DATE+ " VARCHAR,"
            + COL_IS_EXPIRY_SHOWED+ " INTEGER,"
            + COL_IS_PRE_EXPIRY_SHOWED+ " INTEGER,"
            + COL_LOGIC + " INTEGER,"
            + COL_LOGIC_CODE + " VARCHAR,"
            + COL_START_RANGE + " INTEGER,"
            + COL_PHOTO_OUT_OF_RANGE_ALERT + " VARCHAR,"
            + COL_START_OUT_OF_RANGE_ALERT + " VARCHAR,"
            + COL_VISIBLE_TASKS + " VARCHAR,"
            + COL_AUTHENTICATED + " INTEGER,"
            + COL_IS_SUBMITTED + " INTEGER,"
            + COL_ANSWER_PATH + " VARCHAR)";

    private String TABLE_INSTAGRAM_RECENT_POSTS = "InstagramRecentPosts";
    private final String COL_IMAGE_LOW_RESOLUTION_URL = "ImageLowResolutionUrl";

    private final String QRY_CREATE_INSTAGRAM_RECENT_POSTS = "CREATE TABLE " + TABLE_INSTAGRAM_RECENT_POSTS
            + "(" + COL_ID + " VARCHAR,"
            + COL_IMAGE_LOW_RESOLUTION_URL + " VARCHAR)";


    /**
     * Private so that getInstance is the only way to build the helper. The superclass opens or
     * creates the file lazily, on the first getWritableDatabase call.
     */
    private DatabaseController(Context context) {
        super(context, DATABASE_NAME, null, VERSION);

    }

    /**
     * Builds the helper on the first call with the given context and returns that same object on
     * every later call. Contexts passed in later calls are ignored.
     */
    public static DatabaseController getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseController(context);
        }
        return instance;

    }

    /**
     * Runs only when the database file does not exist yet, and creates ten tables in one pass.
     * Their columns already include those that onUpgrade adds, so a fresh install never runs the
     * upgrade steps. Statement order does not follow the foreign keys, because SQLite does not
     * check referenced tables at creation time.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QRY_CREATE_TASK_TABLE);
        db.execSQL(QRY_CREATE_MISSION_TABLE);
        db.execSQL(QRY_CREATE_DETAILS_TABLE);
        db.execSQL(QRY_CREATE_OPTIONS_TABLE);
        db.execSQL(QRY_CREATE_DATA_TABLE);
        db.execSQL(QRY_CREATE_ATTACHMENT_DATA_TABLE);
        db.execSQL(QRY_CREATE_USER_ANSWER_TABLE);
        db.execSQL(QRY_CREATE_MEDIA_TASK_TABLE);
        db.execSQL(QRY_CREATE_MEDIA_TASK_FILES_TABLE);
        db.execSQL(QRY_CREATE_VISIBLE_TASKS_TABLE);
    }

    /**
     * Worked cases: from version 1 both blocks run, adding ChooseFrom and then CropIndices; from 2
     * or 3 only CropIndices is added; at 4 neither runs. Only MediaTaskFiles is altered here, so
     * every other table keeps the layout it was created with.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //checking the condition in a cascade manner will ensure that in case if
        // a previous version of app is more than one version behind, it will
        // still work as it should.
        if(oldVersion<=1){
            db.execSQL("ALTER TABLE "
                    +TABLE_MEDIA_TASK_FILES
                    +" ADD COLUMN "
                    +COL_CHOOSE_FROM
                    +" VARCHAR");
        }
        // SQLite rejects ADD COLUMN when the column already exists. Each step must therefore run
        // only for versions older than the one that introduced the column. Changing these bounds
        // could make the upgrade throw.
        if(oldVersion<4){
            db.execSQL("ALTER TABLE "
                    +TABLE_MEDIA_TASK_FILES
                    +" ADD COLUMN "
                    +COL_CROP_INDICES
                    +" VARCHAR");
        }
    }

    /**
     * Returns true only when a new row was written. If a row with this user mission id already
     * exists, nothing is inserted and the result is false; the same happens when insert itself
     * fails and yields -1. Both shown flags start at 0, and the authenticated argument is written
     * to both Authenticated and IsSubmitted.
     */
    public boolean insertMission(MissionStartDetails missionStartDetails, int authenticated, String email, String missionId, String startDate) {
        long row = -1;
        if (!isMissionExists(missionStartDetails.getUserMissionId())) {

            // Joins the ids with commas and no spaces, so [12] becomes "12" and an empty list
            // becomes an empty string. A null list leaves the builder null, and the column then
            // stays NULL. getStartMissionDetails splits this text back on commas and skips empty
            // pieces, so an empty string reads back as an empty list.
            StringBuilder visibleTasks = null;
            if(missionStartDetails.getVisibleTasks()!=null){
                visibleTasks = new StringBuilder();
                for (int i = 0; i < missionStartDetails.getVisibleTasks().size(); i++) {
                    visibleTasks.append(missionStartDetails.getVisibleTasks().get(i));
                    if (i < missionStartDetails.getVisibleTasks().size() - 1) {
                        visibleTasks.append(",");
                    }
                }
            }
            Log.d(TAG, "Insert ExpiryMessage"+missionStartDetails.getExpiryMessage());
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_USER_MISSION_ID, missionStartDetails.getUserMissionId());
            contentValues.put(COL_MISSION_ID,missionId);
            contentValues.put(COL_EMAIL, email);
            contentValues.put(COL_IS_PRE_EXPIRY_SHOWED, 0);
            contentValues.put(COL_IS_EXPIRY_SHOWED,0);
            contentValues.put(COL_PRE_EXPIRY_NOTIFICATION, missionStartDetails.getPreExpiryNotification());
            contentValues.put(COL_SYNCING_ERROR_MESSAGE, missionStartDetails.getSyncingErrorMessage());
            contentValues.put(COL_PRE_EXPIRY_MESSAGE, missionStartDetails.getPreExpiryMessage());
            contentValues.put(COL_EXPIRY_MESSAGE, missionStartDetails.getExpiryMessage());
            contentValues.put(COL_CONNECTION_ERROR_MESSAGE, missionStartDetails.getConnectionErrorMessage());
            contentValues.put(COL_LOGIC_CODE, missionStartDetails.getLogicCode());
            // A boolean put into ContentValues is stored by SQLite as 1 or 0.
            // getStartMissionDetails turns it back with isLogic == 1.
            contentValues.put(COL_LOGIC, missionStartDetails.isLogic());
            contentValues.put(COL_TIME, missionStartDetails.getTime());
            contentValues.put(COL_COMPLETION_TIME, missionStartDetails.getCompletionTime());
            contentValues.put(COL_START_DATE, startDate);

            if(visibleTasks!=null) {
                contentValues.put(COL_VISIBLE_TASKS, visibleTasks.toString());
            }
            contentValues.put(COL_START_RANGE, missionStartDetails.getStartRange());
            contentValues.put(COL_PHOTO_OUT_OF_RANGE_ALERT, missionStartDetails.getPhotoOutOfRangeAlert());
            contentValues.put(COL_START_OUT_OF_RANGE_ALERT, missionStartDetails.getStartOutOfRangeAlert());
            contentValues.put(COL_AUTHENTICATED, authenticated);
            contentValues.put(COL_IS_SUBMITTED, authenticated);
            row = getWritableDatabase().insert(TABLE_MISSION, null, contentValues);
        }
        return row != -1;
    }


    /**
     * Returns the new row id, or -1 on failure. Task has no key, so calling this twice for the
     * same task and mission stores two rows, and getTasks then returns that task twice. The
     * visibility flag is stored as 1 or 0 and read back by comparing with 1.
     */
    public long insertTask(Task task, String userMissionId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID, task.getId());
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        contentValues.put(COL_TYPE_ID, task.getTypeId());
        contentValues.put(COL_TYPE, task.getType());
        contentValues.put(COL_QUESTION, task.getQuestion());
        contentValues.put(COL_ICON, task.getIcon());
        contentValues.put(COL_SKIPPABLE, task.getSkippable());
        contentValues.put(COL_IS_VISIBLE, task.isVisible());
        return getWritableDatabase().insert(TABLE_TASK, null, contentValues);
    }

    //media task table to save reference to each media in each task
    public long insertMediaTask(Task task, String userMissionId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_TASK_ID, task.getId());
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        return getWritableDatabase().insert(TABLE_MEDIA_TASK, null, contentValues);
    }

    /**
     * Leaves UserAnswerValue NULL; only the parent link, child task id, mission id and question
     * text are stored.
     */
    public long insertVisibleTask(String parentTaskId, VisibleTask visibleTask, String userMissionId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_PARENT_TASK_ID, parentTaskId);
        contentValues.put(COL_TASK_ID, visibleTask.getTaskId());
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        contentValues.put(COL_QUESTION_TEXT, visibleTask.getQuestionText());
        return getWritableDatabase().insert(TABLE_VISIBLE_TASKS, null, contentValues);
    }

    /**
     * Syncs the VisibleTasks table with the current answer path in two passes. First, each saved
     * entry whose parent is not in pathTasksIds has all of that parent's rows for this mission
     * deleted. Then each new entry is inserted under parentTaskId unless a row with its task id
     * already exists for the mission. Returns the row id of the last insert, or 0 when nothing was
     * inserted. Example: with saved parents A and B and a path of [A], B's rows go, and a child
     * already listed under A is skipped.
     */
    public long insertVisibleTasks(ArrayList<String> pathTasksIds, String parentTaskId,
                                   ArrayList<VisibleTask> visibleTasks, String userMissionId) {
        long row = 0;
        ArrayList<VisibleTask> savedVisibleTasks = getVisibleTasks(userMissionId);
        // The list was read before any delete. A parent with three children therefore triggers
        // three deletes, and only the first one finds rows.
        for (VisibleTask visibleTask : savedVisibleTasks) {
            if (!pathTasksIds.contains(visibleTask.getParentTaskId())) {
                deleteVisibleTasks(visibleTask.getParentTaskId(), userMissionId);
            }
        }
        for (VisibleTask visibleTask : visibleTasks) {
            // The existence check ignores the parent. A task already visible under one parent is
            // not inserted again under a different parent.
            if (!isTaskVisibleExists(visibleTask.getTaskId(), userMissionId)) {
                row = insertVisibleTask(parentTaskId, visibleTask, userMissionId);
            }
        }
        return row;
    }

    /**
     * delete reports how many rows it removed, never -1, so the result is true even when no row
     * matched.
     */
    private boolean deleteVisibleTasks(String parentTaskId, String userMissionId) {
        String whereClause = COL_PARENT_TASK_ID + "=? AND "
                + COL_USER_MISSION_ID + " =?";
        long row = getWritableDatabase().delete(TABLE_VISIBLE_TASKS, whereClause, selectionArgs(parentTaskId, userMissionId));
        return row != -1;
    }

    /**
     * Matches on task id and mission only, whatever the parent, so a task counts as present if any
     * parent lists it.
     */
    private boolean isTaskVisibleExists(String taskId, String userMissionId) {
        String whereClause = COL_TASK_ID + "=? AND " + COL_USER_MISSION_ID + "=?";
        Cursor cursor = getWritableDatabase().query(TABLE_VISIBLE_TASKS, null, whereClause, selectionArgs(taskId, userMissionId), null, null, null);
        boolean isTaskExist = cursor.moveToNext();
        if (!cursor.isClosed())
            cursor.close();
        return isTaskExist;
    }

    /**
     * Builds one VisibleTask per row for the mission. Ids come back as text, and no ORDER BY is
     * given, so the order of the list is whatever SQLite returns. insertVisibleTasks uses this
     * snapshot to decide which parents to prune.
     */
    public ArrayList<VisibleTask> getVisibleTasks(String userMissionId) {
        ArrayList<VisibleTask> visibleTasks = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(TABLE_VISIBLE_TASKS,
                null, COL_USER_MISSION_ID + "=?", selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            VisibleTask visibleTask = new VisibleTask();

            String taskId = cursor.getString(cursor.getColumnIndex(COL_TASK_ID));
            String parentTaskId = cursor.getString(cursor.getColumnIndex(COL_PARENT_TASK_ID));
            String questionText = cursor.getString(cursor.getColumnIndex(COL_QUESTION_TEXT));

            visibleTask.setTaskId(taskId);
            visibleTask.setParentTaskId(parentTaskId);
            visibleTask.setQuestionText(questionText);

            visibleTasks.add(visibleTask);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return visibleTasks;
    }

    /**
     * Each field that is null is skipped, so its column stays NULL and getTaskDetails reads it
     * back as null. Publish is written without that check. The return value is the new Details Id
     * (the row id alias), which callers can pass on as the details id for options and data.
     */
    public long insertTaskDetails(TaskDetails taskDetails, String taskId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_TASK_ID, taskId);
        if (taskDetails.getMin() != null)
            contentValues.put(COL_MIN, taskDetails.getMin());
        if (taskDetails.getMax() != null)
            contentValues.put(COL_MAX, taskDetails.getMax());
        if (taskDetails.getUnit() != null)
            contentValues.put(COL_UNIT, taskDetails.getUnit());
        if (taskDetails.getStep() != null)
            contentValues.put(COL_STEP, taskDetails.getStep());
        if (taskDetails.getLabelStart() != null)
            contentValues.put(COL_LABEL_START, taskDetails.getLabelStart());
        if (taskDetails.getLabelEnd() != null)
            contentValues.put(COL_LABEL_END, taskDetails.getLabelEnd());
        if (taskDetails.getRefImage() != null)
            contentValues.put(COL_REF_IMAGE, taskDetails.getRefImage());
        if (taskDetails.getScript() != null)
            contentValues.put(COL_SCRIPT, taskDetails.getScript());
        if (taskDetails.getAppUrl() != null)
            contentValues.put(COL_APP_URL, taskDetails.getAppUrl());
        if (taskDetails.getAppIcon() != null)
            contentValues.put(COL_APP_ICON, taskDetails.getAppIcon());
        if (taskDetails.getAppName() != null)
            contentValues.put(COL_APP_NAME, taskDetails.getAppName());
        if (taskDetails.getUrl() != null)
            contentValues.put(COL_URL, taskDetails.getUrl());
        if (taskDetails.getType() != null)
            contentValues.put(COL_TYPE, taskDetails.getType());
        if (taskDetails.getShareOn() != null) {
            // Each entry is prefixed with a space, so ["fb", "tw"] is stored as " fb tw".
            // getTaskDetails splits on single spaces and drops the empty leading piece to rebuild
            // ["fb", "tw"]. Entries that themselves contain spaces would therefore come back split
            // apart.
            String shareOn = "";
            for (String shareOnItem: taskDetails.getShareOn()){
                shareOn += " " + shareOnItem;
            }
            contentValues.put(COL_SHARE_ON, shareOn);
        }
        if (taskDetails.getHardwire() != null)
            contentValues.put(COL_HARDWIRE, taskDetails.getHardwire());
        if (taskDetails.getHint() != null)
            contentValues.put(COL_HINT, taskDetails.getHint());
        if (taskDetails.getPlaceholder() != null)
            contentValues.put(COL_PLACEHOLDER, taskDetails.getPlaceholder());
        contentValues.put(COL_PUBLISH, taskDetails.getPublish());

        return getWritableDatabase().insert(TABLE_DETAILS, null, contentValues);
    }

    public long insertTaskDetailsOptions(Option taskOptions, String taskDetailsId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID, taskOptions.getId());
        contentValues.put(COL_DETAILS_ID, taskDetailsId);
        contentValues.put(COL_VALUE, taskOptions.getValue());
        return getWritableDatabase().insert(TABLE_OPTIONS, null, contentValues);
    }

    /**
     * Unlike insertTaskDetails, every field is written even when null. taskData.getId() becomes
     * the Data Id that getAttachmentData later looks up.
     */
    public long insertTaskDetailsData(TaskData taskData, String taskDetailsId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_DETAILS_ID, taskDetailsId);
        contentValues.put(COL_ID, taskData.getId());
        contentValues.put(COL_VALUE, taskData.getValue());
        contentValues.put(COL_THUMB, taskData.getThumb());
        contentValues.put(COL_PROFILE_PIC, taskData.getProfilePic());
        contentValues.put(COL_USER_NAME, taskData.getUserName());
        contentValues.put(COL_POST_TEXT, taskData.getPostText());
        contentValues.put(COL_ATTACHMENT_TYPE, taskData.getAttachmentType());
        contentValues.put(COL_DATE, taskData.getDate());
        return getWritableDatabase().insert(TABLE_DATA, null, contentValues);
    }

    /**
     * Returns -1 without touching the database when attachmentData is null. Otherwise, null fields
     * are skipped and stay NULL, and the new row id is returned.
     */
    public long insertTaskDetailsAttachmentData(AttachmentData attachmentData, String detailsDataId) {
        long row=-1;
        if (attachmentData != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_DATA_ID, detailsDataId);
            if (attachmentData.getIcon() != null)
                contentValues.put(COL_ICON, attachmentData.getIcon());
            if (attachmentData.getTitle() != null)
                contentValues.put(COL_TITLE, attachmentData.getTitle());
            if (attachmentData.getLink() != null)
                contentValues.put(COL_LINK, attachmentData.getLink());
            if (attachmentData.getText() != null)
                contentValues.put(COL_TEXT, attachmentData.getText());
            if (attachmentData.getPhoto() != null)
                contentValues.put(COL_PHOTO, attachmentData.getPhoto());
            row = getWritableDatabase().insert(TABLE_ATTACHMENT_DATA, null, contentValues);
        }

        return row;
    }


    /**
     * Always inserts and never checks for an existing row for this task and mission;
     * isTaskAnswerExists and updateTaskAnswer cover that case. Returns true when insert succeeded.
     */
    public boolean insertTaskAnswer(UserTaskAnswer userTaskAnswer) {
        long row;
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_TASK_ID, userTaskAnswer.getTaskId());
        contentValues.put(COL_USER_ANSWER_VALUE, userTaskAnswer.getOptionsIdOrValue());
        contentValues.put(COL_USER_MISSION_ID, userTaskAnswer.getUserMissionId());
        contentValues.put(COL_LAST_SELECTED, userTaskAnswer.isLastSelected());
        contentValues.put(COL_TASK_IS_VIEWED, userTaskAnswer.getIsViewed());
        // A null or empty visible-task string leaves both VisibleTasks and NextTaskId NULL.
        if (userTaskAnswer.getVisibleTasks() != null && !userTaskAnswer.getVisibleTasks().isEmpty()) {
            // Takes the text after the last comma as the next task id. For "4,5,9" that is "9".
            // For "-1" there is no comma, lastIndexOf gives -1, and the substring starts at 0, so
            // the next id is "-1".
            String nextTaskId = userTaskAnswer.getVisibleTasks().substring(userTaskAnswer.getVisibleTasks().lastIndexOf(",") + 1);
            if (!userTaskAnswer.getVisibleTasks().equals("-1")) {
                // Keeps everything before the last comma, so "4,5,9" stores VisibleTasks "4,5".
                // The "-1" case is kept out of this branch and leaves VisibleTasks NULL.
                String visibleTasks = userTaskAnswer.getVisibleTasks().substring(0, userTaskAnswer.getVisibleTasks().lastIndexOf(","));
                contentValues.put(COL_VISIBLE_TASKS, visibleTasks);
            }
            contentValues.put(COL_NEXT_TASK_ID, nextTaskId);
        }
        row = getWritableDatabase().insert(TABLE_USER_ANSWER, null, contentValues);
        return row != -1;
    }

    /**
     * Changes only LastSelected, the answer value and IsViewed. VisibleTasks and NextTaskId keep
     * what insertTaskAnswer wrote. Every row for the task and mission pair is updated. update
     * returns a count, so the result is true even when no row matched.
     */
    public boolean updateTaskAnswer(UserTaskAnswer userTaskAnswer) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_LAST_SELECTED, userTaskAnswer.isLastSelected());
        contentValues.put(COL_USER_ANSWER_VALUE, userTaskAnswer.getOptionsIdOrValue());
        contentValues.put(COL_TASK_IS_VIEWED, userTaskAnswer.getIsViewed());
        String whereClause = COL_TASK_ID + "=?"
                + " AND " + COL_USER_MISSION_ID + "=?";
        long row = getWritableDatabase().update(TABLE_USER_ANSWER, contentValues, whereClause,
                selectionArgs(userTaskAnswer.getTaskId(), userTaskAnswer.getUserMissionId()));
        return row != -1;
    }

    /**
     * Sets IsViewed on every answer row of the pair and leaves the value untouched. The result is
     * true whether or not a row matched, because update never returns -1.
     */
    public boolean updateIsTaskViewed(String taskId, String userMissionId, int isViewed) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_TASK_IS_VIEWED, isViewed);
        String whereClause = COL_TASK_ID + "=?"
                + " AND " + COL_USER_MISSION_ID + "=?";
        long row = getWritableDatabase().update(TABLE_USER_ANSWER, contentValues, whereClause, selectionArgs(taskId, userMissionId));
        return row != -1;
    }

    /**
     * Checks only that an answer row exists for the pair. A row whose IsViewed is 0 still returns
     * true. getIsTaskViewed reads the stored flag itself.
     */
    public boolean isTaskViewed(String taskId, String userMissionId) {
        String whereClause = COL_TASK_ID + "=? AND "
                + COL_USER_MISSION_ID + "=?";
        Cursor cursor = getWritableDatabase().query(TABLE_USER_ANSWER, null, whereClause, selectionArgs(taskId, userMissionId), null, null, null);
        boolean isTaskViewed = cursor.moveToNext();
        if (!cursor.isClosed())
            cursor.close();
        return isTaskViewed;
    }

    /**
     * Looks the id up in Task without a mission filter, so a match under any mission counts.
     */
    private boolean isTaskExists(UserTaskAnswer userTaskAnswer) {
        Cursor cursor = getWritableDatabase().query(TABLE_TASK, null, COL_ID + "=?", selectionArgs(userTaskAnswer.getTaskId()), null, null, null);
        boolean isTaskExist = cursor.moveToNext();
        if (!cursor.isClosed())
            cursor.close();
        return isTaskExist;
    }

    /**
     * Uses the same task id and mission filter as updateTaskAnswer. A true result therefore means
     * an update call will reach at least one row.
     */
    public boolean isTaskAnswerExists(UserTaskAnswer userTaskAnswer) {
        String whereClause = COL_TASK_ID + "=? AND "
                + COL_USER_MISSION_ID + "=?";
        Cursor cursor = getWritableDatabase().query(TABLE_USER_ANSWER, null, whereClause,
                selectionArgs(userTaskAnswer.getTaskId(), userTaskAnswer.getUserMissionId()), null, null, null);
        boolean isTaskAnswerExists = cursor.moveToNext();
        if (!cursor.isClosed())
            cursor.close();
        return isTaskAnswerExists;
    }

    /**
     * True when a mission row with this id exists. insertMission uses it to avoid the primary-key
     * failure on a second insert.
     */
    public boolean isMissionExists(String userMissionId) {
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION, null, COL_USER_MISSION_ID + "=?", selectionArgs(userMissionId), null, null, null);
        boolean isMissionExists = cursor.moveToNext();
        if (!cursor.isClosed())
            cursor.close();
        return isMissionExists;
    }

    /**
     * Lists the missions for one email whose IsSubmitted is 0. The email is quoted with
     * sqlEscapeString, which wraps it in single quotes and doubles any quote inside. Only the id,
     * submission, time and pre-expiry fields are filled; every other field of MissionStartDetails
     * keeps its default.
     */
    public ArrayList<MissionStartDetails> getUserStartedMissions(String email){
        ArrayList<MissionStartDetails> userMissions = new ArrayList<>();
        String whereClause = COL_EMAIL+"="+ DatabaseUtils.sqlEscapeString(email)+" AND " + COL_IS_SUBMITTED+" = 0";
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION, null, whereClause, null, null, null, null);
        while (cursor.moveToNext()) {
            MissionStartDetails missionStartDetails = new MissionStartDetails();
            int isSubmitted = cursor.getInt(cursor.getColumnIndex(COL_IS_SUBMITTED));
            String time = cursor.getString(cursor.getColumnIndex(COL_TIME));
            String completionTime = cursor.getString(cursor.getColumnIndex(COL_COMPLETION_TIME));
            String missionId = cursor.getString(cursor.getColumnIndex(COL_MISSION_ID));
            String userMissionId = cursor.getString(cursor.getColumnIndex(COL_USER_MISSION_ID ));
            int preExpiryNotification = cursor.getInt(cursor.getColumnIndex(COL_PRE_EXPIRY_NOTIFICATION));
            String preExpiryMessage = cursor.getString(cursor.getColumnIndex(COL_PRE_EXPIRY_MESSAGE));

            missionStartDetails.setMissionId(missionId);
            missionStartDetails.setUserMissionId(userMissionId);
            missionStartDetails.setIsSubmitted(isSubmitted);
            missionStartDetails.setTime(time);
            missionStartDetails.setCompletionTime(completionTime);
            missionStartDetails.setPreExpiryMessage(preExpiryMessage);
            missionStartDetails.setPreExpiryNotification(preExpiryNotification);
            userMissions.add(missionStartDetails);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return userMissions;
    }

    /**
     * Returns the number of mission rows changed: 1 when the id exists, 0 when it does not.
     */
    public int updateMissionSubmition(String userMissionId,int isSubmitted) {
        ContentValues values = new ContentValues();
        values.put(COL_IS_SUBMITTED,isSubmitted);
        return getWritableDatabase().update(TABLE_MISSION, values, COL_USER_MISSION_ID + "=?", selectionArgs(userMissionId));
    }

    /**
     * Returns null when no mission row matches. Otherwise it returns one response whose data
     * object is filled from the row, with the authenticated flag set from Authenticated == 1.
     * After the cursor loop it attaches every task through getTasks, which also loads details,
     * options, data, attachments and answers per task. The user mission id on the result is the
     * argument itself, not the stored value.
     */
    public HttpResponse<MissionStartDetails> getStartMissionDetails(String userMissionId) {
        HttpResponse<MissionStartDetails> httpResponse = null;
        MissionStartDetails missionStartDetails = new MissionStartDetails();
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION, null, COL_USER_MISSION_ID + "=?", selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            // UserMissionId is the primary key, so this loop runs at most once. setData is called
            // before the fields are filled; the response holds the same object, so the later
            // setters still show through.
            httpResponse = new HttpResponse<>();
            httpResponse.setData(missionStartDetails);
            int authenticated = cursor.getInt(cursor.getColumnIndex(COL_AUTHENTICATED));
            int  preExpiryNotification = cursor.getInt(cursor.getColumnIndex(COL_PRE_EXPIRY_NOTIFICATION));
            String preExpiryMessage = cursor.getString(cursor.getColumnIndex(COL_PRE_EXPIRY_MESSAGE));
            String syncingErrorMessage = cursor.getString(cursor.getColumnIndex(COL_SYNCING_ERROR_MESSAGE));
            String expiryMessage = cursor.getString(cursor.getColumnIndex(COL_EXPIRY_MESSAGE));
            String connectionErrorMessage = cursor.getString(cursor.getColumnIndex(COL_CONNECTION_ERROR_MESSAGE));
            String logicalCode = cursor.getString(cursor.getColumnIndex(COL_LOGIC_CODE));
            int isLogic = cursor.getInt(cursor.getColumnIndex(COL_LOGIC));
            String time = cursor.getString(cursor.getColumnIndex(COL_TIME));
            String completionTime = cursor.getString(cursor.getColumnIndex(COL_COMPLETION_TIME));
            int startRange = cursor.getInt(cursor.getColumnIndex(COL_START_RANGE));
            String photoOutOfRangeAlert = cursor.getString(cursor.getColumnIndex(COL_PHOTO_OUT_OF_RANGE_ALERT));
            String startOutOfRangeAlert = cursor.getString(cursor.getColumnIndex(COL_START_OUT_OF_RANGE_ALERT));
            String visibleTasks = cursor.getString(cursor.getColumnIndex(COL_VISIBLE_TASKS));
            missionStartDetails.setConnectionErrorMessage(connectionErrorMessage);
            missionStartDetails.setExpiryMessage(expiryMessage);
            missionStartDetails.setSyncingErrorMessage(syncingErrorMessage);
            missionStartDetails.setLogic((isLogic == 1));
            missionStartDetails.setLogicCode(logicalCode);
            missionStartDetails.setPhotoOutOfRangeAlert(photoOutOfRangeAlert);
            missionStartDetails.setPreExpiryMessage(preExpiryMessage);
            missionStartDetails.setPreExpiryNotification(preExpiryNotification);
            missionStartDetails.setTime(time);
            missionStartDetails.setCompletionTime(completionTime);
            missionStartDetails.setStartRange(startRange);
            missionStartDetails.setStartOutOfRangeAlert(startOutOfRangeAlert);
            missionStartDetails.setUserMissionId(userMissionId);
            httpResponse.setAuthenticated((authenticated == 1));

            // Expects the comma-joined form written by insertMission, e.g. "3,7,9" becomes [3, 7,
            // 9]. Every non-empty piece must parse as an Integer.
            if(visibleTasks!=null) {
                visibleTasks.replace("[","");
                visibleTasks.replace("]", "");
                String[] visibleTasksArray = visibleTasks.split(",");
                ArrayList<Integer> visibleTasksIds = new ArrayList<>();
                for (String visibleTaskId : visibleTasksArray) {
                    if (!visibleTaskId.isEmpty()) {
                        visibleTasksIds.add(Integer.valueOf(visibleTaskId));
                    }
                }
                missionStartDetails.setVisibleTasks(visibleTasksIds);
            }
        }
        // Tasks are loaded only when a mission row was found. An unknown id therefore costs a
        // single query.
        if (httpResponse != null) {
            ArrayList<Task> tasks = getTasks(userMissionId);
            missionStartDetails.setTasks(tasks);

        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return httpResponse;
    }

    /**
     * Builds each Task from its row and then runs one details lookup and one answer lookup per
     * task. Details come back null when the task has no details row. Answers with a null or empty
     * value are left out of the answer list.
     */
    public ArrayList<Task> getTasks(String userMissionId) {
        ArrayList<Task> tasks = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(TABLE_TASK, null, COL_USER_MISSION_ID + "=?", selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            Task task = new Task();
            TaskDetails taskDetails;
            ArrayList<UserTaskAnswer> userAnswers;
            String id = cursor.getString(cursor.getColumnIndex(COL_ID));
            String typeId = cursor.getString(cursor.getColumnIndex(COL_TYPE_ID));
            String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
            String question = cursor.getString(cursor.getColumnIndex(COL_QUESTION));
            String icon = cursor.getString(cursor.getColumnIndex(COL_ICON));
            String skippable = cursor.getString(cursor.getColumnIndex(COL_SKIPPABLE));
            int isVisible = cursor.getInt(cursor.getColumnIndex(COL_IS_VISIBLE));
            task.setId(id);
            task.setTypeId(typeId);
            task.setType(type);
            task.setQuestion(question);
            task.setSkippable(skippable);
            task.setIsVisible(isVisible==1);
            taskDetails = getTaskDetails(id);
            userAnswers = getUserAnswers(id, userMissionId);
            task.setUserTaskAnswer(userAnswers);
            task.setDetails(taskDetails);
            task.setIcon(icon);
            tasks.add(task);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return tasks;
    }

    /**
     * Reads only the task ids of the mission. updateVisibleTasks uses this to avoid loading the
     * details and answers that getTasks pulls in.
     */
    public ArrayList<Task> getTasksButDetails(String userMissionId) {
        ArrayList<Task> tasks = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(TABLE_TASK, null, COL_USER_MISSION_ID + "=?", selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            Task task = new Task();
            String id = cursor.getString(cursor.getColumnIndex(COL_ID));
            task.setId(id);
            tasks.add(task);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return tasks;
    }

    /**
     * Rows whose value is null or empty are skipped, so a row that only records a view does not
     * appear as an answer. The user mission id is taken from the row; the task id is the argument.
     */
    public ArrayList<UserTaskAnswer> getUserAnswers(String taskId, String userMissionId) {
        ArrayList<UserTaskAnswer> userTaskAnswers = new ArrayList<>();
        String whereClause = COL_TASK_ID + "=? AND " + COL_USER_MISSION_ID + " = ?";
        Cursor cursor = getWritableDatabase().query(TABLE_USER_ANSWER, null, whereClause, selectionArgs(taskId, userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
            String userMissionIdValue = cursor.getString(cursor.getColumnIndex(COL_USER_MISSION_ID));
            String value = cursor.getString(cursor.getColumnIndex(COL_USER_ANSWER_VALUE));
            if(value!=null&&!value.isEmpty()){
                userTaskAnswer.setTaskId(taskId);
                userTaskAnswer.setUserMissionId(userMissionIdValue);
                userTaskAnswer.setOptionIdOrValue(value);
                userTaskAnswers.add(userTaskAnswer);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return userTaskAnswers;
    }


    /**
     * If several answer rows exist, the last one read wins. When no row exists the result is 0.
     */
    public int getIsTaskViewed(String taskId, String userMissionId) {
        ArrayList<UserTaskAnswer> userTaskAnswers = new ArrayList<>();
        String whereClause = COL_TASK_ID + "=? AND " + COL_USER_MISSION_ID + " = ?";
        Cursor cursor = getWritableDatabase().query(TABLE_USER_ANSWER, null, whereClause, selectionArgs(taskId, userMissionId), null, null, null);
        int isTaskViewed = 0;
        while (cursor.moveToNext()) {
            isTaskViewed = cursor.getInt(cursor.getColumnIndex(COL_TASK_IS_VIEWED));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return isTaskViewed;
    }

    /**
     * Deletes every answer row of the pair. The result is true even if none existed, because
     * delete returns a count.
     */
    public boolean removeUserAnswer(String taskId, String userMissionId) {
        String whereClause = COL_TASK_ID + "=? AND " + COL_USER_MISSION_ID + " =?";
        long row = getWritableDatabase().delete(TABLE_USER_ANSWER, whereClause, selectionArgs(taskId, userMissionId));
        return row != -1;
    }


    /**
     * Wraps each answer row in its own one-element list, so three rows give three lists of size
     * one. Unlike getUserAnswers, rows with null or empty values are included.
     */
    public ArrayList<ArrayList<UserTaskAnswer>> getMissionUserAnswers(String userMissionId) {
        ArrayList<ArrayList<UserTaskAnswer>> allUserTasksAnswers = new ArrayList<>();
        String whereClause = COL_USER_MISSION_ID + " = ?";
        Cursor cursor = getWritableDatabase().query(TABLE_USER_ANSWER, null, whereClause, selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            ArrayList<UserTaskAnswer> userTaskAnswers = new ArrayList<>();
            UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
            String taskId = cursor.getString(cursor.getColumnIndex(COL_TASK_ID));
            String value = cursor.getString(cursor.getColumnIndex(COL_USER_ANSWER_VALUE));
            userTaskAnswer.setTaskId(taskId);
            userTaskAnswer.setUserMissionId(userMissionId);
            userTaskAnswer.setOptionIdOrValue(value);
            userTaskAnswers.add(userTaskAnswer);
            allUserTasksAnswers.add(userTaskAnswers);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return allUserTasksAnswers;
    }

    /**
     * Returns null when the task has no details row. If several rows exist, each pass builds a new
     * object and only the last one is returned. Options and data are loaded with this row's Id,
     * which links Details to Options and Data.
     */
    private TaskDetails getTaskDetails(String taskId) {
        TaskDetails taskDetails = null;
        ArrayList<Option> taskOptions;
        ArrayList<TaskData> taskData;
        Cursor cursor = getWritableDatabase().query(TABLE_DETAILS, null, COL_TASK_ID + "=?", selectionArgs(taskId), null, null, null);
        while (cursor.moveToNext()) {
            taskDetails = new TaskDetails();
            int taskDetailsId = cursor.getInt(cursor.getColumnIndex(COL_ID));
            String min = cursor.getString(cursor.getColumnIndex(COL_MIN));
            String max = cursor.getString(cursor.getColumnIndex(COL_MAX));
            String unit = cursor.getString(cursor.getColumnIndex(COL_UNIT));
            String step = cursor.getString(cursor.getColumnIndex(COL_STEP));
            String labelStart = cursor.getString(cursor.getColumnIndex(COL_LABEL_START));
            String labelEnd = cursor.getString(cursor.getColumnIndex(COL_LABEL_END));
            String refImage = cursor.getString(cursor.getColumnIndex(COL_REF_IMAGE));
            String script = cursor.getString(cursor.getColumnIndex(COL_SCRIPT));
            String appUrl = cursor.getString(cursor.getColumnIndex(COL_APP_URL));
            String appIcon = cursor.getString(cursor.getColumnIndex(COL_APP_ICON));
            String appName = cursor.getString(cursor.getColumnIndex(COL_APP_NAME));
            String url = cursor.getString(cursor.getColumnIndex(COL_URL));
            String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
            String shareOn = cursor.getString(cursor.getColumnIndex(COL_SHARE_ON));
            int publish = cursor.getInt(cursor.getColumnIndex(COL_PUBLISH));
            String hardwire = cursor.getString(cursor.getColumnIndex(COL_HARDWIRE));
            String hint = cursor.getString(cursor.getColumnIndex(COL_HINT));
            String placeholder = cursor.getString(cursor.getColumnIndex(COL_PLACEHOLDER));
            taskDetails.setMin(min);
            taskDetails.setMax(max);
            taskDetails.setUnit(unit);
            taskDetails.setStep(step);
            taskDetails.setLabelStart(labelStart);
            taskDetails.setLabelEnd(labelEnd);
            taskDetails.setRefImage(refImage);
            taskDetails.setScript(script);
            taskDetails.setAppUrl(appUrl);
            taskDetails.setAppIcon(appIcon);
            taskDetails.setAppName(appName);
            taskDetails.setUrl(url);
            taskDetails.setType(type);
            // Reverses the join in insertTaskDetails: " fb tw" splits into "", "fb", "tw", and the
            // empty piece is dropped. A NULL column leaves shareOn unset on the model.
            if(shareOn !=null) {
                String[] shareOnArray = shareOn.split(" ");
                ArrayList<String> shareOnList = new ArrayList<>();
                for (String shareOnItem : shareOnArray) {
                    if (!shareOnItem.isEmpty()) {
                        shareOnList.add(shareOnItem);
                    }
                }
                taskDetails.setShareOn(shareOnList);
            }
            // The stored value is read as an integer and turned into its decimal text, so a stored
            // 1 becomes "1".
            taskDetails.setPublish(String.valueOf(publish));
            taskDetails.setHardwire(hardwire);
            taskDetails.setHint(hint);
            taskDetails.setPlaceholder(placeholder);
            taskOptions = getTaskOption(taskDetailsId);
            taskData =getTaskDetailsData(taskDetailsId);
            taskDetails.setData(taskData);

            taskDetails.setOptions(taskOptions);

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return taskDetails;
    }
    /**
     * Returns null rather than an empty list when the details row has no data rows, so callers of
     * getData must expect null. The int id is concatenated straight into the selection.
     */
    private ArrayList<TaskData> getTaskDetailsData(int taskDetailsId){
        ArrayList<TaskData> taskData = null;
        Cursor cursor = getWritableDatabase().query(TABLE_DATA, null, COL_DETAILS_ID + "=" + taskDetailsId, null, null, null, null);
        while (cursor.moveToNext()) {
            TaskData taskDataValue = new TaskData();
            String id = cursor.getString(cursor.getColumnIndex(COL_ID));
            String  value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
            String  thumb = cursor.getString(cursor.getColumnIndex(COL_THUMB));
            String  profilePic = cursor.getString(cursor.getColumnIndex(COL_PROFILE_PIC));
            String userName = cursor.getString(cursor.getColumnIndex(COL_USER_NAME));
            String  postText = cursor.getString(cursor.getColumnIndex(COL_POST_TEXT));
            String attachmentType = cursor.getString(cursor.getColumnIndex(COL_ATTACHMENT_TYPE));
            String date = cursor.getString(cursor.getColumnIndex(COL_DATE));
            taskDataValue.setId(id);
            taskDataValue.setAttachmentType(attachmentType);
            taskDataValue.setDate(date);
            taskDataValue.setPostText(postText);
            taskDataValue.setProfilePic(profilePic);
            taskDataValue.setUserName(userName);
            taskDataValue.setThumb(thumb);
            taskDataValue.setValue(value);
            // Each data row costs one more query to attach its attachment. That lookup always
            // returns an object, even when no attachment row exists.
            AttachmentData attachmentData = getAttachmentData(id);
            taskDataValue.setAttachmentData(attachmentData);
            if (taskData == null) {
                taskData = new ArrayList<>();
            }
            taskData.add(taskDataValue) ;

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return taskData;
    }

    /**
     * Always returns a non-null object. When no row matches, every field stays null; when several
     * match, the last row read wins.
     */
    private AttachmentData getAttachmentData(String detailsDataId) {
        AttachmentData attachmentData =new AttachmentData();

        Cursor cursor=getWritableDatabase().query(TABLE_ATTACHMENT_DATA,null,COL_DATA_ID+ "=?",selectionArgs(detailsDataId),null,null,null);
        while(cursor.moveToNext()) {

            String  icon =cursor.getString(cursor.getColumnIndex(COL_ICON));
            String  title =cursor.getString(cursor.getColumnIndex(COL_TITLE));
            String link =cursor.getString(cursor.getColumnIndex(COL_LINK));
            String text =cursor.getString(cursor.getColumnIndex(COL_TEXT));
            String photo =cursor.getString(cursor.getColumnIndex(COL_PHOTO));
            attachmentData.setIcon(icon);
            attachmentData.setLink(link);
            attachmentData.setPhoto(photo);
            attachmentData.setText(text);
            attachmentData.setTitle(title);
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        return attachmentData;
    }

    /**
     * Returns an empty list, never null, when the details row has no options. This differs from
     * getTaskDetailsData.
     */
    private ArrayList<Option> getTaskOption(int taskDetailsId) {
        ArrayList<Option> taskOptions = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(TABLE_OPTIONS, null, COL_DETAILS_ID + "=" + taskDetailsId, null, null, null, null);
        while (cursor.moveToNext()) {
            Option option = new Option();
            String id = cursor.getString(cursor.getColumnIndex(COL_ID));
            String value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
            option.setId(id);
            option.setValue(value);
            taskOptions.add(option);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return taskOptions;
    }

    /**
     * Sets IsVisible to 1 for each of the mission's tasks whose id appears in visibleTasks and 0
     * for all others. The membership check builds a VisibleTask holding only the task id and
     * relies on contains, which uses VisibleTask.equals. The single ContentValues is reused and
     * its one key is overwritten each pass. rowsEffected starts at -1 and update never returns a
     * negative count, so the result is false only when the mission has no tasks.
     */
    public boolean updateVisibleTasks(String userMissionId, ArrayList<VisibleTask> visibleTasks) {
        int rowsEffected = -1;
        ContentValues values = new ContentValues();
        ArrayList<Task> tasks = getTasksButDetails(userMissionId);
        for (int i = 0; i < tasks.size(); i++) {
            VisibleTask v = new VisibleTask();
            v.setTaskId(tasks.get(i).getId());
            if (visibleTasks.contains(v)) {
                values.put(COL_IS_VISIBLE, 1);
            } else {
                values.put(COL_IS_VISIBLE, 0);
            }
            String whereClause = COL_ID + "=? AND " +
                    COL_USER_MISSION_ID + "=?";
            rowsEffected = getWritableDatabase().update(TABLE_TASK, values, whereClause, selectionArgs(v.getTaskId(), userMissionId));
        }


        return rowsEffected > -1;
    }

    /**
     * Filters by task Id alone, so rows with this id under every user mission change. Returns how
     * many rows were updated.
     */
    public int updateTaskVisibility(String taskId, int isVisible) {
        ContentValues values = new ContentValues();
        values.put(COL_IS_VISIBLE, isVisible);
        return getWritableDatabase().update(TABLE_TASK, values, COL_ID + "=?", selectionArgs(taskId));
    }

    /**
     * Returns null when no mission row matches. The int id is concatenated into the selection
     * rather than bound.
     */
    public PreExpiryData getPreExpiryData(int userMissionId) {
        PreExpiryData preExpiryData = null;
        String[]columns = {COL_PRE_EXPIRY_MESSAGE,COL_PRE_EXPIRY_NOTIFICATION,COL_EXPIRY_MESSAGE};
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION, columns, COL_USER_MISSION_ID + "=" + userMissionId, null, null, null, null);
        while ((cursor.moveToNext())) {
            int preExpiryNotification = cursor.getInt(cursor.getColumnIndex(COL_PRE_EXPIRY_NOTIFICATION));
            String preExpiryMessage = cursor.getString(cursor.getColumnIndex(COL_PRE_EXPIRY_MESSAGE));
            String expiryMessage = cursor.getString(cursor.getColumnIndex(COL_EXPIRY_MESSAGE));
            preExpiryData = new PreExpiryData();
            preExpiryData.setExpiryMessage(expiryMessage);;
            preExpiryData.setPreExpiryMessage(preExpiryMessage);
            preExpiryData.setPreExpiryNotification(preExpiryNotification);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return preExpiryData;
    }

    /**
     * Returns null when the mission is missing or its message column is NULL.
     */
    public String getSyncingErrorMessage(int userMissionId) {
        String syncingErrorMessage=null;
        String[] columns = {COL_SYNCING_ERROR_MESSAGE};
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION,columns, COL_USER_MISSION_ID + "=" + userMissionId, null, null, null, null);
        while ((cursor.moveToNext())) {
            syncingErrorMessage = cursor.getString(cursor.getColumnIndex(COL_SYNCING_ERROR_MESSAGE));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return syncingErrorMessage;
    }

    /**
     * Counts distinct task ids, so a task inserted twice for the same mission counts once. The
     * result is 0 for a mission with no tasks.
     */
    public int getTasksCount(int userMissionId) {
        int tasksCount=0;
        String sql="select Count(DISTINCT Id)from Task where UserMissionId = "+userMissionId;
        Cursor cursor=getWritableDatabase().rawQuery(sql, null);

        while (cursor.moveToNext()) {
            tasksCount= cursor.getInt(0);
        }
        if(cursor!=null){
            if(!cursor.isClosed()){
                cursor.close();
            }
        }
        return tasksCount;
    }

    /**
     * Counts distinct task ids that have any answer row, including rows with empty values that
     * getUserAnswers leaves out. Example: rows for tasks 1, 1 and 2 give 2.
     */
    public int getUserAnswersCount(int userMissionId) {
        int answersCount = 0;
        String sql="select Count(DISTINCT UserAnswer.TaskId) from UserAnswer where UserMissionId = "+userMissionId;
        Cursor cursor=getWritableDatabase().rawQuery(sql, null);

        while (cursor.moveToNext()) {
            answersCount = cursor.getInt(0);
        }
        if(!cursor.isClosed()){
            cursor.close();
        }

        return answersCount;
    }

    /**
     * Matches on TaskId alone, with no mission filter.
     */
    public boolean isMediaTaskExists(String taskId) {
        Cursor cursor = getWritableDatabase().query(TABLE_MEDIA_TASK, null, COL_TASK_ID + "=?", selectionArgs(taskId), null, null, null);
        boolean isMediaTaskExists = cursor.moveToNext();
        if (!cursor.isClosed())
            cursor.close();
        return isMediaTaskExists;
    }

    /**
     * All three values must match exactly. The file path is compared as stored text.
     */
    public boolean isMediaTaskFileWithPathExists(String taskId, String userMissionId, String filepath) {
        Cursor cursor = getWritableDatabase().query(TABLE_MEDIA_TASK_FILES, null, COL_MEDIA_TASK_ID + " =? AND "
                + COL_USER_MISSION_ID + " = ? AND " + COL_FILE_PATH + " = ?", selectionArgs(taskId, userMissionId, filepath), null, null, null);
        boolean isMediaTaskExists = cursor.moveToNext();
        if (!cursor.isClosed())
            cursor.close();
        return isMediaTaskExists;
    }

    /**
     * True when the task and mission pair has at least one file row. Both update methods below
     * check this before writing.
     */
    public boolean isMediaTaskFileExists(String taskId, String userMissionId) {
        Cursor cursor = getWritableDatabase().query(TABLE_MEDIA_TASK_FILES, null, COL_MEDIA_TASK_ID + " =? AND "
                + COL_USER_MISSION_ID + " = ?", selectionArgs(taskId, userMissionId), null, null, null);
        boolean isMediaTaskExists = cursor.moveToNext();
        if (!cursor.isClosed())
            cursor.close();
        return isMediaTaskExists;
    }

    /**
     * Always inserts, even when the same path is already stored; isMediaTaskFileWithPathExists is
     * the check for that. SocialPostId starts as an empty string, a null file name is stored as an
     * empty string, and CropIndices stays NULL when none is given.
     */
    public boolean insertMediaTaskFile(String taskId, String userMissionId, String filePath, String fileName, String chooseFrom, String cropIndices) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_MEDIA_TASK_ID, taskId);
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        contentValues.put(COL_FILE_PATH, filePath);
        contentValues.put(COL_SOCIAL_POST_ID, "");
        contentValues.put(COL_CHOOSE_FROM,chooseFrom);
        if(cropIndices!=null){
            contentValues.put(COL_CROP_INDICES,cropIndices);
        }
        Log.v(TAG,"insertMediaTaskFile"+chooseFrom);
        contentValues.put(COL_FILE_NAME,(fileName==null)?"":fileName);
        long row = getWritableDatabase().insert(TABLE_MEDIA_TASK_FILES, null, contentValues);
        return row != -1;
    }


    /**
     * Writes the same path and social post id to every file row of the pair, not just one. A null
     * chooseFrom keeps the stored value, and FileName is left alone. When the pair has no file
     * rows nothing is written and the result is false.
     */
    public boolean updateMediaTaskFilePath(String taskId, String userMissionId, String socialPostId, String filePath, String chooseFrom) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_MEDIA_TASK_ID, taskId);
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        contentValues.put(COL_SOCIAL_POST_ID, socialPostId);
        if(chooseFrom!=null) {
            contentValues.put(COL_CHOOSE_FROM, chooseFrom);
        }
        Log.v(TAG,"Update Media File Path "+filePath);
        contentValues.put(COL_FILE_PATH, filePath);
        String whereClause = COL_MEDIA_TASK_ID + " =? AND " + COL_USER_MISSION_ID + " = ?";
        long row = -1;
        if (isMediaTaskFileExists(taskId, userMissionId)) {
            Log.v(TAG,"Update Media File Name "+filePath);
            row = getWritableDatabase().update(TABLE_MEDIA_TASK_FILES, contentValues, whereClause, selectionArgs(taskId, userMissionId));
        }
        return row != -1;
    }
    /**
     * Same flow as updateMediaTaskFilePath, but it sets FileName and leaves FilePath alone. A null
     * fileName is stored as NULL here, whereas insertMediaTaskFile stores an empty string.
     */
    public boolean updateMediaTaskFile(String taskId, String userMissionId, String socialPostId, String fileName, String chooseFrom) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_MEDIA_TASK_ID, taskId);
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        contentValues.put(COL_SOCIAL_POST_ID, socialPostId);
        if(chooseFrom!=null) {
            contentValues.put(COL_CHOOSE_FROM, chooseFrom);
        }
        Log.v(TAG,"Update Media File Name "+fileName);
        contentValues.put(COL_FILE_NAME, fileName);
        String whereClause = COL_MEDIA_TASK_ID + " =? AND " + COL_USER_MISSION_ID + " = ?";
        long row = -1;
        if (isMediaTaskFileExists(taskId, userMissionId)) {
            Log.v(TAG,"Update Media File Name "+fileName);
            row = getWritableDatabase().update(TABLE_MEDIA_TASK_FILES, contentValues, whereClause, selectionArgs(taskId, userMissionId));
        }
        return row != -1;
    }


    /**
     * Returns the files newest first by ordering on rowid descending: inserting a and then b gives
     * [b, a]. Each stored path is wrapped in a File without checking that the file exists.
     */
    public ArrayList<MediaFile> getMediaTaskFiles(String taskId, String userMissionId) {
        ArrayList<MediaFile> files = new ArrayList<>();
        String[] columns = {COL_MEDIA_TASK_ID, COL_USER_MISSION_ID,
                COL_FILE_PATH, COL_FILE_NAME, COL_SOCIAL_POST_ID,COL_CHOOSE_FROM,COL_CROP_INDICES};
        String whereClause = COL_MEDIA_TASK_ID + " =? AND " + COL_USER_MISSION_ID + " = ?";
        String order = "rowid DESC";
        Cursor cursor = getWritableDatabase().query(TABLE_MEDIA_TASK_FILES, columns, whereClause, selectionArgs(taskId, userMissionId), null, null, order);
        while (cursor.moveToNext()) {
            String filePath = cursor.getString(cursor.getColumnIndex(COL_FILE_PATH));
            String socialPostId = cursor.getString(cursor.getColumnIndex(COL_SOCIAL_POST_ID));
            String fileName = cursor.getString(cursor.getColumnIndex(COL_FILE_NAME));
            String chooseFrom = cursor.getString(cursor.getColumnIndex(COL_CHOOSE_FROM));
            String cropIndices = cursor.getString(cursor.getColumnIndex(COL_CROP_INDICES));
            Log.v(TAG,"getMediaTaskFiles"+chooseFrom);
            File file = new File(filePath);
            MediaFile mediaFile = new MediaFile();
            mediaFile.setChooseFrom(chooseFrom);
            mediaFile.setMediaFile(file);
            mediaFile.setFileName(fileName);
            mediaFile.setSocialPostId(socialPostId);
            mediaFile.setCropIndices(cropIndices);
            files.add(mediaFile);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return files;
    }

    /**
     * Matches rows by media task id and exact file path across all user missions. The path is
     * quoted through sqlEscapeString while the id is bound. The result is true whether or not a
     * row was removed.
     */
    public boolean removeMediaTaskFile(String taskId, String userMissionId, String filePath) {
        String whereClause = COL_MEDIA_TASK_ID + "=?"
                + " AND " + COL_FILE_PATH + " ="+ DatabaseUtils.sqlEscapeString(filePath);
        long row = getWritableDatabase().delete(TABLE_MEDIA_TASK_FILES, whereClause, selectionArgs(taskId));
        return row != -1;
    }

    /**
     * getMissionStartDate returns null only when a mission row exists with no start time; in that
     * case that row is updated. Otherwise, including when no row exists and the lookup gives an
     * empty string, a new mission row is inserted. That insert fails with -1 when the id is
     * already taken. True when the update count or the new row id is positive.
     */
    public boolean insertMissionStartDate(String missionId, String userMissionId,String startDate) {
        long rowsEffected ;
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_START_DATE, startDate);
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        String whereClause = COL_USER_MISSION_ID + " = ?";
        if (getMissionStartDate(missionId,userMissionId) == null) {
            rowsEffected = getWritableDatabase().update(TABLE_MISSION, contentValues, whereClause, selectionArgs(userMissionId));
        } else {
            rowsEffected = getWritableDatabase().insert(TABLE_MISSION, null, contentValues);
        }

        boolean isRow;
        isRow = rowsEffected > 0;
        return isRow;
    }

    /**
     * Returns an empty string when no mission row matches, and null when the row exists but
     * StartTime is NULL.
     */
    public String getMissionStartDate(String missionId, String userMissionId) {
        String remainingTime = "";
        String selection = COL_USER_MISSION_ID + "=?";
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION, null, selection, selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            remainingTime = cursor.getString(cursor.getColumnIndex(COL_START_DATE));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return remainingTime;
    }

    /**
     * False when the mission is missing or the flag is anything but 1.
     */
    public boolean getIsPreExpiryShowed(String userMissionId){
        int isPreExpiryShowed=0;
        String[] projections = {COL_IS_PRE_EXPIRY_SHOWED};
        String selection = COL_USER_MISSION_ID + "=?";
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION,projections, selection, selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            isPreExpiryShowed = cursor.getInt(cursor.getColumnIndex(COL_IS_PRE_EXPIRY_SHOWED));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return isPreExpiryShowed==1;
    }

    /**
     * Also writes UserMissionId back with its own value, which leaves the key unchanged. True when
     * at least one row was updated.
     */
    public boolean updateIsPreExpiryShowed(String userMissionId,int isPreExpiryShowed){
        long rowsEffected ;
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_IS_PRE_EXPIRY_SHOWED,isPreExpiryShowed);
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        String whereClause = COL_USER_MISSION_ID + " = ?";
        rowsEffected = getWritableDatabase().update(TABLE_MISSION, contentValues, whereClause, selectionArgs(userMissionId));

        return rowsEffected > 0;
    }

    /**
     * Reads IsExpiryShowed despite the local variable's name. False when the mission is missing or
     * the flag is not 1.
     */
    public boolean getIsExpiryShowed(String userMissionId){
        int isPreExpiryShowed=0;
        String[] projections = {COL_IS_EXPIRY_SHOWED};
        String selection = COL_USER_MISSION_ID + "=?";
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION,projections, selection, selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            isPreExpiryShowed = cursor.getInt(cursor.getColumnIndex(COL_IS_EXPIRY_SHOWED));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return isPreExpiryShowed==1;
    }

    /**
     * True when the mission row existed and was updated. Rewriting UserMissionId with the same
     * value has no effect.
     */
    public boolean updateIsExpiryShowed(String userMissionId,int isExpiryShowed){
        long rowsEffected ;
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_IS_EXPIRY_SHOWED,isExpiryShowed);
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        String whereClause = COL_USER_MISSION_ID + " = ?";
        rowsEffected = getWritableDatabase().update(TABLE_MISSION, contentValues, whereClause, selectionArgs(userMissionId));

        return rowsEffected > 0;
    }

    /**
     * Returns "0" when no mission row matches, and null when the row exists but CompletionTime is
     * NULL.
     */
    public String getMissionTime(String userMissionId){
        String missionTime = "0";
        String[] projections = {COL_COMPLETION_TIME};
        String selection = COL_USER_MISSION_ID + "=?";
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION,projections, selection, selectionArgs(userMissionId), null, null, null);
        while (cursor.moveToNext()) {
            missionTime = cursor.getString(cursor.getColumnIndex(COL_COMPLETION_TIME));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return missionTime;
    }

    /**
     * Adds the extension to the stored completion time, both parsed as integers: a stored "30"
     * with extension "15" becomes 45. When the stored time is NULL the sum is skipped and 0 is
     * written. Text that is not a whole number makes Integer.valueOf throw NumberFormatException.
     */
    public boolean updateMissionTime(String userMissionId,String extension){

        long rowsEffected;
        ContentValues contentValues = new ContentValues();
        String currentTime = getMissionTime(userMissionId);
        int time = 0;
        if(currentTime!=null){
            time=Integer.valueOf(extension)+Integer.valueOf(currentTime);
        }
        contentValues.put(COL_COMPLETION_TIME, time);
        contentValues.put(COL_USER_MISSION_ID, userMissionId);
        String whereClause = COL_USER_MISSION_ID + " = ?";
        rowsEffected = getWritableDatabase().update(TABLE_MISSION, contentValues, whereClause, selectionArgs(userMissionId));

        return rowsEffected > 0;
    }
    /**
     * True when the mission row existed. The path string is stored as given, including null.
     */
    public boolean updateAnswersPath(String userMissionId,String answersPath){
        long rowsEffected;
        ContentValues answersValues = new ContentValues();
        answersValues.put(COL_ANSWER_PATH, answersPath);
        String whereClause = COL_USER_MISSION_ID + " = ?";
        rowsEffected=getWritableDatabase().update(TABLE_MISSION,answersValues,whereClause,selectionArgs(userMissionId));
        return  rowsEffected > 0;
    }

    /**
     * Returns "0" when no mission row matches, and null when the row exists with no path.
     */
    public  String getAnswersPath(String usermissionid){
        String answerPath = "0";
        String[] projections = {COL_ANSWER_PATH};
        String selection = COL_USER_MISSION_ID + "=?";
        Cursor cursor = getWritableDatabase().query(TABLE_MISSION,projections, selection, selectionArgs(usermissionid), null, null, null);
        while (cursor.moveToNext()) {
            answerPath = cursor.getString(cursor.getColumnIndex(COL_ANSWER_PATH));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return answerPath;
    }

    /**
     * Turns each value into text with String.valueOf, so 42 becomes "42" and a null becomes the
     * four-letter text "null". An INTEGER column applies numeric affinity to the text during
     * comparison, so "42" still matches a stored 42.
     */
    private static String[] selectionArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

}
