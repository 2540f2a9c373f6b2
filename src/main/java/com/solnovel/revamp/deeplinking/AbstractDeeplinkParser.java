/*
 * Base for deep-link parsers: keeps an Android Context for subclasses and requires each to turn a
 * web URL into an Intent.
 */
package com.solnovel.revamp.deeplinking;

import android.content.Context;
import android.content.Intent;

public abstract class AbstractDeeplinkParser
{
    protected Context context;

    public AbstractDeeplinkParser(final Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public abstract Intent getIntentForWebLink(final String url);
}
