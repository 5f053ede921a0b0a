/*
 * Detail record with title, rating, year, origin, poster, genre and summary, each a string with a
 * getter and setter; nothing is parsed or validated.
 */
package app.model;

public class MovieDetail {
    public String title;
    /**
     * The rating is text rather than a number, so sorting or arithmetic needs parsing first, and a
     * rating that is never set stays null.
     */
    public String rating;
    /**
     * The year is text too, so whatever format the source sends is kept.
     */
    public String year;
    public String origin;
    public String poster;
    public String genre;
    public String summary;

    public String getTitle() {
        return title;
    }

    public String getRating() {
        return rating;
    }

    public String getYear() {
        return year;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPoster() {
        return poster;
    }

    public String getGenre() {
        return genre;
    }

    public String getSummary() {
        return summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
