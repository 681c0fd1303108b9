package com.lanrato.riversdk.core.popup;

/**
 * One popup the server configures: its page, the event that shows it ("enterServer" when the role
 * enters a server, else a game event name) and how it shows (2: preloaded, shown by the page).
 */
public class PopupConfig {
    public static final String EVENT_ENTER_SERVER = "enterServer";
    public static final int SHOW_PRELOAD = 2;

    private String popupId;
    private String popupLink;
    private String popupEvent;
    private int showType;

    public String getPopupId() {
        return popupId;
    }

    public String getPopupLink() {
        return popupLink;
    }

    public String getPopupEvent() {
        return popupEvent == null || popupEvent.isEmpty() ? EVENT_ENTER_SERVER : popupEvent;
    }

    public int getShowType() {
        return showType;
    }
}
