/*
 * Mutable record for a channel with title, id, page number, flag and count, all set at
 * construction and changeable afterwards through setters. Integer constants with the values 0 to
 * 5, 7 and 8 are declared alongside.
 */
package app.model;

public class Channel {


    /**
     * The constants are plain ints with no link to any field here, so callers compare against them
     * by value.
     */
    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public static final int KIND_FIVE = 5;
    public static final int KIND_SEVEN = 7;
    public static final int KIND_EIGHT = 8;




    public String title;
    public String id;
    public int page;
    public boolean flag;
    public int count;

    /**
     * Stores all five arguments as given, without checks, so a null title or id and a negative
     * page or count are kept unchanged.
     */
    public Channel(String title, String id, int page, boolean flag, int count) {
        this.title = title;
        this.id = id;
        this.page = page;
        this.flag = flag;
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

}
