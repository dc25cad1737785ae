/*
 * Assigns a HiltWorkerFactory to a CalendarApp's workerFactory field through one static method, as
 * member injection for that field.
 */
package com.dranevia.tamilcalendar;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

public abstract class CalendarAppInjector implements MembersInjector {
    public static void injectWorkerFactory(final CalendarApp source, HiltWorkerFactory workerFactory) {
        source.workerFactory = workerFactory;
    }
}
