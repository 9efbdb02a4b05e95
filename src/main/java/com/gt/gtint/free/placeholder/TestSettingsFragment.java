/*
 * Builds a read-only list of developer flag values and memory figures, and rebuilds it from
 * scratch on every onResume. The constructor injects PreferencesService and MemoryManager.
 * onCreateView creates the ListView and an empty adapter. onResume then clears that adapter and
 * refills it with the rows getRows formats. The fragment lifecycle runs onCreateView before
 * onResume, so _adapter always exists by the time it is refilled.
 */
package com.gt.gtint.free.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.utils.PreferencesService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Debug list of the developer switches (the preferences the backdoor file sets) and the memory state. The list is
 * read-only: its click listener ignores clicks.
 */
public class TestSettingsFragment extends Fragment {

    /**
     * The developer switches read through PreferencesService (all default to false).
     */
    static final String[] SWITCHES = {"AutoApplyUpdate", "ShowBrowseEntityVersion", "SkipCollectionBrowsePage",
            "DisableCardPrefetch", "EnableExtensibility", "EnablePdfHyperlinkOutliner"};

    @Inject PreferencesService _preferencesService;
    @Inject MemoryManager _memoryManager;

    private ArrayAdapter<String> _adapter;

    /**
     * Injection happens in the constructor, so both injected fields are set before any lifecycle
     * method reads them, including when the system recreates the fragment through this no-argument
     * constructor.
     */
    public TestSettingsFragment() {
        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = new ListView(getActivity());
        // The adapter starts on an empty list and gets its rows only in onResume.
        _adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(_adapter);
        // The listener is handed the fragment, but its onItemClick has an empty body, so tapping a
        // row changes nothing.
        listView.setOnItemClickListener(new IgnoringItemClickListener(this));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The values may have changed (backdoor file, low memory) while another screen was shown.
        _adapter.clear();
        _adapter.addAll(getRows());
    }

    private List<String> getRows() {
        final List<String> rows = new ArrayList<String>();
        for (String key : SWITCHES) {
            // Each row reads like "AutoApplyUpdate: false". A key that was never set also shows
            // false, because false is passed as the default.
            rows.add(key + ": " + _preferencesService.getBoolean(key, false));
        }
        final Runtime runtime = Runtime.getRuntime();
        rows.add("Low memory: " + _memoryManager.isLowMemory());
        // Used heap is total minus free. Both figures are integer-divided by 1024, so 5,000,000
        // bytes in use shows as 4882 KB, with the fraction dropped.
        rows.add("Heap used: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of " + runtime.maxMemory() / 1024 + " KB");
        return rows;
    }

    /**
     * Item click listener for TestSettingsFragment, holding a reference to the fragment that created
     * it.
     */
    static class IgnoringItemClickListener implements AdapterView.OnItemClickListener
    {
        final TestSettingsFragment fragment;

        IgnoringItemClickListener(TestSettingsFragment fragment)
        {
            this.fragment = fragment;
        }

        /**
         * Clicks are accepted and ignored.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        }
    }
}
