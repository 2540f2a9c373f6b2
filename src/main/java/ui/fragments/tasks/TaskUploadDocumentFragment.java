/*
 * Lets the user attach documents as a task's answer. The list of picked paths comes from
 * TasksController.getSelectedFilesPaths and is re-read on every onResume, when llDocuments is
 * rebuilt with one row per non-empty path showing its name, size and a remove icon tagged with the
 * path's index. Attach opens ChooseMediaTaskDialog for the document type, and onActivityResult
 * adds a returned path to the fetched list. Save removes and re-saves each path as a media task
 * file, then submits the paths joined by commas through saveAndMoveForward.
 */
package ui.fragments.tasks;

import Controllers.TasksController;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.io.File;
import java.util.ArrayList;

import models.Option;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.dialogs.ChooseMediaTaskDialog;
import ui.fragments.TasksBaseFragment;

import utils.Constants;

public class TaskUploadDocumentFragment extends TasksBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    public static final String FILES_PATHS = "FilesPaths";
    LinearLayout llDocuments;
    private ArrayList<Option> taskOptionsList;
    private String selectedOptionId = "";
    private ArrayList<String> filesPaths;
    private Button btnAttachOther;
    /**
     * Set true in displayTaskDetails, passed on the first save, then set false for later saves
     * from this fragment.
     */
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_upload_document, container, false);
        initLayout();
        displayTaskDetails();
        setFonts();

        return rootView;
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        btnAttachOther = (Button) rootView.findViewById(R.id.btnAttachOther);
        btnAttachOther.setOnClickListener(this);
        llDocuments = (LinearLayout) rootView.findViewById(R.id.llDocuments);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        btnAttachOther.setTextColor(getResources().getColor(R.color.cyan));

    }

    @Override
    protected void setFonts() {
        setFontBase();
        tvTaskType.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
        tvTaskQuestion.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        tvSkip.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
        btnSave.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        // Unlike the timer task, this is always true here, since no saved answer is loaded.
        incrementProgress = true;
        showBonusPoints();

    }

    /**
     * Rows are rebuilt each time the fragment resumes, so paths picked while it was in the
     * background appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        displayAllDocumentsNames();
    }

    /**
     * Save is disabled first and re-enabled by displayDocumentItem for each non-empty path, so a
     * list holding only null or empty paths leaves it disabled.
     */
    private void displayAllDocumentsNames() {
        filesPaths = TasksController.getSelectedFilesPaths();
        btnSave.setEnabled(false);

        if (llDocuments != null) {
            // Walks down from the highest index so that removing a child does not shift the
            // indices still to be visited.
            for (int i = llDocuments.getChildCount(); i > 0; i--) {
                if (llDocuments.getChildAt(i) != null)
                    llDocuments.removeViewAt(i);
            }
        }
        // The position is passed so each row's remove icon can be tagged with its index in
        // filesPaths.
        for (int pos = 0; pos < filesPaths.size(); pos++) {
            displayDocumentItem(pos);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            filesPaths = TasksController.getSelectedFilesPaths();
            // Any request code with RESULT_OK is handled alike; the path arrives in the file
            // browser's return extra.
            String filePath = data.getStringExtra("ui.activity.androidfilebrowser.filePathRet");
            filesPaths.add(filePath);
        }
    }

    private void displayDocumentItem(int pos) {
        String filePath = filesPaths.get(pos);

        if (filePath != null && !filePath.isEmpty()) {

            btnSave.setEnabled(true);
            View view = getActivity().getLayoutInflater().inflate(R.layout.list_item_document, llDocuments, false);
            File file = new File(filePath);
            TextView tvDocumentName = (TextView) view.findViewById(R.id.tvDocumentName);
            TextView tvDocumentSize = (TextView) view.findViewById(R.id.tvDocumentSize);
            ImageView ivRemoveDocument = (ImageView) view.findViewById(R.id.ivRemoveDocument);
            // onClick removes by this index and then rebuilds every row, so the tags are
            // renumbered to match the shortened list.
            ivRemoveDocument.setTag(pos);
            ivRemoveDocument.setOnClickListener(this);
            tvDocumentName.setText(file.getName());
            // file.length() / 1024 is integer division before widening to float, so 2500 bytes
            // shows as "2.0kb".
            float fileSize = file.length() / 1024;
            tvDocumentSize.setText(String.valueOf(fileSize) + "kb");
            llDocuments.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // The picked files are the task's media files, uploaded on submit; their paths are its answer.
                for (String filePath : filesPaths) {
                    // Each path's existing media task record is removed before it is saved again
                    // under its file name.
                    DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, filePath);
                    TasksController.saveMediaTaskFile(getActivity(), selectedTask.getId(), filePath, new File(filePath).getName(), userMissionId, null, null);
                }
                // The answer is the paths joined with commas, for example "a.pdf,b.doc".
                saveAndMoveForward(selectedTask, TextUtils.join(",", filesPaths), userMissionId, incrementProgress);
                incrementProgress = false;
                break;

            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;

            case R.id.btnAttachOther:
                ChooseMediaTaskDialog chooseMediaTaskDialog = new ChooseMediaTaskDialog(getActivity());
                Bundle args = new Bundle();
                // Tells the dialog to offer document picking.
                args.putString("MediaTaskType", Constants.TASK_TYPE_ID_DOCUMENT);
                chooseMediaTaskDialog.setArguments(args);
                chooseMediaTaskDialog.show();
                break;

            case R.id.ivRemoveDocument:
                // The tag is unboxed to an int, so ArrayList.remove(int) removes by index rather
                // than by object.
                int pos = (Integer) v.getTag();
                filesPaths.remove(pos);
                displayAllDocumentsNames();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedOptionId = taskOptionsList.get(position).getId();
    }
}
