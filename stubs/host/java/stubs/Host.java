/*
 * STAND-IN glue for the host (Robolectric): starts the server stand-in and teaches Robolectric's
 * MediaPlayer the media info of each source, a duration computed from the source's size at the
 * fixed bitrate of the engine stand-in (local files through their descriptor, URLs through a HEAD
 * request). The app's own player code then runs unchanged. Tests and the start command call
 * install() first.
 */
package stubs;

import com.pelvelia.nexplayerengine.NexPlayer;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Host {
	private Host() {
	}

	public static void install() throws Exception {
		StandInServer.start();
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			long size;
			try {
				size = new FileInputStream(fd).getChannel().size() - offset;
			} catch (Exception e) {
				size = -1;
			}
			return "fd:" + System.identityHashCode(fd) + ":" + size;
		});
		ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
	}

	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		String key;
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			key = (String) f.get(source);
		} catch (ReflectiveOperationException e) {
			return null;
		}
		long size = -1;
		if (key.startsWith("fd:")) {
			size = Long.parseLong(key.substring(key.lastIndexOf(':') + 1));
		} else if (key.startsWith("http")) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(key).openConnection();
				conn.setRequestMethod("HEAD");
				if (conn.getResponseCode() / 100 == 2)
					size = conn.getContentLengthLong();
				conn.disconnect();
			} catch (Exception e) {
				size = -1;
			}
		}
		return size <= 0 ? null : new ShadowMediaPlayer.MediaInfo((int) (size * 1000 / NexPlayer.BYTES_PER_SECOND), 0);
	}
}
