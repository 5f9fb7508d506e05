package gr.brivetia.beeasy.models;

/**
 * A note on a call. The date is "date" + "T" + "time"; task and completed are the strings "true"
 * or "false".
 */
public class Note {
    private String id;
    private String body;
    private String date;
    private String task;
    private String completed;

    public Note(String id, String body, String date, String task, String completed) {
        this.id = id;
        this.body = body;
        this.date = date;
        this.task = task;
        this.completed = completed;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public String getTask() {
        return task;
    }

    public String getCompleted() {
        return completed;
    }
}
