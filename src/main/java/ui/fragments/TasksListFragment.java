/*
 * Shows a mission's tasks in a RecyclerView and lets the user submit the mission. On view creation
 * it reads the mission id from the arguments and the user-mission id from TasksController or
 * shared preferences. If the local database has no record of the mission, it starts the mission
 * with a server request; otherwise it rebuilds the list from the details TasksController already
 * holds. Both paths end in addAndDisplayTasks, which attaches stored answers to each task, refills
 * the list the adapter renders, passes it to the host TasksListActivity and enables the submit
 * button once any answer exists. Submitting checks connectivity and the allowed network type, then
 * opens the submitting dialog or the incomplete-mission dialog; onDismiss handles what happens
 * when either closes.
 */
package ui.fragments;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LoggingController;
import Controllers.SettingsController;
import Controllers.TasksController;
import Controllers.UserController;

import adapters.TasksListRecyclerAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import asynctasks.StartMissionAsyncTask;

import com.solnovel.R;

import database.DatabaseController;

import hirondelle.date4j.DateTime;

import http.HttpMethod;
import http.HttpResponse;

import interfaces.OnSubmitCompletedResultListener;

import java.util.ArrayList;
import java.util.TimeZone;

import models.MissionParams;
import models.MissionStartDetails;
import models.RegisterDeviceResponse;
import models.Task;
import models.User;
import models.UserTaskAnswer;
import models.VisibleTask;

import org.json.JSONArray;
import org.json.JSONException;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.TasksListActivity;
import ui.custom.MissionsLayoutManager;
import ui.dialogs.SubmitCompletedResultDialog;
import ui.dialogs.SubmitIncompleteMissionDialog;
import ui.dialogs.SubmittingMissionDialog;

/**
 *  tasks List Fragment
 */
public class TasksListFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnDismissListener,OnSubmitCompletedResultListener {

	//Components
	private View rootView;

	//Ui Components
	private Button btnSubmitTasks;
	/**
	 * Maps a clicked item view back to its adapter position in onItemClick.
	 */
	private MissionsLayoutManager missionsLayoutManager;
	private RecyclerView rvTasks;
	/**
	 * Created only in showSubmittingMissionDialog and null until then, so onLogin and onResult
	 * check it before use.
	 */
	private SubmitCompletedResultDialog submitCompletedResultDialog;
	private CoordinatorLayout coordinatorLayout;

	//Adapters
	private TasksListRecyclerAdapter tasksListRecyclerAdapter;

