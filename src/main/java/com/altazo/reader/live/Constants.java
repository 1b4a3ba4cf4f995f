/*
 * Holds the action name strings in a nested interface, so code that sends or checks an action can
 * share one constant for each.
 */
package com.altazo.reader.live;

public class Constants {

    public interface ACTION {
        public static String MAIN_ACTION = "main";
        public static String PREV_ACTION = "prev";
        public static String PLAY_ACTION = "play";
        public static String NEXT_ACTION = "next";
        public static String CLOSE_ACTION = "close";
        public static String STARTFOREGROUND_ACTION = "startforeground";
    }

}
