package com.cytebex.fonebackup.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;

import com.cytebex.fonebackup.R;
import com.cytebex.fonebackup.utils.LogUtil;

/**
 * The app's one music player: init, at application start, keeps the context and creates the
 * playback channel; play names the playing file in a notification until stop.
 */
public class PlayerManager {
	public static final String CHANNEL_ID = "player";
	private static final int NOTIFICATION_ID = 1001;
	private static PlayerManager instance;
	private Context context;
	private MediaPlayer player;

	public static synchronized PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = context.getSystemService(NotificationManager.class);
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW));
		}
	}

	/** The player of the current file, or null when nothing was played or it was stopped. */
	public MediaPlayer getPlayer() {
		return player;
	}

	/** Plays path from its start in place of whatever played; false if it can't be played. */
	public boolean play(String path, String name, MediaPlayer.OnCompletionListener onCompletion) {
		if (player == null) player = new MediaPlayer();
		else player.reset();
		try {
			player.setDataSource(path);
			player.setOnCompletionListener(onCompletion);
			player.prepare();
			player.start();
		} catch (Exception e) {
			LogUtil.e("music play fail " + e.getMessage());
			return false;
		}
		if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification notification = new Notification.Builder(context, CHANNEL_ID)
					.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(name).setOngoing(true).build();
			context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, notification);
		}
		return true;
	}

	/** Pauses or resumes the current file; whether it plays now. */
	public boolean toggle() {
		if (player == null) return false;
		if (player.isPlaying()) player.pause();
		else player.start();
		return player.isPlaying();
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (context != null) context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
	}
}
