/*
 * Holds descriptive data for one entry: summary, author, cover, director, year and genre as
 * strings plus a numeric rating. The fields are public and also reachable through getters and
 * setters, and nothing is checked or derived.
 */
package app.model;

public class DoubanEntry {

    public String summary;
    public String author;
    public String cover;
    public String director;
    /**
     * The rating is a double and defaults to 0.0 until it is set, so an entry that was never rated
     * reads the same as one rated zero.
     */
    public double rating;
    /**
     * The year is text, so any format or non-numeric value passes through unchanged.
     */
    public String year;
    public String genre;

    public String getCover() {
        return cover;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getDirector() {
        return director;
    }

    public String getAuthor() {
        return author;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
