/*
 * Reads the external storage root only once READ_EXTERNAL_STORAGE is granted, and asks for that
 * permission at start when it is missing. Either onCreate or the permission result then calls
 * showDirectory, which refreshes currentDirectory, currentFiles and the list together. onItemClick
 * looks up files in currentFiles by list position, so that array and the adapter's names must stay
 * in the same order. onBackPressed walks currentDirectory up toward rootDirectory, and a denied
 * permission finishes the screen with RESULT_CANCELED.
 */
package ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lets the user pick a file from the device storage, folder by folder (ChooseMediaTaskDialog starts
 * it with the action "ui.activity.androidfilebrowser.SELECT_FILE_ACTION"). Picking a file returns
 * RESULT_OK with its absolute path in the FILE_PATH_RET extra; back goes up one folder and, in the
 * starting folder, cancels.
 */
public class FileBrowserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Public so that the starting screen can read the path from the result with the same key.
     */
    public static final String FILE_PATH_RET = "ui.activity.androidfilebrowser.filePathRet";
    /**
     * onRequestPermissionsResult acts only on this code; results with any other code go just to
     * super.
     */
    private static final int READ_STORAGE_REQUEST_CODE = 1001;

    private TextView tvCurrentPath;
    private ListView lvFiles;
    private File rootDirectory;
    private File currentDirectory;
    /**
     * Stays empty until showDirectory first runs, so it is never null when indexed.
     */
    private File[] currentFiles = new File[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        tvCurrentPath = (TextView) findViewById(R.id.tvCurrentPath);
        lvFiles = (ListView) findViewById(R.id.lvFiles);
        lvFiles.setOnItemClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The starting folder is also the limit for going back: onBackPressed cancels instead of
        // going above it.
        rootDirectory = Environment.getExternalStorageDirectory();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showDirectory(rootDirectory);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_STORAGE_REQUEST_CODE) {
            // An empty grantResults means the request was interrupted, and that case is handled
            // the same way as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDirectory(rootDirectory);
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Lists the visible folders first, then the visible files, each alphabetically. Folders are
     * shown with a trailing slash.
     */
    private void showDirectory(File directory) {
        currentDirectory = directory;
        tvCurrentPath.setText(directory.getAbsolutePath());
        // listFiles returns null for a folder that cannot be read or on an I/O error; the folder
        // is then shown as empty.
        File[] files = directory.listFiles();
        ArrayList<File> visibleFiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) {
                    visibleFiles.add(file);
                }
            }
        }
        currentFiles = visibleFiles.toArray(new File[visibleFiles.size()]);
        // Folders come before files, and within each kind names are compared ignoring case; for
        // example, folder "zeta" comes before file "a.txt", and "b.txt" before "C.jpg".
        Arrays.sort(currentFiles, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                if (first.isDirectory() != second.isDirectory()) {
                    return first.isDirectory() ? -1 : 1;
                }
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        String[] names = new String[currentFiles.length];
        for (int i = 0; i < currentFiles.length; i++) {
            // The names are built after sorting, so names[i] and currentFiles[i] describe the same
            // file, which onItemClick relies on.
            names[i] = currentFiles[i].isDirectory() ? currentFiles[i].getName() + "/" : currentFiles[i].getName();
        }
        lvFiles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position matches the index in currentFiles, because the adapter holds exactly
        // currentFiles.length names in the same order.
        File file = currentFiles[position];
        if (file.isDirectory()) {
            showDirectory(file);
        } else {
            Intent result = new Intent();
            result.putExtra(FILE_PATH_RET, file.getAbsolutePath());
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes up only while below the root, compared with File.equals on the paths. At the root,
        // or in a folder with no parent, back cancels instead.
        if (currentDirectory != null && !currentDirectory.equals(rootDirectory) && currentDirectory.getParentFile() != null) {
            showDirectory(currentDirectory.getParentFile());
        } else {
            setResult(Activity.RESULT_CANCELED);
            // The result is set before super closes the screen, so the caller receives
            // RESULT_CANCELED with no data.
            super.onBackPressed();
        }
    }
}
