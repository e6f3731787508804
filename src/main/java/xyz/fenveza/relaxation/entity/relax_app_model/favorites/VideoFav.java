package xyz.fenveza.relaxation.entity.relax_app_model.favorites;

/**
 * A video in the user's favourites, as the legacy favourites answer gives it.
 */
public class VideoFav {

    private int id;
    private String name;
    private int duration;
    private String picture;
    private long position;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public String getPicture() {
        return picture;
    }

    public long getPosition() {
        return position;
    }
}
