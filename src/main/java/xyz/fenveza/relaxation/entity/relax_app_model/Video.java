package xyz.fenveza.relaxation.entity.relax_app_model;

import android.content.Context;
import android.util.ArrayMap;

import java.util.Map;

/**
 * The watch positions kept on this device: video id to the position reached, in seconds.
 */
public class Video {

    /** The preferences file holding the positions, keyed by the video id as text. */
    public static final String PREF_VIDEO_POSITIONS = "video_positions";

    public static ArrayMap<Integer, Long> getVideoPos(Context context) {
        ArrayMap<Integer, Long> positions = new ArrayMap<>();
        Map<String, ?> stored = context.getSharedPreferences(PREF_VIDEO_POSITIONS, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            if (entry.getValue() instanceof Long) {
                positions.put(Integer.valueOf(entry.getKey()), (Long) entry.getValue());
            }
        }
        return positions;
    }
}
