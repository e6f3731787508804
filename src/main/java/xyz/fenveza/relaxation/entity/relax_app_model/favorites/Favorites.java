package xyz.fenveza.relaxation.entity.relax_app_model.favorites;

import java.util.List;

/**
 * The favourite videos of a legacy favourites answer.
 */
public class Favorites {

    private List<VideoFav> videos;

    public List<VideoFav> getVideos() {
        return videos;
    }
}
