/*
 * Base screen for one task of a mission. It reads the task and user mission id from its arguments,
 * styles the shared views and, on save or skip, runs the answer through an optional JavaScript
 * "validation" function. If that passes, the answer is either saved with a one-slide move, or, for
 * logic missions, appended to an answer path that a JavaScript "logic" function turns into the
 * next and visible tasks. Along the way it changes the TasksController mission task list, the
 * database copy of the path and visible tasks, and the host TasksListActivity's task list.
 * Subclasses must set rootView and the view fields before calling showBonusPoints or setFontBase.
 */
package ui.fragments;

import Controllers.ConnectionController;
import Controllers.LoggingController;
import Controllers.TasksController;
import Controllers.UserController;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;
import java.util.Iterator;

import models.Task;
import models.UserTaskAnswer;
import models.VisibleTask;

import org.json.JSONArray;
import org.json.JSONException;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.TasksListActivity;

import utils.Constants;

public abstract class TasksBaseFragment extends BaseFragment {

	/**
	 * Task shown by this screen, taken from the "SelectedTask" argument. appendTaskAnswerLog logs
	 * from it, and updateVisibleTasks uses it as the point where the activity's list is cut.
	 */
	protected Task selectedTask;

	protected String userMissionId;

	/**
	 * Inflated layout that subclasses assign; showBonusPoints looks its views up here, so it must
	 * be set first.
	 */
	protected View rootView;

	protected TextView tvBonusPoints;

	protected LinearLayout llBonusPoints;

	protected TextView tvSkip;

	protected TextView tvTaskType;

	protected TextView tvTaskQuestion;

	protected Button btnSave;

	/**
	 * Path of [taskId, answer] pairs for the current mission. formatAnswerPath rebuilds it, then
	 * formatLogicParameter and the logic result dialog read it.
	 */
	private JSONArray answersPath;

	/**
	 * Used only to delay the save-and-slide in the "-1" logic branch by 50 ms.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be created with arguments; if getArguments() is null, the next line
		// throws a NullPointerException.
		Bundle args = getArguments();
		selectedTask = (Task) args.getSerializable("SelectedTask");
		userMissionId = args.getString("UserMissionId");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected abstract void initLayout();

	protected abstract void setFonts();

	protected abstract void displayTaskDetails();

	protected void showBonusPoints() {
		// The bonus row is only made visible when the task has bonus points; otherwise it keeps
		// the visibility set by the layout.
		if (selectedTask.getBonusPoints() != null) {
			tvBonusPoints = (TextView) rootView.findViewById(R.id.tvBonusPoints);
			llBonusPoints = (LinearLayout) rootView.findViewById(R.id.llBonusPoints);
			llBonusPoints.setVisibility(View.VISIBLE);

			tvBonusPoints.setText(selectedTask.getBonusPoints());

		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// This can be called before onCreateView has set selectedTask, so nothing is logged until
		// a task is present.
		if (selectedTask != null) {
			LoggingController.appendLog("SelectedTaskType", selectedTask.getType());
		}
	}

	/**
	 * Uses Arabic typefaces for skip and save when the locale language is "ar". Task type and
	 * question choose a face by whether their current text is ASCII, so call this after their text
	 * is set. tvTaskQuestion may be null; tvSkip, btnSave and tvTaskType must not be.
	 */
	protected void setFontBase() {
		if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			tvSkip.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
			btnSave.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
		} else {
			tvSkip.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
			btnSave.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
		}

		if (Utils.isAscii(tvTaskType.getText().toString())) {
			tvTaskType.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
		} else {
			tvTaskType.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
		}
		if (tvTaskQuestion != null) {

			if (Utils.isAscii(tvTaskQuestion.getText().toString())) {
				tvTaskQuestion.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
			} else {
				tvTaskQuestion.setTypeface(UIUtils.getTypeface(getActivity(),
						TSTypeface.ARABIC_LIGHT));
			}
			tvTaskQuestion.setTextColor(getResources().getColor(R.color.heavy_dark_gray));
		}

