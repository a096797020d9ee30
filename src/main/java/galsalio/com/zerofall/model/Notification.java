/*
 * Plain holder for one stored notification. All fields except position are strings as Repository
 * builds them: a NULL column becomes "", and an image name becomes a file URI. NotificationService
 * treats a schedule of "0" as never due and otherwise parses it as epoch milliseconds, comparing
 * it with the current time.
 */
package galsalio.com.zerofall.model;

/**
 * One stored notification as the view models see it. position is the row's Position.
 */
public class Notification {
    private int position;
    /**
     * In ComposeTest's rows, multiplelines is "01" when only the third text field was filled, and
     * line1 and line2 hold those two extra fields.
     */
    private String title, message, from_msg, iconof, imageuri, schedule, multiplelines, line1, line2;

    public Notification(String title, String message, String from_msg, String iconof, String imageuri,
                        String schedule, String multiplelines, String line1, String line2) {
        this.title = title;
        this.message = message;
        this.from_msg = from_msg;
        this.iconof = iconof;
        this.imageuri = imageuri;
        this.schedule = schedule;
        this.multiplelines = multiplelines;
        this.line1 = line1;
        this.line2 = line2;
    }

    public int getPosition() { return position; }
    /**
     * Kept apart from the constructor. Repository sets it from the row's Position column, and the
     * update and delete calls find the row by it.
     */
    public void setPosition(int position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getFrom_msg() { return from_msg; }
    public void setFrom_msg(String from_msg) { this.from_msg = from_msg; }
    public String getIconof() { return iconof; }
    public void setIconof(String iconof) { this.iconof = iconof; }
    public String getImageuri() { return imageuri; }
    public void setImageuri(String imageuri) { this.imageuri = imageuri; }
    public String getSchedule() { return schedule; }
    public void setSchedule(String schedule) { this.schedule = schedule; }
    public String getMultiplelines() { return multiplelines; }
    public void setMultiplelines(String multiplelines) { this.multiplelines = multiplelines; }
    public String getLine1() { return line1; }
    public void setLine1(String line1) { this.line1 = line1; }
    public String getLine2() { return line2; }
    public void setLine2(String line2) { this.line2 = line2; }
}
