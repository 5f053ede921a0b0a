/*
 * Mutable list item with a title, id, picture reference and count, filled through setters after
 * the empty constructor.
 */
package app.model;

public class Movie {
    public String title;
    public String id;
    public String pic;
    /**
     * The count is a string, so it is shown exactly as received and is never compared or summed as
     * a number.
     */
    public String count;

    public Movie() {
    }

    public String getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
