/*
 * A lookup that reports through a Listener with a success flag and a Result made of plain public
 * fields; the fallback query in Analytics passes false and null.
 */
package com.selronor.bubble.shooter.analytics;

public abstract class Query {

    public static final class Result {
        public int count;
        public String type;
        public String key;
        public String name;
        public String value;
        public long timestamp;
    }

    public interface Listener {
        void onResult(boolean success, Result result);
    }

    public abstract void run(Listener listener);

    public abstract void runNamed(String name, Listener listener);
}
