/*
 * Injects the dependencies of a DynamicContentDownloadAndParseOperation through Dagger's Binding
 * API. attach asks the Linker for one binding per injected field, plus a members-only binding for
 * the parent class AbstractDynamicContentDownloadOperation. getDependencies reports all five so
 * the graph can link them. injectMembers then copies the four field values into the object and
 * passes the same object to the parent binding for its own fields. attach must run before the
 * other two methods, because the binding fields stay null until then.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.logging.LoggingService;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentDownloadAndParseOperation$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperation> implements MembersInjector<DynamicContentDownloadAndParseOperation> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<LoggingService> _loggingService;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;
    private Binding<AbstractDynamicContentDownloadOperation> _superBinding;

    public DynamicContentDownloadAndParseOperation$$InjectAdapter() {
        // No provide key is passed, so this binding only fills fields and never constructs the
        // operation; the false marks it as not a singleton.
        super(null, "members/com.gt.gtint.free.operation.download.DynamicContentDownloadAndParseOperation", false, DynamicContentDownloadAndParseOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.gt.gtint.free.utils.concurrent.BackgroundExecutor", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.gt.gtint.free.logging.LoggingService", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.gt.gtint.free.chrome.ChromeCustomization", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.gt.gtint.free.utils.FontUtils", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
        // A "members/" key targets the parent class's field injection rather than an instance; the
        // two extra flags relax the checks applied to the plain field requests above.
        _superBinding = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.gt.gtint.free.operation.download.AbstractDynamicContentDownloadOperation", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into getBindings, since this
        // adapter only serves field injection.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(_superBinding);
    }

    @Override
    public void injectMembers(DynamicContentDownloadAndParseOperation object) {
        object._executor = _executor.get();
        object._loggingService = _loggingService.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
        // The parent binding fills the fields declared on AbstractDynamicContentDownloadOperation,
        // so one call injects the whole hierarchy.
        _superBinding.injectMembers(object);
    }
}
