/*
 * Holds the state of the mission in progress in static fields, and moves task data between those
 * fields, the local database and SharedPreferences. A server response is stored through
 * saveMissionStartDetails and saveTasks, while setMissionStartDetails keeps the same mission in
 * memory. getTaskIndex, getNextTask, getTaskTypeId and saveTask then search that in-memory task
 * list, so setMissionStartDetails must run before them. makeSolnoVelDirectories must run before
 * any of the per-mission media paths are read. saveTask and saveMediaTaskFile write each answer or
 * captured file both to the task object and to the database.
 */
package Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import database.DatabaseController;

import http.HttpResponse;

import java.io.File;
import java.util.ArrayList;

import models.MissionStartDetails;
import models.MissionStatus;
import models.Option;
import models.Task;
import models.TaskData;
import models.UserTaskAnswer;
import models.VisibleTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksController
{
    /**
     * Root folder on external storage, with a trailing slash so that mission ids and file names
     * can be appended directly.
     */
    public static String SOLNOVEL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SolnoVel/";
    /**
     * The five media paths below stay null until makeSolnoVelDirectories sets them for a
     * mission.
     */
    public static String SOLNOVEL_VIDEO_PATH;
    public static String SOLNOVEL_AUDIO_PATH;
    public static String SOLNOVEL_PHOTO_PATH;
    public static String SOLNOVEL_SOCIAL_PATH;
    public static String SOLNOVEL_BARCODE_PATH;
    /**
     * DUMMY_PHOTO and DUMMY_VIDEO are compile-time constants, so they are already resolved here
     * even though they are declared below.
     */
    public static String SOLNOVEL_TEMP_PHOTO_PATH = SOLNOVEL_PATH + TasksController.DUMMY_PHOTO;
    public static String SOLNOVEL_TEMP_VIDEO_PATH = SOLNOVEL_PATH + TasksController.DUMMY_VIDEO;
    public static final String DUMMY_PHOTO = "photo.jpg";
    public static final String DUMMY_VIDEO = "video.mp4";
    public static final String DUMMY_AUDIO = "audio.3gp";
    private static ArrayList<String> selectedFilesPaths = new ArrayList<>();
    private static MissionStartDetails missionStartDetails;
    private static Task forwardVisibleTask;
    private static ArrayList<VisibleTask> visibleTasks;
    private static MissionStatus missionStatus;
    /**
     * Starts as "-1" until setCurrentMissionId is called.
     */
    private static String currentMissionId = "-1";
    private static String currentUserMissionId;
    private static String currentMissionName;
    private static org.json.JSONArray answersPath;
    private static Task currentSelectedTask;

    public static void makeSolnoVelDirectories(String missionId)
    {
        // For example, missionId "12" gives <root>/SolnoVel/12/Video/, Audio/, Photo/, Barcode/
        // and Social/.
        String missionPath = SOLNOVEL_PATH+missionId;
        SOLNOVEL_VIDEO_PATH = missionPath + "/Video/";
        SOLNOVEL_AUDIO_PATH = missionPath + "/Audio/";
        SOLNOVEL_PHOTO_PATH = missionPath + "/Photo/";
        SOLNOVEL_BARCODE_PATH = missionPath + "/Barcode/";
        SOLNOVEL_SOCIAL_PATH = missionPath + "/Social/";
        File fileM = new File(missionPath);
        File file = new File(SOLNOVEL_PATH);
        File fileVideo = new File(SOLNOVEL_VIDEO_PATH);
        File fileAudio = new File(SOLNOVEL_AUDIO_PATH);
        File filePhoto = new File(SOLNOVEL_PHOTO_PATH);
        File fileBarcode = new File(SOLNOVEL_BARCODE_PATH);
        File fileSocial = new File(SOLNOVEL_SOCIAL_PATH);
        // mkdirs also creates the SolnoVel root, so the mkdir calls below succeed because their
        // parent already exists; the separate root check then finds nothing left to create.
        if(!fileM.exists())
            fileM.mkdirs();
        if(!fileBarcode.exists()) {
            fileBarcode.mkdir();
        }
        if(!file.exists())
            file.mkdir();
        if(!fileAudio.exists())
            fileAudio.mkdir();
        if(!fileVideo.exists())
            fileVideo.mkdir();
        if(!filePhoto.exists())
            filePhoto.mkdir();
        if(!fileSocial.exists())
            fileSocial.mkdir();
    }

    public static ArrayList<MissionStartDetails> getUserStartedMissions(Context context, String email)
    {
        return DatabaseController.getInstance(context).getUserStartedMissions(email);
    }

    public static void saveTask(Context context, String taskId, String answer, String userMissionId, String visibleTasks)
    {
        // Apostrophes are stripped only when an underscore is also present: "'3_4'" becomes "3_4",
        // but "it's" is kept as it is.
        if (answer.contains("'") && answer.contains("_")) {
            answer = answer.replace("'", "");
        }
        UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
        userTaskAnswer.setOptionIdOrValue(answer);
        userTaskAnswer.setTaskId(taskId);
        userTaskAnswer.setUserMissionId(userMissionId);
        userTaskAnswer.setVisibleTasks(visibleTasks);
        // The saved answer is always marked as the last selected one.
        userTaskAnswer.setLastSelected(1);
        // Nothing is stored, in memory or in the database, if no mission is loaded or the task id
        // is not in its task list.
        if (getMissionStartDetails() != null)
        {
            int taskIndex = getTaskIndex(taskId);
            if(taskIndex != -1)
            {
                Task task = getMissionStartDetails().getTasks().get(taskIndex);
                ArrayList<UserTaskAnswer> userTaskAnswers = new ArrayList<>();
                userTaskAnswers.add(userTaskAnswer);
                // Replaces any earlier answers held on the task with this single answer.
                task.setUserTaskAnswer(userTaskAnswers);
                // Inserts on the first answer to this task and updates afterwards, so a task never
                // gets a second answer row.
                if (!DatabaseController.getInstance(context).isTaskAnswerExists(userTaskAnswer))
                {
                    DatabaseController.getInstance(context).insertTaskAnswer(userTaskAnswer);
                    DatabaseController.getInstance(context).getUserAnswersCount(Integer.valueOf(userMissionId));
                }
                else
                    DatabaseController.getInstance(context).updateTaskAnswer(userTaskAnswer);
            }
        }
    }

    public static void saveMediaTaskFile(Context context, String taskId, String filePath, String fileName, String userMissionId, String taskType, String answer)
    {
        // Creates the parent media-task row once per task id, so that every file row inserted
        // below has a task to belong to.
        if (!DatabaseController.getInstance(context).isMediaTaskExists(taskId))
        {
            Task t = new Task();
            t.setId(taskId);
            DatabaseController.getInstance(context).insertMediaTask(t, userMissionId);
        }
        DatabaseController.getInstance(context).insertMediaTaskFile(taskId, userMissionId, filePath, fileName, taskType, answer);
    }

    public static ArrayList<String> getSelectedFilesPaths()
    {
        return selectedFilesPaths;
    }

    public static Task getNextTask(String nextId)
    {
        Task task = null;
        int taskIndex = getTaskIndex(nextId);
        if(taskIndex != -1)
            task = getMissionStartDetails().getTasks().get(taskIndex);
        return task;
    }

    public static MissionStartDetails getMissionStartDetails()
    {
        return missionStartDetails;
    }

    public static void setMissionStartDetails(MissionStartDetails missionStartDetails)
    {
        TasksController.missionStartDetails = missionStartDetails;
    }

    /**
     * Linear scan of the loaded mission's tasks; returns the position of the first task whose id
     * equals taskId, or -1 when none matches. missionStartDetails must be set before this is
     * called.
     */
    public static int getTaskIndex(String taskId)
    {
        int index = -1, taskIndex = -1;
        for (Task task : getMissionStartDetails().getTasks())
        {
            index++;
            if(taskId.equals(task.getId()))
            {
                taskIndex = index;
                break;
            }
        }
        return taskIndex;
    }

    /**
     * Parses a JSON array of objects that each have an integer "id" and a "text", for example
     * [{"id":5,"text":"Q"}], which gives one VisibleTask with task id "5".
     */
    public static ArrayList<VisibleTask> getVisibleTasksFromLogic(String logicVisibleTasks)
    {
        ArrayList<VisibleTask> visibleTaskArrayList = new ArrayList<>();
        try
        {
            JSONArray jsonArray = new JSONArray(logicVisibleTasks);
            for(int i=0; i<jsonArray.length(); i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                int taskId =  object.getInt("id");
                String taskText = object.getString("text");
                VisibleTask visibleTask = new VisibleTask();
                visibleTask.setTaskId(String.valueOf(taskId));
                visibleTask.setQuestionText(taskText);
                visibleTaskArrayList.add(visibleTask);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return visibleTaskArrayList;
    }

    public static MissionStatus getMissionStatus()
    {
        return missionStatus;
    }

    public static void setMissionStatus(MissionStatus missionStatus)
    {
        TasksController.missionStatus = missionStatus;
    }

    public static Task getCurrentSelectedTask()
    {
        return currentSelectedTask;
    }

    public static void setCurrentSelectedTask(Task currentSelectedTask)
    {
        TasksController.currentSelectedTask = currentSelectedTask;
    }

    public static String getCurrentMissionId()
    {
        return currentMissionId;
    }

    public static void setCurrentMissionId(String currentMissionId)
    {
        TasksController.currentMissionId = currentMissionId;
    }

    public static String getCurrentUserMissionId()
    {
        return currentUserMissionId;
    }

    public static void setCurrentUserMissionId(String currentUserMissionId)
    {
        TasksController.currentUserMissionId = currentUserMissionId;
    }

    public static org.json.JSONArray getAnswersPath()
    {
        return answersPath;
    }

    public static void setAnswersPath(org.json.JSONArray answersPath)
    {
        TasksController.answersPath = answersPath;
    }

    /**
     * Same search as getTaskIndex, but over the list passed in rather than the loaded mission; it
     * logs every id it checks and the index it finds.
     */
    public static int getVisibleTaskIndex(ArrayList<Task> tasks, String taskId)
    {
        int index = -1, visibleTasksIndex = -1;
        for (Task task: tasks)
        {
            index++;
            Log.v("SolnoVel", task.getId());
            if(taskId.equals(task.getId()))
            {
                visibleTasksIndex = index;
                Log.v("SolnoVel", "Index" + index);
                break;
            }
        }
        return visibleTasksIndex;
    }

    public static void saveMissionStartDetails(Context context, HttpResponse<MissionStartDetails> response, String missionStartDate, String missionId)
    {
        // The mission is stored as private (1) when the response is not authenticated, and as 0
        // otherwise.
        boolean isPrivate = !response.getAuthenticated();
        DatabaseController.getInstance(context).insertMission(response.getData(), isPrivate ? 1: 0, UserController.getUser(context).getEmail(), missionId, missionStartDate);
        // Tasks are stored under the user-mission id from the response, not under the missionId
        // argument.
        saveTasks(context, response.getData().getTasks(), response.getData().getUserMissionId());
    }

    public static void saveTasks(Context context, ArrayList<Task> tasks, String userMissionId)
    {
        for(Task task : tasks)
        {
            DatabaseController.getInstance(context).insertTask(task, userMissionId);
            if (task.getDetails() != null)
            {
                // The generated details row id links the options and data rows inserted below to
                // these details.
                long taskDetailsId = DatabaseController.getInstance(context).insertTaskDetails(task.getDetails(), String.valueOf(task.getId()));
                if (task.getDetails().getOptions() != null)
                {
                    for (Option taskOptions : task.getDetails().getOptions())
                    {
                        DatabaseController.getInstance(context).insertTaskDetailsOptions(taskOptions, String.valueOf(taskDetailsId));
                    }
                }
                // Only the first TaskData entry and its attachment data are stored; any other
                // entries are not written.
                if (task.getDetails().getData() != null && task.getDetails().getData().size() > 0)
                {
                    ArrayList<TaskData> taskData = task.getDetails().getData();
                    long taskDetailsDataId = DatabaseController.getInstance(context).insertTaskDetailsData(taskData.get(0), String.valueOf(taskDetailsId));
                    DatabaseController.getInstance(context).insertTaskDetailsAttachmentData(taskData.get(0).getAttachmentData(), String.valueOf(taskDetailsDataId));
                }
            }
        }
    }

    public static String getUserMissionIdFromSharedPrefs(Context context)
    {
        // Returns null when no user-mission id has been saved in the "User" preferences file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return sharedPreferences.getString("UserMissionId", null);
    }

    public static void saveUserMissionIdInSharedPrefs(Context context, String userMissionId)
    {
        // A null context or id makes this a no-op; apply writes to disk asynchronously.
        if(context != null && userMissionId != null)
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("UserMissionId", userMissionId);
            editor.apply();
        }
    }

    public static Task getForwardVisibleTask()
    {
        return forwardVisibleTask;
    }

    public static void setForwardVisibleTask(Task forwardVisibleTask)
    {
        TasksController.forwardVisibleTask = forwardVisibleTask;
    }

    public static String getTaskTypeId(String taskId)
    {
        // Stays null when no task in the loaded mission has this id.
        String typeId  = null;
        for(Task task : getMissionStartDetails().getTasks())
        {
            if(taskId.equals(task.getId()))
            {
                typeId = task.getTypeId();
                break;
            }
        }
        return typeId;
    }

    public static String getCurrentMissionName()
    {
        return currentMissionName;
    }

    public static void setCurrentMissionName(String currentMissionName)
    {
        TasksController.currentMissionName = currentMissionName;
    }

    public static ArrayList<VisibleTask> getVisibleTasks()
    {
        return visibleTasks;
    }

    public static void setVisibleTasks(ArrayList<VisibleTask> visibleTasks)
    {
        TasksController.visibleTasks = visibleTasks;
    }
}
