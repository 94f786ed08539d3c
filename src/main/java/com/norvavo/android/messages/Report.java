/*
 * Holds the report being edited, with its text fields, rating, severity, media items and
 * screenshot listeners, and turns it into a FeedbackMessage or a ProblemMessage. toProblem
 * attaches every item, while toFeedback attaches at most the first. Background work from the items
 * goes through one static single-thread executor shared by all reports, so tasks run one at a time
 * in submission order.
 */
package com.norvavo.android.messages;

import com.norvavo.android.protocol.model.Severity;
import com.norvavo.android.screenshot.ScreenshotListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Report {
    public int rating;

    public String title;

    public String description;

    public String action;

    public Severity severity;

    private List<ReportItem> items = new ArrayList<ReportItem>();

    /**
     * A copy-on-write set ignores duplicate listeners and lets a listener remove itself during
     * notifyListeners without disturbing the loop.
     */
    Set<ScreenshotListener> listeners = new CopyOnWriteArraySet<ScreenshotListener>();

    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public interface ReportListener {

        void onShakeDetected();

        void onCameraRequested();

        void onGalleryRequested();

        void onVideoRequested();

        void onItemClick(ReportItem item);

        void onItemLongClick(ReportItem item);
    }

    public static void runAsync(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public ReportItem getItem(int index) {
        return items.get(index);
    }

    public FeedbackMessage toFeedback(boolean includeAttachment) {
        FeedbackMessage feedback = new FeedbackMessage();
        feedback.setMessage(title);
        feedback.setRating(rating);
        if (includeAttachment && !items.isEmpty()) {
            // With includeAttachment set, only the first item is attached, if there is one.
            feedback.addAttachment(items.get(0).toAttachment());
        }
        return feedback;
    }

    /**
     * Listeners are cleared along with the content, so any registered before a reset must register
     * again.
     */
    public void reset() {
        title = "";
        rating = 0;
        action = "";
        description = "";
        severity = Severity.getDefault();
        items.clear();
        listeners.clear();
    }

    public void addListener(ScreenshotListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners(String path) {
        for (ScreenshotListener listener : listeners) {
            listener.onResult(path);
        }
    }

    /**
     * Removal uses equals, so for image and video items it removes the first item with the same
     * path; it returns false if there is none.
     */
    public boolean removeItem(ReportItem item) {
        return items.remove(item);
    }

    public ProblemMessage toProblem() {
        ProblemMessage problem = new ProblemMessage();
        problem.setMessage(title);
        problem.setAction(action);
        problem.setDescription(description);
        problem.setSeverity(severity);
        for (ReportItem item : items) {
            problem.addAttachment(item.toAttachment());
        }
        return problem;
    }

    public void removeListener(ScreenshotListener listener) {
        listeners.remove(listener);
    }

    public void addItem(ReportItem reportItem) {
        items.add(reportItem);
    }

    /**
     * Returns null on an empty report, where getItem(0) would throw IndexOutOfBoundsException.
     */
    public ReportItem getFirstItem() {
        return items.size() == 0 ? null : items.get(0);
    }

    /**
     * Items match by equals, which for image and video items compares paths only, so this swaps in
     * the given instance wherever that path already sits; an item that is not in the list is not
     * added.
     */
    public void replaceItem(ReportItem item) {
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).equals(item)) {
                items.set(i, item);
            }
        }
    }

    public int itemCount() {
        return items.size();
    }
}