		tvTaskType.setTextColor(getResources().getColor(R.color.dark_gray));
		tvSkip.setTextColor(getResources().getColor(R.color.dark_gray));
		btnSave.setTextColor(getResources().getColor(R.color.white));
	}

	protected void onSkipTaskClick(Task task, String userMissionId) {
		// A skip is saved as the answer "-1" and always counts toward progress.
		saveAndMoveForward(task, "-1", userMissionId, true);
	}

	protected void saveAndMoveForward(final Task task, final String userAnswer, final String userMissionId,
									  final boolean incrementProgress) {
		// An empty answer is ignored with no message to the user.
		if (userAnswer.isEmpty()) {
			return;
		}
		// Connectivity is checked before any logging or script evaluation, so an offline tap
		// leaves no trace.
		if (!ConnectionController.isInternetConnected(getContext())) {
			UIUtils.showToast(getContext(), R.string.no_connection);
			return;
		}
		appendTaskAnswerLog(task, userAnswer, userMissionId);
		// handling validations
		final String validationCode = TasksController.getMissionStartDetails().getValidationCode();
		try {
			// save and move the slider
			final String validationParameter = formatValidationParameter(task, userAnswer);
			evaluateValidationCode(task, userAnswer, validationParameter, userMissionId, validationCode, incrementProgress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void appendTaskAnswerLog(Task task, String userAnswer, String userMissionId) {
		LoggingController.appendLog("SelectedTaskQuestion", selectedTask.getQuestion().replace(" ", "_"));
		LoggingController.appendLog("SelectedTaskId", selectedTask.getId());
		LoggingController.appendLog("UserMissionId", userMissionId);
		LoggingController.appendLog("TaskAnswer_" + task.getType().replace(" ", "_"), userAnswer);
	}

	private void saveAndMoveForwardProcess(final Task task, final String userAnswer, final String userMissionId,
										   final boolean incrementProgress) {
		// Runs only after validation passed. If the fragment is detached by then, the answer is
		// dropped.
		final TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
		if (tasksListActivity == null) {
			return;
		}
		// Are there Logic Tasks ?
		if (TasksController.getMissionStartDetails().isLogic()) {
			// formatAnswerPath must run before formatLogicParameter, because it replaces the
			// answersPath field that formatLogicParameter serializes.
			final ArrayList<String> pathTasksIds = formatAnswerPath(task, userAnswer, userMissionId);
			final StringBuilder logicParameter = formatLogicParameter();
			Log.v("SolnoVel", "logicParameter " + logicParameter);
			LoggingController.appendLog("LogicParameter", logicParameter.toString());
			final String jsCode = TasksController.getMissionStartDetails().getLogicCode();
			evaluateLogicCode(task, userAnswer, userMissionId, tasksListActivity, pathTasksIds, jsCode, logicParameter);
		} else {
			// Without logic, the answer is saved with no visible-task list and the slider moves
			// one screen.
			TasksController.saveTask(getActivity(), task.getId(), userAnswer, userMissionId, null);
			tasksListActivity.slideForward();

		}
		// Runs right after evaluateLogicCode returns, whatever its callback later does.
		if (incrementProgress && (TasksListActivity) getActivity() != null) {
			((TasksListActivity) getActivity()).updateSavedTasksProgress();
		}
	}

	@NonNull
	private ArrayList<String> formatAnswerPath(final Task task, final String userAnswer, final String userMissionId) {
		answersPath = TasksController.getAnswersPath();
		if (answersPath == null) {
			answersPath = new JSONArray();
		}

		final JSONArray answer = new JSONArray();
		// The task id must be numeric; Integer.valueOf throws NumberFormatException otherwise.
		answer.put(Integer.valueOf(task.getId()));
		answer.put(userAnswer);
		JSONArray temp = new JSONArray();
		final ArrayList<String> pathTasksIds = new ArrayList<String>();
		for (int i = 0; i < answersPath.length(); i++) {
			try {
				JSONArray jsonArray = answersPath.getJSONArray(i);
				final String id = jsonArray.getString(0);
				// getString(0) turns the stored integer id back into decimal text for comparison
				// with the task's string id.
				if (id.equals(task.getId())) {
					break;
				}
				temp.put(jsonArray);
				pathTasksIds.add(id);
			} catch (JSONException e) {
				// An unreadable entry is skipped; it is neither kept nor added to the returned
				// ids.
				e.printStackTrace();
			}
		}
		answersPath = temp;
		answersPath.put(answer);
		TasksController.setAnswersPath(answersPath);
		DatabaseController.getInstance(getActivity()).updateAnswersPath(userMissionId, answersPath.toString());
		// Hides this task and every later one in the mission list, so only what the logic result
		// names is shown again.
		hideAllNextTasks(task.getId());
		return pathTasksIds;
	}

	private void evaluateLogicCode(final Task task, final String userAnswer, final String userMissionId,
								   final TasksListActivity tasksListActivity, final ArrayList<String> pathTasksIds,
								   final String jsCode, final StringBuilder logicParameter) {
		if (getActivity() == null) {
			return;
		}
		final JsEvaluator jsEvaluator = new JsEvaluator(getActivity());
		// Calls the script function "logic" with the serialized path as its one argument. The
		// result string is parsed into visible tasks, and the first entry picks the next task. "0"
		// ends the path and returns to the list; "-1" moves to the screen after the current task;
		// any other id slides straight to that task.
		jsEvaluator.callFunction(jsCode, new JsCallback() {
					@Override
					public void onResult(String nextAndVisibleIds) {
						LoggingController.appendLog("NextAndVisibleIds", nextAndVisibleIds);
						if (getActivity() != null && TasksController.getMissionStartDetails().getLogicDialog()) {
							UIUtils.showAlertDialog(getActivity(), "",
									answersPath.toString().replace("\"", "") + "\n" + nextAndVisibleIds);
						}

						final ArrayList<VisibleTask> visibleTasks = TasksController.getVisibleTasksFromLogic(nextAndVisibleIds);
						if (visibleTasks.size() > 0) {
							final String nextTaskId = visibleTasks.get(0).getTaskId();
							// Adds the next task id as its own entry, carrying the first entry's
							// question text if it is non-empty, unless the list already contains
							// an equal entry.
							final VisibleTask nextVisibleTask = new VisibleTask();
							nextVisibleTask.setTaskId(nextTaskId);
							if (visibleTasks.get(0).getQuestionText() != null) {
								if (!visibleTasks.get(0).getQuestionText().isEmpty()) {
									nextVisibleTask.setQuestionText(visibleTasks.get(0).getQuestionText());
								}
							}
							if (!nextTaskId.equals("-1") && !visibleTasks.contains(nextVisibleTask)) {
								visibleTasks.add(nextVisibleTask);
							}

							// Save user answer
							saveUserAnswer(task.getId(), userAnswer, userMissionId, visibleTasks);
							// The count is read after saveUserAnswer and passed on to the activity
							// together with the rebuilt list.
							final int userAnswersCount = DatabaseController.getInstance(getActivity()).
									getUserAnswersCount(Integer.valueOf(userMissionId));
							/* update in database json visible nodes*/
							updateVisibleTasksIntoDatabase(pathTasksIds, task.getId(), visibleTasks, userMissionId);
							updateVisibleTasks(tasksListActivity, visibleTasks, userAnswersCount);
							// Move slider to the next screen
							if (!nextTaskId.equals("-1") && !nextTaskId.equals("0")) {
								int nextTaskIndex = TasksController.getVisibleTaskIndex(tasksListActivity.getTasks(), nextTaskId);
								if (Utils.getCurrentActivity() != null
										&& Utils.getCurrentActivity().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
									// In Arabic the activity's list is mirrored, so the index is
									// reversed: with 6 tasks, index 1 becomes 6 - 1 - 1 = 4.
									nextTaskIndex = tasksListActivity.getTasks().size() - nextTaskIndex - 1;
								}

                                // Update the next task's question before moving to it
                                String question = null;
								// The target task first takes the first entry's question text,
								// which may be null. If the entry matching the target task has
								// non-empty text, that text replaces it.
								if (nextTaskIndex < tasksListActivity.getTasks().size() && nextTaskIndex > -1) {
									Task forwardVisibleTask = tasksListActivity.getTasks().get(nextTaskIndex);
									for (VisibleTask vt : visibleTasks) {
										if (vt.getTaskId().equals(forwardVisibleTask.getId())) {
											question = vt.getQuestionText();
											break;
										}
									}
									// Clears any forward task left by an earlier "-1" result,
									// since this jump names its target directly.
									TasksController.setForwardVisibleTask(null);
                                    tasksListActivity.getTasks().get(nextTaskIndex).setQuestion(visibleTasks.get(0).getQuestionText());
								}

                                if (question != null && !question.isEmpty()) {
                                    tasksListActivity.getTasks().get(nextTaskIndex).setQuestion(question);
                                }
								tasksListActivity.slideToTask(nextTaskIndex);
							} else if (nextTaskId.equals("0")) {
								// "0" means the path is finished: save plainly and return to the
								// task list.
								TasksController.saveTask(getActivity(), task.getId(), userAnswer, userMissionId, null);
								tasksListActivity.showTasksList();
							} else {
								// "-1": the target is the task after the current one. Its question
								// may be replaced by the first entry's text, and it is registered
								// as the forward task before the delayed save and slide.
								int nextTaskIndex = TasksController.getVisibleTaskIndex(tasksListActivity.getTasks(), task.getId());
								nextTaskIndex++;
								if (nextTaskIndex < tasksListActivity.getTasks().size()) {
									final Task forwardVisibleTask = tasksListActivity.getTasks().get(nextTaskIndex);
									if (visibleTasks.get(0).getQuestionText() != null) {
										if (!visibleTasks.get(0).getQuestionText().isEmpty()) {
											forwardVisibleTask.setQuestion(visibleTasks.get(0).getQuestionText());
										}
									}
									TasksController.setForwardVisibleTask(forwardVisibleTask);
								}

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										TasksController.saveTask(getActivity(), task.getId(), userAnswer, userMissionId, null);
										tasksListActivity.slideForward();

									}
								}, 50);
							}
						} else {
							// With no visible tasks, the answer is logged and saved, and the user
							// goes back to the list.
							Utils.saveUserAnswerLog(getActivity(), task.getId(), userAnswer, userMissionId);
							TasksController.saveTask(getActivity(), task.getId(), userAnswer, userMissionId, null);
							tasksListActivity.showTasksList();
						}
					}

					@Override
					public void onError(String s) {
						// Script errors are only reported to Answers with the user id and the
						// script; nothing is saved and the screen stays. The attribute is named
						// "validationCode" even though it holds the logic script here.
						Answers.getInstance().logCustom(new CustomEvent("JS Exception")
								.putCustomAttribute("user id", UserController.getUser(getActivity()).getUserId())
								.putCustomAttribute("error", s)
								.putCustomAttribute("validationCode", jsCode.toString()));
					}
				}, "logic",
				logicParameter.toString());
	}

	/**
	 * Calls the script function "validation" with the [taskId, answer] JSON. Only the exact result
	 * "true" continues to saving; any other result is shown to the user as toast text.
	 */
	private void evaluateValidationCode(final Task task, final String userAnswer, final String validationParameters,
										final String userMissionId, final String validationCode,
										final boolean incrementProgress) {
		if (validationCode != null && !validationCode.isEmpty()) {
			if (getActivity() == null) {
				return;
			}
			JsEvaluator jsEvaluator = new JsEvaluator(getActivity());
			jsEvaluator.callFunction(validationCode,
					new JsCallback() {
						@Override
						public void onResult(String validationCodeResult) {
							LoggingController.appendLog("ValidationCodeResult", validationCodeResult);
							Log.v("SolnoVel", "evaluateValidationCode " + validationCodeResult);
							Log.v("SolnoVel", "evaluateValidationCode UserAnswer" + validationParameters);
							if (validationCodeResult.equals("true")) {
								saveAndMoveForwardProcess(task, userAnswer, userMissionId, incrementProgress);
							} else {
								UIUtils.showToast(getActivity(), validationCodeResult);
							}
						}

						@Override
						public void onError(String s) {
							Answers.getInstance().logCustom(new CustomEvent("JS Exception")
									.putCustomAttribute("user id", UserController.getUser(getActivity()).getUserId())
									.putCustomAttribute("error", s)
									.putCustomAttribute("validationCode", validationCode.toString()));
						}
					}, "validation", validationParameters);
		} else {
			saveAndMoveForwardProcess(task, userAnswer, userMissionId, incrementProgress);
		}
	}

	@NonNull
	private String formatValidationParameter(final Task task, final String answer) throws JSONException {
		final String answerString;
		final String taskTypeId = TasksController.getTaskTypeId(task.getId());
		if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_TEXT)) {
			answerString = answer;
		} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_RATING)) {
			// Rating answers lose quotes and backslashes, then only the comment value is quoted up
			// to the next comma. Example: {"comment":"ok","rate":"4"} becomes {comment:ok,rate:4}
			// and then {comment:"ok",rate:4}.
			StringBuilder sb = new StringBuilder(answer.replace("\"", "").replace("\\", ""));
			sb.insert(sb.lastIndexOf("comment:") + 8, "\"");
			for (int j = sb.lastIndexOf("comment:"); j < sb.length(); j++) {
				if (sb.charAt(j) == ',') {
					sb.insert(j, "\"");
					break;
				}
			}
			answerString = sb.toString();
		} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_LOCATION_CAPTURE)) {
			// Location answers quote the caption the same way and then the location value.
			// Example: {"caption":"hi","location":"1.5,2.5"} becomes
			// {caption:"hi",location:"1.5,2.5"}.
			StringBuilder sb = new StringBuilder(answer.replace("\"", "").replace("\\", ""));
			sb.insert(sb.lastIndexOf("caption:") + 8, "\"");
			for (int j = sb.lastIndexOf("caption:"); j < sb.length(); j++) {
				if (sb.charAt(j) == ',') {
					sb.insert(j, "\"");
					break;
				}
			}
			// The closing quote for the location value goes before the last character instead
			// of at a comma, so a comma inside the coordinates stays inside the quotes.
			sb.insert(sb.lastIndexOf("location:") + 9, "\"");
			for (int j = sb.lastIndexOf("location:"); j < sb.length(); j++) {
				if (j == sb.length() - 1) {
					sb.insert(j, "\"");
					break;
				}
			}
			answerString = sb.toString();
		} else if (taskTypeId != null && taskTypeId.equals("24")) {
			answerString = answer;
		} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_PRICE)) {
			answerString = answer;
		} else if (taskTypeId != null && taskTypeId.equals("25")) {
			answerString = answer;
		} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_APP_DOWNLOAD)) {
			answerString = answer;
		} else {
			answerString = answer.replace("\"", "");
		}
		final JSONArray jsonArray = new JSONArray();
		jsonArray.put(task.getId());
		jsonArray.put(answerString);
		// The answer string is escaped by JSONArray.toString, so the script receives it as one
		// JSON string element.
		return jsonArray.toString();
	}

	@NonNull
	private StringBuilder formatLogicParameter() {
		String answerString;
		final StringBuilder logicParameter = new StringBuilder("[");
		for (int i = 0; i < answersPath.length(); i++) {
			try {
				JSONArray jsonArray = answersPath.getJSONArray(i);
				final String id = jsonArray.getString(0);

				String taskTypeId = TasksController.getTaskTypeId(id);

				if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_TEXT)) {
					answerString = jsonArray.toString();
				} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_RATING)) {
					// The same comment quoting as for validation, applied to the whole entry text,
					// so the task id also loses its quotes.
					String temp = jsonArray.toString();
					temp = temp.replace("\"", "").replace("\\", "");
					StringBuilder sb = new StringBuilder(temp);
					sb.insert(sb.lastIndexOf("comment:") + 8, "\"");
					for (int j = sb.lastIndexOf("comment:"); j < sb.length(); j++) {
						if (sb.charAt(j) == ',') {
							sb.insert(j, "\"");
							break;
						}
					}
					answerString = sb.toString();
				} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_LOCATION_CAPTURE)) {
					String temp = jsonArray.toString();
					temp = temp.replace("\"", "").replace("\\", "");
					StringBuilder sb = new StringBuilder(temp);
					sb.insert(sb.lastIndexOf("caption:") + 8, "\"");
					for (int j = sb.lastIndexOf("caption:"); j < sb.length(); j++) {
						if (sb.charAt(j) == ',') {
							sb.insert(j, "\"");
							break;
						}
					}
					sb.insert(sb.lastIndexOf("location:") + 9, "\"");
					for (int j = sb.lastIndexOf("location:"); j < sb.length(); j++) {
						// The entry text here ends in "}]", so the closing quote goes two
						// characters from the end, before "}". Example:
						// [7,{caption:"hi",location:"1.5,2.5"}].
						if (j == sb.length() - 2) {
							sb.insert(j, "\"");
							break;
						}
					}
					answerString = sb.toString();
				} else if (taskTypeId != null && taskTypeId.equals("24")) {
					answerString = jsonArray.toString();
				} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_PRICE)) {
					answerString = jsonArray.toString();
				} else if (taskTypeId != null && taskTypeId.equals("25")) {
					answerString = jsonArray.toString();
				} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_APP_DOWNLOAD)) {
					answerString = jsonArray.toString();
				} else if (taskTypeId != null && taskTypeId.equals(Constants.TASK_TYPE_ID_DATE)) {
					answerString = jsonArray.toString();
				} else {
					answerString = jsonArray.toString().replace("\"", "");
				}
				logicParameter.append(answerString);
				// Adds a comma after every entry except the last one of the path.
				if (i <= answersPath.length() - 2) {
					logicParameter.append(",");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		logicParameter.append("]");
		return logicParameter;
	}

	/**
	 * Stores the new visible tasks, reads the saved set back and marks each mission task visible
	 * only if it appears in visibleTasks. The saved set is read on the calling thread, then
	 * written back to the database on a new background thread, which skips the write if the
	 * fragment has detached.
	 */
	private void updateVisibleTasksIntoDatabase(final ArrayList<String> pathTasksIds, final String taskId,
												final ArrayList<VisibleTask> visibleTasks, final String userMissionId) {
		DatabaseController.getInstance(getActivity()).insertVisibleTasks(pathTasksIds, taskId, visibleTasks, userMissionId);
		final ArrayList<VisibleTask> savedVisibleTasks = DatabaseController.getInstance(getActivity()).
				getVisibleTasks(userMissionId);
		final ArrayList<Task> tasks = TasksController.getMissionStartDetails().getTasks();
		for (int i = 0; i < tasks.size(); i++) {
			VisibleTask v = new VisibleTask();
			v.setTaskId(tasks.get(i).getId());
			if (visibleTasks.contains(v)) {
				tasks.get(i).setIsVisible(true);
			} else {
				tasks.get(i).setIsVisible(false);
			}
		}


		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					DatabaseController.getInstance(getActivity()).updateVisibleTasks(userMissionId, savedVisibleTasks);
				}
			}
		});
		t.start();

	}

	private void hideAllNextTasks(final String taskId) {
		// The loop starts at the task's own index, so the answered task is hidden too.
		int taskIndex = TasksController.getTaskIndex(taskId);
		final ArrayList<Task> tasks = TasksController.getMissionStartDetails().getTasks();
		for (int i = taskIndex; i < tasks.size(); i++) {
			tasks.get(i).setIsVisible(false);
		}
	}

	private void saveUserAnswer(String taskId, String userAnswer,
								String userMissionId,
								ArrayList<VisibleTask> visibleTasks) {
		// Builds an answer marked as last selected and attaches it to the task
		// TasksController.getNextTask returns for taskId.
		UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
		userTaskAnswer.setLastSelected(1);
		userTaskAnswer.setUserMissionId(userMissionId);
		userTaskAnswer.setTaskId(taskId);
		userTaskAnswer.setOptionIdOrValue(userAnswer);
		ArrayList<UserTaskAnswer> userTaskAnswers = new ArrayList<>();
		userTaskAnswers.add(userTaskAnswer);
		TasksController.getNextTask(taskId).setUserTaskAnswer(userTaskAnswers);

		StringBuilder sb = new StringBuilder();
		// Joins the visible ids with commas and skips "-1": ["-1","8","9"] gives "8,9".
		for (int i = 0; i < visibleTasks.size(); i++) {
			if (!visibleTasks.get(i).getTaskId().equals("-1")) {
				sb.append(visibleTasks.get(i).getTaskId());
				if (i < visibleTasks.size() - 1)
					sb.append(",");
			}
		}

		// Answers containing braces are wrapped in single quotes before being saved and logged.
		if (userAnswer.contains("{") || userAnswer.contains("}")) {
			userAnswer = "\'" + userAnswer + "\'";
		}
		TasksController.saveTask(getActivity(), taskId, userAnswer, userMissionId, sb.toString());
		Utils.saveUserAnswerLog(getActivity(), taskId, userAnswer, userMissionId);
	}

	/**
	 * Rebuilds the activity's task list from the logic result. Nothing changes when the only entry
	 * is "-1"; the caller guarantees at least one entry. The list is cut after selectedTask, which
	 * stays. Every mission task is then hidden, and those in the mission's own visible list are
	 * shown and appended. Next, each result entry's task is shown, with question text synced in
	 * both directions, and appended if missing. The list then goes to the activity with the answer
	 * count.
	 */
	private void updateVisibleTasks(TasksListActivity tasksListActivity, ArrayList<VisibleTask> visibleTasks, int userAnswersCount) {
		final ArrayList<Task> tasks = TasksController.getMissionStartDetails().getTasks();
		if (visibleTasks.size() > 1 || (!visibleTasks.get(0).getTaskId().equals("-1"))) {
			final ArrayList<Task> tempTasksList = tasksListActivity.getTasks();
			boolean isRemove = false;
			Iterator<Task> iterator = tempTasksList.iterator();
			while (iterator.hasNext()) {
				Task task = iterator.next();
				if (isRemove) {
					iterator.remove();
					continue;
				}
				if (task.getId().equals(selectedTask.getId())) {
					isRemove = true;
				}
			}

			for (Task task : tasks) {
				task.setIsVisible(false);

				if (TasksController.getMissionStartDetails().getVisibleTasks() != null &&
						TasksController.getMissionStartDetails().getVisibleTasks().contains(Integer.valueOf(task.getId()))) {
					task.setIsVisible(true);

					if (!tempTasksList.contains(task)) {
						tempTasksList.add(task);
					}
				}
			}

			for (int j = 0; j < visibleTasks.size(); j++) {
				for (int i = 0; i < tasks.size(); i++) {
					if ((String.valueOf(visibleTasks.get(j).getTaskId())).equals((tasks.get(i).getId()))) {
						Task task = tasks.get(i);
						task.setIsVisible(true);
						if (visibleTasks.get(j).getQuestionText() != null
								&& !visibleTasks.get(j).getQuestionText().isEmpty()) {
							task.setQuestion(visibleTasks.get(j).getQuestionText());
						} else {
							visibleTasks.get(j).setQuestionText(task.getQuestion());
						}
						if (!tempTasksList.contains(task)) {
							tempTasksList.add(task);
						}
					}
				}
			}
			tasksListActivity.setTasks(tempTasksList, userAnswersCount);
		}
	}

	public void setQuestion(String question) {
		// Does nothing when the layout has no question view or the text is empty; a null question
		// throws.
		if (tvTaskQuestion != null) {
			if (!question.isEmpty()) {
				tvTaskQuestion.setText(question);
			}
		}
	}

}
