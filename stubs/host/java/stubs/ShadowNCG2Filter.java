/*
 * STAND-IN for the natives of com.privofen.ncg2.pelvelia.NCG2Filter (the engine's DRM filter, a
 * vendor library not available here): it checks its arguments and keeps nothing; with no licence
 * in the native stand-in there is nothing for it to decrypt.
 */
package stubs;

import com.privofen.ncg2.pelvelia.NCG2Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NCG2Filter.class)
public class ShadowNCG2Filter {
	@Implementation
	protected static int initialize(String filePath, String keyServerUrl, String subID) {
		return filePath == null || keyServerUrl == null ? NCG2Filter.NCGERR_NO_FILE_IN_URL : 0;
	}

	@Implementation
	protected static int uninitialize() {
		return 0;
	}
}
