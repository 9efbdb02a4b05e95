/*
 * Builds its views in code and drives one download task at a time: starting a download releases
 * the previous task, and destroying the view releases the current one. The download manager calls
 * back on its own threads through _response, which posts each update to the UI thread. An update
 * is dropped unless it comes from the task still held in _task and the view exists, so callbacks
 * from a released task never reach the screen.
 */
package com.gt.gtint.free.placeholder;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.downloadmanager.DpsDownloadTask;
import com.gt.gtint.free.downloadmanager.DpsDownloadTaskStatus;
import com.gt.gtint.free.downloadmanager.IDpsDownloadTaskResponse;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

/**
 * Debug screen for the download manager: downloads the URL typed in into the app's cache folder, with start, pause,
 * resume and cancel buttons, and shows the task's progress and final status.
 */
public class TestDpsDownloadTaskFragment extends Fragment {

    @Inject ThreadUtils _threadUtils;
    @Inject DpsDownloadManager _downloadManager;

    private EditText _urlText;
    private ProgressBar _progressBar;
    private TextView _statusText;
    /**
     * The one live task, or null; set by startDownload and cleared by releaseTask, both on the UI
     * thread.
     */
    private DpsDownloadTask _task;

    /**
     * Injection happens in the constructor, so a fragment the system recreates through this
     * no-argument constructor is injected as well.
     */
    public TestDpsDownloadTaskFragment() {
        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        _urlText = new EditText(getActivity());
        _urlText.setHint("http://…");
        _urlText.setSingleLine(true);
        root.addView(_urlText);

        final LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(createButton("Start", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        }));
        buttons.addView(createButton("Pause", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and resume do nothing before the first Start or after Cancel.
                if (_task != null) {
                    _task.pause();
                }
            }
        }));
        buttons.addView(createButton("Resume", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_task != null) {
                    _task.resume();
                }
            }
        }));
        buttons.addView(createButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is set here, not from a callback, because releasing clears _task and
                // the released task's later callbacks are dropped.
                releaseTask();
                _statusText.setText(DpsDownloadTaskStatus.CANCELLED.toString());
            }
        }));
        root.addView(buttons);

        // Created with the horizontal style, so it can show a determinate percentage once a total
        // is known.
        _progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        root.addView(_progressBar);

        _statusText = new TextView(getActivity());
        root.addView(_statusText);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The task's callbacks update this fragment's views, so the task ends with them.
        releaseTask();
        super.onDestroyView();
    }

    private Button createButton(String text, View.OnClickListener listener) {
        final Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void startDownload() {
        // Released first, even when the new URL then proves invalid, so the old task's callbacks
        // stop updating the views.
        releaseTask();

        final URL url;
        try {
            // Surrounding whitespace is trimmed; a malformed URL only shows the error and leaves
            // no task.
            url = new URL(_urlText.getText().toString().trim());
        } catch (MalformedURLException e) {
            _statusText.setText("Invalid URL: " + e.getMessage());
            return;
        }

        String name = Uri.parse(url.toString()).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "download";
        }
        final File dir = new File(getActivity().getCacheDir(), "testDownloads");
        final File destFile = new File(dir, name);
        final File tempFile = new File(dir, name + ".tmp");

        // Indeterminate until a progress callback reports a total.
        _progressBar.setIndeterminate(true);
        _statusText.setText(DpsDownloadTaskStatus.PENDING.toString());
        // _task is assigned before start, so any callback the start triggers already matches the
        // current task.
        _task = _downloadManager.createDownload(url, tempFile, destFile, null, null, _response);
        _task.start();
    }

    private void releaseTask() {
        if (_task != null) {
            // With _task null, updates already queued from this task are dropped.
            _task.release();
            _task = null;
        }
    }

    /**
     * Called on the download threads; the views are updated on the UI thread, and only for the current task.
     */
    private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {
        @Override
        public void onTaskStarted(final DpsDownloadTask source) {
            showOnUiThread(source, new Runnable() {
                @Override
                public void run() {
                    _statusText.setText(DpsDownloadTaskStatus.RUNNING.toString());
                }
            });
        }

        @Override
        public void onTaskProgress(final DpsDownloadTask source, final long bytesCompleted, final long bytesTotal) {
            showOnUiThread(source, new Runnable() {
                @Override
                public void run() {
                    // A total of 0 or less is unknown: the bar is left unchanged and only the
                    // bytes done are shown.
                    if (bytesTotal > 0) {
                        _progressBar.setIndeterminate(false);
                        _progressBar.setMax(100);
                        // Multiplied before dividing in long arithmetic, e.g. 512 of 2048 bytes
                        // gives 51200 / 2048 = 25.
                        _progressBar.setProgress((int) (bytesCompleted * 100 / bytesTotal));
                        _statusText.setText(bytesCompleted + " / " + bytesTotal + " bytes");
                    } else {
                        _statusText.setText(bytesCompleted + " bytes");
                    }
                }
            });
        }

        @Override
        public void onTaskDone(final DpsDownloadTask source, final DpsDownloadTaskStatus status, final Throwable throwable) {
            showOnUiThread(source, new Runnable() {
                @Override
                public void run() {
                    _progressBar.setIndeterminate(false);
                    if (status == DpsDownloadTaskStatus.SUCCEEDED) {
                        // On success the bar is filled even if no progress with a total arrived;
                        // the text shows the final file and its size on disk.
                        _progressBar.setProgress(_progressBar.getMax());
                        _statusText.setText(status + ": " + source.getDownloadToFile() + " (" + source.getDownloadToFile().length() + " bytes)");
                    } else {
                        // Other outcomes show the status, with the throwable's text when one is
                        // given.
                        _statusText.setText(throwable == null ? status.toString() : status + ": " + throwable);
                    }
                }
            });
        }

        private void showOnUiThread(final DpsDownloadTask source, final Runnable update) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, not when it is posted, so a task released or
                    // a view destroyed in between is ignored.
                    if (source == _task && getView() != null) {
                        update.run();
                    }
                }
            });
        }
    };
}
