/*
 * Holds the avatar, add-me button and nickname views of one rank row, found once by id, so the
 * adapter's bind step can toggle and fill them without searching the layout again.
 */
package com.dradefen.cougard.presentation.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.R;

public class TopRankViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatarView;
    public View addMeButton;
    public TextView nicknameView;

    public TopRankViewHolder(@NonNull View itemView) {
        super(itemView);
        this.avatarView = itemView.findViewById(R.id.top_pick_list_item_avatar);
        this.addMeButton = itemView.findViewById(R.id.top_pick_list_item_add_me);
        this.nicknameView = itemView.findViewById(R.id.top_pick_list_item_nickname);
    }
}