	//Parameters
	private ArrayList<Task> tasks;
	private DatabaseController databaseController;
	private boolean isFirstTimeOpen = false;
	/**
	 * Static, so every instance of this fragment shares one value. It is overwritten in
	 * onCreateView and again when a mission start succeeds.
	 */
	private static String userMissionId = "";
	/**
	 * Stays empty when the arguments lack a "MissionId" key. It is sent as the id of the start
	 * request.
	 */
	private String missionId = "";
	/**
	 * Copied from the start response's logic flag; the list code itself decides by calling
	 * isLogic() on the response data.
	 */
	private boolean logic;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tasks_list, container, false);
		databaseController = DatabaseController.getInstance(getActivity());
		//Getting mission id from arguments
		Bundle args = getArguments();
		if (args != null) {
			if(args.containsKey("MissionId")) {
				missionId = args.getString("MissionId");
			}
		}
		//Getting user mission id
		if (TasksController.getMissionStartDetails() != null) {
			userMissionId = TasksController.getMissionStartDetails().getUserMissionId();
		} else {
			userMissionId = TasksController.getUserMissionIdFromSharedPrefs(getActivity());
		}

		// Order matters: initLayout creates btnSubmitTasks and the list the adapter renders, and
		// both setFonts and the display code use them.
		initLayout();
		setFonts();
		getMissionTasks();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Acts only when this fragment becomes the visible page, passing -1 to the activity
		// instead of a task index.
		if (menuVisible && isVisible()) {
			((TasksListActivity) getActivity()).displayCurrentTaskIndex(-1);
		}
	}

	/**
	 * Method that used to get mission tasks
	 */
	private void getMissionTasks() {
		Log.v("SolnoVel", "getMissionTasks 1");
		if(getActivity() != null){
			Log.v("SolnoVel", "getMissionTasks 2 "+userMissionId);
			//Checking if mission is exists and already continued or start
			if (!databaseController.isMissionExists(userMissionId)) {
				Log.v("SolnoVel", "getMissionTasks 3");

				// Clears any answer path left from an earlier mission before the new mission
				// starts.
				TasksController.setAnswersPath(null);
				//Getting api key for the request
				RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
				// Without stored device registration data no request is sent, so the list stays
				// empty.
				if (registerDeviceResponse != null) {
					Log.v("SolnoVel", "getMissionTasks 4");
					String apiKey = registerDeviceResponse.getApiKey();
					MissionParams missionParams = Utils.initMissionParams(apiKey, "missions",
							0, HttpMethod.POST, UserController.getUser(getActivity()).getAccessToken(),
							-1, "", "start");
					Log.v("SolnoVel", "getMissionTasks 5 " + missionId);
					missionParams.setId(missionId);

					//Executing the mission start API request
					ProgressDialog progressDialog=UIUtils.showProgressDialog(getActivity());
					new StartMissionAsyncTask(getActivity(),progressDialog) {
						@Override
						public void onResult(HttpResponse<MissionStartDetails> missionStartResponse) {
							// Only a result of "success" saves and shows the tasks; any other
							// result leaves the list empty.
							if (missionStartResponse.getResult().equals("success")) {
								// The details are saved with the current local time and the
								// mission id before userMissionId is replaced by the server's
								// value.
								TasksController.saveMissionStartDetails(getActivity(), missionStartResponse,
										DateTime.now(TimeZone.getDefault()).toString(),missionId);
								userMissionId = missionStartResponse.getData().getUserMissionId();
								logic = missionStartResponse.getData().isLogic();
								addAndDisplayTasks(missionStartResponse);
							}
						}
					}.execute(missionParams, "1", "", false);
				}

			}
			else {
				Log.v("SolnoVel", "getMissionTasks 6 ");
				String answerPath = DatabaseController.getInstance(getActivity()).getAnswersPath(userMissionId);
				try {
					// A null or empty stored path, or one that is not valid JSON, leaves
					// TasksController with a null answer path.
					if (answerPath != null && !answerPath.isEmpty()) {
						TasksController.setAnswersPath(new JSONArray(answerPath));
					} else {
						TasksController.setAnswersPath(null);
					}
					Log.v("SolnoVel", "getMissionTasks 7 ");
				} catch (JSONException e) {
					Log.v("SolnoVel", "getMissionTasks 8 ");
					TasksController.setAnswersPath(null);
					e.printStackTrace();
				}
				getStartMissionDetails();
			}
		}
	}

	/**
	 * Method that used to Save and display the mission details
	 */
	private void getStartMissionDetails() {
		displayTasksFromTasksController();
	}

	/**
	 * Method that used to display the tasks
	 */
	public void displayTasksFromTasksController() {
		// Wraps the cached start details in a new response so the same display path used after a
		// server start can be reused.
		HttpResponse<MissionStartDetails> missionStartResponse = new HttpResponse<>();
		missionStartResponse.setData(TasksController.getMissionStartDetails());
		if(TasksController.getMissionStartDetails() != null ){
			TasksController.saveUserMissionIdInSharedPrefs(getActivity(), TasksController.getMissionStartDetails().getUserMissionId());
		}else{
			// With no cached details the fragment leaves through the activity's back action and
			// logs it. addAndDisplayTasks then does nothing, because the response data is null.
			getActivity().onBackPressed();
			LoggingController.appendLog("AppKilled", "True");
		}
		addAndDisplayTasks(missionStartResponse);
	}

	/**
	 * Enables the button and colours it cyan once at least one answer is stored. With zero answers
	 * it is disabled and shown grey with white text.
	 */
	private void showSubmitButton(int taskUserAnswerCount){
		if(taskUserAnswerCount > 0){
			btnSubmitTasks.setEnabled(true);
			btnSubmitTasks.setBackgroundColor(getResources().getColor(R.color.cyan));
		}else{
			btnSubmitTasks.setEnabled(false);
			btnSubmitTasks.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
			btnSubmitTasks.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Method used to add the mission tasks and display it
	 *
	 * @param missionStartResponse the HttpResponse of MissionStartDetails
	 */
	private void addAndDisplayTasks(final HttpResponse<MissionStartDetails> missionStartResponse) {
		// Bound to the Looper of the calling thread. The runnables it posts touch views and the
		// adapter, so this method must be called on the UI thread.
		final Handler handler = new Handler();
		//Get more details about the tasks like question text and answers
		if (missionStartResponse != null && missionStartResponse.getData() != null) {
			//In case of logic tasks, display only the visible tasks
			if (missionStartResponse.getData().isLogic()) {

				ArrayList<Integer> visibleTasksIds = missionStartResponse.getData().getVisibleTasks();

				//Set the visible tasks
				for (Task task : missionStartResponse.getData().getTasks()) {
					// The id goes through Integer.valueOf, so contains matches by integer value.
					// If the visible list is null, every task stays hidden unless a saved visible
					// record adds it back below.
					if (visibleTasksIds != null && visibleTasksIds.contains(Integer.valueOf(task.getId()))) {
						task.setIsVisible(true);
					}
				}
				final ArrayList<Task> visibleTasks = new ArrayList<>();

				ArrayList<VisibleTask> savedVisibleTasks = DatabaseController.getInstance(getActivity()).getVisibleTasks(userMissionId);
				//Adding the visible tasks to list
				for (int i = 0; i < missionStartResponse.getData().getTasks().size(); i++) {
					if (missionStartResponse.getData().getTasks().get(i).isVisible()) {
						visibleTasks.add(missionStartResponse.getData().getTasks().get(i));
					}
					// Each saved record matching this task's id restores its saved question text
					// when that text is non-empty, and adds the task once. The contains check
					// stops a task that is both server-visible and saved from appearing twice.
					// Example: server-visible {1,2} and saved {2,3} give tasks 1, 2, 3 in the
					// response's order.
					for (int j = 0; j < savedVisibleTasks.size(); j++) {
						if (missionStartResponse.getData().getTasks().get(i).getId().equals(savedVisibleTasks.get(j).getTaskId())) {
							if(savedVisibleTasks.get(j).getQuestionText() != null
									&& !savedVisibleTasks.get(j).getQuestionText().isEmpty()){
								missionStartResponse.getData().getTasks().get(i).setQuestion(savedVisibleTasks.get(j).getQuestionText());
							}
							if(!visibleTasks.contains(missionStartResponse.getData().getTasks().get(i))){
								visibleTasks.add(missionStartResponse.getData().getTasks().get(i));
							}
						}
					}
				}

				// Runs on the handler's thread after 50 ms. It clears and refills the existing
				// list in place, because the adapter was built on that same list object.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (tasks != null) {
							tasks.clear();
							Log.v("SolnoVel", "Visible Tasks Count = " + visibleTasks.size());
							tasks.addAll(visibleTasks);
							// Answers are attached to the visible tasks before
							// notifyDataSetChanged, so the rows bind with them.
							getMissionAnswers(visibleTasks,userMissionId);
							tasksListRecyclerAdapter.notifyDataSetChanged();
							// userMissionId must hold a numeric string here; otherwise
							// Integer.valueOf throws NumberFormatException.
							int userAnswersCount = DatabaseController.getInstance(getActivity()).getUserAnswersCount(Integer.valueOf(userMissionId));
							// By the time this runs the activity may be finishing or the fragment
							// detached, so the activity and button are updated only while it is
							// still attached and running.
							if(((TasksListActivity) getActivity() != null)
									&& isAdded() && !((TasksListActivity) getActivity()).isFinishing()){
								((TasksListActivity) getActivity()).setTasks(tasks,userAnswersCount);
								((TasksListActivity) getActivity()).setUserMissionId(userMissionId);
								showSubmitButton(userAnswersCount);
							}
						}
					}
				}, 50);

			} else {

				// Non-logic missions read every task's stored answers on a background thread, then
				// hand back to the handler's thread to update the list and views.
				new Thread(new Runnable() {
					@Override
					public void run() {
						getMissionAnswers(missionStartResponse);

						handler.postDelayed(new Runnable() {
							public void run() {
								// Caches the details in TasksController so
								// displayTasksFromTasksController can rebuild the list later, for
								// example after an incomplete submit.
								TasksController.setMissionStartDetails(missionStartResponse.getData());
								if (tasks != null) {
									tasks.clear();
									tasks.addAll(missionStartResponse.getData().getTasks());
									tasksListRecyclerAdapter.notifyDataSetChanged();
									if(getActivity() != null) {
										int userAnswersCount = DatabaseController.getInstance(getActivity()).getUserAnswersCount(Integer.valueOf(userMissionId));
										((TasksListActivity) getActivity()).setTasks(tasks, userAnswersCount);
										((TasksListActivity) getActivity()).setUserMissionId(userMissionId);
										showSubmitButton(userAnswersCount);
									}
								}
							}
						}, 50);
					}
				}).start();
			}
		}
	}

	/**
	 * Method that used to get the tasks and the user answers
	 *
	 * @param missionStartResponse missionStartResponse
	 */
	private void getMissionAnswers(HttpResponse<MissionStartDetails> missionStartResponse) {
		// Does nothing when the response carries no data. Otherwise each task's answers are looked
		// up by its task id and the response's own user-mission id.
		if (missionStartResponse.getData() != null) {
			for (Task task : missionStartResponse.getData().getTasks()) {
				ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(task.getId(),
						missionStartResponse.getData().getUserMissionId());
				task.setUserTaskAnswer(userAnswers);
			}
		}
	}

	/**
	 * Same lookup as above for a given task list, but it uses the user-mission id passed in rather
	 * than the response's.
	 */
	private void getMissionAnswers(ArrayList<Task> tasks, String userMissionId) {
		if (tasks != null) {
			for (Task task : tasks) {
				ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(task.getId(),
						userMissionId);
				task.setUserTaskAnswer(userAnswers);
			}
		}
	}

	/**
	 * Method that used to initialize the layout
	 */
	private void initLayout() {
		//RecyclerView
		rvTasks = (RecyclerView) rootView.findViewById(R.id.rvTasks);
		// The adapter keeps this list object, so later code must clear and refill it rather than
		// assign a new list.
		tasks = new ArrayList<>();
		rvTasks.setHasFixedSize(true);
		tasksListRecyclerAdapter = new TasksListRecyclerAdapter(getActivity(), tasks);
		tasksListRecyclerAdapter.setTasksListFragment(this);
		missionsLayoutManager = new MissionsLayoutManager(getActivity());
		rvTasks.setLayoutManager(missionsLayoutManager);
		rvTasks.setAdapter(tasksListRecyclerAdapter);

		//Submit Tasks Button
		btnSubmitTasks = (Button) rootView.findViewById(R.id.btnSubmitTasks);
		btnSubmitTasks.setOnClickListener(this);
		btnSubmitTasks.setTextColor(getResources().getColor(R.color.white));

		coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
	}

	/**
	 * Method that used to set fonts to the layout
	 */
	private void setFonts() {
		// Arabic locales get the Arabic bold typeface; every other language uses the plain bold
		// one.
		if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			btnSubmitTasks.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
		}
		else {
			btnSubmitTasks.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Item views carry this id and are routed to onItemClick. The submit button stops the
			// task timer before the submit checks run.
			case R.id.taksk_item_id:
				onItemClick(v);
				break;
			case R.id.btnSubmitTasks:
				TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
				tasksListActivity.stopTasksTimer();
				onSubmitTasksClick();
				break;
		}
	}

	private void onSubmitTasksClick() {
		if (ConnectionController.isInternetConnected(getActivity())) {
			if (isValidUploadNetwork()){
				int userAnswersCount = DatabaseController.getInstance(getActivity()).getUserAnswersCount(Integer.valueOf(userMissionId));
				boolean isSubmit = false;
				// For logic missions, a task counts as answered when it has at least one stored
				// answer, and every task in the activity's list must be answered; for example, 3
				// of 4 answered opens the incomplete dialog. Other missions compare the stored
				// answer count with the stored task count.
				if (TasksController.getMissionStartDetails().isLogic()) {
					userAnswersCount = 0;
					// This local variable hides the field and reads the activity's list instead.
					// If that list is null, isSubmit stays false.
					ArrayList<Task> tasks = ((TasksListActivity) getActivity()).getTasks();
					if (tasks != null) {
						for (Task task : tasks) {
							ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(task.getId(), userMissionId);
							if (userAnswers.size() > 0) {
								userAnswersCount++;
							}
						}

						if (userAnswersCount == tasks.size()) {
							isSubmit = true;
						}else{
							isSubmit = false;
						}
					}
				}else if (userAnswersCount == DatabaseController.getInstance(getActivity()).getTasksCount(Integer.valueOf(userMissionId))) {
					isSubmit = true;
				}else{
					isSubmit = false;
				}

				if (isSubmit) {
					showSubmittingMissionDialog(null);
				} else {
					// onDismiss handles this dialog's dismissal: it either submits with the given
					// reason or restarts the timer.
					SubmitIncompleteMissionDialog submitIncompleteMissionDialog = new SubmitIncompleteMissionDialog(getActivity());
					submitIncompleteMissionDialog.setOnDismissListener(this);
					submitIncompleteMissionDialog.show();
				}
			}else{
				UIUtils.showToast(getActivity(),R.string.network_type_submit);
			}
		}else {
			UIUtils.showSnackBar(getActivity(),coordinatorLayout,R.string.no_connection,R.string.ok);
		}
	}

	private boolean isValidUploadNetwork(){
		// Allowed when the setting permits Wi-Fi and mobile data and the current network is either
		// of them, or when the setting does not and the network is Wi-Fi. For example, mobile data
		// with the setting off returns false. Callers check connectivity first, because the
		// current network is dereferenced here.
		return (SettingsController.isSettingsWifiAndDataNetwork(getActivity()) &&
				(ConnectionController.getCurrentNetwork(getActivity()).getType() == ConnectivityManager.TYPE_WIFI ||
						ConnectionController.getCurrentNetwork(getActivity()).getType() == ConnectivityManager.TYPE_MOBILE ))
				|| (!SettingsController.isSettingsWifiAndDataNetwork(getActivity()) &&
				ConnectionController.getCurrentNetwork(getActivity()).getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Method that used to show the Submitting mission dialog
	 */
	private void showSubmittingMissionDialog(String submitReason) {
		//Displaying the Submitting mission dialog
		submitCompletedResultDialog = new SubmitCompletedResultDialog(getActivity());
		// The result dialog is handed to the submitting dialog unshown; it is shown later, when
		// onResult fires on this fragment.
		submitCompletedResultDialog.setOnSubmitCompletedResultListener(this);
		SubmittingMissionDialog submittingMissionDialog = new SubmittingMissionDialog((TasksListActivity) getActivity());
		submittingMissionDialog.setOwnerActivity(getActivity());
		submittingMissionDialog.setTasks(tasks);
		submittingMissionDialog.setSubmitCompletedResultDialog(submitCompletedResultDialog);
		// A null reason marks a complete mission. A reason is passed only when onDismiss submits
		// an incomplete mission.
		if (submitReason != null) {
			submittingMissionDialog.setSubmitIncompleteReason(submitReason);
		}
		submittingMissionDialog.setUserMissionId(userMissionId);
		submittingMissionDialog.setOnDismissListener(this);
		submittingMissionDialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog instanceof SubmitIncompleteMissionDialog) {
			SubmitIncompleteMissionDialog submitIncompleteMissionDialog = (SubmitIncompleteMissionDialog) dialog;
			String submitReason = submitIncompleteMissionDialog.getSubmitReason();
			if (submitIncompleteMissionDialog.isSubmit()) {
				// Unlike onSubmitTasksClick, connectivity here is judged only by a non-null
				// current network before the type check.
				if (ConnectionController.getCurrentNetwork(getActivity()) != null) {
					if(isValidUploadNetwork()){
						showSubmittingMissionDialog(submitReason);
					}else{
						UIUtils.showToast(getActivity(),R.string.network_type_submit);
					}
				}else{
					UIUtils.showSnackBar(getActivity(),coordinatorLayout,R.string.no_connection,R.string.ok);
				}
			}else{
				// Declining to submit restarts the timer that the submit click stopped.
				TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
				tasksListActivity.startTasksTimer();
			}
		}else if(dialog instanceof SubmittingMissionDialog){
			SubmittingMissionDialog submittingMissionDialog = (SubmittingMissionDialog) dialog;
			// When submitting found the answers incomplete, the list is rebuilt from the cached
			// details and a toast about deleted files is shown.
			if(submittingMissionDialog.isMissionsAnswersNotCompleted()){
				displayTasksFromTasksController();
				UIUtils.showToast(getActivity(),R.string.some_files_are_deleted);
			}
		}
	}

	public void onLogin(final User user) {
		Log.v("SolnoVel", "TasksListFragment onLogin");
		// Forwards the user only when a result dialog exists, which means a submit has been
		// started.
		if(submitCompletedResultDialog != null){
			submitCompletedResultDialog.onLogin(user);
		}
	}

	/**
	 * Interface Listener when receiving result
	 */
	@Override
	public void onResult() {
		if(submitCompletedResultDialog != null){
			submitCompletedResultDialog.show();
		}
	}


	private void onItemClick(View view) {
		TasksListActivity tasksListActivity = (TasksListActivity) getActivity();

		// The layout manager's position for the clicked view indexes tasks. indexOf then finds the
		// first equal task's index again.
		Task selectedTask = tasks.get(missionsLayoutManager.getPosition(view));
		LoggingController.appendLog("SelectedTaskFromList" , selectedTask.getQuestion());

		int index = tasks.indexOf(selectedTask);
		int taskOrTasksListIndex = 1;
		// For Arabic the index is mirrored and 0 is passed instead of 1. Example: with 5 tasks,
		// index 0 becomes 4 and index 2 stays 2.
		if(getResources().getConfiguration().locale.getLanguage().equals("ar")){
			index = tasks.size() - index - 1;
			taskOrTasksListIndex = 0;
		}
		tasksListActivity.setCurrentFragment(taskOrTasksListIndex,index,true);
	}
}
