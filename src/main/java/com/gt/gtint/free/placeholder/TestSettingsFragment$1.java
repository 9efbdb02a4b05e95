package com.gt.gtint.free.placeholder;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener for TestSettingsFragment, holding a reference to the fragment that created
 * it.
 */
class TestSettingsFragment$1 implements AdapterView.OnItemClickListener
{
    final TestSettingsFragment fragment;

    TestSettingsFragment$1(TestSettingsFragment testsettingsfragment)
    {
        fragment = testsettingsfragment;
    }

    /**
     * Clicks are accepted and ignored.
     */
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
    }
}
