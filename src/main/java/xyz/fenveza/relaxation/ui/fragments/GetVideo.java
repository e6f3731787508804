package xyz.fenveza.relaxation.ui.fragments;

/**
 * Asks for more videos of a home row when the row is scrolled to its end.
 */
public interface GetVideo {

    /**
     * @param categoryId the row's playlist
     * @param position   the row's adapter position, handed back with the videos
     * @param limit      how many of the playlist's first videos the row is to hold
     */
    void getVideosByCategory(int categoryId, int position, int limit);
}
