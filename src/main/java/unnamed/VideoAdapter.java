package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelvovel.mxplayerpro.R;

import java.util.ArrayList;

/**
 * One row a video: its name and a menu button. The rows shown are the whole list, or while a
 * search filter is active the videos whose names contain the query, case aside.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> implements Filterable {
    /**
     * The rows shown by the adapter made or filtered last; row clicks index this list.
     */
    public static ArrayList<VideoItem> videoList;
    private final Context context;
    private final ArrayList<VideoItem> allVideos;
    private ArrayList<VideoItem> shownVideos;
    private VideoItemClickListener listener;

    public interface VideoItemClickListener {
        /**
         * position indexes the rows shown.
         */
        void onVideoItemClick(View itemView, VideoItem item, int position);

        /**
         * position indexes the whole list the adapter was made with, not the rows shown.
         */
        void onVideoMenuClick(View menuButton, int position);
    }

    public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        allVideos = videos;
        shownVideos = videos;
        videoList = videos;
    }

    public void setOnItemClickListener(VideoItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the video at this index of the whole list out of it and out of the rows shown.
     */
    public void removeItem(int position) {
        shownVideos.remove(allVideos.remove(position));
        notifyDataSetChanged();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        final VideoItem video = shownVideos.get(position);
        holder.name.setText(video.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onVideoItemClick(v, video, shownVideos.indexOf(video));
            }
        });
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onVideoMenuClick(v, allVideos.indexOf(video));
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownVideos.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                String text = query.toString().toLowerCase();
                ArrayList<VideoItem> matches = new ArrayList<>();
                for (VideoItem video : allVideos) {
                    if (video.getName().toLowerCase().contains(text))
                        matches.add(video);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shownVideos = (ArrayList<VideoItem>) results.values;
                videoList = shownVideos;
                notifyDataSetChanged();
            }
        };
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View menu;

        VideoHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.video_name);
            menu = itemView.findViewById(R.id.video_menu);
        }
    }
}
