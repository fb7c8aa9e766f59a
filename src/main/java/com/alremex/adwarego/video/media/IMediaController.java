/*
 * Declares the playback-control operations a media controller must offer: showing and hiding it,
 * timed display, enabling, anchoring to a view and binding to a MediaPlayerControl.
 */
package com.alremex.adwarego.video.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

	public abstract boolean isShowing();

	public abstract void setEnabled(boolean enabled);

	public abstract void show(int timeout);

	public abstract void showOnce(View view);

	public abstract void hide();

	public abstract void setAnchorView(View view);

	public abstract void show();

	public abstract void setMediaPlayer(
			MediaController.MediaPlayerControl player);

}
