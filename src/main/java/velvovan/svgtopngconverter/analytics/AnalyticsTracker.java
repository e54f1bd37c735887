/*
 * One shared instance holds the Answers handle. inject has to run before any event is sent. Each
 * public method sends one fixed event name through track.
 */
package velvovan.svgtopngconverter.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

/**
 * Logs the outcome of opening and saving files as named events through Answers.
 */
public enum AnalyticsTracker {
    INSTANCE;

    private Answers mAnswers;

    public void inject() {
        // Events sent before this call are not queued for later; they are lost.
        mAnswers = Answers.getInstance();
    }

    public void trackOpenSuccess() {
        track("Open success");
    }

    public void trackOpenError() {
        track("Open error");
    }

    public void trackWebViewOpenSuccess() {
        track("Web view open success");
    }

    public void trackWebViewOpenError() {
        track("Web view open error");
    }

    public void trackFileGeneratedSuccess() {
        track("File generated success");
    }

    public void trackFileGeneratedError() {
        track("File generated error");
    }

    public void trackWebViewFileGeneratedSuccess() {
        track("Web view file generated success");
    }

    public void trackWebViewFileGeneratedError() {
        track("Web view file generated error");
    }

    private void track(String event) {
        // Before inject, events are dropped quietly rather than causing a NullPointerException.
        if (mAnswers != null) {
            mAnswers.logContentView(new ContentViewEvent().putContentName(event));
        }
    }
}
