/*
 * Fragment whose only behaviour is holding the Trace that the tracing agent hands it and reporting
 * its start and stop to the agent's ApplicationStateMonitor, as if an activity had started or
 * stopped.
 */
package com.gt.gtint.free.placeholder;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class SdcardBrowserFragment extends Fragment implements TraceFieldInterface {


    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    @Override
	public void onStart() {
		super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

	@Override
	public void onStop() {
		super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
	}

}
