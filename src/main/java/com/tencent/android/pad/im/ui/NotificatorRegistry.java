/*
 * Collects scrolling-notice views in a static set that holds them weakly.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.paranoid.ui.FlipperNotificator;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The scrolling-notice views of the open widgets; a view leaves with its widget.
 */
public class NotificatorRegistry
{
    /**
     * A set over a WeakHashMap drops a view once nothing else refers to it; adding a view twice
     * keeps one entry, and the set is not synchronized.
     */
    static final Set<FlipperNotificator> notificators = Collections
            .newSetFromMap(new WeakHashMap<FlipperNotificator, Boolean>());

    public static void register(FlipperNotificator notificator)
    {
        notificators.add(notificator);
    }
}
