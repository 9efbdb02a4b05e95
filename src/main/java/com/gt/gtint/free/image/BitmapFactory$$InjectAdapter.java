/*
 * Dagger 1 binding that provides BitmapFactory through its @Inject constructor. attach asks the
 * Linker for the four constructor dependencies, and getDependencies reports them as get-time
 * dependencies. get then builds a BitmapFactory from their current instances. The true flag passed
 * to the superclass marks the binding as a singleton, matching the @Singleton annotation on
 * BitmapFactory.
 */
package com.gt.gtint.free.image;

import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.utils.BitmapUtils;
import com.gt.gtint.free.utils.FileUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.gt.gtint.free.image.BitmapFactory}.
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory> implements Provider<BitmapFactory>
{
    private Binding<FileUtils> fileUtils;
    private Binding<BitmapUtils> bitmapUtils;
    private Binding<BitmapPool> bitmapPool;
    private Binding<MemoryManager> memoryManager;

    public BitmapFactory$$InjectAdapter()
    {
        super("com.gt.gtint.free.image.BitmapFactory", "members/com.gt.gtint.free.image.BitmapFactory", true, BitmapFactory.class);
    }

    @Override
    public void attach(Linker linker)
    {
        fileUtils = (Binding<FileUtils>) linker.requestBinding("com.gt.gtint.free.utils.FileUtils", BitmapFactory.class, getClass().getClassLoader());
        bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.gt.gtint.free.utils.BitmapUtils", BitmapFactory.class, getClass().getClassLoader());
        bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.gt.gtint.free.image.BitmapPool", BitmapFactory.class, getClass().getClassLoader());
        memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.gt.gtint.free.content.MemoryManager", BitmapFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // No members-injection bindings are added because BitmapFactory has no @Inject fields,
        // only its constructor.
        getBindings.add(fileUtils);
        getBindings.add(bitmapUtils);
        getBindings.add(bitmapPool);
        getBindings.add(memoryManager);
    }

    @Override
    public BitmapFactory get()
    {
        // Argument order must match the BitmapFactory constructor (FileUtils, BitmapUtils,
        // BitmapPool, MemoryManager); attach must have run first, or these binding fields are
        // null.
        BitmapFactory result = new BitmapFactory(fileUtils.get(), bitmapUtils.get(), bitmapPool.get(), memoryManager.get());
        return result;
    }
}
