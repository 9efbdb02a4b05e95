/*
 * Lets Dagger build and inject Article. attach asks the Linker for the EntityDeliveryServiceParser
 * binding and for DynamicContent's members binding, and getDependencies reports both. get creates
 * an Article with its no-argument constructor and runs injectMembers, which sets _entityParser and
 * then lets the DynamicContent binding fill the inherited fields, so attach must have run before
 * either call.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Article$$InjectAdapter extends Binding<Article> implements MembersInjector<Article>, Provider<Article>
{
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<DynamicContent> supertype;

    public Article$$InjectAdapter()
    {
        super("com.gt.gtint.free.model.Article", "members/com.gt.gtint.free.model.Article", false, Article.class);
    }

    @Override
    public void attach( Linker linker )
    {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.gt.gtint.free.utils.EntityDeliveryServiceParser", Article.class, getClass().getClassLoader());
        // The "members/" key asks only for field injection of DynamicContent, so injectMembers can
        // fill the inherited fields of an Article without constructing a DynamicContent.
        supertype = (Binding<DynamicContent>) linker.requestBinding("members/com.gt.gtint.free.model.DynamicContent", Article.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
    {
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(supertype);
    }

    @Override
    public Article get()
    {
        Article result = new Article();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers( Article object )
    {
        object._entityParser = _entityParser.get();
        supertype.injectMembers(object);
    }
}
