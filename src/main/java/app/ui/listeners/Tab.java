package app.ui.listeners;

/**
 * The main screen's tabs. MainActivity saves the selected one by its name.
 */
public enum Tab {
    SUBSCRIPTIONS,
    DOWNLOADS,
    SETTINGS
}
