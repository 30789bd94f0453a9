package com.zennora.reader.wkvideo;

/**
 * Listener for what the user does with a player view (start, pause, seek, fullscreen...) and
 * what the player does by itself (play to the end). The action is one of the constants below or
 * a code of the view subclass; data is the URL played, value the screen.
 */
public interface JzUserAction {

    int ON_CLICK_START_ICON = 0;
    int ON_CLICK_START_ERROR = 1;
    int ON_CLICK_START_AUTO_COMPLETE = 2;
    int ON_AUTO_COMPLETE = 3;
    int ON_CLICK_PAUSE = 4;
    int ON_CLICK_RESUME = 5;
    int ON_SEEK_POSITION = 6;
    int ON_ENTER_FULLSCREEN = 7;
    int ON_QUIT_FULLSCREEN = 8;

    void onEvent(int action, Object data, int value, Object... extData);
}
