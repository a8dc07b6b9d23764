/*
 * Replacement for com.github.airk.trigger's ContextAction, which no registry here serves: the work
 * that a scheduled Job does, handed the Context that the Trigger runs with.
 */
package com.github.airk.trigger;

import android.content.Context;

public abstract class ContextAction
{
	protected abstract void act(Context context);

	void run(Context context)
	{
		act(context);
	}
}
