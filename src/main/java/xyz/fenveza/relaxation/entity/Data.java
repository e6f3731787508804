package xyz.fenveza.relaxation.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the home list. A row with a view type (0 header, 5 and 6 ads, 7 rate-us) shows that;
 * otherwise it shows its slides, or its genre, or else its channels.
 */
public class Data {

    /** The view type of a row that shows its content. */
    public static final int NO_TYPE = -1;

    private int viewType = NO_TYPE;
    private List<Slide> slides;
    private List<Channel> channels = new ArrayList<>();
    private List<Actor> actors;
    private List<Genre> genres;
    private Genre genre;
    private int count;

    public Data() {
    }

    public Data setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public int getViewType() {
        return viewType;
    }

    public List<Slide> getSlides() {
        return slides;
    }

    public void setSlides(List<Slide> slides) {
        this.slides = slides;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<Actor> getActors() {
        return actors;
    }

    public void setActors(List<Actor> actors) {
        this.actors = actors;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public Genre getGenre() {
        return genre;
    }

    public void setGenre(Genre genre) {
        this.genre = genre;
    }

    /** The number of videos the genre's playlist holds, of which the row may show fewer. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
