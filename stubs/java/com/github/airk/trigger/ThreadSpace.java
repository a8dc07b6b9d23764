/*
 * Replacement for com.github.airk.trigger's ThreadSpace: the thread a Job's action runs on.
 */
package com.github.airk.trigger;

public enum ThreadSpace
{
	MAIN,
	BACKGROUND
}
