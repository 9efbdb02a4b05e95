/*
 * Signs a user in as an operation: doWork passes the username and password captured at
 * construction to the injected authentication provider.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation extends Operation<Void>
{
    @Inject AuthenticationProvider _authenticationProvider;
    private final String _username;
    private final String _password;

    protected SignInOperation(String username, String password)
    {
        super(true);
        
        _username = username;
        _password = password;
        // Lets this sign-in be cancelled; the flag is inherited from Operation.
        _isCancelable = true;
    }

    @Override
    protected void doWork() throws Throwable
    {
        _authenticationProvider.authenticate(_username, _password, null);
    }
}
