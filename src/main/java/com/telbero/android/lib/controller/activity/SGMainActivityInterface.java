package com.telbero.android.lib.controller.activity;

/**
 * Marks the main activities, the smartphone and the tablet one.
 */
public interface SGMainActivityInterface {
}
