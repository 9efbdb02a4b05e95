/*
 * Builds a sign-in dialog in code and drives one sign-in at a time through AuthenticationModel.
 * The sign-in button checks the fields and the network, disables itself, starts or joins a sign-in
 * operation and listens for its removal signal; the result is then handled on the UI thread,
 * dismissing the dialog on success or showing a message on failure, with the button enabled again.
 * Dependencies are injected in the constructor, and showAuthenticationDialog is the entry point
 * that keeps a single instance on screen.
 */
package com.gt.gtint.free.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.ViewerException;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.SignInOperation;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.IOException;

import javax.inject.Inject;

/**
 * The user name and password sign-in dialog, for projects that do not sign in through a web page
 * (the counterpart of WebViewAuthenticationFragment). Its views are built in code.
 */
public class NativeAuthenticationFragment extends DialogFragment
{
    private static final String TAG = "NativeAuthenticationFragment";
    private static final String USERNAME_HINT = "Email address";
    private static final String PASSWORD_HINT = "Password";

    /**
     * Filled from the application graph in the constructor, so they are set before onCreateView
     * runs.
     */
    @Inject AuthenticationModel _authenticationModel;
    @Inject NetworkUtils _networkUtils;
    @Inject ThreadUtils _threadUtils;

    private EditText _usernameView = null;
    private EditText _passwordView = null;
    private TextView _errorView = null;
    private Button _signInButton = null;
    /**
     * The operation this dialog is waiting for, or null; onSignInDone compares against it to drop
     * results it no longer tracks.
     */
    private SignInOperation _operation = null;

    /** Held here because signals keep their handlers weakly. */
    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(final Operation<Void> operation)
        {
            // The result touches views, so it is handled on the UI thread whatever thread
            // dispatches the signal.
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onSignInDone(operation);
                }
            });
        }
    };

    public NativeAuthenticationFragment()
    {
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // STYLE_NO_TITLE drops the dialog's own title bar; the title is a TextView at the top of
        // the layout instead.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Activity activity = getActivity();
        // 24 dp converted to pixels for the screen's density, e.g. 48 px at density 2.0.
        final int padding = dp(24);

        final LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(padding, padding, padding, padding);

        final TextView titleView = new TextView(activity);
        titleView.setText(R.string.menu_sign_in);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.addView(titleView, matchWidth());

        _usernameView = new EditText(activity);
        _usernameView.setHint(USERNAME_HINT);
        _usernameView.setSingleLine(true);
        // The email variation asks for a keyboard suited to addresses; the password variation
        // below masks what is typed.
        _usernameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        view.addView(_usernameView, matchWidth());

        _passwordView = new EditText(activity);
        _passwordView.setHint(PASSWORD_HINT);
        _passwordView.setSingleLine(true);
        _passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        view.addView(_passwordView, matchWidth());

        _errorView = new TextView(activity);
        _errorView.setTextColor(Color.RED);
        // Hidden until showError makes it visible, so it takes no space before an error.
        _errorView.setVisibility(View.GONE);
        view.addView(_errorView, matchWidth());

        final LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        final Button cancelButton = new Button(activity);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Allowing state loss lets the dialog close even after the activity has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
        _signInButton = new Button(activity);
        _signInButton.setText(R.string.menu_sign_in);
        _signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signIn();
            }
        });
        // Width 0 with weight 1 on each button splits the row evenly between them.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(_signInButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        view.addView(buttons, matchWidth());

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unhooks the handler so a sign-in that finishes after the views are gone does not reach
        // them; the operation itself keeps running.
        if (_operation != null)
        {
            _operation.getRemovedSignal().remove(_signInDoneHandler);
        }
    }

    private void signIn()
    {
        // Only the user name is trimmed; the password is used exactly as typed, spaces included.
        final String username = _usernameView.getText().toString().trim();
        final String password = _passwordView.getText().toString();
        if (username.isEmpty() || password.isEmpty())
        {
            // Empty fields get the same message as refused credentials, and no operation is
            // started.
            showError(getString(R.string.authenticationFailedNotTemporary));
            return;
        }
        if (!_networkUtils.isOnline())
        {
            showError(getString(R.string.authenticationNoNetwork));
            return;
        }

        _errorView.setVisibility(View.GONE);
        _signInButton.setEnabled(false);
        // May return a sign-in already in progress, in which case this dialog waits for that one
        // rather than one with these credentials.
        _operation = _authenticationModel.signIn(username, password);
        _operation.getRemovedSignal().add(_signInDoneHandler);
        // It may have finished before the handler was added.
        if (_operation.isDone())
        {
            // The handler is removed first so that a later dispatch cannot post a second call.
            _operation.getRemovedSignal().remove(_signInDoneHandler);
            onSignInDone(_operation);
        }
    }

    private void onSignInDone(Operation<Void> operation)
    {
        // Drops a result for an operation this dialog no longer tracks, such as a second call
        // after _operation was cleared, or one arriving after the fragment is detached.
        if (operation != _operation || getActivity() == null)
        {
            return;
        }
        operation.getRemovedSignal().remove(_signInDoneHandler);
        _operation = null;
        _signInButton.setEnabled(true);

        // Any other state leaves the dialog open with no message; only the button is enabled
        // again.
        if (operation.getState() == OperationState.COMPLETED)
        {
            DpsLog.i(DpsLogCategory.AUTHENTICATION, "Native sign-in succeeded");
            dismissAllowingStateLoss();
        }
        else if (operation.getState() == OperationState.FAILED)
        {
            final Throwable throwable = operation.getThrowable();
            DpsLog.w(DpsLogCategory.AUTHENTICATION, throwable, "Native sign-in failed");
            String message = null;
            // A ViewerException's own user message comes first; without one, an IOException counts
            // as a network problem and anything else as refused credentials.
            if (throwable instanceof ViewerException)
            {
                message = ((ViewerException) throwable).getUserFacingErrorMessage();
            }
            if (message == null)
            {
                message = getString(throwable instanceof IOException ? R.string.authenticationNoNetwork
                        : R.string.authenticationFailedNotTemporary);
            }
            showError(message);
        }
    }

    private void showError(String message)
    {
        _errorView.setText(message);
        _errorView.setVisibility(View.VISIBLE);
    }

    private int dp(int value)
    {
        // applyDimension returns a float and the cast truncates, so 24 dp gives 36 px at density
        // 1.5 and 31 px at 1.33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static LinearLayout.LayoutParams matchWidth()
    {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showAuthenticationDialog(Activity hostActivity)
    {
        // A null activity means no fragment manager, and then no dialog is shown.
        final FragmentManager fm = hostActivity == null ? null : hostActivity.getFragmentManager();
        // The tag check keeps a second dialog from stacking on one that is shown.
        if ((fm != null) && (fm.findFragmentByTag(TAG) == null))
        {
            (new NativeAuthenticationFragment()).show(fm, TAG);
            // Running the pending transaction now registers the tag at once, so an immediate
            // second call finds this dialog and does nothing.
            fm.executePendingTransactions();
        }
    }
}
