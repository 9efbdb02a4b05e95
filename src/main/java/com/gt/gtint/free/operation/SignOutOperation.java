/*
 * Signs out as an operation whose doWork calls logout on the injected authentication provider; the
 * Dagger adapter can build it directly.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void>
{
    @Inject AuthenticationProvider _authenticationProvider;
    
    protected SignOutOperation()
    {
        super(true);
    }

    @Override
    protected void doWork() throws Throwable
    {
        _authenticationProvider.logout();
    }
}
