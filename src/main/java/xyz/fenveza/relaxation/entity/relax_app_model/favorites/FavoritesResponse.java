package xyz.fenveza.relaxation.entity.relax_app_model.favorites;

/**
 * The legacy favourites answer: the videos a user keeps in My List.
 */
public class FavoritesResponse {

    private Favorites favorites;

    public Favorites getFavorites() {
        return favorites;
    }
}
