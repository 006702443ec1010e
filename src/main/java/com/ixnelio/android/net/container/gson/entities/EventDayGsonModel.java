package com.ixnelio.android.net.container.gson.entities;

/**
 * Gson model of an "eventdays" record: its key name and the running time of that day.
 */
public class EventDayGsonModel {

    private String name;
    private RunningTime runningTime;

    public String getName() {
        return name;
    }

    public RunningTime getRunningTime() {
        return runningTime;
    }

    /**
     * from and to are JSON dates, yyyy-MM-dd'T'HH:mm:ss'Z'.
     */
    public static class RunningTime {
        private String from;
        private String to;

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        @Override
        public String toString() {
            return "{from=" + from + ", to=" + to + "}";
        }
    }
}
