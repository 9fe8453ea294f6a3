/*
 * STAND-IN for the natives of AsfPlayReadyDRMManager (an external DRM library of the engine, not
 * available here): it only checks that the content it is given exists.
 */
package stubs;

import com.pelvelia.asfplayreadydescramblesample.AsfPlayReadyDRMManager;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AsfPlayReadyDRMManager.class)
public class ShadowAsfPlayReadyDRMManager {
	private boolean ready = false;

	@Implementation
	protected int initDRMManager(String path) {
		return 0;
	}

	@Implementation
	protected boolean playready_init(String dataPath) {
		ready = dataPath != null && new File(dataPath).isFile();
		return ready;
	}

	@Implementation
	protected boolean playready_initCheck() {
		return ready;
	}

	@Implementation
	protected boolean playready_read() {
		return ready;
	}

	@Implementation
	protected boolean playready_deinit() {
		ready = false;
		return true;
	}
}
