/*
 * One review: title, date, author, content and link as strings and a numeric score, held in public
 * fields with getters and setters.
 */
package app.model;

public class Review {
    public String title;
    /**
     * The date is stored as text without parsing.
     */
    public String date;
    public String author;
    /**
     * The score defaults to 0.0 when it is never set, so a missing score cannot be told apart from
     * a zero one.
     */
    public double score;
    public String content;
    public String link;

    public void setScore(double score) {
        this.score = score;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getScore() {
        return score;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
