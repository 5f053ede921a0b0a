/*
 * Plain mutable record of one comment, holding its text, time, author and avatar as strings in
 * public fields with matching getters and setters.
 */
package app.model;

public class Comment {
    public String text;
    /**
     * The time is kept as text; nothing here parses it or checks its format.
     */
    public String time;
    public String author;
    public String avatar;

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
