package ru.prinolix.vos.radio.misc;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Set on list rows: while a list refreshes (lockEvents to unlockEvents), the rows send no
 * accessibility events, so a screen reader does not announce rows that are being replaced.
 */
public class AccessibilityAssistant extends View.AccessibilityDelegate {

    private boolean locked = false;

    public AccessibilityAssistant(Context context) {
    }

    public void lockEvents() {
        locked = true;
    }

    public void unlockEvents() {
        locked = false;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        if (!locked) super.sendAccessibilityEvent(host, eventType);
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        if (!locked) super.sendAccessibilityEventUnchecked(host, event);
    }
}
