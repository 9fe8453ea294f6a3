package draterio.inka.co.kr;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import code.inka.co.kr.MediaPlayerEx;

import com.privofen.ncg.player.Ncg2MediaPlayer;

import java.io.IOException;
import java.net.URLDecoder;

/**
 * The app's player: a MediaPlayerEx whose player opens DRM content through the SDK, which checks
 * its licence; plain files and plain URLs play as they are.
 */
public class NcgMediaPlayer extends MediaPlayerEx
{
	public NcgMediaPlayer(Activity context, ViewGroup videoArea, ViewGroup playArea)
	{
		super(context, videoArea, playArea);
	}
	
	/**
	 * @return -2 : illegal argument, -3 : illegal state, -4 : I/O error, -5 : DRM content that
	 *         can't be opened or has no licence, 0 : success
	 */
	public int openFile(String path, String user, String oid)
	{
		m_nVideoSizeMode = VIDEO_SIZE_AUTO_SCALE;
		// URLs are encoded before use; local paths are passed as given.
		m_playFilename = Util.isHttp(path) ? Util.safeUrlEncoder(path) : path;
		m_bIsCompleted = false;
		
		// One player object is kept and reused across opens.
		if(m_MediaPlayer == null)
			m_MediaPlayer = new Ncg2MediaPlayer();
		_pre_init();
		
		try {
			// Only a URL whose decoded form is not DRM content plays through setDataSource. Local
			// files, and DRM URLs, go to setNcgDataSource unencoded.
			if(Util.isHttp(path) && !G.getNcgAgent(m_context).isNcgContent(URLDecoder.decode(m_playFilename)))
				m_MediaPlayer.setDataSource(m_playFilename);
			else
				((Ncg2MediaPlayer)m_MediaPlayer).setNcgDataSource(path);
			m_MediaPlayer.setDisplay(m_sfHolder);
			_post_init();
			m_MediaPlayer.prepareAsync();
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
			return -2;
		} catch(IllegalStateException e) {
			e.printStackTrace();
			return -3;
		} catch(IOException e) {
			e.printStackTrace();
			return -4;
		} catch(ExceptionInInitializerError e) {
			Log.e(TAG, "openFile " + e.getMessage() + " user:" + user + " oid:" + oid);
			return -5;
		} catch(Exception e) {
			e.printStackTrace();
			return -5;
		}
		return 0;
	}
	
	public boolean isMP3File()
	{
		// A name with no '.' yields the whole name as its extension.
		return m_playFilename != null && Util.getExtension(m_playFilename).equalsIgnoreCase("mp3");
	}
}
